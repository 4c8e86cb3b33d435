/*
 * Boot receiver that starts BackgroundLocationService again only if that service set
 * runningInBackground to true in the shared "com.torvovel.lwp.timeofday" preferences and did not
 * clear it in onDestroy. Any other intent action starts nothing.
 */
package com.torvovel.lwp.timeofday.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receives system intents and starts {@link BackgroundLocationService}s as appropriate.
 */
public class LocationLoggerServiceManager extends BroadcastReceiver {

  /**
   * Handle to the {@link android.content.SharedPreferences} that holds the flag telling whether
   * {@link BackgroundLocationService} should be running.
   */
  private SharedPreferences preferences;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      preferences = context.getSharedPreferences("com.torvovel.lwp.timeofday", Context.MODE_PRIVATE);

      // A missing key and a stored false both leave the service stopped.
      if (preferences.contains("runningInBackground")
          ? preferences.getBoolean("runningInBackground", false) : false)
      {
        ComponentName componentName =
            new ComponentName(context.getPackageName(),
                BackgroundLocationService.class.getName());
        // startService returns null when no matching service is found.
        ComponentName service =
            context.startService(new Intent().setComponent(componentName));
        if (service == null) {
          new StringBuilder("Could not start service ").append(
              componentName.toString());
        }
      }
    } else {
      new StringBuilder("Received unexpected intent ").append(intent.toString());
    }
  }
}
