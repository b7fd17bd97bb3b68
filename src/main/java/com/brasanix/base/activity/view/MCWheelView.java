/*
 * Touches reach a GestureDetector: a drag feeds its distance straight into doScroll, while a fling
 * or the final settling runs on a Scroller. The scrollStep runnable reads that Scroller every few
 * milliseconds and hands the difference to doScroll. doScroll is the one place where pixel
 * movement turns into index changes: it adds to scrollingOffset and, for each full itemHeight,
 * moves currentItem through setCurrentItem, so changing listeners fire during the motion. onDraw
 * places each row from currentItem, its distance from the middle and scrollingOffset. A movement
 * always ends in justify, which runs a short second Scroller pass before finishScrolling tells the
 * scrolling listeners.
 */
package com.brasanix.base.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.brasanix.base.activity.adapter.WheelAdapter;
import com.brasanix.base.activity.builder.OnWheelChangedListener;
import com.brasanix.base.activity.builder.OnWheelScrollListener;
import com.brasanix.base.activity.utils.MCResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel showing the texts of a WheelAdapter. The current item sits in the middle
 * row over the "mc_forum_wheel_val" bar, with a few neighbours above and below on the
 * "mc_forum_wheel_bg" background. It follows a drag, keeps turning after a fling, and always
 * settles on a whole item. Changing listeners hear every change of the current item, scrolling
 * listeners the start and the end of each movement.
 */
public class MCWheelView extends View {
    /**
     * Rows drawn when setVisibleItems is never called; the measured height is itemHeight times
     * this.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int TEXT_SIZE_SP = 20;
    private static final int ITEM_PADDING_DIP = 8;
    private static final int ITEM_COLOR = 0xFF888888;
    /**
     * Milliseconds between two scrollStep runs while the Scroller is moving.
     */
    private static final int SCROLL_STEP_DELAY = 10;
    /**
     * Length in milliseconds of the settling pass started by justify.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Height of one row in pixels: the bold text's font height plus itemPadding above and below,
     * fixed once init has run.
     */
    private int itemHeight;
    private int itemPadding;

    private TextPaint itemPaint;
    private TextPaint valuePaint;
    private Drawable backgroundDrawable;
    private Drawable centerDrawable;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller Y already applied, so each scrollStep passes on only the new movement; reset to 0
     * whenever a Scroller pass starts at 0.
     */
    private int lastScrollY;
    /** How far the items are moved off their resting place; positive is downward. */
    private int scrollingOffset;
    /**
     * True from the first drag or fling until finishScrolling, so scrolling listeners hear one
     * start and one end per movement even though onScroll calls startScrolling for every move
     * event.
     */
    private boolean isScrollingPerformed;
    /**
     * True while the settling pass runs; tells scrollStep whether the Scroller ending means
     * settling must start or scrolling is over.
     */
    private boolean justifying;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public MCWheelView(Context context) {
        super(context);
        init(context);
    }

    public MCWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        MCResource resource = MCResource.getInstance(context);
        backgroundDrawable = resource.getDrawable("mc_forum_wheel_bg");
        centerDrawable = resource.getDrawable("mc_forum_wheel_val");

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        itemPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DIP,
                getResources().getDisplayMetrics());
        itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(ITEM_COLOR);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint = new TextPaint(itemPaint);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setFakeBoldText(true);

        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        // Worked example: ascent -20 and descent 5 give 25 px of text; with itemPadding at 8 px
        // the row is 25 + 16 = 41 px.
        itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * itemPadding;

        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or settling where it is.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                    // The queued step is dropped too, so it cannot go on to call justify for the
                    // stopped movement.
                    removeCallbacks(scrollStep);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old position minus the new one, so it is negated: a finger
                // moving down gives a positive delta, which moves towards earlier items.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // Cleared so that when the fling ends, scrollStep starts settling instead of
                // finishing.
                justifying = false;
                lastScrollY = 0;
                // Bounded by the items left on each side; doScroll keeps the wheel at its ends.
                int maxY = adapter.getItemsCount() * itemHeight;
                // The fling starts at Y 0, matching lastScrollY, and its velocity keeps the
                // finger's direction.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
                // Dropping a step already queued keeps a single chain of steps running.
                removeCallbacks(scrollStep);
                post(scrollStep);
                return true;
            }
        });
    }

    /**
     * Moves the scroller one step and applies its movement; at the end of a fling the wheel
     * settles, at the end of settling the scrolling is over.
     */
    private Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // Worked example: Scroller positions 0, 12, 30 give deltas of 12 and then 18.
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            if (more && !scroller.isFinished()) {
                postDelayed(this, SCROLL_STEP_DELAY);
            } else if (!justifying) {
                justify();
            } else {
                justifying = false;
                finishScrolling();
            }
        }
    };

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollingOffset = 0;
        // Keeps the old index but clamps it into the new adapter's range; nothing is notified when
        // it already fits, and an empty adapter leaves currentItem as it was.
        setCurrentItem(currentItem);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Only the measured height and the number of rows drawn depend on this.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item (kept inside the adapter's range) and tells the changing
     * listeners if it changed.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Example with 10 items: 15 becomes 9 and -2 becomes 0.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // A new current item starts at rest; doScroll saves the offset beforehand because of
            // this.
            scrollingOffset = 0;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        // Redraws even when no movement was recorded, as after a justify with nothing to settle.
        invalidate();
    }

    /**
     * Moves the items by delta pixels; every full item height passed changes the current item.
     * At the first and the last item the wheel moves at most one item height beyond.
     */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        // Java division truncates toward zero, so only whole item heights passed count, in either
        // direction.
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemsCount = adapter.getItemsCount();
        // Past the first or last item, count is cut to the items actually left, so the rest of the
        // distance stays in the offset.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemsCount) {
            count = currentItem - itemsCount + 1;
            pos = itemsCount - 1;
        }
        // Saved because setCurrentItem zeroes scrollingOffset when the index changes.
        int offset = scrollingOffset;
        setCurrentItem(pos);
        // Worked example: itemHeight 40, currentItem 5, offset 30 plus delta 25 gives 55, so count
        // 1, item 4 and a remaining offset of 15.
        scrollingOffset = offset - count * itemHeight;
        // Clamp example: at item 0 with itemHeight 40, an offset of 70 is cut to 40, one row
        // beyond the end.
        if (pos == 0 && scrollingOffset > itemHeight) {
            scrollingOffset = itemHeight;
        } else if (pos == itemsCount - 1 && scrollingOffset < -itemHeight) {
            scrollingOffset = -itemHeight;
        }
        invalidate();
    }

    /**
     * Settles on the nearest whole item, or back on the end item when pulled past an end.
     */
    private void justify() {
        if (adapter == null) {
            return;
        }
        // By default the wheel returns to offset 0 on the current item.
        int distance = -scrollingOffset;
        // More than half a row down, with an earlier item present, moves on: the offset is taken
        // to one full itemHeight, which doScroll turns into the previous item at offset 0.
        // Example: itemHeight 40, offset 25 on item 3 gives distance 15 and ends on item 2.
        if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
            // The mirror case for upward offsets takes the offset to minus one itemHeight, which
            // becomes the next item; at an end item the default return to 0 applies instead.
            distance = -itemHeight - scrollingOffset;
        }
        if (distance == 0) {
            finishScrolling();
            return;
        }
        // Marks this pass so that its end finishes scrolling rather than starting another settle.
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        removeCallbacks(scrollStep);
        post(scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items no gesture is followed, which keeps doScroll and the fling from running
        // with no adapter or no items.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return true;
        }
        // A lift without a fling settles the wheel at once.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 2 * itemPadding;
        if (adapter != null) {
            int maxLength = adapter.getMaximumLength();
            if (maxLength > 0) {
                // With a known maximum text length the width is that many widths of the digit 0
                // plus padding; otherwise the widest item text is measured.
                width += (int) Math.ceil(maxLength * valuePaint.measureText("0"));
            } else {
                for (int i = 0; i < adapter.getItemsCount(); i++) {
                    String item = adapter.getItem(i);
                    if (item != null) {
                        width = Math.max(width, (int) Math.ceil(valuePaint.measureText(item)) + 2 * itemPadding);
                    }
                }
            }
        }
        int height = itemHeight * visibleItems;
        // resolveSize lets an exact or limiting size from the parent take over the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        backgroundDrawable.setBounds(0, 0, width, height);
        backgroundDrawable.draw(canvas);
        // The bar marking the current row lies under the texts.
        int centerTop = height / 2 - itemHeight / 2;
        centerDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
        centerDrawable.draw(canvas);

        if (adapter != null) {
            int centerY = height / 2;
            Paint.FontMetrics fm = itemPaint.getFontMetrics();
            // Moves the baseline so the middle of the text sits on the middle of the row. Example:
            // ascent -20 and descent 5 give a shift of 7.5.
            float baselineShift = -(fm.ascent + fm.descent) / 2;
            // One extra row on each side is drawn, so a row sliding in during a scroll is already
            // there at the edge; with 5 rows, i runs from -3 to 3.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (index < 0 || index >= adapter.getItemsCount()) {
                    continue;
                }
                String text = adapter.getItem(index);
                if (text == null) {
                    continue;
                }
                float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
                // The row at i == 0 stays bold and black even while it is moved off the middle.
                canvas.drawText(text, width / 2f, y, i == 0 ? valuePaint : itemPaint);
            }
        }
    }
}
