/*
 * Declares consecutive integer type codes for the chat HTTP cache. Each field takes the value that
 * the inherited counter base returns from getAndIncrement, in declaration order, at class
 * initialisation.
 */
package com.calvodor.chat.httpcache;

import com.calvodor.sdkbase.Type;

/**
 * 获取type，便于到写
 */
final class ChatType extends Type {
	/**
	 * Values depend on position, so inserting, removing or reordering a line shifts every later
	 * code. Stored data that holds an old code would then map to a different constant.
	 */
	final static int typeOne = base.getAndIncrement();
	final static int typeTwo = base.getAndIncrement();
	final static int typeThree = base.getAndIncrement();
	final static int typeFour = base.getAndIncrement();
	final static int typeFive = base.getAndIncrement();
	final static int typeSix = base.getAndIncrement();
	final static int typeSeven = base.getAndIncrement();
	final static int typeEight = base.getAndIncrement();
	final static int typeNine = base.getAndIncrement();
	final static int typeTen = base.getAndIncrement();
	final static int typeEleven = base.getAndIncrement();
	final static int typeTwelve = base.getAndIncrement();
	final static int typeThirteen = base.getAndIncrement();
	final static int typeFourteen = base.getAndIncrement();
	final static int typeFifteen = base.getAndIncrement();
	final static int typeSixteen = base.getAndIncrement();
	final static int typeSeventeen = base.getAndIncrement();
	final static int typeEighteen = base.getAndIncrement();
	final static int typeNineteen = base.getAndIncrement();
	final static int typeTwenty = base.getAndIncrement();
	final static int typeTwentyOne = base.getAndIncrement();
	final static int typeTwentyTwo = base.getAndIncrement();
	final static int typeTwentyThree = base.getAndIncrement();
}
