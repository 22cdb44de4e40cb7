package com.mivorio.dev254572.app515672;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself. */
public final class ServiceBinder extends Binder {
	/**
	 * Held for the binder's life; every getService call returns this same instance.
	 */
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
