package com.elnoren.mobile.resource.home;

import com.elnoren.mobile.resource.ui.ResourceLog;

/**
 * A resource shown on the home tab (tb_home_resource): the same row as a ResourceLog (user,
 * cataid, key, resource JSON, update time, top sign, order, record count).
 */
public class HomeResource extends ResourceLog {

    public HomeResource() {
    }
}
