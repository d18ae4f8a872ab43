/*
 * A bottom-anchored PopupWindow that pages through one recents grid and seventeen category grids
 * with a ViewPager. A row of 18 tab views selects pages and mirrors the current one. Taps in a
 * category grid go to the listener set by the controller and back to this popup as consumer, which
 * hands them to the recents grid to record. The selected page is stored through RecentEmojiArts,
 * so a new content view reopens on it. refresh rebuilds the whole content view and shows it again,
 * and dismiss saves the recent list.
 */
package com.lantavel.indickeyboard.emojiart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lantavel.indickeyboard.R;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class EmojiArtPopup extends PopupWindow implements ViewPager.OnPageChangeListener, EmojiArtConsumer {

    private int initialPage = 0;
    public EmojiArtGrid.EmojiArtSelectListener listener;
    EmojiArtCallback callback;
    private RecentEmojiArts recents;
    /**
     * Page whose tab is currently marked selected. The start value -1 matches no page, so the
     * first onPageSelected always applies.
     */
    private int selectedPage = -1;
    /**
     * Indexed like the pager pages: 0 is recents, and 1 to 17 follow the grid order in
     * createContentView.
     */
    private View[] tabs;
    String iconColor = "#FFFFFF";
    String overlayColor =  "#80000000";
    /**
     * ARGB hex strings read by Color.parseColor. Here the leading 60 is the alpha byte (96 of 255)
     * over black.
     */
    String backgroundColor = "#60000000";
    boolean withRecents = false;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    View contentView;
    /**
     * Read by isReady. While it is false, showOrDefer sets pendingShow instead of showing.
     */
    private Boolean ready = false;
    private Boolean pendingShow = false;
    Context context;
    View anchor;
    /**
     * Page remembered across refresh so the rebuilt view reopens on it.
     */
    int currentTab = 0;
    boolean tabsEnabled = false;


    @SuppressLint("NewApi")
    public EmojiArtPopup(View anchor, Context context, boolean withRecents) {
        super(context);
        this.withRecents = withRecents;
        this.context = context;
        this.anchor = anchor;
        // The content is built first, so the pager and tabs exist before anything else touches
        // them.
        setContentView(createContentView());
        // Keeps the soft input window visible while the popup is up.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Full width and 255 pixels tall, since PopupWindow sizes are in pixels.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, 255);
        setBackgroundDrawable(null);

    }


    @SuppressLint("NewApi")
    private View createContentView() {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a fresh layout and replaces contentView, pager, tabs and grids, and
        // refresh depends on this.
        contentView = inflater.inflate(R.layout.emojiarts, null, false);

        pager = contentView.findViewById(R.id.emojiarts_pager);
        LinearLayout tab = contentView.findViewById(R.id.emojiarts_tab);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        // Page changes arrive in onPageSelected, which marks tabs and stores the page index.
        pager.setOnPageChangeListener(this);

        // Page order is recents first, then the categories. The grids read the static
        // EmojiArtCategories arrays, so those must already be filled. Each category grid gets this
        // popup as both consumer and popup. The recents grid gets no consumer, so a tap there is
        // committed but not recorded again.
        pagerAdapter = new EmojiArtPagerAdapter(Arrays.asList(
                new RecentEmojiArtGrid(context, null, null, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.christmas, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.flowers, this,this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.food, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.fun, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.gesture, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.greetings, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.heart, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.kiss, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.life, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.mood, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.myart1, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.myart2, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.newYear, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.pet, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.thanks, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.valentine, this, this, this.withRecents),
                new EmojiArtGrid(context, EmojiArtCategories.weather, this, this, this.withRecents)
        ));
        pager.setAdapter(pagerAdapter);
         
        // The size 18 matches the 18 pages above, and the ids must be assigned in that same order.
        tabs =  new View[18];
        tabs[0] = contentView.findViewById(R.id.emojiarts_tab_0_recents);
        tabs[1] = contentView.findViewById(R.id.emojiarts_tab_1_christmas);
        tabs[2] = contentView.findViewById(R.id.emojiarts_tab_2_flowers);
        tabs[3] = contentView.findViewById(R.id.emojiarts_tab_3_food);
        tabs[4] = contentView.findViewById(R.id.emojiarts_tab_4_fun);
        tabs[5] = contentView.findViewById(R.id.emojiarts_tab_5_gesture);
        tabs[6] = contentView.findViewById(R.id.emojiarts_tab_6_greetings);
        tabs[7] = contentView.findViewById(R.id.emojiarts_tab_7_heart);
        tabs[8] = contentView.findViewById(R.id.emojiarts_tab_8_kiss);
        tabs[9] = contentView.findViewById(R.id.emojiarts_tab_9_life);
        tabs[10] =  contentView.findViewById(R.id.emojiarts_tab_10_mood);
        tabs[11] = contentView.findViewById(R.id.emojiarts_tab_11_myart1);
        tabs[12] = contentView.findViewById(R.id.emojiarts_tab_12_myart2);
        tabs[13] = contentView.findViewById(R.id.emojiarts_tab_13_newyear);
        tabs[14] = contentView.findViewById(R.id.emojiarts_tab_14_pet);
        tabs[15] = contentView.findViewById(R.id.emojiarts_tab_15_thanks);
        tabs[16] = contentView.findViewById(R.id.emojiarts_tab_16_valentine);
        tabs[17] = contentView.findViewById(R.id.emojiarts_tab_17_weather);



        for (int i = 0; i < tabs.length; i++) {
            // The index is captured per tab, so each tap moves the pager to that tab's own page.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View tabItem) {
                    pager.setCurrentItem(index);
                }
            });
        }

        pager.setBackgroundColor(Color.parseColor(backgroundColor));

        for (int i = 0; i < tabs.length; i++) {
        }

        ImageButton backspace =  contentView.findViewById(R.id.emojiarts_backspace);
        backspace.setColorFilter(Color.parseColor(this.iconColor));
        backspace.setBackgroundColor(Color.TRANSPARENT);

        recents = RecentEmojiArts.getInstance(contentView.getContext());
        int cat = recents.getPageIndex();
        // The stored page is reopened unless it is an empty recents page. For example, a stored 0
        // with no recents opens page 1, christmas.
        if (cat == 0 && recents.size() == 0) cat = 1;
        // Page 0 is selected by hand: the pager already starts on 0, so setCurrentItem(0) reports
        // no change. Other pages go through setCurrentItem without animation, which calls
        // onPageSelected.
        if (cat == 0) {
            onPageSelected(cat);
        } else {
            pager.setCurrentItem(cat, false);
        }

        return contentView;
    }

    public View getRootView(){

        return this.contentView;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);

    }


    /**
     * Called by every category grid after a tap. It forwards to the recents grid taken from the
     * pager adapter, which records the art and redraws its cells.
     */
    @Override
    public void onEmojiArtPicked(Context context, String nxt_emoji) {
        EmojiArtPagerAdapter adapter = (EmojiArtPagerAdapter)pager.getAdapter();
        RecentEmojiArtGrid recentsGrid = adapter.getRecentsGrid();
        recentsGrid.onEmojiArtPicked(context, nxt_emoji);
    }

    /**
     * Sets a listener to listen for Emoji selection events.
     *
     * @param newListener the listener to notify
     */
    public void setListener(EmojiArtGrid.EmojiArtSelectListener newListener) {
        this.listener = newListener;
    }

    /**
     * Sets a callback for this popup.
     *
     * @param newCallback the callback to keep
     */
    public void setCallback(EmojiArtCallback newCallback) {
        this.callback = newCallback;
    }

    public void refresh(boolean withRecents) {
        if (contentView != null) {
            pagerAdapter = null;
            // Read before the rebuild, because createContentView replaces the pager.
            this.currentTab = pager.getCurrentItem();
            // dismiss also saves the recent list.
            dismiss();
            this.withRecents = withRecents;
            setContentView(createContentView());
            // Marked directly because selectedPage survives the rebuild. If it equals currentTab,
            // onPageSelected returns early and would leave the new tab view unmarked.
            this.tabs[currentTab].setSelected( true );
            pager.setCurrentItem(currentTab);
            onPageSelected(  currentTab     );
            // Showing needs isReady. Otherwise showOrDefer only records pendingShow.
            if (!isShowing()) {
                if (isReady()) {
                    show();
                } else {
                    showOrDefer();
                }
            }
        }
    }

    public void show() {
        // Places the popup at the bottom of the window that holds anchor, with no offset.
        this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void showOrDefer() {
        if (isReady()) {
            show();
        } else {
            pendingShow = true;
        }
    }

    public Boolean isReady() {
        return ready;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Saving on every dismiss, including the one inside refresh, keeps the stored recents in
        // step with the in-memory picks.
        RecentEmojiArts.getInstance(this.context).save();
    }

    /**
     * Declares no methods; setCallback only stores an instance.
     */
    public interface EmojiArtCallback {
    }

    /**
     * EmojiArtPagerAdapter provides Views corresponding to each page of the ViewPager.
     */
    private static class EmojiArtPagerAdapter extends PagerAdapter {

        /**
         * Built once per content view. Each grid's view is created in that grid's constructor and
         * reused every time its page is instantiated.
         */
        private List<EmojiArtGrid> entries;

        public EmojiArtPagerAdapter(List<EmojiArtGrid> entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = entries.get(position).view;
            ((ViewPager)container).addView(view, 0);
            // The prebuilt view is both added and returned as the page key, so isViewFromObject
            // can compare by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (object == view);
        }

        /**
         * Returns the first RecentEmojiArtGrid, or null if there is none. In the list built by
         * createContentView that grid is page 0.
         */
        public RecentEmojiArtGrid getRecentsGrid() {
            for (EmojiArtGrid entry : entries) {
                if (entry instanceof RecentEmojiArtGrid) {
                    return (RecentEmojiArtGrid)entry;
                }
            }
            return null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A repeat selection of the same page is ignored, so the preferences are written only when
        // the page changes.
        if (selectedPage == position) {
            return;
        }

        // Positions 0 to 17 are the pages built in createContentView.
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // The bounds check covers the start value -1. The old tab is cleared before the
                // new one is marked, so only one tab stays selected.
                if (selectedPage >= 0 && selectedPage < tabs.length) {
                    tabs[selectedPage].setSelected( false );
                }
                tabs[position].setSelected( true );
                selectedPage = position;
                // Stored so the next createContentView reopens on this page.
                recents.setPageIndex(position);
                break;
        }

    }
}
