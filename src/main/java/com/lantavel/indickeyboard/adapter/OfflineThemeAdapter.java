/*
 * Shows bundled theme thumbnails in a half-screen-width grid, loading each resource through Glide
 * and marking the one whose name matches the stored background color. thumbnails and names are
 * read at the same position, and the count comes from thumbnails, so names needs at least as many
 * entries. Cells are inflated once and their children cached in a ViewHolder tag.
 */
package com.lantavel.indickeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;

public class OfflineThemeAdapter extends BaseAdapter {

	private Context context;
	private Integer[] thumbnails;
	private KeyboardPreferences settings;
	private ArrayList<String> names;
	RelativeLayout.LayoutParams layoutParams;

	public OfflineThemeAdapter(Context context, ArrayList<String> name, Integer[] thumbnails) {

		this.thumbnails = thumbnails;
		names=name;
		this.context = context;
		settings = new KeyboardPreferences(context);
		layoutParams = new RelativeLayout.LayoutParams(ApiCompat.screenWidth / 2,ApiCompat.screenWidth / 2 - ApiCompat.dpToPx(context, 65));

	}

	public int getCount() {
		return thumbnails.length;
	}

	public Object getItem(int position) {
		return thumbnails[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int pos, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.image_themes_item, null);
			holder = new ViewHolder();

			holder.image = view.findViewById(R.id.img);
			holder.selectedBg = view.findViewById(R.id.ivselbg);
			holder.frame = view.findViewById(R.id.fl_parent);
			holder.frame.setLayoutParams(layoutParams);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Glide loads the resource id asynchronously into the cached ImageView. On a recycled
		// cell, this new request replaces the one for the earlier position.
		Glide.with(context).load(thumbnails[pos]).into(holder.image);
		
		// The marker can show only while the stored theme source is "offline". A matching name
		// alone does not light it while the source is something else, such as "online".
		if(settings.getThemeFrom().equals("offline"))

		{
		// The stored value is compared with a name from names. For example, if names.get(3) equals
		// it, only the fourth cell shows the marker.
		if (settings.getBackgroundColor().equals(names.get(pos))) 

		{
			holder.selectedBg.setVisibility(View.VISIBLE);

		} else {

			holder.selectedBg.setVisibility(View.GONE);

		}
		
		
		}else {

			holder.selectedBg.setVisibility(View.GONE);

		}

		return view;
	}

	private static class ViewHolder {
		ImageView image,selectedBg;
		FrameLayout frame;
	}

}
