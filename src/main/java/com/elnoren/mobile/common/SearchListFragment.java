package com.elnoren.mobile.common;

/**
 * Searchable paged list whose items are of the type getResultType names; BaseDataListFragment
 * loads and parses the pages.
 */
@SuppressWarnings("rawtypes")
public abstract class SearchListFragment extends BaseDataListFragment {
}
