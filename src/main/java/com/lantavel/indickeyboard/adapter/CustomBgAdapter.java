/*
 * Supplies grid cells that each show a bundled drawable thumbnail and mark the one matching the
 * saved background name. getView inflates a cell only when no recycled view is passed in, caches
 * its child views in a ViewHolder tag, and sizes the frame with one shared layout. It then loads
 * the thumbnail with Picasso and decides the selection marker from two preferences. thumbnails and
 * names are read at the same position, so names needs at least as many entries as thumbnails.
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
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;

public class CustomBgAdapter extends BaseAdapter {

	Context context;
	Integer[] thumbnails;
	ArrayList<String> names;
	KeyboardPreferences settings;
	RelativeLayout.LayoutParams layoutParams;

	public CustomBgAdapter(Context context, ArrayList<String> name, Integer[] thumbnails) {

		names = name;
		this.thumbnails = thumbnails;
		this.context = context;
		settings = new KeyboardPreferences(context);
		// Each cell is half the screen wide and 65 dp shorter than that in height. For a 1080 px
		// screen where dpToPx(65) returns 195, a cell is 540 by 345 px. This one params object is
		// shared by every inflated cell.
		layoutParams = new RelativeLayout.LayoutParams(ApiCompat.screenWidth / 2,ApiCompat.screenWidth / 2 - ApiCompat.dpToPx(context, 65));

	}

	public int getCount() {
		// The row count follows thumbnails, not names.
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

		Picasso
				.with(context)
				.load(thumbnails[pos]).into(holder.image);
		

		// The marker appears only when the activity's "from" preference is "custombg" and the
		// stored background equals this position's name. Any other "from" value hides it,
		// including the default "theme" used when the key is absent.
		if (CustomActivity.prefs.getString("from", "theme").equals("custombg")) 
		{

			if (settings.getIsbg().equals(names.get(pos)))
			{
				holder.selectedBg.setVisibility(View.VISIBLE);
			}
			else 
			{
				holder.selectedBg.setVisibility(View.GONE);
			}
			
		}else 
		{
			holder.selectedBg.setVisibility(View.GONE);
		}

		return view;
	}

	private static class ViewHolder {
		ImageView image,selectedBg;
		FrameLayout frame;
	}
}
