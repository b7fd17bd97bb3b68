/*
 * setGifImage reads the whole stream into memory, decodes it with Movie, then publishes the result
 * in the volatile movie field and asks for a redraw. onDraw picks the frame from the time elapsed
 * since the first draw, so playback loops and keeps calling invalidate while the GIF has a
 * duration. free and the freed flag let the UI thread cancel a decoding running on the other
 * thread: a result that arrives after free is dropped without calling the listener.
 */
package com.brasanix.base.activity.view.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF, fitted into the view and centred. The picture is read from a stream
 * and decoded either on the calling thread (WAIT_FINISH) or on a thread of its own
 * (SYNC_DECODER), so the screen stays responsive while a large GIF is decoded. The listener
 * hears when decoding ends (done, possibly off the UI thread) and of single taps.
 */
public class GifView extends ImageView {

    public enum GifImageType {
        /** Decode in setGifImage; it returns once the picture is ready. */
        WAIT_FINISH,
        /** Decode on a separate thread; playing starts when it is done. */
        SYNC_DECODER
    }

    public interface GifViewListener {
        public void onSingleTap(MotionEvent e);

        /**
         * Decoding ended; isFail is true when the stream held no readable GIF.
         */
        public void done(boolean isFail);
    }

    private GifImageType gifImageType = GifImageType.WAIT_FINISH;
    private GifViewListener gifViewListener;
    /**
     * Written by the decoder thread and read in onDraw; onDraw copies it once so a free() during
     * drawing cannot null it midway.
     */
    private volatile Movie movie;
    /**
     * 0 means playback has not started; the first draw after a new picture sets it.
     */
    private long movieStart;
    /**
     * Set by free() on the UI thread and read by the decoder thread when it ends.
     */
    private volatile boolean freed = false;
    private GestureDetector gestureDetector;

    public GifView(Context context) {
        super(context);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Movie can only draw on a software canvas on older systems.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gifViewListener != null) {
                    gifViewListener.onSingleTap(e);
                }
                return true;
            }
        });
    }

    public void setGifViewListener(GifViewListener gifViewListener) {
        this.gifViewListener = gifViewListener;
    }

    public void setGifImageType(GifImageType gifImageType) {
        this.gifImageType = gifImageType;
    }

    public void setGifImage(final InputStream inputStream) {
        // A new image clears an earlier free(), so its decoding is shown.
        freed = false;
        if (gifImageType == GifImageType.SYNC_DECODER) {
            // Every call starts its own thread, and the listener's done then runs on that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    decode(inputStream);
                }
            }, "GifView decoder").start();
        } else {
            decode(inputStream);
        }
    }

    private void decode(InputStream inputStream) {
        Movie decoded = null;
        try {
            byte[] data = readAll(inputStream);
            decoded = Movie.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            decoded = null;
        } finally {
            try {
                // The stream is closed here whatever happens, so the caller must not use it
                // afterwards.
                inputStream.close();
            } catch (IOException e) {
            }
        }
        // A picture without width counts as a failure, like an unreadable stream.
        if (decoded != null && decoded.width() <= 0) {
            decoded = null;
        }
        if (freed) {
            return;
        }
        movie = decoded;
        movieStart = 0;
        postInvalidate();
        if (gifViewListener != null) {
            gifViewListener.done(decoded == null);
        }
    }

    private byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie current = movie;
        if (current == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = current.duration();
        // Elapsed time wraps at the duration so the animation loops. Example: duration 1000 ms and
        // 2350 ms since start show the frame at 350 ms; a zero duration always shows the first
        // frame.
        current.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

        // The smaller ratio fits the whole picture and keeps its shape. Example: a 400x300 view
        // and a 200x200 GIF give scale 1.5, a 300x300 picture moved 50 px right and 0 down.
        float scale = Math.min((float) getWidth() / current.width(),
                (float) getHeight() / current.height());
        canvas.save();
        canvas.translate((getWidth() - current.width() * scale) / 2,
                (getHeight() - current.height() * scale) / 2);
        canvas.scale(scale, scale);
        current.draw(canvas, 0, 0);
        canvas.restore();
        // A single frame needs no redraw.
        if (duration > 0) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector keeps getting the rest of the touch and can confirm
        // single taps.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Stops playing and drops the decoded picture; a decoding still running is discarded.
     */
    public void free() {
        freed = true;
        movie = null;
        postInvalidate();
    }
}
