/*
 * Defines a frame delay, per-frame drawing that may advance state, and resource release.
 */
package com.app.free.studio.view;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface ParticleEffect {

    int getFrameDelay();

    void drawFrame(Canvas canvas, boolean doMove, Paint paint);

    void release();
}
