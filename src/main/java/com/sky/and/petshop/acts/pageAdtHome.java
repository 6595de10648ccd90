/*
 * Adapter that asks ActHome for every page detail. The page object it hands the pager is the
 * page's own view, so adding, removing and matching pages all work on that view.
 */
package com.sky.and.petshop.acts;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of ActHome: their count, views and titles come from the activity.
 */
public class pageAdtHome extends PagerAdapter {
    private ActHome base = null;

    public pageAdtHome(ActHome base) {
        this.base = base;
    }

    @Override
    public int getCount() {
        return base.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added before it is returned, and isViewFromObject later matches it by
        // reference.
        View v = base.getFragmentView(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The view leaves the container first, then ActHome releases the page at that position.
        base.destroyFragmentView(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return base.getPageTitle(position);
    }
}
