/*
 * Enlarges and fades pages as they move off center, overriding the scale, pivot and alpha set by
 * the base reset.
 */
package app.util;

import android.view.View;

public class ZoomOutPageTransformer extends BasePageTransformer {

	@Override
	protected void transformContent(View view, float position) {
		float scale = 1 +Math.abs(position);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		// Alpha falls as scale grows: position 0.5 gives scale 1.5 and alpha 0.5, and at ±1 alpha
		// reaches 0.
		view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1));
		if (position == -1f){
			view.setTranslationX(view.getWidth() * -1);
		}
	}


}
