package com.mivorio.dev254572.app515672;

/**
 * Callbacks come from AudioFocusHelper.
 */
public interface AudioFocusListener {
	/**
	 * Called when audio focus is lost.
	 * @param canDuck True if playback may go on at a lowered volume,
	 * 	or false if the player should pause.
	 */
	public void onFocusLost(boolean canDuck);
	/**
	 * Called when audio focus is gained.
	 */
	public void onFocusGained();
}
