/*
 * Wraps one StickerPopup built on the given view. Visibility changes are stored and passed on by
 * refreshing the popup, and tab building and the root view both come from it. init registers item
 * and page listeners that add no methods of their own.
 */
package com.lantavel.indickeyboard.gif;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

public class GifPanelController {
	StickerPopup controller;
	InputConnection inputConnection;
	View view;
	Context context;
	boolean visible = false;
	
	public GifPanelController(Context c, View v)
	{
		context = c;
		view = v;
		controller = new StickerPopup(v, context, visible);
	}
	
	private void refresh(){
		controller .refreshStickers(visible);
	}
	
	// Attributes
	public View getView(){
		return controller.getRootView();
	}

	public void setInputConnection(InputConnection inputConnection){
		this.inputConnection = inputConnection;
	}
	public void setVisible(boolean visible){
		this.visible = visible;
		refresh();
	}
	public void buildTabs()
	{
		controller.buildTabs();
	}
	public void addNewTabs()
	{
		controller.addNewTabs();
	}
	
	public void init() {
		controller.setItemListener(new StickerGridView.ItemListener() {
		});
	   	controller.setPageListener(new StickerPopup.PageListener (){
		});
	}

}
