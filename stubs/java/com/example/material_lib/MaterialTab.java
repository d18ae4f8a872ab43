// Stand-in for the MaterialTabs MaterialTab (local library module, not served): one titled tab of a
// MaterialTabHost; a tap goes to the host, which tells the tab's listener.
package com.example.material_lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MaterialTab {

    final TextView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context, final MaterialTabHost host) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(12);
        view.setMaxLines(2);
        view.setPadding(8, 4, 8, 4);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onTabClicked(MaterialTab.this);
            }
        });
        setSelected(false);
    }

    public MaterialTab setText(String text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    /** The tab's index in its host. */
    public int getPosition() {
        return position;
    }

    void setSelected(boolean selected) {
        view.setSelected(selected);
        view.setBackgroundColor(selected ? Color.parseColor("#FF4081") : Color.parseColor("#3F51B5"));
        view.setTextColor(selected ? Color.WHITE : Color.parseColor("#C5CAE9"));
    }
}
