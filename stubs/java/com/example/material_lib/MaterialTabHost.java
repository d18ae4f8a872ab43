// Stand-in for the MaterialTabs MaterialTabHost (local library module, not served): a row of tabs
// of equal width, one of them selected (highlighted). A tap selects a tab and tells the listeners;
// setSelectedNavigationItem moves the highlight only, to follow a pager.
package com.example.material_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int selected;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A new tab for this host, not yet added. */
    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this);
    }

    public void addTab(MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tab.setSelected(tab.position == selected);
    }

    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size())
            return;
        tabs.get(selected).setSelected(false);
        selected = position;
        tabs.get(selected).setSelected(true);
    }

    void onTabClicked(MaterialTab tab) {
        if (tab.position == selected) {
            if (tab.listener != null)
                tab.listener.onTabReselected(tab);
            return;
        }
        MaterialTab previous = tabs.get(selected);
        setSelectedNavigationItem(tab.position);
        if (previous.listener != null)
            previous.listener.onTabUnselected(previous);
        if (tab.listener != null)
            tab.listener.onTabSelected(tab);
    }
}
