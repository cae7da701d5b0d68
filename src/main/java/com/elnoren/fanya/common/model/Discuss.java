/*
 * Holds one discussion topic built by JsonBeanMapper, which copies its public simple fields by
 * name and then calls parseJsonData to map the raw JSON's data array into praise entries. Replies
 * and linked Knowledge chapters are added by callers afterwards, and addKnowledge keeps
 * chapterList ordered by listPosition.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class Discuss extends BaseGearBean {

	private static final long serialVersionUID = 3958422247339008316L;

	public String title;

	public String content;

	public String data;

	public long createtime;

	public int role;

	public String clazzid;

	public long lastreplytime;

	public long lastmodifytime;

	public String creatorid;

	public String creatorname;

	public String chaoxingid;

	public String lastmodifierid;

	public String lastmodifiername;

	public String creatorphoto;

	public String knowledgeid;

	public boolean isnew;

	public int replycount;

	public int top;

	public int ask;

	public boolean isdelicate;

	public int praisecount;// 点赞数

	private int curUserPraise = -1; // -1为未初始化

	public ArrayList<DiscussPraisePerson> praisePersonList;

	// 回复列表
	public ArrayList<DiscussReply> replyList = new ArrayList<DiscussReply>();

	public ArrayList<Knowledge> chapterList = new ArrayList<Knowledge>();

	/**
	 * Appends, then re-sorts the whole list in ascending listPosition order, e.g. positions 3 and
	 * 1 plus a new 2 end up as 1, 2, 3; the comparison result is the plain difference of the two
	 * positions.
	 */
	public void addKnowledge(Knowledge knowledge) {
		chapterList.add(knowledge);
		Collections.sort(chapterList, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareListPosition((Knowledge) lhs, (Knowledge) rhs);
			}

			public int compareListPosition(Knowledge lhs, Knowledge rhs) {
				return lhs.listPosition - rhs.listPosition;
			}

		});
	}

	@Override
	public void parseJsonData() {
		JsonBeanMapper<DiscussPraisePerson> mapper = new JsonBeanMapper<DiscussPraisePerson>(DiscussPraisePerson.class);
		JSONObject jsonObj = getJsonData();
		// A missing or non-array data key throws, which is caught and printed, leaving
		// praisePersonList null.
		try {
			praisePersonList = mapper.parseArray(jsonObj.getJSONArray("data"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurUserPraise() {
		return curUserPraise;
	}

	public void setCurUserPraise(int curUserPraise) {
		this.curUserPraise = curUserPraise;
	}
}
