package com.elnoren.mobile.group.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards of a topic as the topic screen shows them: how many rewarded it and the first
 * rewarders (ApiUrls.getRewardListUrl).
 */
public class RewardUserInfo {
    private int rewardCount;
    private final List<RewardListUserBean> rewardLists = new ArrayList<>();

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public List<RewardListUserBean> getRewardLists() {
        return rewardLists;
    }
}
