package com.mivorio.dev254572.app515672;

/** Hears whether FileCheckTask removed the file. */
public interface DeleteResultListener {
	public void onResult(boolean result);
}
