/* Stand-in for the baidu map search SDK (not served): a place as the app reads it; no map service runs here. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
