package com.elnoren.mobile.study.home;

/**
 * The home toolbar background of a unit, as InviteCodePopup caches it (the banner tools image
 * reply, parsed with Gson). No present caller reads its fields yet.
 */
public class ToolbarBackground {
}
