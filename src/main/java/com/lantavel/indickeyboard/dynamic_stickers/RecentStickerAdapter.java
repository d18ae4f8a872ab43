/*
 * Feeds a grid with the sticker paths held in a list, one inflated item per position. Each item
 * loads its image through Ion and scales it in from its centre when the load completes. A tap
 * stores the path and position in ThemeStorage and asks the running SoftKeyboard instance to share
 * it; unlike the pack adapter, a tap here leaves the order of the recent list unchanged.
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

public class RecentStickerAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    /**
     * Held by reference, not copied, so getCount and getSticker always read the caller's current
     * list, and a refresh after notifyDataSetChanged shows any changes to it.
     */
    ArrayList<String> stickers;
    StickerPage.StickerPageListener listener;

    public RecentStickerAdapter(Context context, ArrayList<String> stickers) {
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

    private class ViewHolder
    {
        ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        // Each call inflates a new item instead of reusing convertView, so every position gets its
        // own holder, image load and click listener.
        convertView = inflater.inflate(R.layout.stickerlistitem,null);
        holder.image = convertView.findViewById(R.id.grid_item);
        convertView.setTag(holder);

        String filenm = getSticker(position);

        // Scale the sticker in once its load has finished
        Ion.with(context).load(filenm).intoImageView(holder.image).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView imageView) {
                // The scale runs from 0 to 1 on both axes, with the pivot at half the view's own
                // width and height, so the image grows from its centre over 200 ms; e is not
                // checked, so it also runs when the load failed.
                ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                holder.image.startAnimation(anim);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read from the list when the tap happens, not when the item was
                // built, so it is whatever sits at that position then.
                ThemeStorage.imageToShare = stickers.get(position);
                ThemeStorage.imageToShareIndex = position;
                ((SoftKeyboard) SoftKeyboard.instance).shareCurrentApp();

            }
        });
        return convertView;
    }

}
