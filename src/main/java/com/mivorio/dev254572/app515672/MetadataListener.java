package com.mivorio.dev254572.app515672;

/**
 * Receives the result of FileMetadataTask on the main thread once extraction ends.
 */
public interface MetadataListener {
    public void onMetadataReady(FileMetadata metadata);
}
