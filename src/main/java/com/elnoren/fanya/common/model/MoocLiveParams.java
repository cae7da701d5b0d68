package com.elnoren.fanya.common.model;

import com.elnoren.mobile.live.LiveParams;

/**
 * The description of a course's live mission, read with Gson from the mission's description map;
 * it has the fields of the app's live parameters (streamName, vdoid, liveId...).
 */
public class MoocLiveParams extends LiveParams {
}
