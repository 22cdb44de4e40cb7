package com.mivorio.dev254572.app515672;

/**
 * Stand-in for the ad services' request, which is not rebuilt: AdManager only passes NONE along.
 */
public final class AdRequest {
    public static final AdRequest NONE = new AdRequest();
}
