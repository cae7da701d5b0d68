/*
 * Groups contact records by their head pinyin value and flattens such groups back into one list.
 * groupByHeadPinyin creates groups in the order their keys first appear, sorts the members of each
 * group, and then sorts the groups themselves. flattenGroups walks the groups in list order and
 * copies their members out. Passing it the output of groupByHeadPinyin therefore yields contacts
 * ordered group by group.
 */
package com.elnoren.study.contacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactGroupUtils {

	/**
	 * Each person's key is looked up by scanning every group made so far, so n persons spread over
	 * g keys cost about n×g comparisons. A null contactPersonList throws as soon as the loop
	 * starts.
	 */
	public static ArrayList<ContactPersonGroup> groupByHeadPinyin(List<ContactPersonInfo> contactPersonList) {
		
		ArrayList<ContactPersonGroup> contactPersinGroups = new ArrayList<ContactPersonGroup>();
		
		for (ContactPersonInfo person : contactPersonList) {
			String headPinyin = person.getHeadPinyin();
			ContactPersonGroup group = findGroupByPinyin(contactPersinGroups, headPinyin);
			if (group == null) {
				group = new ContactPersonGroup(headPinyin);
				contactPersinGroups.add(group);
			}
			group.addPersonInfo(person);
		}
		
		for (ContactPersonGroup group : contactPersinGroups) {
			group.sortPersonInfo();
		}
		
		// Uses ContactPersonGroup's natural ordering. Members were already sorted in the loop
		// above, so both levels are in order before the list is returned.
		Collections.sort(contactPersinGroups);
		
		return contactPersinGroups;
		
	}
	
	/**
	 * Matches with String.equals, so the comparison is exact and case-sensitive. A null return
	 * tells the caller that no group has this key yet and one must be created.
	 */
	private static ContactPersonGroup findGroupByPinyin(ArrayList<ContactPersonGroup> groups, String pinyin) {
		for (ContactPersonGroup group : groups) {
			if (pinyin.equals(group.getHeadPinyin())) {
				return group;
			}
		}
		return null;
	}
	
	public static List<ContactPersonInfo> flattenGroups(ArrayList<ContactPersonGroup> groups) {
		
		List<ContactPersonInfo> contactList = new ArrayList<ContactPersonInfo>();
		
		// A null argument yields an empty list rather than an exception.
		if (groups == null) {
			return contactList;
		}
		
		Iterator<ContactPersonGroup> iter = groups.iterator();
		while (iter.hasNext()) {
			ContactPersonGroup group = iter.next();
			List<ContactPersonInfo> list = group.getPersonList();
			Iterator<ContactPersonInfo> iterInfo = list.iterator();
			while (iterInfo.hasNext()) {
				contactList.add(iterInfo.next());
			}
		}
		
		return contactList;
		
	}
	
}
