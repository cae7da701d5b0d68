package com.elnoren.mobile.resource.flower;

/**
 * A friend's flower as the friend-flower list returns it: the friend's uid and puid and the
 * counters the petals are drawn from, the same shape as a UserFlower (a feed row takes either).
 */
public class FriendFlowerData extends UserFlower {
}
