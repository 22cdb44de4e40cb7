package com.mivorio.dev254572.app515672;

/**
 * The tags of a file track, as MetadataExtractTask and MetadataTask2 read them; fields are never
 * null.
 */
public final class TrackMetadata2 {
    private static final TrackMetadata2 EMPTY = new MetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String mimeType;
    private final String year;
    private final String genre;
    private final String duration;

    TrackMetadata2(MetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        mimeType = builder.mimeType;
        year = builder.year;
        genre = builder.genre;
        duration = builder.duration;
    }

    /** The one track without tags, given when none can be read. */
    public static TrackMetadata2 empty() {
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
