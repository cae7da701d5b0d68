/*
 * Holds one search-history row (keyword, channel, use count and search time) as read and written
 * by SearchHistoryDao.
 */
package com.gartetor.cloud.upload;

/**
 * 搜索历史
 *
 */
public class SearchHistory {
	
	private String keyword;
	private int channel;
	private int count;
	private long searchTime;
	
	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(long searchTime)
	{
		this.searchTime = searchTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * Two entries are equal only when both keywords are non-null and match and the channels match.
	 * count and searchTime are ignored, and a null keyword never equals anything, not even itself.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof SearchHistory))
			return false;
		SearchHistory other = (SearchHistory) object;
		if ((this.keyword == null) || (other.getKeyword() == null)
				|| (!this.keyword.equals(other.getKeyword())) || (this.channel != other.getChannel()))
			return false;
		return true;
	}

}
