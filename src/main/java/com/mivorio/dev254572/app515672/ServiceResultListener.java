package com.mivorio.dev254572.app515672;

/**
 * Applies the result of a metadata request to the AudioService. It stores the metadata, replaces
 * the current item when the reported URI differs, and may schedule the next poll; a null, empty or
 * URI-less result stops the last item instead. onError records the URL for two error codes.
 */
final class ServiceResultListener implements PlaybackListener {

	final AudioService service;
	
	ServiceResultListener(AudioService service) {
		this.service = service;
	}
	
	@Override
	public final void onResult(TrackMetadata metadata) { 
		// The request is marked done before anything else, so this happens on every result path.
		service.onMetadataRequestDone();
		service.metadata = metadata;
		
		// Compared by identity with the shared empty instance, so only that exact object counts as
		// empty.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String uri = metadata.getUri();
			if (uri != null && !"".equals(uri)) {
				// For example, with current uri a and metadata uri b, a copy with uri b replaces
				// currentItem, then track info is published and the track change is announced; a
				// matching uri skips all three.
				if (service.currentItem == null || !uri.equals(service.currentItem.getUri())) {
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.uri = uri;
					service.currentItem = builder.build();
					
					service.publishTrackInfo(service.createTrackInfo());
					
					service.notifyTrackChanged();
					
				}
				service.refreshMetadataState();
				if (service.shouldPollMetadata(service.currentItem.getMetadataUrl())) {
					// The poll delay depends on connectivity at the time the result arrives.
					long delay = ((ConnectivityChecker.isConnected(service)) ? AudioService.CONNECTED_POLL_DELAY : AudioService.OFFLINE_POLL_DELAY);
					service.scheduleMetadataPoll(service.currentItem.getMetadataUrl(), delay);
				}
				return;
			}
		}
		// Reached for null, empty or blank-URI metadata.
		if (service.lastItem != null) {
			service.stopItem(service.lastItem.getUri());
			service.refreshMetadataState();
		}
	}

	@Override
	public final void onError(String url, int errorCode) {
		// Only ERROR_BAD_FIGURE and ERROR_NO_STATUS_LINE record the URL and mark the request done;
		// other codes leave it open here.
		switch (errorCode) {
		case MetadataFetchTask.ERROR_BAD_FIGURE:
		case MetadataFetchTask.ERROR_NO_STATUS_LINE:
			String m2h = "setting mLastBad7Html to: " + url;
			service.lastBad7Html = url;
			service.onMetadataRequestDone();
			break;
		default:
			break;
		}
	}

}
