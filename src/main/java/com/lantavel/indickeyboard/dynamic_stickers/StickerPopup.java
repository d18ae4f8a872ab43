/*
 * Popup window holding the sticker pager and a row of text tabs. Tab 0 is the recent page, and
 * each later tab is a pack from ThemeStorage.stickerCache in key-set order. createContentView
 * inflates the layout, builds pages and tabs through rebuildTabs and restores the saved tab.
 * onPageSelected keeps the highlighted tab in step with the pager and stores its index in
 * RecentStickers. reload rebuilds the whole view and jumps to tab 1, and addNewTabs inserts pages
 * for packs waiting in ThemeStorage.stickerFilesMap.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.util.ArrayList;
import java.util.List;

public class StickerPopup extends PopupWindow implements ViewPager.OnPageChangeListener, StickerHost {
	private StickerPagerAdapter pagerAdapter;
	View rootView;
	private ViewPager pager;
	Context context;
	List<StickerPage> pages;
	int pageCount;
	View anchor;
	SharedPreferences prefs;

	private ArrayList<View> tabViews;
    LinearLayout tabLayout;
	private RecentStickers recents;

	public interface StickerPopupListener
	{

	}

	/**
	 * -1 means no tab has been selected yet, so the first onPageSelected has no old highlight to
	 * clear.
	 */
	private int currentPage = -1;
	private int lastTab = 0;
	private Boolean showWhenReady = false;
	private Boolean ready = false;
	boolean recentFirst = false;
	int savedTab = 0;
	boolean built = false;
	StickerPopupListener popupListener;
	String whiteColor = "#FFFFFF";
	String overlayColor = "#80000000";
	String pagerBackgroundColor = "#60000000";
	public StickerPage.StickerPageListener listener;
	StickerHost host = this;
	ArrayList<TextView> tabTexts = null;

	@SuppressLint("NewApi")
	public StickerPopup(View layout, Context context, boolean recentFirst) {
		super(context);
		this.recentFirst = recentFirst;
		this.context = context;
		this.anchor = layout;
		prefs = context.getSharedPreferences(ThemeStorage.prefsName, 0);
		setContentView(createContentView());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Full width and a fixed height of 255 pixels.
        setSize(LinearLayout.LayoutParams.MATCH_PARENT, 255);
        setBackgroundDrawable(null);
	}


	@SuppressLint("NewApi")
	private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(	R.layout.stk, null, false);
		pager = rootView.findViewById(R.id.stk_pager);
        tabLayout = rootView.findViewById(R.id.stk_tab);
		ImageView addStickers = rootView.findViewById(R.id.ivaddStk);
		rootView.setBackgroundColor(Color.TRANSPARENT);
        // rebuildTabs uses pager and tabLayout, so it has to run after both are looked up.
        rebuildTabs();
		pager.setBackgroundColor(Color.parseColor(pagerBackgroundColor));
		pager.setOnPageChangeListener(this);
		addStickers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ThemeStorage.extraDir = "sticker";
				Intent intent = new Intent(context, KeypadOnlineStickerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		// recents must be set before onPageSelected runs below, because that method saves the page
		// through it.
		recents = RecentStickers.getInstance(rootView.getContext());
		int savedTab = recents.getSavedPage();
		if(savedTab==0 && recents.size()==0)
		{
			savedTab=0;
		}
		// setCurrentItem only reports a page change when the item differs, and a new pager already
		// sits at 0, so tab 0 is selected by calling onPageSelected directly.
		if(savedTab==0)
		{
			onPageSelected(savedTab);
		} else {
			pager.setCurrentItem(savedTab, false);
		}
		return rootView;
	}

	public View getStickerView()
    {
        return rootView;
    }

	public void setSize(int width, int height)
	{
		setWidth(width);
		setHeight(height);
	}

	public void setListener(StickerPage.StickerPageListener listener)
	{
		this.listener = listener;
	}
	public void setListener(StickerPopupListener listener)
	{
		this.popupListener = listener;
	}

	public void reload(boolean recentFirst)
	{
		if(rootView!=null)
		{

			pagerAdapter = null;
			savedTab=pager.getCurrentItem();
			// dismiss also saves the recent list before the view is rebuilt.
			dismiss();
			this.recentFirst = recentFirst;
			setContentView(createContentView());
			// Tab 1 is the first pack, so this needs at least one cached pack for index 1 to
			// exist.
			tabViews.get(1).setSelected(true);
			pager.setCurrentItem(1);
			onPageSelected(1);
			if (!isShowing()) {
				if (isReady()) {
					show();
				} else {
					showOrDefer();
				}
			}
		}
	}
	public void show()
	{
		// Shown at the bottom of the anchor view's window, with no offset.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void showOrDefer()
	{
		if(isReady())
			show();
		else
			showWhenReady = true;
	}

	public Boolean isReady()
	{
		return ready;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Every dismiss, including the one inside reload, writes the recent list to preferences.
		RecentStickers.getInstance(context).saveRecent();
	}

	public void addNewTabs() {

		if (ThemeStorage.stickerFilesMap != null && ThemeStorage.stickerFilesMap.size() > 0) {

			List<String> packNames = new ArrayList<String>(ThemeStorage.stickerFilesMap.keySet());
			// Packs are visited in key-set order, and a pack is added only if the cache does not
			// already hold its name.
			for(int j=0;j<ThemeStorage.stickerFilesMap.size();j++)

			{
				// A pack already in the cache already has its page and tab.
				if(!ThemeStorage.stickerCache.containsKey(packNames.get(j)))
				{
					// The index cache size + 1 is the end of pages, since page 0 is the recent
					// page. Example: with 2 cached packs the pages are recent, A, B, and the new
					// one goes to index 3; the cache then grows to 3, so the next new pack goes to
					// 4.
					pages.add(ThemeStorage.stickerCache.size() + 1, new StickerPage(context, ThemeStorage.stickerFilesMap.get(ThemeStorage.stickerFilesMap.keySet().toArray()[j]), host, this, recentFirst));
					pagerAdapter.notifyDataSetChanged();
					LinearLayout.LayoutParams tp= new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.MATCH_PARENT,1);
					TextView tv = new TextView(rootView.getContext());
					tv.setLayoutParams(tp);
					tv.setId(ThemeStorage.stickerCache.size() + 1);
					tv.setText(packNames.get(j));
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(10, 0, 10, 0);
					tv.setTextColor(rootView.getResources().getColorStateList(R.color.selector_txt));
					tabLayout.addView(tv, ThemeStorage.stickerCache.size() + 1);
					tabTexts.add(tv);
					// tabTexts held one entry per existing tab, so index cache size + 1 is the
					// TextView just added, found again by the id it was given.
					tabViews.add(rootView.findViewById(tabTexts.get(ThemeStorage.stickerCache.size() + 1).getId()));
					// Putting the pack into the cache marks it as done for the check above and
					// moves the insert index on for the next new pack.
					ThemeStorage.stickerCache.put(packNames.get(j), ThemeStorage.stickerFilesMap.get(ThemeStorage.stickerFilesMap.keySet().toArray()[j]));
				}
			}
			// Listeners are attached again to every tab, so each tap moves the pager to that tab's
			// current index.
			for (int j = 0; j < tabViews.size(); j++) {
				final int fnIndex = j;

				tabViews.get(j).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						StickerPopup.this.pager.setCurrentItem(fnIndex);

					}
				});
			}
			// The pending packs are used up, so the next call does nothing until new ones are put
			// into the map.
			ThemeStorage.stickerFilesMap.clear();
			tabViews.get(1).setSelected(true);
			onPageSelected(1);
			pager.setCurrentItem(1, false);

		}

	}

	public void rebuildTabs() {
		// Pages are rebuilt from scratch on every call.
		pages = new ArrayList<StickerPage>();
		if (ThemeStorage.stickerCache != null) {
			pageCount = ThemeStorage.stickerCache.size();
			List<String> keyList = new ArrayList<String>(ThemeStorage.stickerCache.keySet());
			// The loop runs pageCount + 1 times: index 0 is the recent page and index j is cache
			// key j - 1. Example: keys [A, B] give pages recent, A, B.
			for (int j = 0; j <= pageCount; j++) {
				if(j==0)
				{
					if(!pages.contains(new RecentStickerPage(context, null, null, this, recentFirst)))
					pages.add(j, new RecentStickerPage(context, null, null, this, recentFirst));
				}
				else
				{
					if(!pages.contains(new StickerPage(context, ThemeStorage.stickerCache.get(ThemeStorage.stickerCache.keySet().toArray()[j - 1]), host, this, recentFirst)))
						pages.add(j, new StickerPage(context, ThemeStorage.stickerCache.get(ThemeStorage.stickerCache.keySet().toArray()[j - 1]), host, this, recentFirst));

				}
			}
			pagerAdapter = new StickerPagerAdapter(pages);
			pager.setAdapter(pagerAdapter);
			tabViews = new ArrayList<View>();
			tabTexts = new ArrayList<TextView>();
			// Old tabs are removed before new ones are added, so the tab row matches the pages one
			// to one.
			tabLayout.removeAllViews();
			for (int j = 0; j <= pageCount; j++) {
				LinearLayout.LayoutParams tp= new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT,1);

				TextView tv = new TextView(rootView.getContext());
				tv.setLayoutParams(tp);
				// Each tab's id equals its index; the lookup below finds it by that id, and
				// onPageSelected indexes tabViews by page number.
				tv.setId(j);
				tv.setText(j==0?"Recent":keyList.get(j-1));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(10, 0, 10, 0);
				tv.setTextColor(rootView.getResources().getColorStateList(R.color.selector_txt));

				tabLayout.addView(tv, j);
				tabTexts.add(tv);
			}

			for (int j = 0; j <= pageCount; j++)
			{
				tabViews.add(rootView.findViewById(tabTexts.get(j).getId()));
			}

			for (int j = 0; j < tabViews.size(); j++) {
				// Each listener captures its own copy of the index, so tapping tab j moves the
				// pager to page j.
				final int fnIndex = j;
				tabViews.get(j).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						StickerPopup.this.pager.setCurrentItem(fnIndex);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


	}

	/**
	 * Moves the tab highlight and saves the page; positions past the last tab are clamped to it.
	 * Without a sticker cache there are no tabs yet, and nothing is selected.
	 */
	@Override
	public void onPageSelected(int position) {
		if (currentPage != position && tabViews != null) {
			if (currentPage >= 0 && currentPage < tabViews.size())
				tabViews.get(currentPage).setSelected(false);
			// Example: with tabs recent, A, B and position 5, position becomes 2, and currentPage
			// holds that clamped value, so a later call with 2 does nothing.
			if (position >= tabViews.size())
				position = tabViews.size() - 1;
			tabViews.get(position).setSelected(true);
			currentPage = position;
			// createContentView reads this saved index back to restore the tab the next time the
			// view is built.
			recents.savePage(currentPage);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
