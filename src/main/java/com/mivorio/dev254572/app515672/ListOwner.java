package com.mivorio.dev254572.app515672;

/**
 * The list a ListItemData belongs to; the item only keeps a reference to it.
 */
interface ListOwner {
}
