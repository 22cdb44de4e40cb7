/*
 * Per-item data whose text fields start empty rather than null and whose list of items starts
 * empty, bound to its owner at construction.
 */
package com.mivorio.dev254572.app515672;

import java.util.ArrayList;
import java.util.List;

final class ListItemData {
	String title;
	String artist;
	String album;
	String artwork;
	List items;
	
	final ListOwner owner;
	
	ListItemData(ListOwner owner) {
		this.owner = owner;
		title = "";
		artist = "";
		album = "";
		artwork = "";
		items = new ArrayList();
	}
	
}
