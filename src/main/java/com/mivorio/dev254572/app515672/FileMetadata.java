package com.mivorio.dev254572.app515672;

/**
 * The tags of a file track that the track-info dialog shows, as MetadataExtractTask and
 * FileMetadataTask read them; never null.
 */
public final class FileMetadata {
    /**
     * Shared by every empty() call; built from a builder with no tags set.
     */
    private static final FileMetadata EMPTY = new MetadataBuilder().build();

    private final String artist;
    private final String album;
    private final String year;

    /**
     * The three fields are copied at construction, so reassigning the builder's fields later does
     * not change this instance.
     */
    FileMetadata(MetadataBuilder builder) {
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
    }

    /** The one track without tags, given when none can be read. */
    public static FileMetadata empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
