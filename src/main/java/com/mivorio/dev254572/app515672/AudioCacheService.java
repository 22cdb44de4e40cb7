/*
 * Keeps an in-memory audio cache (an AudioCacheMap behind the AudioCacheStore interface) and
 * coordinates three helper services: FileDownloader fetches audio files, and AudioCacheSaver and
 * AudioCacheLoader write and read the cache file. Requests arrive either as start intents handled
 * by onStartCommand or as direct calls through the binder. Outcomes come back as broadcasts caught
 * by three receivers registered in onCreate, and the service announces its own results with the
 * BROADCAST_* actions. The saving/loading flags and the savingFileName/loadingFileName fields drop
 * a repeat request for a file already being saved or loaded. Once onDestroy sets cache to null,
 * the AudioCacheStore methods fall back to empty defaults.
 */
package com.mivorio.dev254572.app515672;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service
  implements AudioCacheStore {
	/**
	 * Prefix shared by the action, extra and broadcast names below, keeping them in one namespace.
	 */
	private static final String APP_PACKAGE = "com.mivorio.dev254572.app515672";
	
	/**
	 * onStartCommand picks its branch by comparing the incoming intent's action with these
	 * strings.
	 */
	public static final String ACTION_START                = APP_PACKAGE+".AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE           = APP_PACKAGE+".AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE           = APP_PACKAGE+".AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM             = APP_PACKAGE+".AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD             = APP_PACKAGE+".AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE               = APP_PACKAGE+".AudioCache.action.DELETE";
	
	/**
	 * EXTRA_FILENAME names a cache file, while EXTRA_FILE names the item an error or status
	 * broadcast refers to.
	 */
	public static final String EXTRA_FILENAME              = APP_PACKAGE+".extra.FILENAME";
	public static final String EXTRA_FROM_URI              = APP_PACKAGE+".extra.FROM_URI";
	public static final String EXTRA_TO_PATH               = APP_PACKAGE+".extra.TO_PATH";
	public static final String EXTRA_AUTOPLAY              = APP_PACKAGE+".extra.AUTOPLAY";
	public static final String EXTRA_OVERWRITE             = APP_PACKAGE+".extra.OVERWRITE";

	public static final String EXTRA_ERROR_MESSAGE         = APP_PACKAGE+".extra.ERROR_MESSAGE";
	public static final String EXTRA_STATUS                = APP_PACKAGE+".extra.STATUS";
	public static final String EXTRA_FILE                  = APP_PACKAGE+".extra.FILE";

	/**
	 * Every broadcast below is sent with CATEGORY_DEFAULT, so a receiver's filter must include
	 * that category as well as the action.
	 */
	public static final String BROADCAST_DOWNLOADING       = APP_PACKAGE+".AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED        = APP_PACKAGE+".AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_ALREADY_IN_CACHE  = APP_PACKAGE+".AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_DELETED           = APP_PACKAGE+".AudioCache.broadcast.DELETED";
	public static final String BROADCAST_ERROR             = APP_PACKAGE+".AudioCache.broadcast.ERROR";
	public static final String BROADCAST_SAVED             = APP_PACKAGE+".AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED            = APP_PACKAGE+".AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED         = APP_PACKAGE+".AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_STATUS_CHANGE     = APP_PACKAGE+".AudioCache.broadcast.STATUS_CHANGE";

	/**
	 * Used when a save or load intent carries no file name; it concatenates to
	 * "com.mivorio.dev254572.app515672_cache.dat".
	 */
	private static final String DEFAULT_CACHE_FILE_NAME	   = APP_PACKAGE+"_cache.dat";

	/**
	 * Every AudioCacheStore method delegates to this. saveCache casts it to AudioCacheMap, so
	 * assigning any other implementation would make that cast throw ClassCastException.
	 */
	AudioCacheStore cache = new AudioCacheMap();
	/**
	 * requestCache treats an empty value as meaning no cache file is in use and loads the
	 * requested file directly.
	 */
	String cacheFileName = "";
	boolean saving;
	boolean loading;
	/**
	 * Holds a cache file requested while another one is active; load clears it once that same file
	 * starts loading.
	 */
	String pendingFileName = "";
	
	/**
	 * These start out null, and equals(null) is false, so the first save or load of any name is
	 * never dropped.
	 */
	String loadingFileName;
	String savingFileName;

	private AudioCacheServiceFileDownloaderReceiver downloaderReceiver;
	private AudioCacheServiceAudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheServiceAudioCacheSaverReceiver saverReceiver;
	
	private final Handler handler = new Handler();
	
	StateListener listener;

   	public AudioCacheService() {
		super();		
	}

	/**
	 * Sends both the item name and a message; broadcastError below sends an empty item name and no
	 * message, and broadcastErrorFor sends no message.
	 */
	void broadcastErrorMessage(String filename, String msg) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, msg);
		intent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(intent);				
	}

	void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);				
	}

	void broadcastErrorFor(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(intent);				
	}

	void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);				
	}

	void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);		
	}

	void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);		
	}
	
	/**
	 * Sends the state as its enum name, so a receiver can rebuild it with CacheState.valueOf.
	 */
	void broadcastStatusChange(String filename, CacheState state)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, state.name());
		intent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(intent);
	}
	
	void broadcastDeleted(String uri, String path)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_TO_PATH, path);
		sendBroadcast(intent);				
	}

	void broadcastDownloading(String uri, String path)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_TO_PATH, path);
		sendBroadcast(intent);				
	}

	/**
	 * Passes the autoplay flag through so the receiver knows whether playback was asked for with
	 * the download.
	 */
	void broadcastDownloaded(String uri, String path, boolean autoplay)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, uri);
		intent.putExtra(EXTRA_TO_PATH, path);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);				
	}

	/**
	 * Returns without action on an empty name, a null cache, or a name that matches the save
	 * already in flight. Otherwise it hands the whole map to AudioCacheSaver as an extra. The
	 * saving fields are set before startService, so a second call for the same name is dropped.
	 */
	private void saveCache(final String fileName) {
		if (null==fileName || fileName.length()==0) return;
		if (null==cache) return;
		if (fileName.equals(savingFileName)) return;
		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("com.mivorio.dev254572.app515672.extra.AUDIO_CACHE", (AudioCacheMap) cache);
		intent.putExtra(EXTRA_FILENAME, fileName);
		saving = true;
		savingFileName = fileName;
		startService(intent);				
	}
	

	/**
	 * Uses the same guards as saveCache but sends only the file name, because AudioCacheLoader
	 * reads the cache and returns it.
	 */
	void load(String fileName) {
		if (null==fileName || fileName.length()==0) return;
		if (null==cache) return;
		if (fileName.equals(loadingFileName)) return;		
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		loading = true;
		loadingFileName = fileName;
		startService(intent);		
		// Clearing the pending name here completes a switch that requestCache started.
		if (fileName.equals(pendingFileName)) {
			pendingFileName = "";
		}
	}
	
	/**
	 * There are three cases. If no cache file is active, it loads the requested file at once. If a
	 * different file is active, e.g. "a.dat" is active and "b.dat" is requested, pendingFileName
	 * becomes "b.dat" and "a.dat" is saved first. If the same file is requested, it only clears
	 * the pending name.
	 */
	public void requestCache(final String fileName) {
		if (null==fileName || fileName.length()==0) return;
		if (null==cacheFileName || cacheFileName.length()==0) {
			load(fileName);
		}
		else if (!fileName.equals(cacheFileName)) {
			pendingFileName = fileName;
			saveCache(cacheFileName);
		}
		else {
			pendingFileName = "";
		}
	}
   	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}
	
	/** Registers a receiver that takes this app's own broadcasts only. */
	static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// The RECEIVER_NOT_EXPORTED constant exists only from API 33, so older releases use the
		// two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onCreate() {

		// Replaces a null map or the EMPTY_CACHE instance with a new map, so that the listener and
		// later writes never go to EMPTY_CACHE.
		if (null==cache || (cache==AudioCacheMap.EMPTY_CACHE)) {
			cache = new AudioCacheMap();	   			
		}
		
		// Listen for state changes from this item
		cache.addListener(new ServiceStateListener(this));
	   			
   		// Each null check stops a receiver from being registered twice. This one listens for the
   		// four outcome broadcasts of FileDownloader.
   		if (null==downloaderReceiver) {		
   			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.FileDownloader.broadcast.DOWNLOADED");
   			filter.addAction("com.mivorio.dev254572.app515672.FileDownloader.broadcast.DOWNLOADING");
   			filter.addAction("com.mivorio.dev254572.app515672.FileDownloader.broadcast.CANCELLED");
   			filter.addAction("com.mivorio.dev254572.app515672.FileDownloader.broadcast.ERROR");
   			filter.addCategory(Intent.CATEGORY_DEFAULT);
   			downloaderReceiver = new AudioCacheServiceFileDownloaderReceiver(this);
   			if (null!=downloaderReceiver) {
   				registerLocalReceiver(this, downloaderReceiver, filter);
   			}			
   		}
   		
   		if (null==saverReceiver) {		
   			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.AudioCacheSaver.broadcast.SAVED");
   			filter.addAction("com.mivorio.dev254572.app515672.AudioCacheSaver.broadcast.CANCELLED");
   			filter.addAction("com.mivorio.dev254572.app515672.AudioCacheSaver.broadcast.ERROR");
   			filter.addCategory(Intent.CATEGORY_DEFAULT);
   			saverReceiver = new AudioCacheServiceAudioCacheSaverReceiver(this);
   			if (null!=saverReceiver) {
   				registerLocalReceiver(this, saverReceiver, filter);
   		   			// A newly registered saver receiver starts with no save in flight, so a stale
   		   			// name can't block the first save.
   		   			saving = false;
   		   			savingFileName = "";
   			}			
   		}
   		
   		if (null==loaderReceiver) {		
   			IntentFilter filter = new IntentFilter("com.mivorio.dev254572.app515672.AudioCacheLoader.broadcast.LOADED");
   			filter.addAction("com.mivorio.dev254572.app515672.AudioCacheLoader.broadcast.CANCELLED");
   			filter.addAction("com.mivorio.dev254572.app515672.AudioCacheLoader.broadcast.ERROR");
   			filter.addCategory(Intent.CATEGORY_DEFAULT);
   			loaderReceiver = new AudioCacheServiceAudioCacheLoaderReceiver(this);
   			if (null!=loaderReceiver) {
   				registerLocalReceiver(this, loaderReceiver, filter);
   				// Resets the loading state for the same reason, so the first load isn't dropped.
   				loading = false;
   				loadingFileName = "";
   			}			
   		}
   		   		
   	}
	
	@Override
	public void onDestroy() {
   		if (null!=downloaderReceiver) {
   			unregisterReceiver(downloaderReceiver);
   			downloaderReceiver = null;   			
   		}

   		if (null!=saverReceiver) {
   			unregisterReceiver(saverReceiver);
   			saverReceiver = null;
   			// savingFileName must be cleared before the saveCache call below, or the same-name
   			// guard could drop the final save.
   			saving = false;
   			savingFileName = "";
   		}

   		if (null!=loaderReceiver) {
   			unregisterReceiver(loaderReceiver);
   			loaderReceiver = null;   			
   			loading = false;
   			loadingFileName = "";
   		}
   		
   		// Runs before cache is set to null, because saveCache returns at once on a null cache. An
   		// empty cacheFileName skips the save.
   		saveCache(cacheFileName);
   		
   		if (null!=cache) {
   			cache.addListener(null);
   		}
		cache = null;		
	}

	/**
	 * Only an item in the DOWNLOADING state sends the cancel action to FileDownloader, keyed by
	 * source URI. Other states change nothing here.
	 */
	public void cancelDownload(String from) {
		if (null==cache) return;
		if (null==from || from.length()==0) return;
		CacheState status = cache.getState(from);
		if (status==CacheState.QUEUED) {
		}
		else if (status==CacheState.DOWNLOADING) {			
			Intent i = new Intent("com.mivorio.dev254572.app515672.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
			i.putExtra(EXTRA_FROM_URI, from);
            startService(i);				
		}
   	}

	/**
	 * Returns true when the file is already cached or a download was started. It returns false on
	 * a null cache, an empty URI or unwritable storage. Without force, a playable item whose file
	 * still exists is marked READY and announced with ALREADY_IN_CACHE. If that file is gone, it
	 * falls through and downloads again.
	 */
	public boolean download(String from, boolean force, boolean autoplay) {
		if (null==cache) return false;
		if (null==from || from.length()==0) return false;
		if (!force&&cache.isPlayable(from)) {
			String path = cache.getLocalPath(from);
			if (new File(path).exists()) {
				cache.setState(from,CacheState.READY);
				Intent i = new Intent();
				i.setAction(BROADCAST_ALREADY_IN_CACHE);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_FROM_URI, from);
				i.putExtra(EXTRA_TO_PATH, path);
				i.putExtra(EXTRA_AUTOPLAY, autoplay);
				sendBroadcast(i);
			    return true;
			}
		}
		
		if (Settings.isStorageWritable()) {
			// The state goes to QUEUED before the downloader starts, and the cache directory is
			// created so the target path can be written.
			cache.setState(from,CacheState.QUEUED);
			File dir = new File(cache.getDirectory());
			dir.mkdirs();
	    	String title = cache.getTitle(from);
	    	cache.setValue(from, title);
			Intent i = new Intent(this,FileDownloader.class);
			i.putExtra(EXTRA_FROM_URI, from);
			i.putExtra(EXTRA_TO_PATH, cache.getLocalPath(from));
			i.putExtra("com.mivorio.dev254572.app515672.extra.ACCEPT_HEADER", "audio/*");
			i.putExtra(EXTRA_AUTOPLAY, autoplay);
			i.putExtra(EXTRA_OVERWRITE, false);
	        ArrayList<String> mimetypes = new ArrayList<String>();
	        mimetypes.add("text/html");
			i.putStringArrayListExtra("com.mivorio.dev254572.app515672.extra.UNACCEPTABLE_MIME_TYPES", mimetypes);
			startService(i);
			return true;
		}
		return false;
	}    
	
 	/**
 	 * Returns false for a null cache, an empty URI, unwritable storage or an item that isn't
 	 * playable. Otherwise it returns true, even though deletion of an existing file runs later in
 	 * FileCheckTask with DeleteFileCallback. An item whose file is already missing gets its flag
 	 * cleared and goes back to READY at once. An empty path changes nothing.
 	 */
 	public boolean delete(String from) {
 		if (null==cache) return false;
  		if (null==from || from.length()==0) return false;
  		if (!Settings.isStorageWritable()) return false;
  		if (!cache.isPlayable(from)) return false;
    	boolean value = true;
    	String path = cache.getLocalPath(from);
    	if (null!=path && path.length()>0) {
    		File f = new File(path);
    		if (f.exists()) {
    			FileCheckTask task = new FileCheckTask(new DeleteFileCallback(this,from,path));
    			task.execute(path);
    		}
    		else {	    			    			
    			cache.setFlag(from, false);
    			cache.setState(from, CacheState.READY);
    		}
    	}
		return value;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (action.equals(ACTION_START)) {				    				
		}

		else if (action.equals(ACTION_SAVE_CACHE)) {				    				
	    	String f = intent.getStringExtra(EXTRA_FILENAME);
	    	// A missing or empty file name falls back to the default cache file, for save and for
	    	// load alike.
	    	if (null==f||f.length()==0) { f = DEFAULT_CACHE_FILE_NAME; }
	    	saveCache(f);
		}
		
		else if (action.equals(ACTION_LOAD_CACHE)) {				    				
	    	String f = intent.getStringExtra(EXTRA_FILENAME);
	    	if (null==f||f.length()==0) { f = DEFAULT_CACHE_FILE_NAME; }
	    	load(f);
		}
		
		else if (action.equals(ACTION_SET_ITEM)) {				    				
			
					
		}
		
		else if (action.equals(ACTION_DOWNLOAD)) {				    				
	    	String from = intent.getStringExtra(EXTRA_FROM_URI);
	    	// The overwrite extra becomes download's force flag, which bypasses the already-cached
	    	// check.
	    	boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE,false);
	    	boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY,false);
	    	download(from,overwrite,autoplay);
		}
		
		else if (action.equals(ACTION_DELETE)) {
	    	String from = intent.getStringExtra(EXTRA_FROM_URI);
	    	delete(from);
		}

		// START_NOT_STICKY tells the system not to recreate the service on its own after it is
		// killed.
		return START_NOT_STICKY;
	}

	@Override
	public CacheItem getItem(String from) {
		if (null!=cache) {
			return cache.getItem(from);
		}
		else {
			return CacheItem.empty();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	@Override
	public String getDirectory() {
		if (null!=cache) {
			return cache.getDirectory();
		}		
		else {
			return "";
		}
	}

	/**
	 * Stores one listener on the service itself, replacing any earlier one; the cache's own
	 * listener stays the ServiceStateListener set in onCreate.
	 */
	@Override
	public void addListener(StateListener _listener) {
		listener = _listener;		
	}

	@Override
	public void setOrder(String key, int order) {
		if (null!=cache) {
			cache.setOrder(key, order);
		}		
	}

	@Override
	public void setOrderAndState(String key, int order, CacheState state) {
		if (null!=cache) {
			cache.setOrderAndState(key,order,state);
		}
	}

	@Override
	public void setState(String key, CacheState state) {
		if (null!=cache) {
			cache.setState(key,state);
		}
	}

	@Override
	public void setValue(String key, String value) {
		if (null!=cache) {
			cache.setValue(key,value);
		}
	}

	@Override
	public void setFlag(String key, boolean flag) {
		if (null!=cache) {
			cache.setFlag(key,flag);
		}
	}

	@Override
	public boolean isCached(String from) {
		if (null!=cache) {
			return cache.isCached(from);
		}
		else {
			return false;
		}
	}

	@Override
	public boolean isPlayable(String from) {
		if (null!=cache) {
			return cache.isPlayable(from);
		}
		else {
			return false;
		}
	}

	@Override
	public CacheState getState(String from) {
		if (null!=cache) {
			return cache.getState(from);
		}
		else {
			return CacheState.NONE;
		}
	}

	@Override
	public String getLocalPath(String from) {
		if (null!=cache) {
			return cache.getLocalPath(from);
		}
		else {
			return "";
		}
	}

	@Override
	public String getRemotePath(String from) {
		if (null!=cache) {
			return cache.getRemotePath(from);
		}
		else {
			return "";
		}
	}

	@Override
	public String getTitle(String from) {
		if (null!=cache) {
			return cache.getTitle(from);
		}
		else {
			return "";
		}
	}

}
