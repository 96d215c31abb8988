/*
 * Draws twenty copies of an asset bitmap scattered over the screen, each pulsing between 10% and
 * full size and opacity while drifting a few pixels per frame. The constructor loads and
 * density-scales the bitmap, reads the screen size and creates the particles through
 * resetParticle. drawFrame draws each particle and, when asked to move, advances its pulse and
 * position, respawning any that has left the screen. release recycles the bitmap and clears the
 * field, so it belongs after the last drawFrame.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Random;

public final class TextFadeEffect implements ParticleEffect {

    private Particle[] particles;
    private Bitmap bitmap;
    private int screenHeight;
    private int screenWidth;
    private int offsetX, offsetY;
    private int maxParticles;
    private int frameDelay = 20;

    private Random random = new Random();
    private int speedRangeX = 3;
    private int speedRangeY = 3;

    /**
     * One sprite: position and per-frame velocity in pixels, the current pulse scale, reverse
     * meaning the pulse is growing, and a fixed size multiplier scaleFactor.
     */
    public final class Particle {
        float x, y, velocityX, velocityY, fade;
        float scaleFactor;
        private float scale, baseScale;
        boolean reverse;
    }

    public TextFadeEffect(Context context, int particleCount) {
        // Fixed at 20 particles; initialize fills the array.
        maxParticles = 20;
        particles = new Particle[maxParticles];
        initialize(context);
    }

    private void initialize(Context context) {
        try {
            // The value returned by getFrameDelay; higher-density screens get the shorter delay.
            if (LockScreenUtils.isHighDensity(context)) {
                frameDelay = 20;
            } else {
                frameDelay = 30;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            float scaling = 1f;
            // Multiplier relative to medium density, so a 40x20 bitmap becomes 80x40 at 320 dpi;
            // densities not listed keep 1.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: // 120
                    scaling = 0.75f;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: // 160
                    scaling = 1.0f;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // 240
                    scaling = 1.5f;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: // 320
                    scaling = 2.0f;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: // 480
                    scaling = 3.0f;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH: // 640
                    scaling = 4.0f;
                    break;
                default:
                    break;
            }

            Bitmap tempBitmap = LockScreenUtils.loadAssetBitmap(context, "text2.dat");

            if (scaling != 1.0f) {
                bitmap = Bitmap.createScaledBitmap(tempBitmap,
                        (int) (tempBitmap.getWidth() * scaling),
                        (int) (tempBitmap.getHeight() * scaling), false);
            } else {
                bitmap = tempBitmap;
            }

            // createScaledBitmap can return the source bitmap itself, so the original is recycled
            // only when a distinct copy replaced it.
            if (bitmap != tempBitmap) {
                tempBitmap.recycle();
            }

            screenWidth = LockScreenUtils.getScreenWidth(context);
            screenHeight = LockScreenUtils.getScreenHeight(context);
            // Negative half-size offsets centre the image on the particle position once the canvas
            // is translated there.
            offsetX = -bitmap.getWidth() / 2;
            offsetY = -bitmap.getHeight() / 2;

            for (int i = 0; i < maxParticles; i++) {
                random.nextInt(speedRangeX);
                random.nextInt(speedRangeY);
                resetParticle(i, true);
            }

        } catch (Exception e) {
            // An exception above can leave array entries null; drawFrame then stops at the first
            // missing entry inside its own catch.
            e.printStackTrace();
        }

    }

    @Override
    public int getFrameDelay() {
        return frameDelay;
    }

    @Override
    public void drawFrame(Canvas canvas, boolean doMove, Paint paint) {
        try {

            for (int i = 0; i < maxParticles; i++) {
                float x = particles[i].x;
                float y = particles[i].y;

                canvas.save();

                // Clamp first, then flip: reaching 1 starts shrinking and dropping below 0.1
                // starts growing, so the pulse stays within 0.1..1; at 0.02 per moved frame, a
                // full sweep takes 45 frames.
                if (particles[i].scale >= 1.0f) {
                    particles[i].scale = 1.0f;
                    particles[i].reverse = false;
                } else if (particles[i].scale < 0.1f) {
                    particles[i].scale = 0.1f;
                    particles[i].reverse = true;
                }

                canvas.translate(x, y);
                // The two scales multiply, so pulse 0.5 with scaleFactor 0.8 draws at 0.4 size;
                // save and restore keep these transforms from leaking into the next particle.
                canvas.scale(particles[i].scale, particles[i].scale);
                canvas.scale(particles[i].scaleFactor, particles[i].scaleFactor);

                // Opacity tracks the pulse, so a scale of 0.5 draws at alpha 127.
                paint.setAlpha((int) (particles[i].scale * 255));
                canvas.drawBitmap(bitmap, offsetX, offsetY, paint);

                canvas.restore();

                if (doMove) {
                    if (particles[i].reverse) {
                        particles[i].scale += 0.02f;
                    } else {
                        particles[i].scale -= 0.02f;
                    }

                    particles[i].fade -= 0.001f;

                    particles[i].x = particles[i].x + particles[i].velocityX;
                    particles[i].y = particles[i].y + particles[i].velocityY;

                }

                // The test uses the position from before this frame's move, so a particle is drawn
                // once beyond the edge and respawned on the following frame; a coordinate of
                // exactly 0 also counts as outside.
                if (y <= 0 || x >= screenWidth || y >= screenHeight || x <= 0) {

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

        // Respawning reuses the existing object; only initialize creates new ones.
        Particle part = create ? new Particle() : particles[i];
        // nextFloat lies in [0,1), so the start scale ends up in [0.1,1).
        part.baseScale = random.nextFloat();

        if (part.baseScale < 0.1f) {
            part.baseScale = 0.1f;
        } else if (part.baseScale > 1.0f) {
            part.baseScale = 1.0f;
        }

        part.fade = random.nextFloat();

        if (part.fade < 0.3f) {
            part.fade = 0.3f;
        }

        part.scale = part.baseScale;
        part.scaleFactor = random.nextFloat();

        if (part.scaleFactor < 0.7f) {
            part.scaleFactor = 0.7f;
        }

        // Every particle starts with a growing pulse.
        part.reverse = true;

        // velocityX draws 1, 2 or 3 and even values flip sign, giving 1, -2 or 3; velocityY draws
        // 0, -1 or -2 and the even ones flip, giving 0, -1 or 2, so some particles drift only
        // sideways.
        part.velocityX = 1 + random.nextInt(speedRangeX);
        part.velocityY = -random.nextInt(speedRangeY);

        if (part.velocityX % 2 == 0) {
            part.velocityX = -part.velocityX;
        }

        if (part.velocityY % 2 == 0) {
            part.velocityY = -part.velocityY;
        }

        // Respawn lands anywhere on screen; nextInt needs a positive width and height.
        part.x = random.nextInt(screenWidth);
        random.nextInt(155);

        part.y = random.nextInt(screenHeight);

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
