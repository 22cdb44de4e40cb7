/*
 * Runs a background job queue for playlists: it loads a stored playlist from a file, expands the
 * current playlist with tracks from string-array resources, and saves a playlist to a file.
 * Requests arrive as intents and run one at a time on the IntentService worker thread, except
 * CANCEL, which onStartCommand handles at once on the calling thread. Each step records its status
 * in private SharedPreferences through setStatus and then sends a broadcast. The status can be
 * polled with the static helpers. The result is kept in a static current playlist, which later
 * EXPAND and SAVE requests use as their input.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio133990_PlaylistManager extends IntentService {      
	
    /**
     * Static, so it is shared by every instance in the process and outlives the service: a LOAD
     * run in one instance can feed an EXPAND or SAVE run in a later one.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Set on the main thread by a CANCEL in onStartCommand and read on the worker thread; volatile
     * makes the write visible across the two. It is never cleared, so once set it applies to every
     * later request handled by this instance.
     */
    private volatile boolean cancelled;
  	/**
  	 * Mirrors the last value written by setStatus; broadcastError and the NOT_LOADED broadcast
  	 * copy its name into the STATUS extra.
  	 */
  	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  	/**
  	 * The store and expander in use are kept in fields so that onStartCommand and onDestroy, on
  	 * the main thread, can reach the current task to cancel it.
  	 */
  	private volatile PlaylistStore store;
  	private volatile PlaylistExpander expander;
    
  	static Playlist getCurrentPlaylist(){
        return Radio133990_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }
    
  
    
    /**
     * Reads the status that setStatus last committed, so any component can poll progress without
     * binding to the service. With no STATUS key yet, the result is UNKNOWN.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context){
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null){
            if(preferences.contains("STATUS")){
                storedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }else{
                storedStatus = PlaylistStatus.UNKNOWN;
            }
        }                
        return storedStatus;
    }
    
    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper context){
        PlaylistStatus status = readStoredStatus(context);
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }
    
    static boolean isExpanding(ContextWrapper context){
        return ( readStoredStatus(context) == PlaylistStatus.EXPANDING );
    }
    
    /**
     * EXPANDING also counts as saving, because an expansion may end with a save.
     */
    static boolean isSaving(ContextWrapper context){
        PlaylistStatus status = readStoredStatus(context);
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }    
    
	public Radio133990_PlaylistManager() {
		super("Radio133990_PlaylistManager");		
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while a long
	 * LOAD or EXPAND is still on the worker thread. It flags the instance, marks the live store
	 * cancelled, cancels the expander, and stops the service.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
        
        if(intent != null){
            String action = intent.getAction();
            
            // cancel requests are handled here so they don't wait behind queued work
            if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.CANCEL".equals(action)){
                cancelled = true;
                if(store != null){
                    store.state = TaskState.CANCELLED;
                }
                if(expander != null){
                    expander.cancel();
                }
            	
                this.stopSelf();
            }
                        
        }
        // Every intent, CANCEL included, is still passed to super, which queues it for
        // onHandleIntent; there the CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public void onDestroy(){
		
	    // A store that is part of a save is left running, so stopping the service does not mark an
	    // in-progress save as cancelled; load stores still pending or running are cancelled.
	    if(status != PlaylistStatus.SAVING){
            if(store != null && (store.isPending() || store.isRunning())){
                store.state = TaskState.CANCELLED;
            }
        }	    
	    
	    if(expander != null && (expander.isPending() || expander.isRunning())){
	        expander.cancel();
	    }
	    
		super.onDestroy();
	}
	
	
  
	
	/**
	 * Dispatches on the action, one intent at a time on the worker thread. Each branch sets a
	 * status first, because every broadcast it sends afterwards reads that status or relies on it
	 * being committed.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
				
	    if(intent != null){
	        final String action = intent.getAction();
	                 
	        if("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.LOAD".equals(action)){
			    setStatus(PlaylistStatus.LOADING);
			    	
				String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				
				// The default maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000, or one
				// day.
				long periodInMillis = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				
				// A null or empty file name skips loading and reports ERROR_LOADING; with a null
				// name the error broadcast carries no FILENAME extra.
				if(fileName != null && !"".equals(fileName) ){		
					Playlist playlist = loadPlaylist(fileName, periodInMillis);
						
					// A cancel that arrived during loadPlaylist wins over any playlist it
					// returned, so a late result is discarded rather than published.
					if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()) ){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, (String)null);
					}else if(playlist != null){
						if(playlist != null){
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The current playlist is replaced before the broadcast goes out, so a
                            // receiver that calls getCurrentPlaylist sees the new one.
                            Radio133990_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcast);
                        }
					}else{
					    // Sent when loading produced no playlist; the STATUS extra holds whatever
					    // loadPlaylist set, such as STALE or NOT_FOUND, and tells the receiver
					    // why.
					    Intent broadcast = new Intent();
					    broadcast.setAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
			            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
			            sendBroadcast(broadcast);
					}
				}else{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, (String)null);
				}
			}else if("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.EXPAND".equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
					
				Playlist playlist = null;
				Playlist currentPlaylist = Radio133990_PlaylistManager.getCurrentPlaylist();
				if(currentPlaylist != null){	
                        
                    // Holds the current playlist's id, which the error broadcasts below send as
                    // PLAYLIST_ID.
                    String playlistTrackType = currentPlaylist.getId();
                    // Missing resource-id extras default to 0. getStringArray(0) throws
                    // NotFoundException, which is caught below, so playlist stays null and the
                    // outcome is ERROR_EXPANDING.
                    int filesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);  
                    String expandedFilename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    
                    if(!"".equals(expandedFilename)){
                        if(intent.getBooleanExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)){
                            saveAfterExpanding = true;
                        }
                    }
                    
                    // Captures the cancel flag once so the outcome check below knows this cancel
                    // was already reported and does not send a second broadcast.
                    boolean cancelledBeforeExpanding = cancelled;
                    if(cancelledBeforeExpanding){
				        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError((String)null, currentPlaylist.getId());
				    }else if(currentPlaylist != null ){	
                        
                        Resources resources = getResources();
                        					
    					if(resources != null){    					
    												
                            // The new expander is stored in the field before building, so a CANCEL
                            // arriving during build can reach it through onStartCommand.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if(expander != null){                            
                                try {
                                // All four arrays are read before building, so a missing resource
                                // aborts the whole expansion with playlist left null.
                                String[] expandedFiles = resources.getStringArray(filesResId);
                                String[] expandedTitles = resources.getStringArray(titlesResId);
                                String[] expandedDescriptions = resources.getStringArray(descriptionsResId);
                                String[] expandedTrackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setTracks(currentPlaylist.getTracks())
    			                        .setTitle(currentPlaylist.getTitle())
    			                        .setDescription(currentPlaylist.getDescription())
    			                        .setImageUrl(currentPlaylist.getImageUrl())
    			                        .withTracks(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes)
    			                        .build();
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
						
    					}
    				}
					if(cancelledBeforeExpanding){
					    // the cancel has already been reported above
					}else if(expander != null && expander.isCancelled()){
				        // The expander was cancelled during build; this takes precedence over any
				        // playlist it returned.
				        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError((String)null, playlistTrackType);
				    }else if(playlist != null){
    					setStatus(PlaylistStatus.EXPANDED);
    					
    					if(playlist != null){
	    					Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The expanded playlist replaces the current one before the broadcast,
                            // and the broadcast identifies it by id rather than by file name.
                            Radio133990_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
    					}
	    					
	    				// The save runs after the EXPANDED broadcast, so the stored status then
	    				// moves on from EXPANDED to SAVING and ends as SAVED or ERROR_SAVING.
	    				if(saveAfterExpanding){
	    					savePlaylist(playlist, expandedFilename);
	    				}
	    			}else{
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError((String)null, playlistTrackType);
	    			}
    			}else{
    				// There is no current playlist to expand, so the error broadcast carries
    				// neither a file name nor an id.
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError((String)null, (String)null);
    			}
			}else if("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.SAVE".equals(action)){
			    // savePlaylist sets SAVING again itself; a null current playlist or missing name
			    // ends in ERROR_SAVING.
			    setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio133990_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
			}else if ("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.action.CANCEL".equals(action)){
			    // cancellation is handled in onStartCommand
				
			}
		}
  	
	}
	
	
	
	/**
	 * Checks its inputs, then writes through a new PlaylistStore and reports SAVED or ERROR_SAVING
	 * with the file name. Status stays SAVING while the write runs, which is what keeps onDestroy
	 * from cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if(playlist == null || filename == null || "".equals(filename)){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String)null);
		}else{
		    setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if(store != null){			
				try {
					store.save(this, filename);
				    // SAVED is set only after save returns without an IOException.
				    setStatus(PlaylistStatus.SAVED);
				    Intent broadcast = new Intent();
		            broadcast.setAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.PLAYLIST_SAVED");
		            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
		            sendBroadcast(broadcast);
					
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, (String)null);
				}
			}
		}
	}

	
	/**
	 * Returns the stored playlist, or null when it is missing, stale, unreadable or cancelled. The
	 * reason is left in status for the caller's broadcast. A store that ends cancelled or failed
	 * leaves status as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis){
		
		Playlist playlist = null;
		
		
		store = new PlaylistStore();
		if(store != null){			
			try {
				// The time is taken before load, so a slow load does not add to the measured age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
                
                if(!store.isCancelled() && !store.isFailed()){
                    long age = now - store.timestamp;               
                    // For example, with a maximum age of 86400000 and a timestamp written 90000000
                    // ms earlier, the age exceeds the limit and the result is STALE with no
                    // playlist. A timestamp in the future gives a negative age and is also STALE,
                    // while a maximum age of 0 or less turns the check off.
                    if(maxAgeInMillis > 0 && ( age < 0 || age > maxAgeInMillis ) ){
                        setStatus(PlaylistStatus.STALE);
                    }else{	                	
                        playlist = store.read(this);
                        // read can itself mark the store failed, so the status is chosen after
                        // reading.
                        setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    }
                }
			}catch(FileNotFoundException e1){
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to be reported as NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
				
		return playlist;
	}
	
	
	/**
	 * Updates the field and the shared preference together, so readStoredStatus and the broadcasts
	 * agree.
	 */
	private void setStatus(PlaylistStatus status){
	    
	    this.status = status;
	    
	    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null){
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the status is stored before the following
                // broadcast; a receiver that then calls readStoredStatus sees it.
                editor.commit();
            }
        }
	}
	
	
	
	/**
	 * Sends one ERROR broadcast whose STATUS extra is the current status, so callers must call
	 * setStatus first. File name and id extras are added only when not null.
	 */
	private void broadcastError(String filename, String playlistTrackType){
	    Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev254572.app515672.Radio133990.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
        if(filename != null){
            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistTrackType != null){
            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlistTrackType);
        }
        
        sendBroadcast(broadcast);
	}
	
}
