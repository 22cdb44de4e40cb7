/*
 * Handles playlist LOAD, EXPAND and SAVE intents in order on the IntentService worker thread,
 * while CANCEL intents are acted on at once in onStartCommand on the main thread. Loading goes
 * through PlaylistStore, checks the file's age against a limit, and stores an accepted playlist in
 * the static currentPlaylist. Expansion rebuilds that playlist with PlaylistExpander from four
 * resource string arrays and can save the result. Each status is stored both in a field and in
 * private SharedPreferences, which the static status queries read, and every outcome is sent as a
 * broadcast.
 */
package com.mivorio.dev254572.app515672;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio135865_PlaylistManager extends IntentService {
	/**
	 * Each load or save replaces this; the main thread reads it on cancel and destroy, hence
	 * volatile.
	 */
	private volatile PlaylistStore fileHandler;                             
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL sets this, and nothing here resets it, so every later LOAD or EXPAND on the
     * same instance reports a cancellation.
     */
    private volatile boolean cancelled;    
    /**
     * The error and not-loaded broadcasts copy this field's name into their STATUS extra, so it
     * must be set before they are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;   
    /**
     * Static and shared with getCurrentPlaylist and setCurrentPlaylist; it is the input for EXPAND
     * and SAVE and the output of LOAD and EXPAND.
     */
    private static Playlist currentPlaylist;
    
    /**
    * Creates an IntentService - calls superclass's constructor and passes a name for the worker thread.
    */
    public Radio135865_PlaylistManager() {
        super("Radio135865_PlaylistManager");
    }


    @Override
    public void onCreate() {
    	super.onCreate();
    }

    
    @Override
    public void onDestroy() {
        /*
    	 * Cancel any current load or expansion operations; a save is left to finish
    	 */
   		if (status != PlaylistStatus.SAVING && 
   				fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning())) {
   			// The store is marked cancelled through its state field, and the expander through its
   			// cancel method.
   			fileHandler.state = TaskState.CANCELLED;
   		}
        if (expander != null && (expander.isPending() || expander.isRunning())) {
        	expander.cancel();
        }
		super.onDestroy();
    }
  
    
    /**
     * Runs on the main thread ahead of the worker queue, so a CANCEL reaches a job that is already
     * running.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {

    	/*Only cancel in a special case */
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileHandler != null) {
					fileHandler.state = TaskState.CANCELLED;
				}
	            if (expander != null) {
	            	expander.cancel();
	            }
				stopSelf();
				
			}	
		}
		// The CANCEL intent is still passed on, so it is also queued and reaches a branch in
		// onHandleIntent that does nothing.
		return super.onStartCommand(intent, flags, startId);
    }

    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }

    
    /**
     * Gives a playlist only for a loaded, uncancelled, unfailed and fresh enough file; otherwise
     * it gives null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        
    	fileHandler = new PlaylistStore();
    	if (fileHandler != null) {
    		try {
            	// Taking the time before the load keeps the load's own duration out of the age
            	// calculation.
            	long now = System.currentTimeMillis();
	   			/* also checks if file exists */
	         	fileHandler.load(this, filename);
	         	
	 			if (!fileHandler.isCancelled() 
	 					&& !fileHandler.isFailed()) {
	 		    	// Example: a max age of 3600000 ms and a timestamp 1800000 ms before now give
	 		    	// fileAge 1800000, so the file is read and marked FRESH.
	 		    	long fileAge = now - fileHandler.timestamp;
	 	        	// A maxAgeMillis of zero or less skips the age check, and a timestamp later
	 	        	// than now makes fileAge negative, which counts as STALE.
	 	        	if ( maxAgeMillis > 0 
	 	        			&& (fileAge < 0 
	 	        					|| fileAge > maxAgeMillis)) {
	 	        		setStatus(PlaylistStatus.STALE); 			
	 	        	} else {
	 	        	    playlist = fileHandler.read(this);      	 			    		
	 	        		setStatus(PlaylistStatus.FRESH);
	 	        	}	      		
	 			}
	 			
	 			// A cancelled store keeps its current status here instead of getting
	 			// ERROR_LOADING, and onHandleIntent then sets CANCELLED_LOADING.
	 			if (!fileHandler.isCancelled() && fileHandler.isFailed()) {
	 				setStatus(PlaylistStatus.ERROR_LOADING);
	 			}
    		} catch ( FileNotFoundException e0 ) {
       			// Sets NOT_FOUND, which is then passed to the caller as the STATUS extra of
       			// PLAYLIST_NOT_LOADED.
       			setStatus(PlaylistStatus.NOT_FOUND);      		    			
    		} catch ( IOException e1 ) {
	           	e1.printStackTrace();
       			setStatus(PlaylistStatus.ERROR_LOADING);      		    			
            }			        		
        }
        return playlist;    	
    }
    
        
    /**
     * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException for
     * a stored name that matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sh = null;
        sh = context.getSharedPreferences(
        		"com.mivorio.dev254572.app515672.Radio135865.PlaylistManager", 
        		MODE_PRIVATE
        	);
        if ( sh != null 
        		&& sh.contains("STATUS") ) {
        	status = PlaylistStatus.valueOf(
        			sh.getString(
        					"STATUS", 
        					PlaylistStatus.UNKNOWN.name()
        			));
        }
        return status;
    }

    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    
    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);   
    }

    
    /**
     * EXPANDING counts as loading, and isSaving below also treats it as saving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING 
        		|| status == PlaylistStatus.EXPANDING);   
    }

    
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING
        		|| status == PlaylistStatus.EXPANDING);   
    }

    
    /**
     * Any failure, such as a null playlist, a null or empty filename, or an IOException from save,
     * falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ( playlist != null 
        		&& filename != null
        		&& !"".equals(filename) ) {
            // This replaces the previous status, including EXPANDED after an expansion.
            setStatus(PlaylistStatus.SAVING);      	    

            fileHandler = new PlaylistStore(playlist);
            if (fileHandler != null) {
				try {
					fileHandler.save(this, filename);
					setStatus(PlaylistStatus.SAVED);      		    			
					
					Intent saved = new Intent();
					saved.setAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);                                                        
					saved.putExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", filename);    
					sendBroadcast(saved);
					return;
				} catch (IOException e1) {
					e1.printStackTrace();
				}  
            }
        }   			
		setStatus(PlaylistStatus.ERROR_SAVING);   
		broadcastError(filename, null);
    }

    
    /**
     * The field and the stored value are kept in step; commit() is synchronous, so readStatus sees
     * the change at once.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	
    	SharedPreferences sh = null;
        sh = getSharedPreferences(
        		"com.mivorio.dev254572.app515672.Radio135865.PlaylistManager", 
        		MODE_PRIVATE
        	);
        if ( sh != null) {
        	SharedPreferences.Editor editor = sh.edit();
        	if (editor != null) {
        		editor.putString(
        				"STATUS", 
        				status.name()
        				);
        		editor.commit();
        	}
        }   
    }  

    
    /**
     * Takes its STATUS extra from the status field; LOAD failures pass the filename, and EXPAND
     * failures pass the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);   
		error.putExtra(
				"com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", 
				status.name());  
        if (filename != null) {
    		error.putExtra(
    				"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", 
    				filename);    
        }
        if (playlistId != null) {
    		error.putExtra(
    				"com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", 
    				playlistId);    
        }    		
		sendBroadcast(error);     
    	return;
    }
 
    
    /**
     * Runs on one worker thread, so jobs are processed one after another in the order they were
     * sent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.LOAD".equals(action)) {
	        	/*
	        	 * Load the file into a Playlist; report a cancellation
	        	 * if one happened while loading.
	        	 */
				setStatus(PlaylistStatus.LOADING);                               
				
		        String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
		        // When the extra is absent, the limit is 86400000 ms, which is 24 hours.
		        long maxAge = intent.getLongExtra(
		        		"com.mivorio.dev254572.app515672.PlaylistManager.extra.MAX_AGE_MILLISECS", 
		        		86400000L);	       		        
 		        if ( 	filename == null 
		        		|| "".equals(filename)) {
	       			setStatus(PlaylistStatus.ERROR_LOADING);
	       			broadcastError(filename, null);
		        } else {
		    		Playlist loadedPlaylist = null;
		        	loadedPlaylist = loadPlaylist( filename, maxAge );		        			        		
		        	// The expander field is left over from the last EXPAND, so a cancelled
		        	// expander also marks this load as cancelled.
		        	if (  cancelled 
				        	|| (fileHandler != null && fileHandler.isCancelled()) 
				        	|| (expander != null && expander.isCancelled())) {
		       			setStatus(PlaylistStatus.CANCELLED_LOADING);
		       			broadcastError(filename, null);       			
		        	} else {
						if ( loadedPlaylist != null ) {
			    			if (loadedPlaylist != null) {
			    	            				
								Intent loaded = new Intent();
								loaded.setAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loaded.addCategory(Intent.CATEGORY_DEFAULT);    
								// The playlist is stored before the broadcast is sent, so
								// receivers can fetch it with getCurrentPlaylist.
								currentPlaylist = loadedPlaylist;
								loaded.putExtra(
										"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", 
										filename);    
								sendBroadcast(loaded);  
								
			    			}
						} else {
							// The STATUS extra tells why nothing was loaded, for example
							// NOT_FOUND, STALE or ERROR_LOADING.
							Intent notLoaded = new Intent();
							notLoaded.setAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoaded.addCategory(Intent.CATEGORY_DEFAULT);   
							notLoaded.putExtra(
									"com.mivorio.dev254572.app515672.PlaylistManager.extra.STATUS", 
									status.name());  
							notLoaded.putExtra(
									"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME", 
									filename);    
							sendBroadcast(notLoaded); 			    				
						}
		        	}
		        }
				
			} else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.EXPAND".equals(action)) {  	           	
	        	/*
	        	 * Expand the current playlist,
	        	 * unless cancelled before starting.
	        	 */
            	setStatus(PlaylistStatus.EXPANDING);
               	
        		// This local variable hides the static field, so the expanded result is assigned
        		// through the class name.
        		Playlist currentPlaylist = Radio135865_PlaylistManager.getCurrentPlaylist();
	        	if (currentPlaylist != null) {
		        	String loadedPlaylistId = currentPlaylist.getId();
		        	
		        	/*
		        	 * Resource ids of the string arrays used for the expansion.
		        	 */
		        	int filesResId = intent.getIntExtra(
		        			"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILES_RES_ID", 0);
		        	int titlesResId = intent.getIntExtra(
		        			"com.mivorio.dev254572.app515672.PlaylistManager.extra.TITLES_RES_ID", 0);	
		        	int descriptionsResId = intent.getIntExtra(
		        			"com.mivorio.dev254572.app515672.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		        	int trackTypesResId = intent.getIntExtra(
		        			"com.mivorio.dev254572.app515672.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);	  
		        	String filename = intent.getStringExtra(
		        			"com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");
		        	boolean saveAfterExpanding = false;
		        	// When the filename is null the flag is still read, and savePlaylist then
		        	// fails with ERROR_SAVING.
		        	if ( !"".equals(filename)) {
		        		saveAfterExpanding = intent.getBooleanExtra(
		        				"com.mivorio.dev254572.app515672.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
		        				false);
		        	}
		        	
		        	Playlist expandedPlaylist = null;
		    		// The flag is checked only before expansion starts; a later cancel shows up
		    		// only through expander.isCancelled().
		    		if (cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, currentPlaylist.getId());
		    			return;
		    		} else if (currentPlaylist != null) {
		    			Resources r = getResources();
		    			if (r != null) {
			    			expander = new PlaylistExpander(
			    					currentPlaylist.getId(), 
			    					currentPlaylist.getName());
			                if (expander != null) {
		    					try {
		    					expandedPlaylist = expander
		    						.setAuthor(currentPlaylist.getAuthor())
		    						.setDescription(currentPlaylist.getDescription())
		    						.setExtras(currentPlaylist.getExtras())
		    						.setImageUrl(currentPlaylist.getImageUrl())
		    						.withTracks(
		    								r.getStringArray(filesResId),
		    								r.getStringArray(titlesResId),
		    								r.getStringArray(descriptionsResId),
		    								r.getStringArray(trackTypesResId)
		    								)
		    						.build();
		    					} catch (Resources.NotFoundException e) {
		    						// The exception is caught, so expandedPlaylist stays null and
		    						// the error branch runs unless the expander was cancelled.
		    						e.printStackTrace();
		    					}
			                }
		    			}
		    		}
		    		/*
		    		 * Check for a cancellation before reporting an error.
		    		 */
		    		if ( 	expander != null 
		    				&& expander.isCancelled() ) {
		    			// This check comes first, so a cancelled build that produced no playlist
		    			// reports CANCELLED_EXPANDING, not ERROR_EXPANDING.
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);    			 
						broadcastError(null, loadedPlaylistId);	    			
		    		} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);      				
		    			if (expandedPlaylist != null) {
			    			// broadcast the expansion
							Intent expanded = new Intent();
							expanded.setAction("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The class name is needed because the local currentPlaylist hides the
							// static field.
							Radio135865_PlaylistManager.currentPlaylist = expandedPlaylist;
							expanded.putExtra(
									"com.mivorio.dev254572.app515672.PlaylistManager.extra.PLAYLIST_ID", 
									expandedPlaylist.getId());    
							sendBroadcast(expanded);     
		    			}
		    			// and save to a file
		    			if (saveAfterExpanding) {
		    				// The status goes on from EXPANDED to SAVING, and then to SAVED or
		    				// ERROR_SAVING.
		    				savePlaylist(expandedPlaylist, filename);
		    			}
		    		} else {	    			
		    			setStatus(PlaylistStatus.ERROR_EXPANDING);   
						broadcastError(null, loadedPlaylistId);	    			 
		    		}
	        	} else {
	        		// Reached with no current playlist, so the error broadcast has neither a
	        		// filename nor an id.
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	        	}
	    		 
			} else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.SAVE".equals(action)) {   
            	/*
	        	 * Save the current playlist
	        	 */

				setStatus(PlaylistStatus.SAVING);               
		        String filename = intent.getStringExtra("com.mivorio.dev254572.app515672.PlaylistManager.extra.FILENAME");       
				// Saves the static playlist; if it is null, the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			
            } else if ("com.mivorio.dev254572.app515672.Radio135865.PlaylistManager.action.CANCEL".equals(action)) {    

				/* Cancelling is done by the cancel flag and stopSelf() in onStartCommand() */
            
            }
		}
    }  

 
}
