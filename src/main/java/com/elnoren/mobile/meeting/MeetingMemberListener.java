/*
 * Callbacks for position changes, per-user and overall state changes, and user actions.
 */
package com.elnoren.mobile.meeting;

public interface MeetingMemberListener {

    void onPositionChanged(int oldPosition);

    void onUserStateChanged(int userIndex, int event);

    void onStateChanged(int oldState, int newState);

    void onUserAction(String accountId, int microphone);
}
