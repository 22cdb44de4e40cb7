package com.mivorio.dev254572.app515672;

/**
 * Runnable that calls stopItem on the service for url when it runs.
 */
final class StopItemRunnable implements Runnable {
	
	final AudioService service;
	final String url;
	
	StopItemRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}
	
	@Override
	public final void run() {
		service.stopItem(url);
	}

}
