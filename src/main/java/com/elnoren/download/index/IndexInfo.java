/*
 * Shared by both index kinds: a type code plus a url getter and setter.
 */
package com.elnoren.download.index;

public interface IndexInfo {

	public int getType();

	public String getUrl();
	
	public void setUrl(String url);
	
}
