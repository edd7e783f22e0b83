// Stand-in for the AndEngine API (not the engine, no renderer): nothing is packed or uploaded.
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<S, T> implements ITextureAtlasBuilder<S, T> {
	public BlackPawnTextureAtlasBuilder(int pTextureAtlasBorderSpacing,
			int pTextureAtlasSourceSpacing, int pTextureAtlasSourcePadding) {
	}
}
