/*
 * Models a quiz: summary counts kept as strings, a status, a pass flag and a list of TestItem
 * questions, each with options and the set of option names the user picked. Both enums map a
 * display label back to a constant through newInstance, which compares each constant's label and
 * returns null for an unknown or null label.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Test implements Serializable {
	public enum TestStatus {
		TestStatusBegin("开始"),
		TestStatusSubmit("提交");

		private String _value;

		private TestStatus(String v) {
			_value = v;
		}

		/**
		 * Linear scan over the constants with exact, case-sensitive matching.
		 */
		public static TestStatus newInstance(String v) {
			for (TestStatus m : TestStatus.values()) {
				if (m._value.equals(v)) {
					return m;
				}
			}
			return null;
		}
	};
	public String rightCount;
	public String questionCount;
	public String passCount;
	public String passScore;
	public String studentCount;
	public String personRank;
	public TestStatus status;
	public boolean isPass;
	
	/**
	 * Starts as an empty list, so callers can add items without a null check.
	 */
	public List<TestItem> list = new ArrayList<Test.TestItem>();
	
	public static class TestItem implements Serializable {
		public enum TestItemType {
			TestItemTypeSingle("单选题"),
			TestItemTypeMultiple("多选题");
			
			private String _value;
			private TestItemType(String v){
				_value = v;
			}
			
			public static TestItemType newInstance(String v) {
				for (TestItemType m : TestItemType.values()) {
					if (m._value.equals(v)) {
						return m;
					}
				}
				return null;
			}
			
		};
		
		public static class TestOption implements Serializable {
			public String optionText;// 选项内容
			public String optionValue;// 选项值
			public String optionLabel;// 选项标签
			public boolean selected;// 是否已选择
		}
		public String id;
		public int indexOrder;
		public String description;
		public boolean isRight;// 当前题目是否答对
		public boolean isSave;// 当前题目是否存库成功
		public String name;// 题目名称
		public TestItemType type;// 题目类型
		public ArrayList<TestOption> optionList = new ArrayList<Test.TestItem.TestOption>();// 备选项列表
		/**
		 * A set, so picking the same option name twice keeps one entry, and the order of picks is
		 * not kept.
		 */
		public Set<String> personOptionname = new HashSet<String>();// 个人答案
	}
}
