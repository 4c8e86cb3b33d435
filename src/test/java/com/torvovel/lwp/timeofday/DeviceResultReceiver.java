package com.torvovel.lwp.timeofday;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Host setting, not app code: Robolectric's own ResultReceiver shadow calls onReceiveResult on the
 * sending thread. This empty shadow (named in robolectric.properties) takes its place, so that
 * Android's own send runs as on a device: it posts to the receiver's Handler, or calls at once
 * when there is none.
 */
@Implements(ResultReceiver.class)
public class DeviceResultReceiver {
}
