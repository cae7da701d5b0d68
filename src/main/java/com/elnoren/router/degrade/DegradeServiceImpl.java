/*
 * ARouter degrade service registered at "/Degrade/all". When a navigation finds no matching route,
 * the router calls onLost, which here only logs the postcard through LibRouter.debug; init does
 * nothing.
 */
package com.elnoren.router.degrade;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.DegradeService;
import com.elnoren.router.LibRouter;

@Route(path = "/Degrade/all")
public class DegradeServiceImpl implements DegradeService {
    @Override
    public void onLost(Context context, Postcard postcard) {
        LibRouter.debug("DegradeServiceImpl onLost::" + postcard.toString());
    }

    @Override
    public void init(Context context) {

    }
}
