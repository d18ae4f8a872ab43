/*
 * Lists language names as rows with a radio-style icon, filled for the row whose position equals
 * the saved language position and unfilled otherwise. The row count and label text both come from
 * the names array, and rows are reused through a ViewHolder tag.
 */
package com.lantavel.indickeyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

public class LanguageAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView label;
		ImageView icon;
	}

	Context context;
	String[] names;
	KeyboardPreferences settings;

	public LanguageAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
		this.settings = new KeyboardPreferences(this.context);

	}

	public int getCount() {
		return this.names.length;
	}

	public String getName(int position) {
		return this.names[position];
	}

	public Object getItem(int position) {
		return getName(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.language_item, null);

			holder = new ViewHolder();

			holder.label = v.findViewById(R.id.txtnm);
			holder.icon = v.findViewById(R.id.ivrb);

			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();
		}

		// Selection is positional, so the order of names must match the indexing of the stored
		// language position. For example, a stored position of 2 fills the icon on the third row.
		if (position == settings.getLangPos()) {

			// Setting the drawable in both branches keeps a recycled row from showing the previous
			// row's state.
			holder.icon.setBackground(context.getResources().getDrawable(
					R.drawable.rb_fill));

		} else {
			holder.icon.setBackground(context.getResources().getDrawable(
					R.drawable.rb_unfill));
		}

		holder.label.setText(getName(position));
		return v;
	}
}
