/*
 * Holds one reply to a discussion, with simple fields filled by JsonBeanMapper; parseJsonData then
 * maps the nested secondresults array into SecondDiscussReply objects.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussReply extends BaseGearBean {

	private static final long serialVersionUID = -2474316784844668444L;

	public String content;

	public long createtime;

	public int role;

	public String creatorid;

	public String creatorname;

	public String chaoxingid;

	public String secondresults;

	public int essence;

	public ArrayList<SecondDiscussReply> list_secondresults;

	/**
	 * 解析二级回复
	 */
	@Override
	public void parseJsonData() {
		JSONObject jsonObj = getJsonData();
		// optJSONArray gives null for a missing key, and parseArray turns a null or empty array
		// into an empty list, so list_secondresults ends up non-null.
		JSONArray array = jsonObj.optJSONArray("secondresults");
		JsonBeanMapper<SecondDiscussReply> mapper = new JsonBeanMapper<SecondDiscussReply>(SecondDiscussReply.class);
		list_secondresults = mapper.parseArray(array);
	}
}
