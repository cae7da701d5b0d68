/*
 * Holds one page of ContactPersonInfo results with the paging values pageSize, lastValue and
 * lastPage, as a Serializable bean. Values are stored as given. Nothing checks that the list
 * length matches pageSize or that lastPage fits the data.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeOutsidePersonnel implements Serializable {
	private int pageSize;
	private ArrayList<ContactPersonInfo> list;
	private int lastValue;
	private int lastPage;

	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public int getLastValue() {
		return lastValue;
	}

	public void setLastValue(int lastValue) {
		this.lastValue = lastValue;
	}

	public ArrayList<ContactPersonInfo> getList() {
		return list;
	}

	public void setList(ArrayList<ContactPersonInfo> list) {
		this.list = list;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
