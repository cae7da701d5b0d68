package com.gartetor.statistics;

import android.content.Context;

/**
 * Base of the usage statistics: says who (user id) of which unit (fid) the recorded events belong to.
 */
public abstract class BaseStatistics {

    public abstract String getUid(Context context);

    public abstract String getFid(Context context);
}
