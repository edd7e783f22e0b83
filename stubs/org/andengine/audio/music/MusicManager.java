// Stand-in for the AndEngine API (not the engine, no audio device).
package org.andengine.audio.music;

public class MusicManager {
}
