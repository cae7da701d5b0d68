package net.drarara.pay;

import android.content.Intent;

import net.drarara.pay.business.PayBusiness;

/**
 * Runs the user change off the UI thread; on success hands control back to the UI thread,
 * otherwise finishes the activity with a failure result.
 */
class DraraRaPayActivityClosure implements Runnable {
	final DraraRaPayActivity activity;

	DraraRaPayActivityClosure(final DraraRaPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			// A thrown exception is treated the same as a false return and falls through to the
			// failure result.
			boolean changeUser = new PayBusiness(this.activity).changeUser("0");
			if (changeUser) {
				this.activity.runOnUiThread(new ChangeUserSuccessRunnable(this));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("data", "change_user_failure");
		// Result code -1 is RESULT_OK; the failure is signalled only by the "change_user_failure"
		// extra, so callers must read the extra, not the code.
		this.activity.setResult(-1, intent);
		this.activity.finish();
	}
}
