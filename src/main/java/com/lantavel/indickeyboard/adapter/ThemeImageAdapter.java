/*
 * Shows bundled key-color thumbnails in a half-screen-width grid, loading each resource through
 * Picasso and marking the cell whose name equals the stored normal key color. thumbnails and names
 * are read at the same position, with the count taken from thumbnails. Cells are inflated once and
 * their children held in a ViewHolder tag for reuse.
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

import com.squareup.picasso.Picasso;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;

public class ThemeImageAdapter extends BaseAdapter {

	Context context;
	Integer[] thumbnails;
	ArrayList<String> names;
	KeyboardPreferences settings;
	RelativeLayout.LayoutParams layoutParams;

	public ThemeImageAdapter(Context context, ArrayList<String> name, Integer[] thumbnails) {

		names = name;
		this.thumbnails = thumbnails;
		this.context = context;
		settings = new KeyboardPreferences(context);
		// Cells are half the screen wide and 65 dp shorter than that. For a 720 px screen where
		// dpToPx(65) returns 130, a cell is 360 by 230 px.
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
			// Applied only when a cell is first inflated; recycled cells keep the params already
			// set.
			holder.frame.setLayoutParams(layoutParams);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		Picasso
				.with(context)
				.load(thumbnails[pos]).into(holder.image);
		// No theme-source preference is checked first, so the marker depends only on the stored
		// key color equaling names.get(pos). Visibility is set either way so recycled cells do not
		// keep an old marker.
		if (settings.getNormalKeyColor().equals(names.get(pos))) {

			holder.selectedBg.setVisibility(View.VISIBLE);

		} else {

			holder.selectedBg.setVisibility(View.GONE);

		}
		return view;
	}

	private static class ViewHolder {
		ImageView image,selectedBg;
		FrameLayout frame;
	}

}
