/*
 * AsyncTask that reads tags from an AssetFileDescriptor with MediaMetadataRetriever on a
 * background thread and hands a FileMetadata to a listener on the main thread. A failure while
 * reading, or a null descriptor, yields FileMetadata.empty() instead of null. Cancelling clears
 * the listener, so no callback follows.
 */
package com.mivorio.dev254572.app515672;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends AsyncTask<AssetFileDescriptor, Void, FileMetadata> implements Cancelable {

	private MetadataListener listener;
	
	public MetadataExtractTask(MetadataListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	protected final FileMetadata doInBackground(AssetFileDescriptor... params) {
		FileMetadata metadata = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		// Only the first descriptor is used; its offset and length limit reading to the asset's
		// slice of a possibly shared file.
		if (params[0] != null) {
			try {
				mmr.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());
				// Artist falls back to album artist when the artist tag is null; every other tag
				// may be null and is passed to the builder unchanged.
				metadata = new MetadataBuilder().setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null 
							? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
							: mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (RuntimeException e1) {
				e1.printStackTrace();
			} finally {
				// Release sits in finally so the retriever is freed on both the success and error
				// paths; the catch is needed because release declares IOException.
				try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		if (metadata == null) {
			metadata = FileMetadata.empty();
		}
		return metadata;
	}
	
	@Override
	protected final void onPostExecute(FileMetadata result) {
		// Both checks keep a result from reaching a listener after cancellation.
		if (!isCancelled() && listener != null) {
			listener.onMetadataReady(result);
		}
	}

	@Override 
	protected final void onCancelled() {
		// Dropping the listener on cancel releases this task's reference to it.
		listener = null;
	}
}
