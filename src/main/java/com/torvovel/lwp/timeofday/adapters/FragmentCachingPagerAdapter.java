/*
 * Base class for a pager adapter that records each fragment the pager instantiates in a
 * SparseArray keyed by position. getFragment returns the live fragment for a page, or null before
 * the page is created or after it is destroyed.
 */
package com.torvovel.lwp.timeofday.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that keeps the currently instantiated {@link Fragment}
 * for each position so it can be looked up later.
 */
public abstract class FragmentCachingPagerAdapter extends FragmentStatePagerAdapter {

  private SparseArray<Fragment> fragments = new SparseArray<>();

  public FragmentCachingPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public Fragment getFragment(int position) {
    return fragments.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    fragments.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    // This caches whatever super returns, so a fragment super already holds for this position is
    // recorded too.
    fragments.put(position, fragment);
    return fragment;
  }
}
