// Stand-in for the AndEngine API (not the engine): repeats its modifier without end.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * AndEngine also offers a loop count and a listener here; this stub only repeats without end.
 */
public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mEntityModifier;

	public LoopEntityModifier(IEntityModifier pEntityModifier) {
		super(Float.POSITIVE_INFINITY, null, null);
		mEntityModifier = pEntityModifier;
	}

	@Override
	protected float onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		float secondsLeft = pSecondsElapsed;
		while (secondsLeft > 0) {
			secondsLeft -= mEntityModifier.onUpdate(secondsLeft, pItem);
			if (!mEntityModifier.isFinished()) {
				break;
			}
			mEntityModifier.reset();
		}
		return pSecondsElapsed;
	}

	@Override
	protected boolean isOver() {
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		mEntityModifier.reset();
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(mEntityModifier.deepCopy());
	}
}
