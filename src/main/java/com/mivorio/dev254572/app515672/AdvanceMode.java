package com.mivorio.dev254572.app515672;

/** Why the playlist moves on: the user asked (MANUAL), or a track completed (AUTOMATIC). */
public enum AdvanceMode {
	/**
	 * processSkip passes MANUAL and onCompletion passes AUTOMATIC to moveToNext.
	 */
	MANUAL, AUTOMATIC
}
