/*
 * Acts on the result of a file delete. On success it clears the entry's flag, resets its state to
 * READY and broadcasts the deletion; on failure it broadcasts an error message naming the file.
 */
package com.mivorio.dev254572.app515672;

final class DeleteFileCallback implements DeleteResultListener {

	final AudioCacheService service;
	final String path;
	final String fileName;
	
	DeleteFileCallback(AudioCacheService service, String path, String fileName) {
		this.service = service;
		this.path = path;
		this.fileName = fileName;
	}
	
	@Override
	public final void onResult(boolean result) {
		if (result) {
			service.cache.setFlag(path, false);
			service.cache.setState(path, CacheState.READY);
			service.broadcastDeleted(path, fileName);
		} else {
			service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, fileName));
		}
	}

}
