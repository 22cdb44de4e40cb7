/*
 * Runnable that calls loadItem on the service for url when it runs.
 */
package com.mivorio.dev254572.app515672;

final class LoadItemRunnable implements Runnable {

	final AudioService service;
	final String url;
	
	LoadItemRunnable(AudioService service, String url) {
		this.service = service;
		this.url = url;
	}
	
	@Override
	public final void run() {
		service.loadItem(url);
	}

}
