/*
 * Shows downloadable live themes as half-screen-width grid cells backed by a caller-owned list of
 * DownloadItem. Each item's checked flag controls both the selection overlay and the image source:
 * checked items load from url, others from localPath, through Ion with a placeholder. A separate
 * check mark appears only when the activity's "from" preference is "live" and the stored
 * background equals the item's localPath. deselect clears an item's flag and calls
 * notifyDataSetChanged so getView redraws it.
 */
package com.lantavel.indickeyboard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;
import com.lantavel.download.DownloadItem;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LiveThemeAdapter extends BaseAdapter {

	ArrayList<DownloadItem> themes = new ArrayList<DownloadItem>();
	LayoutInflater inflater;
	KeyboardPreferences settings;
	Context context;
	RelativeLayout.LayoutParams layoutParams;

	public LiveThemeAdapter(Context context, ArrayList<DownloadItem> themes) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it appear after the next
		// notifyDataSetChanged.
		this.themes = themes;
		layoutParams = new RelativeLayout.LayoutParams(ApiCompat.screenWidth / 2,ApiCompat.screenWidth / 2 - ApiCompat.dpToPx(context, 65));
		settings = new KeyboardPreferences(context);
		
	}

	public DownloadItem getTheme(int pos) {
		return themes.get(pos);
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException. Otherwise the notify call
	 * makes the grid redraw its cells.
	 */
	public void deselect(int i) {
		themes.get(i).checked = false;
		notifyDataSetChanged();
	}

	public int getCount() {
		return themes.size();
	}

	public Object getItem(int position) {
		return getTheme(position);
	}

	/**
	 * This field is overwritten at the start of each getView call and only used within that call.
	 */
	ViewHolder holder = null;

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View vi, ViewGroup parent) {

		holder = null;

		if (vi == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.custom_live_item, null);

			holder.image = vi.findViewById(R.id.img);
			holder.checkMark = vi.findViewById(R.id.checked);
			holder.selectedBg = vi.findViewById(R.id.ivselbg);
			holder.frame = vi.findViewById(R.id.fl_parent);
			holder.frame.setLayoutParams(layoutParams);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Visibility is set on both paths because recycled cells keep the previous item's state.
		if (getTheme(position).checked) {
			holder.selectedBg.setVisibility(View.VISIBLE);
		} else {
			holder.selectedBg.setVisibility(View.GONE);
		}

		// When the "from" key is missing, the default "theme" is used, which hides the check mark.
		if (CustomActivity.prefs.getString("from", "theme").equals("live")) 
		{
			if(settings.getIsbg().equals(getTheme(position).localPath))
				holder.checkMark.setVisibility(View.VISIBLE);
			else 
				holder.checkMark.setVisibility(View.GONE);
			
		}else 
		{
			holder.checkMark.setVisibility(View.GONE);
		}


		// Any exception while starting the load is printed, and the cell is returned with whatever
		// image it already had.
		try {
			if (getTheme(position).checked) {
				Ion
						.with(holder.image).placeholder( R.drawable.load_icon).
						centerCrop().load(getTheme(position).url);

			} else {
				Ion
						.with(holder.image).placeholder( R.drawable.load_icon).
						centerCrop().load(getTheme(position).localPath);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return vi;
	}

	class ViewHolder {
		ImageView image, checkMark,selectedBg;
		FrameLayout frame;
	}

}
