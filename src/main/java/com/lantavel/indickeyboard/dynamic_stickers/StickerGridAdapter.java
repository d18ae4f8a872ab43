/*
 * Backs the store grid with a list of DownloadPair packs. Each cell shows the pack's thumbnail,
 * loaded by Ion over a placeholder, and a title taken from its zip URL. setStickers and
 * removeSticker change the list and refresh the grid. The list object is kept as given and shared
 * with the caller, not copied.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.lantavel.download.DownloadPair;
import com.lantavel.indickeyboard.R;

import java.util.ArrayList;

public class StickerGridAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<DownloadPair> stickers ;
	LayoutInflater inflater ;
	
	public StickerGridAdapter(Context context, ArrayList<DownloadPair> stickers){
		this.context = context;
		this.stickers = stickers;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	
	}
	
	public DownloadPair getSticker(int position){
		return stickers.get(position);
	}
	
	public void setStickers(ArrayList<DownloadPair> stickers){
		this.stickers = stickers;
		this.notifyDataSetChanged();
	}
	public void removeSticker(int position){
		this.stickers.remove(position);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return stickers.size();
	}

	@Override
	public Object getItem(int position) {
		return getSticker(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View v;
		ViewHolder holder;
		
		// Rows are recycled: a new row is inflated, with its views stored in a ViewHolder tag,
		// only when convertView is null.
		if(convertView ==null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.outlinelist, null);
	        holder.thumbnail = v.findViewById(R.id.grid_item1);
	        holder.title = v.findViewById(R.id.txttext);
	        v.setTag(holder); 	
		}
		else
		{
			v= convertView;
			holder = (ViewHolder) v.getTag();
		}
		
		ViewHolder vh = (ViewHolder) v.getTag();
		DownloadPair sticker = stickers.get(position);
		// Takes the text between the last slash and the last dot of zipUrl, so a URL ending in
		// /cats.zip gives cats.
		String title = sticker.zipUrl.substring(sticker.zipUrl.lastIndexOf("/")+1, sticker.zipUrl.lastIndexOf("."));
		
		((Builders.IV.F) Ion.with(vh.thumbnail)
		            .placeholder(R.drawable.load_icon))
					.load(sticker.thumbUrl);
        
		vh.title.setText(title);
		
		return v;
	}
	class ViewHolder
	{
		ImageView thumbnail;
		TextView title;
	}

}
