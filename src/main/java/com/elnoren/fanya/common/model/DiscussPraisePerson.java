package com.elnoren.fanya.common.model;

/**
 * A person who praised a discussion, mapped by its public fields.
 */
public class DiscussPraisePerson extends BaseGearBean {
	public String userid;
	public String username;
	public String avatar;
}
