/*
 * Mutable holder for AudioItem fields whose build() passes the builder to the AudioItem
 * constructor. The copy constructor lets a caller change one field of an existing item, such as
 * uri, and rebuild.
 */
package com.mivorio.dev254572.app515672;

/**
 * Fields default to empty strings, SourceType.URI, TrackType.FILE and zero duration.
 */
public final class AudioItemBuilder {

	String title = "";
	String uri = "";
	String artist = "";
	SourceType sourceType = SourceType.URI;
	String album = "";
	String genre = "";
	String artwork = "";
	int duration = 0;
	String description = "";
	String year = "";
	TrackType trackType = TrackType.FILE;
	
	public AudioItemBuilder() {
	}
	
	/**
	 * Copies every field from other, which must be non-null or a NullPointerException is thrown.
	 */
	public AudioItemBuilder(AudioItem other) {
		this.title = other.title;
		this.uri = other.uri;
		this.artist = other.artist;
		this.sourceType = other.sourceType;
		this.album = other.album;
		this.genre = other.genre;
		this.artwork = other.artwork;
		this.duration = other.duration;
		this.description = other.description;
		this.year = other.year;
		this.trackType = other.trackType;
	}
	
	public final AudioItem build() {
		return new AudioItem(this);
	}
}
