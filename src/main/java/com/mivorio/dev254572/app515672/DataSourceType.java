package com.mivorio.dev254572.app515672;

/**
 * Kind of source held by SafePlayer; only PATH_OR_URL is set by the code shown.
 */
public enum DataSourceType {
    NONE, // for initialization
    FILE_DESCRIPTOR, // not exposed by SafePlayer
    PATH_OR_URL, CONTENT_URI // not exposed by SafePlayer
}
