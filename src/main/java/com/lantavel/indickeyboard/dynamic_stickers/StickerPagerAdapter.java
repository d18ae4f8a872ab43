/*
 * Pages a ViewPager through prebuilt StickerPage views. Each page's rootView is added to the pager
 * when shown and removed when dropped, and that view itself serves as the page key.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter
{
    public List<StickerPage> pages;
    
    public StickerPagerAdapter(List<StickerPage> pages){
    	this.pages = pages;
    }
    @Override
    public int getCount() {
        return pages.size();
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View layout= pages.get(position).rootView;
        ((ViewPager) container).addView(layout, 0);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

      @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity match, because instantiateItem returns the very view it added.
        return object == view;
    }
    
    
}
