package com.landicorp.android.band.services.bean;

import java.io.Serializable;

/**
 * A notification of another app as the band services pass it around in a broadcast extra: the
 * posting app's package, its title and its text.
 */
public class NotificationMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pkgName;
	private String title;
	private String content;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
