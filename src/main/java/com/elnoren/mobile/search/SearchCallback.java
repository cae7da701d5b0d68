package com.elnoren.mobile.search;

/**
 * Receives notifications from a search fragment when the query is cleared, the search type
 * switches or a result is chosen.
 */
public interface SearchCallback {

	/**
	 * A search result was chosen (opened) in the search fragment.
	 */
	public void onResultClicked();

	public void onSearchCleared();
	
	public void onTypeChanged(int type);

	/** A choice screen's selected count; the search host shows it as onTypeChanged does. */
	default void onSelectCountChanged(int count) {
		onTypeChanged(count);
	}
}
