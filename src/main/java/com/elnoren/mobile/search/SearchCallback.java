package com.elnoren.mobile.search;

/**
 * Receives notifications from a search fragment when the query is cleared or the search type
 * switches.
 */
public interface SearchCallback {

	public void onSearchCleared();
	
	public void onTypeChanged(int type);
}
