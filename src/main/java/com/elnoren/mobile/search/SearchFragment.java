/*
 * Contract for a search screen: receives a callback, runs keyword searches, refreshes and handles
 * back.
 */
package com.elnoren.mobile.search;

public interface SearchFragment {

	public void setCallback(SearchCallback callback);
	
	public void search(String keyword);
	
	public void refresh();
	
	public boolean onBackPressed();
}
