/*
 * Fluent builder that collects metadata fields as strings and passes itself to FileMetadata's
 * constructor in build(). Every field starts empty and each setter turns null into an empty
 * string, so no setter ever stores null.
 */
package com.mivorio.dev254572.app515672;

public final class MetadataBuilder {
    String title = "";
    String artist = "";
    String album = "";
    /**
     * FileMetadataTask never sets this, so there it stays empty.
     */
    String mimeType = "";
    String year = "";
    String genre = "";
    String duration = "";

    public final FileMetadata build() {
        return new FileMetadata(this);
    }

    public final MetadataBuilder setTitle(String title) {
        this.title = (title == null) ? "" : title;
        return this;
    }

    public final MetadataBuilder setArtist(String artist) {
        this.artist = (artist == null) ? "" : artist;
        return this;
    }

    public final MetadataBuilder setAlbum(String album) {
        this.album = (album == null) ? "" : album;
        return this;
    }

    public final MetadataBuilder setMimeType(String mimeType) {
        this.mimeType = (mimeType == null) ? "" : mimeType;
        return this;
    }

    public final MetadataBuilder setYear(String year) {
        this.year = (year == null) ? "" : year;
        return this;
    }

    public final MetadataBuilder setGenre(String genre) {
        this.genre = (genre == null) ? "" : genre;
        return this;
    }

    public final MetadataBuilder setDuration(String duration) {
        this.duration = (duration == null) ? "" : duration;
        return this;
    }
}
