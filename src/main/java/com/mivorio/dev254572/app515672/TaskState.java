package com.mivorio.dev254572.app515672;

/** State of a PlaylistStore or PlaylistExpander task. */
public enum TaskState {
	/**
	 * Declared order fixes ordinal() and compareTo; reordering changes both.
	 */
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
