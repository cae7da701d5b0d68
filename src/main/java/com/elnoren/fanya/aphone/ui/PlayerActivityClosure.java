package com.elnoren.fanya.aphone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the player when the broadcast arrives. It pauses first so that playback stops before
 * finish.
 */
class PlayerActivityClosure extends BroadcastReceiver {
	final PlayerActivity playerActivity;

	PlayerActivityClosure(final PlayerActivity playerActivity){
		this.playerActivity = playerActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// This requires the player to be non-null at the time of the broadcast.
		this.playerActivity.player.pause();
		this.playerActivity.finish();
	}
}
