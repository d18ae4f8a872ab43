/*
 * Feeds a list of sticker strings to a grid. Each cell loads its string into an image view through
 * Ion and plays a short scale-in once loading ends. Tapping a cell records it in the recent list,
 * stores it and its position in ThemeStorage as the pending share, and asks the running keyboard
 * to share it.
 */
package com.lantavel.indickeyboard.gif;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.lantavel.SoftKeyboard;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;

public class StickerGridAdapter extends BaseAdapter {

    Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    Animation fadeOut;
    Context context;
    ArrayList<String> stickers;
    LayoutInflater inflater;
    StickerGridView.ItemListener listener;
    private class ViewHolder{
        ImageView imageView;
    }
    public  StickerGridAdapter(Context context,ArrayList<String> stickers)
    {

        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(1000);


        this.context = context;
        this.stickers = stickers;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public String getSticker(int position)
    {
        return stickers.get(position);
    }

    public void setListener(StickerGridView.ItemListener listener) {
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
    /**
     * Each position is its own view type and getViewTypeCount equals the count, so a recycled cell
     * is only offered back for the same position.
     */
    @Override
    public int getItemViewType(int position){ return position; }
    @Override
    public View getView(final int position,  View gridView,  ViewGroup parents) {

        // The passed-in view is not reused; a fresh item layout is inflated on every call.
        final ViewHolder holder = new ViewHolder();
        gridView = inflater.inflate(R.layout.stickerlistitem,null); // inflating the layout of a single grid item
        holder.imageView = gridView.findViewById(R.id.grid_item);
        gridView.setTag(holder);
        String gif = getSticker(position);

        //Loading the gif into the grid item, with a scale-in animation once done.
        Ion.with(context)
                .load(gif)
                .intoImageView(holder.imageView).setCallback(new FutureCallback<ImageView>() {
            // Runs whether the load succeeded or failed, since the exception is not checked.
            @Override
            public void onCompleted(Exception e, ImageView imageView) {
                // Grows the cell from zero to full size around its centre over 200 ms.
                ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f,0.0f,1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(200);
                holder.imageView.startAnimation(anim);
            }
        });

        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Storing the string to recent db.
                RecentGifs.getInstance(context).addRecent(stickers.get(position));

                //Storing the pending share details
                ThemeStorage.imageToShare = stickers.get(position);
                // Both fields are set before shareCurrentApp is called, so they are already in
                // place when it runs.
                ThemeStorage.imageToShareIndex = position;
               ((SoftKeyboard)SoftKeyboard.instance).shareCurrentApp();


            }
        });

        return gridView;
    }
    /**
     * With an empty list this returns 0, and GridView rejects a type count below one;
     * StickerGridView attaches this adapter only when the list has at least one sticker.
     */
    @Override
    public int getViewTypeCount(){
        return getCount();
    }
}
