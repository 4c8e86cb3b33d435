/*
 * Feeds a list of intro fragments to a state-saving view pager, where a trailing end page is not
 * counted as visible. Callers fill the public pages list; getItem hands out its entries and
 * instantiateItem writes back the fragment the pager actually uses.
 */
package com.torvovel.lwp.timeofday.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.torvovel.lib.intro.IntroEndPage;
import com.torvovel.lib.intro.IntroPage;

import java.util.ArrayList;

public final class PageAdapter extends FragmentStatePagerAdapter {

    public ArrayList<IntroPage> pages = new ArrayList<>();

    public PageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    // A trailing end page is not counted as a visible page
    public final int getVisibleCount() {
        // E.g. five pages ending in an IntroEndPage give 4, so isLastPage(3) is true; an empty
        // list gives 0.
        return (pages.size() > 0 && pages.get(pages.size() - 1) instanceof IntroEndPage) ? pages.size() - 1 : pages.size();
    }

    public final IntroPage getPage(int position) {
        return pages.get(position);
    }

    public final boolean isLastPage(int position) {
        return position == getVisibleCount() - 1;
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return getPage(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored from saved state instead of the listed
        // one, so the list is updated to match.
        IntroPage page = (IntroPage) super.instantiateItem(container, position);
        pages.set(position, page);
        return page;
    }
}
