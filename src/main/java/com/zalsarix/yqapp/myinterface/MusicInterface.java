/*
 * Contract for controlling audio playback: play a URL, pause, resume, seek.
 */
package com.zalsarix.yqapp.myinterface;

public interface MusicInterface {

	void play(String url);

	void pause();
	
	void continuePlay();

	void seekTo(int progress);
}
