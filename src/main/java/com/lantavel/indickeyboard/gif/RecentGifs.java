/*
 * Keeps one process-wide list of recent GIF paths, loaded from the "recent_gif" preference as
 * "~"-joined text and written back by save(). addRecent moves a path to the front. Changes stay in
 * memory until save() is called, and the context of the first getInstance call fixes which
 * preferences are used.
 */
package com.lantavel.indickeyboard.gif;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * RecentGifs lists recently selected gifs
 */
public class RecentGifs extends ArrayList  {	
	// Singleton instance
	private static RecentGifs instance = null;
	private static final Object lock = new Object();
	private Context context;
	
	private RecentGifs(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		loadRecent();
	}
	
	public static RecentGifs getInstance(Context context){
		if(instance==null){
			synchronized(lock){
				if(instance==null){
					instance = new RecentGifs(context);
				}
			}
		}
		return instance;
	}
	
	private SharedPreferences getPreferences(){
		return context.getSharedPreferences("emojgif", 0);
	}
	
	private void loadRecent(){
		String s = getPreferences().getString("recent_gif", "");
		// StringTokenizer skips empty tokens, so "a~~b" loads as a and b.
		StringTokenizer st = new StringTokenizer(s, "~");
		while(st.hasMoreTokens()){
			try{
				appendGif(new String(st.nextToken()));
			}catch(NumberFormatException nfe){}
		}
	}
	
	public int getPage(){
		return getPreferences().getInt("recent_pagegif", 0);
	}
	public void setPage(int page){
		getPreferences().edit().putInt("recent_pagegif", page).commit();
	}
		
	public void insertGif(int location, String gif) {
		super.add(location, gif);
	}
	
	/**
	 * For ["a","b","c"], addRecent("c") gives ["c","a","b"]; a path not yet present is simply put
	 * first.
	 */
	public void addRecent(String gif) {
		// Remove gif from the list
		if(this.contains(gif)){
			super.remove(gif);
		}
		// Re-add it at the beginning
		this.insertGif(0, gif);
	}
       
    @Override
    public void add(int location, Object object) {
		this.insertGif(location, (String) object);
	}
    @Override
    public boolean add(Object object) {
		return this.appendGif((String)object);
	}
   
	/**
	 * ["c","a","b"] saves as "c~a~b". A path containing "~" would load back as two entries.
	 */
	public void save(){
		StringBuilder sb = new StringBuilder();
		int size = this.size();
		for(int i = 0; i<size; i++){
			sb.append((String) this.get(i));
			if(i<(size-1)){
				sb.append('~');
			}
		}
		getPreferences().edit().putString("recent_gif", sb.toString()).commit();
	}

	public boolean appendGif(String gif) {
		return super.add(gif);
	}
	
	@Override
	public boolean remove(Object gif)
	{
		return super.remove(gif);
	}

}
