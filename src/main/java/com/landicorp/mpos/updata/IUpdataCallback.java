package com.landicorp.mpos.updata;

/** Told how a firmware update runs: its progress as a fraction (0 to 1), its error code, or its end. */
public interface IUpdataCallback {
	void updateProgress(float progress);

	void updataError(int errorCode);

	void updataComplete();
}
