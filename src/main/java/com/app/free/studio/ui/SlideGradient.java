/*
 * Paints a text view with a horizontal color band that can be slid sideways: setupGradient builds
 * the shader from the current text width, and updateShader shifts it on each draw or removes it.
 */
package com.app.free.studio.ui;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.TextView;

public final class SlideGradient {
	private Matrix matrix = new Matrix();
	private LinearGradient gradient;

	public SlideGradient() {
	}

	public final void setupGradient(TextView textView, int currentColor, int endColor) {
		Paint textPaint = textView.getPaint();
		float width = textPaint.measureText(textView.getText().toString());
		// The gradient spans x from -width to 0, so the end color peaks at -width/2, and CLAMP
		// paints everything outside that span in currentColor.
		gradient = new LinearGradient(
				-width,
				0.0F,
				0.0F,
				0.0F,
				new int[] { currentColor,
						endColor, currentColor
				}, new float[] { 0.0F, 0.5F, 1.0F },
				Shader.TileMode.CLAMP);
		
		textPaint.setShader(gradient);
	}

	public final void updateShader(Paint paint, boolean animating, float translateFactor) {
		if (animating) {
			if (paint.getShader() == null) {
				paint.setShader(gradient);
			}
			// setupGradient must have run first. The shift is twice the factor: with width 100 and
			// factor 50, the peak moves from -50 to 50.
			matrix.setTranslate(2.0F * translateFactor, 0.0F);
			gradient.setLocalMatrix(matrix);
		} else {
			paint.setShader(null);
		}
	}
}
