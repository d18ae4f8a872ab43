/*
 * Lists a fixed set of effect drawables as grid cells and flags the cell whose position equals the
 * saved effect position. The row count comes from the built-in resIds array, while getItem returns
 * the caller's name at the same position, so names must hold at least as many entries as resIds.
 * getView reuses recycled cells through a ViewHolder tag and sets each image as the view's
 * background rather than its source.
 */
package com.lantavel.indickeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import java.util.ArrayList;

public class EffectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<String> names = null;
	Context context = null;
	KeyboardPreferences settings;

	/**
	 * Drawable resources shown in this order. An index into this array is the value compared
	 * against the stored effect position, so reordering it changes which effect appears selected.
	 */
	int[] resIds = new int[] { R.drawable.parti1, R.drawable.parti2,
			R.drawable.parti3, R.drawable.parti4, R.drawable.parti5,
			R.drawable.parti6, R.drawable.parti7, R.drawable.parti8,
			R.drawable.parti9, R.drawable.parti10, R.drawable.parti11,
			R.drawable.parti12, R.drawable.parti13, R.drawable.parti14,
			R.drawable.parti15, R.drawable.parti16, R.drawable.parti17,
			R.drawable.parti18, R.drawable.parti19, R.drawable.parti20,
			R.drawable.parti21, R.drawable.parti22, R.drawable.parti23,
			R.drawable.parti24, R.drawable.parti25, R.drawable.parti26,
			R.drawable.parti27, R.drawable.parti28, R.drawable.parti29,
			R.drawable.parti30, R.drawable.parti31

	};

	public EffectAdapter(Context c, ArrayList<String> names) {
		this.context = c;
		this.names = names;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settings = new KeyboardPreferences(context);
	}

	public int getCount() {
		return this.resIds.length;
	}

	public String getName(int position) {
		return this.names.get(position);
	}

	public Object getItem(int position) {
		return getName(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View vi = null;
		if (convertView == null) {
			holder = new ViewHolder();
			vi = this.inflater.inflate(R.layout.effect_item, null);

			holder.image = vi.findViewById(R.id.imageView1);
			holder.selectedBg = vi.findViewById(R.id.select);
			holder.selectedBg.setVisibility(View.GONE);
			vi.setTag(holder);
		} else {
			vi = convertView;
			holder = (ViewHolder) vi.getTag();
		}
		// Selection is by index, so a stored position of 4 marks the fifth cell. Visibility is set
		// in both branches because a recycled cell may still show the marker from another
		// position.
		if (settings.getEffectPos() == position) {
			holder.selectedBg.setVisibility(View.VISIBLE);
		} else {
			holder.selectedBg.setVisibility(View.GONE);
		}

		holder.image.setBackgroundResource(this.resIds[position]);

		return vi;
	}

	class ViewHolder {
		ImageView image;
		ImageView selectedBg;

	}

}
