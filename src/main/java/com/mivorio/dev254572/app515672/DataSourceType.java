package com.mivorio.dev254572.app515672;

/**
 * Kind of source held by SafePlayer.
 */
public enum DataSourceType {
    NONE, // for initialization
    FILE_DESCRIPTOR,
    PATH_OR_URL, CONTENT_URI // not exposed by SafePlayer
}
