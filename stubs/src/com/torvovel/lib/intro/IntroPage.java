package com.torvovel.lib.intro;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the intro library's page: a plain support Fragment that the intro pager shows.
 */
public class IntroPage extends Fragment {
}
