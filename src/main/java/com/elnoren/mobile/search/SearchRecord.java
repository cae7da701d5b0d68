/*
 * Holds one search history entry: its keyword, when it was last searched, how often, and which
 * search type it belongs to. Equality looks only at the keyword.
 */
package com.elnoren.mobile.search;

public class SearchRecord {
	
	private String keyword;
	private long searchTime;
	private int count;
	private int type;
	
	public static final int TYPE_FIRST = 1;
	public static final int TYPE_SECOND = 2;
	public static final int TYPE_THIRD = 3;
	
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public long getSearchTime() {
		return searchTime;
	}
	
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Two records are equal only when both keywords are non-null and equal; type, count and time
	 * are ignored, so "abc" of type 1 equals "abc" of type 2. A record whose keyword is null
	 * equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SearchRecord) {
			SearchRecord other = (SearchRecord) o;
			if (keyword != null && other.getKeyword() != null
					&& keyword.equals(other.getKeyword())) {
				return true;
			}
		}
		return false;
	}

}
