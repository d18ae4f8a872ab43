/*
 * Shows online themes in a half-screen-width grid backed by a caller-owned list of DownloadItem.
 * An item's checked flag shows the download icon and picks the image source: url when checked and
 * localPath otherwise, loaded by Glide with full disk caching and a placeholder. The selection
 * overlay appears only when the stored theme source is "online" and the stored online background
 * equals the item's localPath. deselect clears a flag and triggers a redraw through
 * notifyDataSetChanged.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantavel.download.DownloadItem;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class OnlineThemeAdapter extends BaseAdapter {

	ArrayList<DownloadItem> themes = new ArrayList<DownloadItem>();
	LayoutInflater inflater;
	KeyboardPreferences settings;
	Context context;
	RelativeLayout.LayoutParams layoutParams;

	public OnlineThemeAdapter(Context context, ArrayList<DownloadItem> themes) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.themes = themes;
		layoutParams = new RelativeLayout.LayoutParams(ApiCompat.screenWidth / 2,ApiCompat.screenWidth / 2 - ApiCompat.dpToPx(context, 65));
		settings = new KeyboardPreferences(context);
	}

	public DownloadItem getTheme(int pos) {
		return themes.get(pos);
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException. Otherwise the notify call
	 * makes the grid call getView again for visible cells.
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
	 * Reset and reassigned in every getView call, so no value carries over between calls.
	 */
	ViewHolder holder = null;

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View vi, ViewGroup parent) {
		holder = null;

		if (vi == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.online_theme_item, null);

			holder.image = vi.findViewById(R.id.img);
			holder.selectedBg = vi.findViewById(R.id.ivselbg);
			holder.downloadIcon = vi.findViewById(R.id.ivdown);
			holder.frame = vi.findViewById(R.id.fl_parent);
			holder.frame.setLayoutParams(layoutParams);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// Here checked maps to the download icon, not to the selection overlay as in the
		// live-theme grid.
		if (getTheme(position).checked) {
			holder.downloadIcon.setVisibility(View.VISIBLE);
		} else {
			holder.downloadIcon.setVisibility(View.GONE);
		}

		
		if(settings.getThemeFrom().equals("online"))

		{
			// The comparison uses localPath even for checked items, whose image is loaded from
			// url.
			if(settings.getOnlinebg().equals(getTheme(position).localPath)) 
			{
				holder.selectedBg.setVisibility(View.VISIBLE);
				
			}
			else 
			{
				holder.selectedBg.setVisibility(View.GONE);
			}
		}else {
			holder.selectedBg.setVisibility(View.GONE);

		}

		try {
			if (getTheme(position).checked) {
				// DiskCacheStrategy.ALL keeps both the source and the transformed image on disk,
				// so scrolling back to a remote theme can reuse the cached copy.
				Glide.with(context)
						.load(getTheme(position).url).diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.load_icon).into(holder.image);

			} else {
				Glide.with(context)
						.load(getTheme(position).localPath).diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.load_icon).into(holder.image);

			}

		} catch (Exception e) {
			// Failures while starting the load are printed, and the cell is still returned.
			e.printStackTrace();
		}
		return vi;
	}

	class ViewHolder {
		ImageView image, downloadIcon,selectedBg;
		FrameLayout frame;
	}

}
