/*
 * Feeds the pager one GuideFragment per drawable id in the given array. The page count is the
 * array length, and each position indexes the array directly.
 */
package com.zalrevio.mobilecheckroom;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GuideAdapter  extends FragmentPagerAdapter{
    private int[] mResIds = null;
    
    public GuideAdapter(FragmentManager fm,int[] datas) {
        super(fm);
        mResIds = datas;
    }

    @Override
    public Fragment getItem(int position) {
        int resId = mResIds[position];
        return GuideFragment.getFragment(resId);
    }

    @Override
    public int getCount() {
        return mResIds.length;
    }

}
