/*
 * Presents font samples in a half-screen-width grid, each cell's label drawn in one Typeface and
 * marked when its paired name equals the saved key font. fonts and fontNames are matched by
 * position, and the count comes from fonts, so fontNames needs at least that many entries. Cells
 * are inflated once and their children cached in a ViewHolder tag for reuse.
 */
package com.lantavel.indickeyboard.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

public class FontAdapter extends BaseAdapter {

	public class ViewHolder{
		TextView label;
		ImageView selectedBg;
		FrameLayout frame;
	}
	private Context context; 
	String [] fontNames;
	Typeface[] fonts;
	KeyboardPreferences settings;
	/**
	 * Shared by every cell: half the screen width wide and 65 dp less than that tall.
	 */
	RelativeLayout.LayoutParams layoutParams;

	public FontAdapter(String[] font_Names, Typeface[] font,
			Context context) {
		fontNames = font_Names;
		fonts = font;
		this.context = context;

		settings = new KeyboardPreferences (context);
		layoutParams = new RelativeLayout.LayoutParams(
				ApiCompat.screenWidth / 2,
				ApiCompat.screenWidth / 2 - ApiCompat.dpToPx(context, 65));
		
	}
	public int getCount() {
		return fonts.length;
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null) {
			vi = View.inflate(context,  R.layout.fonts_list, null);
			ViewHolder holder = new ViewHolder();
			holder.label = vi.findViewById(R.id.tv_font);
			holder.selectedBg = vi.findViewById(R.id.ivselbg);
			holder.frame = vi.findViewById(R.id.fl_parent);
			holder.frame.setLayoutParams(layoutParams);
			vi.setTag(holder);
		}

		// The holder is read from the tag on both paths, so freshly inflated and recycled cells
		// are updated the same way.
		ViewHolder holder = (ViewHolder) vi.getTag();
		holder.label.setTypeface(fonts[position]);

		// The stored preference is compared with the font's name, not its Typeface. Both
		// visibility branches are set so a recycled cell does not keep a stale marker.
		if (settings.getKeyFont().equals(fontNames[position]))

		{
			holder.selectedBg.setVisibility(View.VISIBLE);

		} else {

			holder.selectedBg.setVisibility(View.GONE);

		}

		return vi;
	}



}
