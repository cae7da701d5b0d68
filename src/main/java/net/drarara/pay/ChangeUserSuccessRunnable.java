/*
 * Runnable that, when run, calls onChangeUserSuccess on the activity held by the given
 * ChangeUserRunnable closure.
 */
package net.drarara.pay;

class ChangeUserSuccessRunnable implements Runnable {
	final DraraRaPayActivity.ChangeUserRunnable closure;

	ChangeUserSuccessRunnable(final DraraRaPayActivity.ChangeUserRunnable closure) {
		this.closure = closure;
	}

	@Override
	public void run() {
		this.closure.activity.onChangeUserSuccess();
	}
}
