// Stand-in for the keyboard emoji panel of the app's modified copy of the SuperNova emoji library
// (obfuscated hani.momanii.supernova_emoji_library.a.a_2, no upstream class): a row of category
// tabs with a backspace button (R.id.emojis_backspace) over a grid of emoji taken from Unicode
// emoji blocks; a tap commits the emoji through the InputConnection it was given.
package hani.momanii.supernova_emoji_library.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.inputmethod.InputConnection;

import com.lantavel.indickeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor builds the tab row and grid and shows the first block. Each tab click, and each
 * setShown call, replaces the grid's adapter with a fresh list of that block's code points that
 * Character.isDefined accepts, and highlights only the chosen tab. A tapped emoji is committed
 * only after bindListeners has run and only while an input connection is set.
 */
public class KeyboardEmojiPanel {
    /** Unicode blocks shown, one tab each: emoticons, supplemental, pictographs, transport. */
    static final int[][] RANGES = {{0x1F600, 0x1F64F}, {0x1F910, 0x1F9FF}, {0x1F300, 0x1F5FF}, {0x1F680, 0x1F6FF}};

    final Context context;
    final View host;
    final LinearLayout root;
    final GridView grid;
    final TextView[] tabs = new TextView[RANGES.length];
    int currentTab;
    boolean shown;
    InputConnection inputConnection;

    public KeyboardEmojiPanel(Context context, View host) {
        this.context = context;
        this.host = host;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#60000000"));
        LinearLayout tabRow = new LinearLayout(context);
        int rowHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < RANGES.length; i++) {
            final int index = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(new String(Character.toChars(RANGES[i][0])));
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setTextSize(20);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, rowHeight, 1));
        }
        ImageButton backspace = new ImageButton(context);
        backspace.setId(R.id.emojis_backspace);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        tabRow.addView(backspace, new LinearLayout.LayoutParams(0, rowHeight, 1));
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        grid = new GridView(context);
        grid.setNumColumns(8);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showTab(0);
    }

    static List<String> emojiOf(int[] range) {
        List<String> list = new ArrayList<>();
        for (int cp = range[0]; cp <= range[1]; cp++) {
            if (Character.isDefined(cp)) list.add(new String(Character.toChars(cp)));
        }
        return list;
    }

    void showTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(i == index ? Color.parseColor("#803F51B5") : Color.TRANSPARENT);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojiOf(RANGES[index])) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                view.setMinHeight(0);
                view.setPadding(0, 0, 0, 0);
                return view;
            }
        };
        grid.setAdapter(adapter);
    }

    /** The panel's view, holding the emojis_backspace button. */
    public View getView() {
        return root;
    }

    public void setInputConnection(InputConnection ic) {
        inputConnection = ic;
    }

    /** Rebuilds the current tab's grid. */
    public void setShown(boolean shown) {
        this.shown = shown;
        showTab(currentTab);
    }

    /** Wires a tap on an emoji to commit it. */
    public void bindListeners() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (inputConnection != null) {
                    inputConnection.commitText((String) parent.getItemAtPosition(position), 1);
                }
            }
        });
    }
}
