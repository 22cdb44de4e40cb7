package com.mivorio.dev254572.app515672;

/**
 * Forwards cache state changes as a broadcast from the service and then to the service's listener
 * when one is set.
 */
final class ServiceStateListener implements StateListener {

	final AudioCacheService service;
	
	ServiceStateListener(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public final void onStateChanged(String remotePath, CacheState newState) {
		service.broadcastStatusChange(remotePath, newState);
		if (service.listener != null) {
			service.listener.onStateChanged(remotePath, newState);
		}
	}

}
