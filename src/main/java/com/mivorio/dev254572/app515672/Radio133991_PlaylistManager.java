/*
 * Runs a background playlist service for its own set of action and preference names: LOAD reads a
 * playlist file and checks its age, EXPAND adds tracks from string-array resources to the current
 * playlist, and SAVE writes a playlist to a file. IntentService queues these and runs them in
 * order on one worker thread, while CANCEL is acted on immediately in onStartCommand on the main
 * thread. Every step commits its status to private SharedPreferences before broadcasting the
 * outcome. A static current playlist carries the result from one request to the next.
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

public class Radio133991_PlaylistManager extends IntentService {      
	
    /**
     * Static and process-wide: it survives the service being destroyed, so EXPAND and SAVE use
     * whatever an earlier LOAD or EXPAND left here.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Written on the main thread by CANCEL and read on the worker thread, hence volatile. Nothing
     * resets it, so every later request in this instance sees it as cancelled.
     */
    private volatile boolean cancelled;
  	/**
  	 * Last status given to setStatus; error and not-loaded broadcasts send its name.
  	 */
  	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  	/**
  	 * The active store and expander are kept in fields so that cancellation from the main thread
  	 * can find them.
  	 */
  	private volatile PlaylistStore store;
  	private volatile PlaylistExpander expander;
    
  	static Playlist getCurrentPlaylist(){
        return Radio133991_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }
    
  
    
    /**
     * Returns the committed status from preferences, or UNKNOWN when none was written, letting
     * other components poll progress.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context){
        PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager", Context.MODE_PRIVATE);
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
     * True while loading and also while expanding.
     */
    static boolean isLoading(ContextWrapper context){
        PlaylistStatus status = readStoredStatus(context);
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }
    
    static boolean isExpanding(ContextWrapper context){
        return ( readStoredStatus(context) == PlaylistStatus.EXPANDING );
    }
    
    /**
     * True while saving and also while expanding, since an expansion may end in a save.
     */
    static boolean isSaving(ContextWrapper context){
        PlaylistStatus status = readStoredStatus(context);
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }    
    
	public Radio133991_PlaylistManager() {
		super("Radio133991_PlaylistManager");		
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	
	/**
	 * Handles CANCEL before the intent is queued, so it is not stuck behind a running job: it
	 * flags the instance, cancels the live store and expander, and stops the service.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
        
        if(intent != null){
            String action = intent.getAction();
            
            // cancel requests are handled here so they don't wait behind queued work
            if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.action.CANCEL".equals(action)){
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
        // The CANCEL intent is still handed to super and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public void onDestroy(){
		
	    // During SAVING the store is left alone so a save is not cancelled by shutdown; otherwise
	    // a pending or running store is cancelled.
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
	 * Each branch sets its starting status before doing work. Later broadcasts read that status,
	 * and pollers see progress through the committed value.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
				
	    if(intent != null){
	        final String action = intent.getAction();
	                 
	        if("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.action.LOAD".equals(action)){
			    setStatus(PlaylistStatus.LOADING);
			    	
				String fileName = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
				
				// The default age limit of 86400000 ms equals one day.
				long periodInMillis = intent.getLongExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				
				// With no file name, nothing is loaded and ERROR_LOADING is broadcast; a null name
				// adds no FILENAME extra.
				if(fileName != null && !"".equals(fileName) ){		
					Playlist playlist = loadPlaylist(fileName, periodInMillis);
						
					// Any cancel seen after loading discards the result and reports
					// CANCELLED_LOADING.
					if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()) ){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, (String)null);
					}else if(playlist != null){
						if(playlist != null){
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The playlist is published before the broadcast so receivers can
                            // fetch it at once with getCurrentPlaylist.
                            Radio133991_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcast);
                        }
					}else{
					    // No playlist came back; the STATUS extra carries the reason loadPlaylist
					    // set, such as STALE, NOT_FOUND or ERROR_LOADING.
					    Intent broadcast = new Intent();
					    broadcast.setAction("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", status.name());
			            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", fileName);
			            sendBroadcast(broadcast);
					}
				}else{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, (String)null);
				}
			}else if("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.action.EXPAND".equals(action)){
				setStatus(PlaylistStatus.EXPANDING);
					
				Playlist playlist = null;
				Playlist currentPlaylist = Radio133991_PlaylistManager.getCurrentPlaylist();
				if(currentPlaylist != null){	
                        
                    // The current playlist's id, sent as PLAYLIST_ID when expansion fails or is
                    // cancelled.
                    String playlistTrackType = currentPlaylist.getId();
                    // Resource ids default to 0; getStringArray then throws NotFoundException,
                    // which leaves playlist null and ends in ERROR_EXPANDING.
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
                    
                    // A cancel already seen is reported here, and the early return skips the
                    // outcome checks below so only one broadcast is sent.
                    if(cancelled){
				        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError((String)null, currentPlaylist.getId());
				        return;
				    }else if(currentPlaylist != null ){	
                        
                        Resources resources = getResources();
                        					
    					if(resources != null){    					
    												
                            // Stored in the field before building so that a CANCEL on the main
                            // thread can cancel this expander mid-build.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if(expander != null){                            
                                try {
                                // All four arrays must resolve; the first missing one ends the try
                                // and nothing is built.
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
					// A cancelled expander is reported as CANCELLED_EXPANDING even if build
					// returned a playlist.
					if(expander != null && expander.isCancelled()){
				        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError((String)null, playlistTrackType);
				    }else if(playlist != null){
    					setStatus(PlaylistStatus.EXPANDED);
    					
    					if(playlist != null){
	    					Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Replacing the current playlist before broadcasting lets receivers
                            // read the expanded version right away.
                            Radio133991_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
    					}
	    					
	    				// Saving follows the EXPANDED broadcast, so the final stored status is the
	    				// save result, SAVED or ERROR_SAVING.
	    				if(saveAfterExpanding){
	    					savePlaylist(playlist, expandedFilename);
	    				}
	    			}else{
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError((String)null, playlistTrackType);
	    			}
    			}else{
    				// No current playlist exists, so the error carries no file name or id.
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				broadcastError((String)null, (String)null);
    			}
			}else if("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.action.SAVE".equals(action)){
			    // savePlaylist repeats SAVING itself and rejects a null playlist or an empty file
			    // name with ERROR_SAVING.
			    setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio133991_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME"));
			}else if ("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.action.CANCEL".equals(action)){
			    // cancellation is handled in onStartCommand
				
			}
		}
  	
	}
	
	
	
	/**
	 * Validates the playlist and name, writes them through a fresh PlaylistStore, and broadcasts
	 * SAVED or an error with the file name. Keeping status at SAVING during the write stops
	 * onDestroy from cancelling it.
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
				    // Reached only when save returns normally; an IOException goes to the catch
				    // instead.
				    setStatus(PlaylistStatus.SAVED);
				    Intent broadcast = new Intent();
		            broadcast.setAction("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Loads the file through a new store and returns its playlist only when the data is fresh and
	 * readable; otherwise it returns null with the reason in status. A store that ends cancelled
	 * keeps the caller's status, and one that ends failed is set to ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis){
		
		Playlist playlist = null;
		
		
		store = new PlaylistStore();
		if(store != null){			
			try {
				// Taking the time before load keeps the load's own duration out of the age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
                
                if(!store.isCancelled() && !store.isFailed()){
                    long age = now - store.timestamp;               
                    // For example, with a limit of 86400000 and data saved 3600000 ms ago, the age
                    // is within the limit and the playlist is read. A negative age or one above
                    // the limit gives STALE, and a limit of 0 or less skips the check.
                    if(maxAgeInMillis > 0 && ( age < 0 || age > maxAgeInMillis ) ){
                        setStatus(PlaylistStatus.STALE);
                    }else{	                	
                        playlist = store.read(this);
                        // The failure flag is checked after read because read can set it.
                        setStatus(store.isFailed() ? PlaylistStatus.ERROR_LOADING : PlaylistStatus.FRESH);
                    }
                }else if(store.isFailed()){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
			}catch(FileNotFoundException e1){
				// This catch must come before the IOException one, since FileNotFoundException is
				// a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
				
		return playlist;
	}
	
	
	/**
	 * Keeps the field and the stored preference in step, so polling and broadcasts report the same
	 * status.
	 */
	private void setStatus(PlaylistStatus status){
	    
	    this.status = status;
	    
	    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null){
                editor.putString("STATUS", status.name());
                // commit is synchronous, so the value is stored before the broadcast that follows
                // and a receiver reading it back sees the new status.
                editor.commit();
            }
        }
	}
	
	
	
	/**
	 * Broadcasts ERROR with the current status name, so setStatus has to be called before it. The
	 * FILENAME and PLAYLIST_ID extras are included only when given.
	 */
	private void broadcastError(String filename, String playlistTrackType){
	    Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev254572.app515672.Radio133991.PlaylistManager.broadcast.ERROR");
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
