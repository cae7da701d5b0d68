package com.elnoren.fanya.common.model;

/**
 * The status of a course's live mission as the live-status URL answers it (livestatus, ifreview,
 * vdoid...); the same shape as the app's live status.
 */
public class LiveStatus extends com.elnoren.mobile.live.LiveStatus {
}
