// Stand-in for the AndEngine API (not the engine): nothing is drawn, so it holds no textures.
package org.andengine.opengl.texture;

public class TextureManager {
}
