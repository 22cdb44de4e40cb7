package com.mivorio.dev254572.app515672;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track or stream of a playlist: its URI (a stream URL or a path under the playlist's asset
 * folder; also the cache key), title, description, track type and tags.
 */
public final class AudioItem implements Parcelable {

	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * Built from the builder's defaults; empty() hands out this one instance.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	String title;
	String uri;
	String artist;
	SourceType sourceType;
	String album;
	String genre;
	String artwork;
	int duration;
	String description;
	String year;
	TrackType trackType;

	AudioItem(AudioItemBuilder builder) {
		this.title = builder.title;
		this.uri = builder.uri;
		this.artist = builder.artist;
		this.sourceType = builder.sourceType;
		this.album = builder.album;
		this.genre = builder.genre;
		this.artwork = builder.artwork;
		this.duration = builder.duration;
		this.description = builder.description;
		this.year = builder.year;
		this.trackType = builder.trackType;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; both must change together.
	 */
	AudioItem(Parcel in) {
		this.title = in.readString();
		this.uri = in.readString();
		this.artist = in.readString();
		// Only names written by writeToParcel are valid here; any other string throws.
		this.sourceType = SourceType.valueOf(in.readString());
		this.album = in.readString();
		this.genre = in.readString();
		this.artwork = in.readString();
		this.duration = in.readInt();
		this.description = in.readString();
		this.year = in.readString();
		this.trackType = TrackType.valueOf(in.readString());
	}

	/** The one shared item that stands for "no item". */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Null-safe: two nulls are the same, one null is not; otherwise compared by URI and type. */
	public static boolean isSame(AudioItem a, AudioItem b) {
		// Also true for two nulls.
		if (a == b) {
			return true;
		}
		return a != null && a.isSameAs(b);
	}

	public boolean isSameAs(AudioItem other) {
		// This item's uri must be non-null. Title and the other fields are ignored, and the same
		// URI with another track type is another item.
		return other != null && uri.equals(other.uri) && trackType == other.trackType;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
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

	public String getGenre() {
		return genre;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	/** Bundled in the assets, under the playlist's folder. */
	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/** A remote recording that can be cached; live streams and assets cannot. */
	public boolean isDownloadable() {
		return trackType == TrackType.FILE;
	}

	/** Its URI is appended to its label and to the share text. */
	public boolean isLink() {
		return trackType == TrackType.LINK;
	}

	/** The stream whose server status is polled while it plays; null for anything but a live stream. */
	public String getMetadataUrl() {
		// trackType must be set, or this throws.
		return trackType.isLiveStream() ? uri : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(uri);
		dest.writeString(artist);
		// sourceType and trackType must be set: name() on null throws, and the reader needs a
		// valid name.
		dest.writeString(sourceType.name());
		dest.writeString(album);
		dest.writeString(genre);
		dest.writeString(artwork);
		dest.writeInt(duration);
		dest.writeString(description);
		dest.writeString(year);
		dest.writeString(trackType.name());
	}
}
