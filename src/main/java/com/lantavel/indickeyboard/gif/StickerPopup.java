/*
 * Shows a keyboard popup with a pager of sticker pages above a row of text tabs. Page and tab 0
 * are the recent panel, and pages 1 to n follow the keys of ThemeStorage.gifCache in key order;
 * each tab's id and click target equal its index. Selecting a page moves the tab highlight and
 * stores the page in RecentGifs, which createContentView reads to restore it. addNewTabs merges
 * groups waiting in ThemeStorage.gifFilesMap into the pager and the cache, refreshStickers
 * rebuilds all content, and every dismiss saves the recent list.
 */
package com.lantavel.indickeyboard.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.dynamic_stickers.KeypadOnlineStickerActivity;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;
import java.util.List;

public class StickerPopup extends PopupWindow implements ViewPager.OnPageChangeListener, GifListener {

    public interface PageListener{
    }

    SharedPreferences preferences;
    LinearLayout tabLayout;
    private ViewPager pager;
    private StickerPagerAdapter pagerAdapter;
    View contentView;
    View anchorView;
    public  StickerGridView.ItemListener  itemListener;
    PageListener pageListener;
    List<StickerGridView> items; //grid pages shown in the pager
    private ArrayList<View> tabViews;


    private RecentGifs recentGifs;

    /**
     * -1 means no tab is highlighted yet.
     */
    private int selectedIndex = -1;
    Context context;
    private int tabOffset = 0;
    private Boolean deferredShow = false;
    private Boolean showable = false;

    boolean animate = false;

    int savedPage = 0;
    boolean initialized = false;
    String textColor = "#FFFFFF";
    String tabBackgroundColor = "#80000000";
    String pagerBackgroundColor = "#60000000";
    GifListener callback;
    int keywordCount;
    ArrayList<TextView> tabTextViews = null;


    @SuppressLint("NewApi")
    public StickerPopup(View anchorView, Context context, boolean animate) {
        super(context);
        // The popup itself is the GifListener handed to every grid page it creates.
        callback = this;
        this.animate = animate;
        this.context = context;
        this.anchorView = anchorView;
        preferences = context.getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        setContentView(createContentView());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Full width and a fixed height of 255 pixels.
        setSize(WindowManager.LayoutParams.MATCH_PARENT,255);

        setBackgroundDrawable(null);

    }

    @SuppressLint("NewApi")
    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.gif, null, false);
        pager = contentView.findViewById(R.id.gif_pager);
        tabLayout = contentView.findViewById(R.id.gif_tab);
        ImageView addGifs = contentView.findViewById(R.id.ivaddGif);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        // Needs contentView, pager and tabLayout set first, since it reads all three.
        buildTabs();
        pager.setBackgroundColor(Color.parseColor(pagerBackgroundColor)); //BACKGROUND COLOR
        pager.setOnPageChangeListener(this);

        // Opens the online sticker screen for gifs
        addGifs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ThemeStorage.extraDir = "gif";
                Intent intent = new Intent(context,KeypadOnlineStickerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Assigned before the page restore below, because onPageSelected writes the page through
        // recentGifs.
        recentGifs = RecentGifs.getInstance(contentView.getContext());

        int page = recentGifs.getPage();
        if (page == 0 && recentGifs.size() == 0) page = 0;
        // Page 0 goes straight to onPageSelected, since setCurrentItem to the item the pager
        // already shows does not fire the listener; any other page goes through setCurrentItem,
        // which fires it.
        if (page == 0) onPageSelected(page); else pager.setCurrentItem(page, false);
        return contentView;
    }
    public View getRootView(){
        return contentView;
    }
    public void setSize(int width, int height){
        this.setWidth(width);
        this.setHeight(height);
    }
    public void setItemListener(StickerGridView.ItemListener listener){
        this.itemListener = listener;
    }
    public void setPageListener(PageListener listener){
        this.pageListener = listener;
    }
    public void refreshStickers(boolean animate)
    {
        if(contentView != null) {
            pagerAdapter = null;
            savedPage = pager.getCurrentItem();
            // Dismissing first also saves the recent list before the content is replaced.
            this.dismiss();

            this.animate = animate;
            setContentView(createContentView());
            int i = 1;
            // Highlighted directly because onPageSelected skips all tab work when selectedIndex
            // already equals the position, and selectedIndex survives the rebuild while the tabs
            // are new. Index 1 needs at least one cached group, since tab 0 is the recent panel.
            tabViews.get(i).setSelected(true);
            pager.setCurrentItem(i);
            onPageSelected(i);
            // Shows at once if allowed; otherwise showWhenReady records a deferred show.
            if(!isShowing()) if(canShow()) showAtAnchor(); else showWhenReady();
        }
    }

    public void showAtAnchor() {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void showWhenReady(){
        if(canShow()) showAtAnchor();
        else deferredShow = true;
    }
    public Boolean canShow(){
        return showable;
    }

    @Override
    public void dismiss(){
        super.dismiss();
        // Persists the recent list on every dismissal, including the one inside refreshStickers.
        RecentGifs.getInstance(context).save();
    }

    public void addNewTabs()
    {
            if(ThemeStorage.gifFilesMap!= null && ThemeStorage.gifFilesMap.size() > 0) {
                List<String> keyList = new ArrayList<String>(ThemeStorage.gifFilesMap.keySet());

                for (int i = 0; i < ThemeStorage.gifFilesMap.size(); i++) {
                    // A group already in the cache already has its page and tab.
                    if (ThemeStorage.gifCache.containsKey(keyList.get(i)))

                        continue;
                    // A new group goes right after the existing group pages: with 2 cached groups
                    // the pages are 0 to 2, so it lands at index 3 and its tab gets id 3 at
                    // position 3.
                    items.add((ThemeStorage.gifCache.size() + 1), new StickerGridView(context, ThemeStorage.gifFilesMap.get(ThemeStorage.gifFilesMap.keySet().toArray()[i]), callback, this, animate));

                  pagerAdapter.notifyDataSetChanged();


                    LinearLayout.LayoutParams tabLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                    TextView tabTextView = new TextView(contentView.getContext());
                    tabTextView.setLayoutParams(tabLayoutParam);
                    tabTextView.setId(ThemeStorage.gifCache.size() + 1);
                    tabTextView.setText(keyList.get(i));
                    tabTextView.setGravity(Gravity.CENTER);
                    tabTextView.setPadding(10, 0, 10, 0);
                    ColorStateList colors = contentView.getResources().getColorStateList(R.color.selector_txt);
                    tabTextView.setTextColor(colors);
                    tabLayout.addView(tabTextView, ThemeStorage.gifCache.size() + 1);
                    tabTextViews.add(tabTextView);

                    // Index size + 1 is the tab just added, as long as tabTextViews held exactly
                    // size + 1 entries before.
                    tabViews.add(contentView.findViewById(tabTextViews.get(ThemeStorage.gifCache.size() + 1).getId()));

                    // Done last, since the page index, tab id and tab position above all use the
                    // cache size from before this group counts; the next new group then goes one
                    // slot further.
                    ThemeStorage.gifCache.put(keyList.get(i), ThemeStorage.gifFilesMap.get(ThemeStorage.gifFilesMap.keySet().toArray()[i]));
                }
                // Listeners are set again on every tab, so new tabs also switch to their own
                // index.
                for (int i = 0; i < tabViews.size(); i++) {
                    final int index = i;

                    tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pager.setCurrentItem(index);
                        }
                    });
                }
                // Emptied so the same groups are not merged again.
                ThemeStorage.gifFilesMap.clear();
                int i = 1;
                // Highlighted directly for the same reason as in refreshStickers: onPageSelected
                // does nothing to the tabs when 1 is already selected.
                tabViews.get(i).setSelected(true);
                onPageSelected(i); // notify pager to change tab

                pager.setCurrentItem(i, false);   // set view to stickerpanel 1
            }
    }

    public void buildTabs(){
        LinearLayout.LayoutParams tabLayoutParam;
        // GifPanel is stored as a StickerGridView, the element type of items.
        items = new ArrayList<StickerGridView>();	//items represents the pages

        // With a null cache no pages, adapter or tabs are built, and tabViews keeps its earlier
        // value, which is null on the first build.
        if(ThemeStorage.gifCache != null) {
             keywordCount = ThemeStorage.gifCache.size();
             List<String> keyList = new ArrayList<String>(ThemeStorage.gifCache.keySet());
            // The <= bound gives keywordCount + 1 pages: 3 cached groups make pages 0 to 3, with
            // the recent panel first.
            for (int i = 0; i <= keywordCount; i++) {

                if (i == 0) {
                    if (items.contains(new GifPanel(context, null,null, this, animate)))

                        continue;
                    items.add(i, new GifPanel(context, null, null , this, animate));
                } else {
                    if (items.contains(new StickerGridView(context, ThemeStorage.gifCache.get(ThemeStorage.gifCache.keySet().toArray()[i - 1]), callback, this, animate)))

                        continue;
                    items.add(i, new StickerGridView(context, ThemeStorage.gifCache.get(ThemeStorage.gifCache.keySet().toArray()[i - 1]), callback, this, animate));
                }
            }


        pagerAdapter = new StickerPagerAdapter(items);
        pager.setAdapter(pagerAdapter);
        tabViews = new ArrayList<View>();
        tabTextViews = new ArrayList<TextView>();

        // Old tabs are removed so a rebuild does not add a second row.
        tabLayout.removeAllViews();
        for (int i = 0; i <= keywordCount; i++) {
            tabLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            TextView tabTextView = new TextView(contentView.getContext());
            tabTextView.setLayoutParams(tabLayoutParam);
            tabTextView.setId(i);
            // Labels come from the same key order as the pages, so tab i names page i.
            tabTextView.setText(i == 0 ? "Recent" : keyList.get(i - 1));
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setPadding(10, 0, 10, 0);
            final ColorStateList colors = contentView.getResources().getColorStateList(R.color.selector_txt);
            tabTextView.setTextColor(colors);
            tabLayout.addView(tabTextView, i);
            tabTextViews.add(tabTextView);
        }

        for (int i = 0; i <= keywordCount; i++) {
            tabViews.add(contentView.findViewById(tabTextViews.get(i).getId()));
        }

            for (int i = 0; i < tabViews.size(); i++) {
                final int index = i;

                tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(index);
                    }
                });
            }

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Without a gif cache there are no tabs yet, and nothing is selected.
     */
    @Override
    public void onPageSelected(int position) {
        if(selectedIndex == position || tabViews == null) return;
        final int len = tabViews.size();
        if(selectedIndex >= 0 && selectedIndex < len) tabViews.get(selectedIndex).setSelected(false);

       // A position past the last tab is clamped to it, e.g. a stored page 5 with 3 tabs selects
       // tab 2, and the clamped value is what gets stored.
       if(position >= len) position = len-1;
        tabViews.get(position).setSelected(true);
        selectedIndex = position;

        // Saved so the next createContentView reopens on this page.
        recentGifs.setPage(position);

    }
}
