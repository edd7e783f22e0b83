// Stand-in for the AndEngine API (not the engine): a short sound; with no audio device here,
// playing it sounds nothing.
package org.andengine.audio.sound;

public class Sound {
	public void play() {
	}
}
