/*
 * Shows a list of prebuilt sticker pages in a ViewPager. The list is held by reference, so pages
 * added to it elsewhere appear after notifyDataSetChanged.
 */
package com.lantavel.indickeyboard.gif;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public  class StickerPagerAdapter extends PagerAdapter {

    private List<StickerGridView> pages;

    public StickerPagerAdapter(List<StickerGridView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page's own view serves as the pager key, which is why isViewFromObject compares
        // identity.
        View v = pages.get(position).view;
        ((ViewPager) container).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return obj == view;
    }
}
