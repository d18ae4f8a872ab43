/*
 * Thin wrapper that creates the sticker popup over a root view and forwards calls to it.
 * setVisible stores the flag and has the popup rebuild itself through reload, passing the flag on
 * as the popup's recentFirst value. rebuildTabs and addNewTabs pass straight through, and the
 * input connection is only stored.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

public class StickerController {

	StickerPopup popup;
	boolean visible = false;
	Context context;
	View rootView;
	InputConnection inputConnection;

	public StickerController(Context context, View rootView) {
		this.context = context;

		this.rootView = rootView;
		popup= new StickerPopup(rootView, context, visible);
	}

	private void applyVisibility() {
		popup.reload(visible);
	}

	public View getContentView()
	{
		return popup.getStickerView();
	}

	public void setInputConnection(InputConnection ic)
	{
		inputConnection = ic;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		applyVisibility();
	}

	public void rebuildTabs()
	{
		popup.rebuildTabs();
	}
	public void addNewTabs()
	{
		popup.addNewTabs();
	}
	/**
	 * Both listener types are empty interfaces, so these calls only install placeholder objects on
	 * the popup.
	 */
	public void registerListeners() {

		popup.setListener(new StickerPage.StickerPageListener() {

		});
		popup.setListener(new StickerPopup.StickerPopupListener() {

		});
	}
}
