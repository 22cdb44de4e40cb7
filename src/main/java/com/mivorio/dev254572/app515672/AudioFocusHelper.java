/*
 * Requests and abandons audio focus for the music stream and translates the system's focus-change
 * codes into AudioFocusListener calls.
 */
package com.mivorio.dev254572.app515672;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager audioManager;
	AudioFocusListener listener;
	
	public AudioFocusHelper(Context context, AudioFocusListener listener) {
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}
	
	public final boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	@SuppressWarnings("deprecation")
	public final boolean requestFocus(int duration) {
		// Returns true only when focus is granted at once; duration is passed through as the focus
		// gain hint, such as AUDIOFOCUS_GAIN or a transient variant.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, duration);
	}
	
	@Override
	public final void onAudioFocusChange(int focusGain) {
		if (listener != null) {
			switch (focusGain) {
			case AudioManager.AUDIOFOCUS_GAIN:
				listener.onFocusGained();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				listener.onFocusLost(false);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				listener.onFocusLost(true);
				break;
			}
		}
	}
	
}
