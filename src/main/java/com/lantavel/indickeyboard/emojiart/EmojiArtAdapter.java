/*
 * Backs one emoji art grid: each string in the given list becomes the text of one cell, and a
 * tapped cell's string goes to the listener set with setListener. The list reference is kept as
 * passed, not copied. A caller that changes that list and then calls notifyDataSetChanged sees the
 * change on the next layout, and the recents grid relies on this.
 */
package com.lantavel.indickeyboard.emojiart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;

import java.util.ArrayList;

public class EmojiArtAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> items;
    LayoutInflater inflater;
    EmojiArtGrid.EmojiArtSelectListener listener;

    public EmojiArtAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String getEmoji(int position) {
        return this.items.get(position);
    }
    /**
     * Must be set before any cell is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setListener(EmojiArtGrid.EmojiArtSelectListener listener ){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getEmoji(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same art only while the list order
        // stays unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View rowView = null;

        rowView = inflater.inflate(R.layout.emojiartadapter, null);
        holder.label = rowView.findViewById(R.id.tv);
        rowView.setTag(holder);


        String emoji = getEmoji(position);

        holder.label.setText(emoji);
        /** emojisClickListener */
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is looked up again when the cell is tapped. It reflects the list at
                // tap time, not at the time the row was built.
                String nxt_emoji = getEmoji(position);
                listener.onSelect(nxt_emoji);
            }
        });
        return rowView;
    }

    private class ViewHolder {
        TextView label;
    }
}
