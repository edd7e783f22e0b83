// Stand-in for the AndEngine API (not the engine).
package org.andengine.opengl.texture.atlas.bitmap;

public class BitmapTextureAtlas {
}
