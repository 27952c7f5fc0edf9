/*
 * Transforms each page in three steps: it first resets the view to a neutral state, then applies
 * the subclass's effect, then runs an optional extra hook. The reset cancels the pager's
 * horizontal offset, so pages stay in place unless a subclass moves them. When fading is enabled,
 * it also hides pages one page or more away.
 */
package app.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {

	protected abstract void transformContent(View view, float position);

	protected void applyExtraTransform(View view, float position){}

	/**
	 * Returns val raised to at least min, e.g. atLeast(0.3f, 0.5f) gives 0.5f and atLeast(0.8f, 0.5f)
	 * gives 0.8f.
	 */
	protected static final float atLeast(float val, float min) {
		return val < min ? min : val;
	}


	@Override
	public void transformPage(View view, float position) {
		applyBaseState(view, position);
		transformContent(view, position);
		applyExtraTransform(view, position);
	}

	protected boolean isFadeEnabled() {
		return true;
	}


	protected boolean isTranslationDisabled() {
		return false;
	}

	/**
	 * A translation of -width*position undoes the pager's own slide, so position 0.5 on a
	 * 400-pixel page gives -200. With fading on, alpha becomes 0 at or beyond ±1, and the view is
	 * disabled at every position.
	 */
	protected void applyBaseState(View view, float position){
		final float width = view.getWidth();

		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		view.setTranslationX(isTranslationDisabled() ? 0f : -width * position);
		if (isFadeEnabled()) {
			view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
			view.setAlpha(1f);
		}
	}

}
