package com.mivorio.dev254572.app515672;

/**
 * Receives the result of MetadataTask2 on the main thread once extraction ends.
 */
public interface MetadataListener {
    public void onMetadataReady(TrackMetadata2 metadata);
}
