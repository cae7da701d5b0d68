package com.elnoren.mobile.search;

/**
 * Receives notifications from a search fragment when the query is cleared or the search type
 * switches.
 */
public interface SearchCallback {

	public void onSearchCleared();
	
	public void onTypeChanged(int type);

	/** A choice screen's selected count; the search host shows it as onTypeChanged does. */
	default void onSelectCountChanged(int count) {
		onTypeChanged(count);
	}
}
