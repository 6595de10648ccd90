package com.sky.and.petshop.acts;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

/**
 * An adapter with no page, set first so the pager lets go of the old pages before they are rebuilt.
 */
public class NullPageAdt extends PagerAdapter {

    public NullPageAdt(Context context) {
    }

    @Override
    public int getCount() {
        // With no pages, the pager holds no page views.
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Same rule as the other adapters: a page's key object is its view.
        return view == object;
    }
}
