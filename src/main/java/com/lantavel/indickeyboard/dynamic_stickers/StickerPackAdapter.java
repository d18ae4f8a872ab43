/*
 * Grid adapter for one sticker pack's file paths. Each position inflates a new item, loads the
 * image with Ion and scales it in when loading completes. A tap first moves the path to the front
 * of the shared recent list, then puts the path and position into ThemeStorage and asks the
 * running keyboard to share it. Each item reports its own view type.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lantavel.SoftKeyboard;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;

public class StickerPackAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<String> stickers;
    StickerPage.StickerPageListener listener;
    
    public StickerPackAdapter(Context context, ArrayList<String> stickers) {
        this.context = context;
        this.stickers = stickers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getSticker(int position)
    {
        return stickers.get(position);
    }

    public void setListener(StickerPage.StickerPageListener listener)
    {
        this.listener = listener;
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
    public int getItemViewType(int position) {
        // Using the position as the type, with getViewTypeCount equal to getCount, gives every
        // item a type of its own in the range 0 to count - 1, so the grid never offers one
        // position's view for another.
        return position;
    }

    public int getViewTypeCount() {
        return getCount();
    }

    private class ViewHolder
    {
        ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.stickerlistitem,null);
        holder.image = convertView.findViewById(R.id.grid_item);
        convertView.setTag(holder);

        String filenm = getSticker(position);

        // Scale the sticker in once its load has finished
        Ion.with(context).load(filenm).intoImageView(holder.image).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView imageView) {
                ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                holder.image.startAnimation(anim);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This changes the recent list only in memory; the popup writes it to preferences
                // when it is dismissed.
                RecentStickers.getInstance(context).moveToFront(stickers.get(position));
                ThemeStorage.imageToShare = stickers.get(position);
                ThemeStorage.imageToShareIndex = position;
                ((SoftKeyboard) SoftKeyboard.instance).shareCurrentApp();

            }
        });
        return convertView;
    }
    
}
