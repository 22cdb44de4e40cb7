/*
 * Holds the one shared Placeholder instance, created when this class is first loaded.
 */
package com.mivorio.dev254572.app515672;

final class Sentinels {
	public final static Placeholder sentinel = new Placeholder();
}
