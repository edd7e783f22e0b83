// Stand-in for the AndEngine API (not the engine): the camera fills the whole surface.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
