package com.landicorp.android.band.openmobileapi.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The band's secure-element service, which the band service starts beside itself. No client in the code binds
 * it (the SE clients reach the band through LDBTOMATerminal and the band service), so it offers no binder.
 */
public class SmartcardService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
