package com.mivorio.dev254572.app515672;

/** A running track-info task that the screen may cancel. */
public interface TrackInfoTask {
	/**
	 * Same signature as AsyncTask.cancel, so an AsyncTask subclass fulfils it without extra code.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
