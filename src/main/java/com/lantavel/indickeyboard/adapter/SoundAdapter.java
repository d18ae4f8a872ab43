/*
 * Lists key sounds as labeled half-screen-width grid cells and marks the one whose key equals the
 * saved sound name. Labels come from names and comparison values from keys at the same position.
 * names sets the count, so keys needs at least as many entries. Cells are inflated once and their
 * child views kept in a ViewHolder tag.
 */
package com.lantavel.indickeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

public class SoundAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private String[] keys;
	private KeyboardPreferences settings;
	RelativeLayout.LayoutParams layoutParams;

	public SoundAdapter(Context context, String[] name, String[] key) {

		names = name;
		keys = key;
		this.context = context;
		settings = new KeyboardPreferences(context);
		// Shared sizing for every cell: the width is half the screen and the height is 65 dp less
		// than that.
		layoutParams = new RelativeLayout.LayoutParams(ApiCompat.screenWidth / 2,ApiCompat.screenWidth / 2 - ApiCompat.dpToPx(context, 65));

	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int pos, View view, ViewGroup parent) {

		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.sounds_item, null);
			holder = new ViewHolder();

			holder.image = view.findViewById(R.id.color);
			holder.selectedBg = view.findViewById(R.id.ivselbg);
			holder.label = view.findViewById(R.id.tv_soundName);
			holder.layout = view.findViewById(R.id.rl_parent);
			// Applied only when a cell is first inflated; recycled cells already carry these
			// params.
			holder.layout.setLayoutParams(layoutParams);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The displayed text comes from names, while the value compared below comes from keys.
		holder.label.setText(names[pos] );
   
		// For example, if keys[1] equals the stored sound name, only the second cell shows the
		// marker. Both branches set visibility so recycled cells lose a stale marker.
		if (settings.getSoundName().equals(keys[pos]))

		{
			holder.selectedBg.setVisibility(View.VISIBLE);
			

		} else {

			holder.selectedBg.setVisibility(View.GONE);

		}

		return view;
	}

	private static class ViewHolder {
		ImageView image, selectedBg;
		TextView label;
		RelativeLayout layout;
	}

}
