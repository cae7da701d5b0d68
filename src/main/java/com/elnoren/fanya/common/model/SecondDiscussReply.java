package com.elnoren.fanya.common.model;

/**
 * A reply to a discussion reply (a reply's "secondresults"), mapped by its public fields.
 */
public class SecondDiscussReply extends BaseGearBean {
	public String content;
	public long createtime;
	public int role;
	public String creatorid;
	public String creatorname;
}
