package com.elnoren.mobile.resource.home;

/**
 * EventBus event posted when the user double-taps the home tab: the list showing scrolls to its
 * next marked row.
 */
public class HomeMarker {
}
