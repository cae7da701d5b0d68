/*
 * Holds two ordered arrays of string resource ids for sort-option labels. The second array is the
 * first with a capital-letter option inserted at index 1, so every later option's index in it is
 * one higher.
 */
package com.elnoren.study.contacts;

public class ContactsLabels {
	
	public static final int[] ORDER_LABELS = {
			R.string.pcenter_contents_DefaultOrder,
			R.string.pcenter_contents_SortbyAuthorStars,
			R.string.pcenter_contents_SortbyApplicationAmount,
			R.string.pcenter_contents_SortbyNotes,
			R.string.pcenter_contents_SortbyCollections,
			R.string.pcenter_contents_SortbyReadingHours,
	};

	public static final int[] ORDER_LABELS_WITH_CAPITAL = {
		R.string.pcenter_contents_DefaultOrder,
		R.string.pcenter_contents_SortbyCapitalLetter,
		R.string.pcenter_contents_SortbyAuthorStars,
		R.string.pcenter_contents_SortbyApplicationAmount,
		R.string.pcenter_contents_SortbyNotes,
		R.string.pcenter_contents_SortbyCollections,
		R.string.pcenter_contents_SortbyReadingHours,
	};
	
}
