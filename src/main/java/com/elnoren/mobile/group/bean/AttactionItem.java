package com.elnoren.mobile.group.bean;

/**
 * The follow relation between the current user and one person (by puid or uid), as the
 * attention lookup answers it. state is derived by updateUserAttactState: 0 none, 1 I follow
 * them, 2 they follow me, 3 both.
 */
public class AttactionItem {
    public static final int STATE_NONE = 0;
    public static final int STATE_FOLLOWING = 1;
    public static final int STATE_FOLLOWER = 2;
    public static final int STATE_MUTUAL = 3;

    private String puid;
    private String uid;
    private boolean followedByMe;
    private boolean myFollower;
    private int state;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isFollowedByMe() {
        return followedByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    public boolean isMyFollower() {
        return myFollower;
    }

    public void setMyFollower(boolean myFollower) {
        this.myFollower = myFollower;
    }

    public int getState() {
        return state;
    }

    /**
     * Recomputes state from the two follow flags.
     */
    public void updateUserAttactState() {
        state = (followedByMe ? STATE_FOLLOWING : STATE_NONE) | (myFollower ? STATE_FOLLOWER : STATE_NONE);
    }
}
