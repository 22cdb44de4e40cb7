/*
 * Forwards cache state changes to the receiver's service, first as a broadcast and then to the
 * service's listener when one is set.
 */
package com.mivorio.dev254572.app515672;

final class ReceiverStateListener implements StateListener {

	final AudioCacheServiceAudioCacheLoaderReceiver receiver;
	
	ReceiverStateListener(AudioCacheServiceAudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void onStateChanged(String remotePath, CacheState newState) {
		receiver.service.broadcastStatusChange(remotePath, newState);
		if (receiver.service.listener != null) {
			receiver.service.listener.onStateChanged(remotePath, newState);
		}
	}

}
