/* Stand-in for the TodayStep step-counter service (not served): no step sensor is read here, so the service cannot be bound. */
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TodayStepService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
