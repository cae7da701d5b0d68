/*
 * Defines nine event codes, each taken from the inherited base counter by getAndIncrement during
 * class initialization, in declaration order, so firstCode gets the value the counter held at that
 * moment and each later code gets the next value taken.
 */
package com.calvodor.multiVoice.meeting;

import com.calvodor.sdkbase.Type;

final class MeetingEventType extends Type
{
    /**
     * Static initializers run from top to bottom, so reordering these fields changes the value
     * each one gets.
     */
    public static final int firstCode = MeetingEventType.base.getAndIncrement();
    
    public static final int secondCode = MeetingEventType.base.getAndIncrement();

    public static final int thirdCode = MeetingEventType.base.getAndIncrement();
    
    public static final int fourthCode = MeetingEventType.base.getAndIncrement();
    
    public static final int fifthCode = MeetingEventType.base.getAndIncrement();
	
	public static final int sixthCode = MeetingEventType.base.getAndIncrement();

	public static final int seventhCode = MeetingEventType.base.getAndIncrement();

	public static final int eighthCode = MeetingEventType.base.getAndIncrement();
	
	public static final int ninthCode = MeetingEventType.base.getAndIncrement();
}
