/*
 * All drawing goes through one Matrix, imageMatrix: fitImage resets it whenever the bitmap or the
 * view size changes, gestures post further scales and moves onto it, and center runs after each
 * change to pull the picture back into place before handing the matrix to the view. The current
 * zoom is read back from the matrix's x scale, so scaleRate and the matrix together tell how far
 * the picture is zoomed. Touches go to the scale detector first and to the tap and drag detector
 * only while no pinch is in progress. The pager link is optional and only decides whether the
 * pager may intercept.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image of the image viewer. The picture starts fitted into the view (the scale rate);
 * it can be pinched between that and three times that, zoomed in and out by a double tap and
 * dragged while larger than the view. A single tap goes to the listener.
 * <p>
 * Inside a pager, the pager may take a sideways drag only when the picture cannot move that way
 * any more (it fits the view, or its edge is reached).
 */
public class MCPointImageView extends ImageView {
    /**
     * Multiples of scaleRate, not absolute scales: a picture fitted at 0.5 pinches up to 1.5 and
     * double-taps to 1.0.
     */
    private static final float MAX_SCALE_TIMES = 3f;
    private static final float DOUBLE_TAP_SCALE_TIMES = 2f;
    private static final float DOUBLE_TAP_DURATION = 200f;

    private Matrix imageMatrix = new Matrix();
    /**
     * Scratch array reused by getScale, so reading the scale allocates nothing.
     */
    private float[] matrixValues = new float[9];
    /** Scale at which the whole picture fits the view. */
    private float scaleRate = 1f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Runs the steps of the timed zoomTo on the thread that created the view.
     */
    private Handler handler = new Handler();
    private MCImageViewPager viewPager;
    private MCPointImageViewSingleTapListener pointImageViewSingleTapListener;

    public MCPointImageView(Context context) {
        super(context);
        init(context);
    }

    public MCPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (pointImageViewSingleTapListener != null) {
                    pointImageViewSingleTapListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fitted scale goes back to fit, and a fitted picture doubles
                // around the tapped point; with scaleRate 0.5, scale 0.5 goes to 1.0 and scale 1.2
                // goes back to 0.5.
                if (getScale() > scaleRate) {
                    zoomTo(scaleRate, e.getX(), e.getY(), DOUBLE_TAP_DURATION);
                } else {
                    zoomTo(scaleRate * DOUBLE_TAP_SCALE_TIMES, e.getX(), e.getY(), DOUBLE_TAP_DURATION);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The pager keeps out while the picture can still move the way of the drag.
                if (viewPager != null) {
                    // Decided again on every scroll step, so the pager gets the drag as soon as
                    // the picture reaches its edge.
                    viewPager.requestDisallowInterceptTouchEvent(canMoveHorizontally(distanceX));
                }
                // Scroll distances are old minus new position, so they are negated here; center
                // then undoes any part of the move past an edge or along a side that fits the
                // view.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                center();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The detector's factor is relative to the previous event, so it
                        // multiplies the current scale; at scaleRate 0.5, 0.5 * 1.2 = 0.6 passes
                        // the clamp and 1.6 is cut to 1.5.
                        float scale = getScale() * detector.getScaleFactor();
                        scale = Math.max(scaleRate, Math.min(scaleRate * MAX_SCALE_TIMES, scale));
                        zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap always starts fitted; any zoom of the previous picture is dropped.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0 and fitImage returns early, so this call fits the picture
        // once the size is known.
        fitImage();
    }

    /**
     * Scales the picture to fit the view and centres it; that scale becomes the scale rate.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Without a drawable, a view size or an intrinsic size nothing can be fitted, and the
        // matrix and scaleRate keep their old values.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // The smaller ratio fits both sides: a 1000x500 picture in a 500x500 view gives min(0.5,
        // 1.0) = 0.5, is drawn 500x250 and is moved down (500 - 250) / 2 = 125.
        scaleRate = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);
        imageMatrix.reset();
        imageMatrix.postScale(scaleRate, scaleRate);
        imageMatrix.postTranslate((getWidth() - imageWidth * scaleRate) / 2,
                (getHeight() - imageHeight * scaleRate) / 2);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zoomed picture or a second finger keeps the pager out from the start of the touch.
        if (viewPager != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // At the fitted scale the pager may take the touch at once; zoomed in, it has to wait
            // until onScroll finds an edge.
            viewPager.requestDisallowInterceptTouchEvent(getScale() > scaleRate);
        }
        if (viewPager != null && event.getPointerCount() > 1) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
        scaleGestureDetector.onTouchEvent(event);
        // While a pinch is in progress, drags and taps are not fed, so a two-finger gesture does
        // not also pan the picture or count as a tap.
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumed, so the view keeps receiving the rest of every gesture.
        return true;
    }

    /**
     * Whether a drag of distanceX (positive: finger to the left) can still move the picture.
     */
    private boolean canMoveHorizontally(float distanceX) {
        RectF rect = getImageRect();
        // A picture no wider than the view cannot move sideways at all, so the pager is free to
        // swipe.
        if (rect == null || rect.width() <= getWidth()) {
            return false;
        }
        if (distanceX > 0) {
            // A leftward finger shows more of the right side, which is possible only while the
            // right edge still lies past the view.
            return rect.right > getWidth();
        }
        return rect.left < 0;
    }

    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Intrinsic bounds mapped through the matrix give where the picture is drawn now, in view
        // pixels.
        imageMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the picture in place: centred along a side where it is smaller than the view, and
     * with no empty border along a side where it is larger.
     */
    private void center() {
        RectF rect = getImageRect();
        if (rect == null) {
            return;
        }
        float deltaX = 0;
        float deltaY = 0;
        if (rect.width() <= getWidth()) {
            // A 300-wide picture with left 50 in a 500-wide view moves by (500 - 300) / 2 - 50 =
            // 50, to left 100.
            deltaX = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            // A wider picture dragged right until its left edge sits at 20 moves back by -20, so
            // no gap shows; the right edge is handled the same way.
            deltaX = -rect.left;
        } else if (rect.right < getWidth()) {
            deltaX = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            deltaY = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < getHeight()) {
            deltaY = getHeight() - rect.bottom;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(imageMatrix);
    }

    private float getScale() {
        imageMatrix.getValues(matrixValues);
        // The shown code only scales evenly and translates, so the x scale is the zoom.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        // Turns the wanted absolute scale into a factor on the current one; going from 0.5 to 1.0
        // scales the matrix by 2 around the given point.
        float deltaScale = scale / getScale();
        imageMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        center();
    }

    /**
     * Zooms to the given absolute scale around (centerX, centerY), step by step over durationMs
     * milliseconds.
     */
    public void zoomTo(final float scale, final float centerX, final float centerY,
            final float durationMs) {
        final float oldScale = getScale();
        // Linear in time: 0.5 to 1.0 over 200 ms adds 0.0025 per millisecond, and each step zooms
        // to the value for the elapsed time, so a late step catches up instead of lagging.
        final float incrementPerMs = (scale - oldScale) / durationMs;
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The elapsed time is capped at the duration, so the last step lands exactly on
                // the target scale and then stops rescheduling.
                float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    // Steps about every 10 ms until the duration has passed.
                    handler.postDelayed(this, 10);
                }
            }
        });
    }

    /**
     * The scale at which the whole picture fits the view.
     */
    public float getScaleRate() {
        return scaleRate;
    }

    public void setViewPager(MCImageViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setPointImageViewSingleTapListener(
            MCPointImageViewSingleTapListener pointImageViewSingleTapListener) {
        this.pointImageViewSingleTapListener = pointImageViewSingleTapListener;
    }

    public interface MCPointImageViewSingleTapListener {
        public void onSingleTap(MotionEvent e);
    }
}
