/*
 * Fills the GIF grid with image paths, loading each with Ion and scaling it in from its center
 * once the load ends. Tapping a cell stores its path and index in ThemeStorage, then calls
 * shareCurrentApp on SoftKeyboard.instance, so that instance must be set. The listener given to
 * setListener is kept in a field.
 */
package com.lantavel.indickeyboard.gif;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lantavel.SoftKeyboard;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;

public class GifGridAdapter extends BaseAdapter 
{

	ArrayList<String> gifs;
	Context context;
	LayoutInflater inflater;
	StickerGridView.ItemListener listener;
	
	public GifGridAdapter(Context context, ArrayList<String> gifs)
	{
		this.context = context;
		this.gifs = gifs ;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	public String getGif(int position)
	{
		return gifs.get(position);
	}
	
	public void setListener(StickerGridView.ItemListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return gifs.size();
	}

	@Override
	public Object getItem(int position) {
		return getGif(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own holder and click listener.
		final ViewHolder holder = new ViewHolder();
		final View v = inflater.inflate(R.layout.stickerlistitem, null);
	          holder.imageView = v.findViewById(R.id.grid_item);
	              v.setTag(holder);
	        String imagePath = getGif(position);
				Ion.with(context)
			    .load(imagePath)
			    .intoImageView(holder.imageView)
				.setCallback(new FutureCallback<ImageView>() {
					@Override
					public void onCompleted(Exception e, ImageView result) {
					
					Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0f, 1f, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF,.5f);	
					scaleAnimation.setDuration(200);
					holder.imageView.startAnimation(scaleAnimation);
					}	});
				v.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) 
	                {
	                	// shareCurrentApp can only see these values through the shared
	                	// ThemeStorage statics, so they must be set before it is called.
	                	ThemeStorage.imageToShare = gifs.get(position);
	                	ThemeStorage.imageToShareIndex = position;
						((SoftKeyboard) SoftKeyboard.instance).shareCurrentApp();
	                }
	            });
	        return v;
	}
	
	private class ViewHolder 
	{
	        ImageView imageView;
	        
	 }
}
