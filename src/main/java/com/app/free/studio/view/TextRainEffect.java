/*
 * Animates six sprites cut from a strip of four equal-width frames in an asset bitmap. Each
 * particle enters from the left or right edge somewhere in the lower half of the screen, tilted by
 * up to 44 degrees, and crosses the screen while its frame index steps back and forth through the
 * strip. initialize loads the strip, sizes a shared destination rectangle by screen density and
 * creates the particles. drawFrame copies each particle's frame into a reused source rectangle,
 * draws it, optionally advances it, and respawns any that leave the screen or its 10-pixel side
 * margins. release recycles the strip.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Random;

public final class TextRainEffect implements ParticleEffect {

    private Particle[] particles;
    private Bitmap bitmap;
    private int screenHeight;
    private int screenWidth;
    private int offsetX, offsetY;
    private int maxParticles;
    private int frameDelay = 20;

    /**
     * Upper bound of a particle's random base scale; the lower bound is 0.6.
     */
    private float maxScale = 0.8f;

    private Random random = new Random();
    private int speedRangeX = 3;
    private int speedRangeY = 3;
    /**
     * Number of equal-width frames laid side by side in the strip bitmap.
     */
    private int frameCount = 4;

    /**
     * frame is the strip index drawn, reverse means it is stepping forward, rotation is in degrees
     * and baseScale is the drawn size.
     */
    public final class Particle {
        float x, y, velocityX, velocityY, fade;
        float sizeFactor;
        private float scale, baseScale;
        boolean reverse;
        int rotation;
        int frame;
    }

    public TextRainEffect(Context context, int particleCount) {
        // Fixed at six particles.
        maxParticles = 6;
        particles = new Particle[maxParticles];
        initialize(context);
    }

    private void initialize(Context context) {
        try {

            // Lower-density screens get the longer delay and speed ranges of 2 instead of 3, so
            // the drift is slower.
            if (LockScreenUtils.isHighDensity(context)) {
                frameDelay = 20;
                speedRangeX = 3;
                speedRangeY = 3;

            } else {
                frameDelay = 30;
                speedRangeX = 2;
                speedRangeY = 2;
            }

            bitmap = LockScreenUtils.loadAssetBitmap(context, "text.dat");
            screenWidth = LockScreenUtils.getScreenWidth(context);
            screenHeight = LockScreenUtils.getScreenHeight(context);
            // Centres one frame, not the whole strip: a 400 px strip gives 100 px frames and
            // offsetX -50.
            offsetX = -bitmap.getWidth() / (2 * frameCount);
            offsetY = -bitmap.getHeight() / 2;

            for (int i = 0; i < maxParticles; i++) {
                random.nextInt(speedRangeX);
                random.nextInt(speedRangeY);
                resetParticle(i, true);
            }

            // Every particle shares destRect; its position is set here and its size after the
            // density lookup.
            destRect.left = offsetX;
            destRect.top = offsetY;
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);

            float scaling = 1F;
            // Divisor for the drawn size, larger on lower densities; densities not listed keep 1.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: // 120
                    scaling = 4F;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: // 160
                    scaling = 3F;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // 240
                    scaling = 2F;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // 320
                    scaling = 1.5F;
                    break;

                case DisplayMetrics.DENSITY_XXHIGH: // 480
                    scaling = 1.0F;
                    break;

                default:
                    break;
            }

            // Width is one frame divided by scaling: a 400x100 strip at 240 dpi gives a 50x50
            // rectangle starting at (-50,-50).
            destRect.right = destRect.left + (int) (bitmap.getWidth() / (frameCount * scaling));
            destRect.bottom = destRect.top + (int) (bitmap.getHeight() / scaling);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getFrameDelay() {
        return frameDelay;
    }

    /**
     * Reused for every particle and frame, so drawing allocates no rectangles.
     */
    private Rect sourceRect = new Rect();
    private Rect destRect = new Rect();

    @Override
    public void drawFrame(Canvas canvas, boolean doMove, Paint paint) {
        try {

            for (int i = 0; i < maxParticles; i++) {
                float x = particles[i].x;
                float y = particles[i].y;

                canvas.save();

                // Clamp and flip before drawing, so the drawn frames run 0, 1, 2, 3, 2, 1, 0, 1
                // and so on.
                if (particles[i].frame >= frameCount - 1) {
                    particles[i].frame = frameCount - 1;
                    particles[i].reverse = false;
                } else if (particles[i].frame <= 0) {
                    particles[i].frame = 0;
                    particles[i].reverse = true;
                }

                canvas.translate(x, y);
                canvas.scale(particles[i].baseScale, particles[i].baseScale);
                // Rotation is applied after the scale, around the particle position that the
                // canvas was translated to.
                canvas.rotate(particles[i].rotation);

                // Selects frame n's slice: frame 2 of a 400 px strip spans x 200 to 300 at full
                // height.
                sourceRect.left = (particles[i].frame * bitmap.getWidth()) / frameCount;
                sourceRect.top = 0;
                sourceRect.right = sourceRect.left + (bitmap.getWidth() / frameCount);
                sourceRect.bottom = sourceRect.top + bitmap.getHeight();

                canvas.drawBitmap(bitmap, sourceRect, destRect, paint);

                canvas.restore();

                if (doMove) {
                    if (particles[i].reverse) {
                        particles[i].scale += 0.02f;

                        particles[i].frame++;

                        // The step is clamped too, so the draw-time flip sees the end frame on the
                        // next call.
                        if (particles[i].frame >= frameCount - 1) {
                            particles[i].frame = frameCount - 1;

                        }

                    } else {
                        particles[i].scale -= 0.02f;

                        particles[i].frame--;

                        if (particles[i].frame <= 0) {
                            particles[i].frame = 0;

                        }
                    }

                    particles[i].fade -= 0.001f;

                    particles[i].x = particles[i].x + particles[i].velocityX;
                    particles[i].y = particles[i].y + particles[i].velocityY;

                }

                // The 10 px side margins match the spawn range, so a particle just placed off an
                // edge is not respawned at once; the test uses the position from before this
                // frame's move.
                if (y <= 0 || x >= screenWidth + 10 || y >= screenHeight || x <= -10) {

                    random.nextInt(speedRangeX);
                    random.nextInt(speedRangeY);
                    resetParticle(i, false);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetParticle(int i, boolean create) {
        Particle part = create ? new Particle() : particles[i];

        // The base scale ends up in [0.6, maxScale], and the frame restarts at 0.
        part.baseScale = random.nextFloat();
        part.frame = 0;

        if (part.baseScale < 0.6f) {
            part.baseScale = 0.6f;
        } else if (part.baseScale > maxScale) {
            part.baseScale = maxScale;
        }

        part.fade = random.nextFloat();

        if (part.fade < 0.3f) {
            part.fade = 0.3f;
        }

        part.scale = part.baseScale;

        part.sizeFactor = random.nextFloat();

        if (part.sizeFactor < 0.7f) {
            part.sizeFactor = 0.7f;
        }

        part.reverse = true;

        // setting random velocity direction
        part.velocityY = -random.nextInt(speedRangeY);
        // Horizontal speed always exceeds vertical speed: with range 3, velocityY -2 and a draw of
        // 1 give velocityX 4, which is even and becomes -4, while velocityY becomes 2.
        part.velocityX = 1 + Math.abs(part.velocityY) + random.nextInt(speedRangeX);

        if (part.velocityX % 2 == 0) {
            part.velocityX = -part.velocityX;
        }

        if (part.velocityY % 2 == 0) {
            part.velocityY = -part.velocityY;
        }

        // The sign of velocityX picks the entry edge, so each particle moves inward: rightward
        // ones start up to 9 px left of the screen tilted 0..44 degrees, and leftward ones up to 9
        // px past the right edge tilted the other way.
        if (part.velocityX > 0) {
            part.x = -random.nextInt(10);
            part.rotation = random.nextInt(45);
        } else {
            part.x = screenWidth + random.nextInt(10);
            part.rotation = -random.nextInt(45);
        }

        // Spawns in the lower half; nextInt needs a screen height of at least 2.
        part.y = (screenHeight / 2) + random.nextInt(screenHeight / 2);

        random.nextInt(155);

        particles[i] = part;
    }

    @Override
    public void release() {
        try {

            // A second call finds the field null and does nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
