/*
 * RefreshBars expects its widget to add getHeader at the top of the content and getFooter at the
 * bottom, to pass every touch to onTouch with whether the content shows its top, and to call
 * refreshComplete or bottomRefreshComplete when data arrives. The header stays in the layout and
 * is hidden by a negative top padding equal to its measured height; a pull lessens that padding.
 * The header moves from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING and back
 * to DONE. The footer keeps a bottom state of its own, which gates loading of further pages.
 */
package com.brasanix.base.activity.widget.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;

/**
 * What the pull-to-refresh widgets (the list and the waterfall) share: the two listeners, the
 * header and bottom states, and the header and footer bars themselves. The listeners are
 * inherited, so PullToRefreshListView.OnRefreshListener names the same type.
 */
public interface PullToRefreshBase {

    /**
     * Header states. updateHeaderLabel takes 1 or 2 to change the text shown while pulling.
     */
    int STATE_DONE = 0;
    int STATE_PULL_TO_REFRESH = 1;
    int STATE_RELEASE_TO_REFRESH = 2;
    int STATE_REFRESHING = 3;

    /**
     * Bottom states, as passed to onBottomRefreshComplete: 0 when another page can be loaded, 3
     * when nothing more will come (last page, empty result or error). 1 is the state while the
     * bottom listener runs.
     */
    int BOTTOM_STATE_LOAD_MORE = 0;
    int BOTTOM_STATE_LOADING = 1;
    int BOTTOM_STATE_NO_MORE = 3;

    void setOnRefreshListener(OnRefreshListener onRefreshListener);

    void setOnBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener);

    void onRefresh();

    void onRefreshComplete();

    void onBottomRefreshComplete(int state);

    /**
     * Called when the header is released past its height, or by onRefresh().
     */
    interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called when the footer is reached or tapped while it offers another page.
     */
    interface OnBottomRefreshListener {
        void onRefresh();
    }

    /**
     * The header bar (layout mc_forum_pull_to_refresh_header) and the footer bar (layout
     * mc_forum_widget_footer_loading) with the pull state machine. The widget feeds it its touch
     * events and says whether its content is at the top.
     */
    class RefreshBars {

        /** A pull moves the header by half the finger travel. */
        private static final int RATIO = 2;

        /**
         * Needed to format the last update time in updateNote.
         */
        private final Context context;
        private final MCResource resource;

        private final View header;
        private final ImageView arrowImg;
        private final ProgressBar headerProgress;
        private final TextView headerText;
        private final TextView headerNote;
        /**
         * The header's natural height, measured once in the constructor; it is both the hiding
         * padding and the pull distance that arms a refresh.
         */
        private final int headerHeight;

        private final FrameLayout footer;
        private final View footerContent;
        private final ProgressBar footerProgress;
        private final TextView footerText;

        private final Animation animationUp;
        private final Animation animationDown;

        /**
         * Label per header state, indexed 0 to 2; the refreshing text is read from the resources
         * instead.
         */
        private final String[] headerLabels = new String[3];

        private int state = STATE_DONE;
        /**
         * Starts at NO_MORE so the footer loads nothing until the first bottomRefreshComplete.
         */
        private int bottomState = BOTTOM_STATE_NO_MORE;
        private boolean pullEnabled = true;
        /**
         * True when the running refresh was started by the user's release, false when started
         * through refresh(); widgets read it through isHand.
         */
        private boolean hand = false;
        /**
         * Whether the current touch is measuring a pull; it becomes true only while the content is
         * at its top.
         */
        private boolean recording = false;
        private float startY;
        /**
         * Time in milliseconds of the last refresh completed with updateTime; 0 hides the note.
         */
        private long lastUpdate = 0;

        private OnRefreshListener onRefreshListener;
        private OnBottomRefreshListener onBottomRefreshListener;

        public RefreshBars(Context context) {
            this.context = context;
            resource = MCResource.getInstance(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            header = inflater.inflate(resource.getLayoutId("mc_forum_pull_to_refresh_header"), null);
            arrowImg = (ImageView) header.findViewById(resource
                    .getViewId("mc_forum_pull_to_refresh_image"));
            headerProgress = (ProgressBar) header.findViewById(resource
                    .getViewId("mc_forum_pull_to_refresh_progress"));
            headerText = (TextView) header.findViewById(resource
                    .getViewId("mc_forum_pull_to_refresh_text"));
            headerNote = (TextView) header.findViewById(resource
                    .getViewId("mc_forum_pull_to_refresh_note"));
            headerLabels[STATE_DONE] = resource.getString("mc_forum_drop_dowm");
            // Resting and pulling share one label until updateHeaderLabel changes it.
            headerLabels[STATE_PULL_TO_REFRESH] = headerLabels[STATE_DONE];
            headerLabels[STATE_RELEASE_TO_REFRESH] = resource.getString("mc_forum_release_update");
            // Measured with unspecified sizes before it is attached anywhere, giving the height
            // the layout wants for itself.
            header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerHeight = header.getMeasuredHeight();

            // The footer content sits in a frame of its own, so hiding the content leaves a
            // zero-height row instead of an empty one.
            footer = new FrameLayout(context);
            footerContent = inflater.inflate(
                    resource.getLayoutId("mc_forum_widget_footer_loading"), footer, false);
            footer.addView(footerContent);
            footerProgress = (ProgressBar) footerContent.findViewById(resource
                    .getViewId("mc_forum_footer_loading"));
            footerText = (TextView) footerContent.findViewById(resource
                    .getViewId("mc_forum_txt_loading"));
            footerContent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBottomRefresh();
                }
            });
            // Nothing is offered at the bottom before the first page has come back.
            footerContent.setVisibility(View.GONE);

            // Turns the arrow half a turn about its centre when the pull passes the header height;
            // animationDown turns it back, and fillAfter keeps each end position.
            animationUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animationUp.setInterpolator(new LinearInterpolator());
            animationUp.setDuration(250);
            animationUp.setFillAfter(true);
            animationDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animationDown.setInterpolator(new LinearInterpolator());
            animationDown.setDuration(250);
            animationDown.setFillAfter(true);

            // Starts hidden: this sets the negative padding and the resting label.
            changeHeaderState(STATE_DONE);
        }

        public View getHeader() {
            return header;
        }

        public View getFooter() {
            return footer;
        }

        public boolean isHand() {
            return hand;
        }

        public int getState() {
            return state;
        }

        public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
            this.onRefreshListener = onRefreshListener;
        }

        public void setOnBottomRefreshListener(OnBottomRefreshListener onBottomRefreshListener) {
            this.onBottomRefreshListener = onBottomRefreshListener;
        }

        public void setPullEnabled(boolean pullEnabled) {
            this.pullEnabled = pullEnabled;
        }

        /**
         * Follows a touch. atTop says whether the content shows its very top, the only place a
         * pull can start. Returns true while the touch is moving the header.
         */
        public boolean onTouch(MotionEvent event, boolean atTop) {
            // During a refresh, or with pulling off, the touch is left to the content.
            if (!pullEnabled || state == STATE_REFRESHING) {
                return false;
            }
            float y = event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can only be measured from a touch that began with the content at its top.
                recording = atTop;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // When the content reaches its top in the middle of a drag, measuring starts from
                // here, so the header does not jump by the distance already moved.
                if (!recording && atTop) {
                    recording = true;
                    startY = y;
                }
                if (recording) {
                    // Example with headerHeight 60: a 150 px finger move gives 75, so the release
                    // state and a padding of 15 show the whole header with 15 px to spare; a 40 px
                    // move gives 20 and a padding of -40, showing 20 px of it.
                    int distance = (int) ((y - startY) / RATIO);
                    // Moving back above the start puts the header away and returns false, so the
                    // content scrolls instead.
                    if (distance <= 0) {
                        if (state != STATE_DONE) {
                            changeHeaderState(STATE_DONE);
                        }
                        return false;
                    }
                    if (distance >= headerHeight) {
                        if (state != STATE_RELEASE_TO_REFRESH) {
                            changeHeaderState(STATE_RELEASE_TO_REFRESH);
                        }
                    } else if (state != STATE_PULL_TO_REFRESH) {
                        changeHeaderState(STATE_PULL_TO_REFRESH);
                    }
                    header.setPadding(0, distance - headerHeight, 0, 0);
                    // true tells the widget that the move went to the header.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // Only a release past the header height starts a refresh; a shorter pull just
                // hides the header again. Both return true as the header took the gesture.
                if (state == STATE_RELEASE_TO_REFRESH) {
                    hand = true;
                    changeHeaderState(STATE_REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                    return true;
                } else if (state == STATE_PULL_TO_REFRESH) {
                    changeHeaderState(STATE_DONE);
                    return true;
                }
                break;
            }
            return false;
        }

        /**
         * Shows the refreshing header. The listener is called only when callListener is true.
         */
        public void refresh(boolean callListener) {
            // Not started by the user, so hand is cleared.
            hand = false;
            changeHeaderState(STATE_REFRESHING);
            if (callListener && onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }

        /**
         * Closes the header. With updateTime, now becomes the last update shown under the label.
         */
        public void refreshComplete(boolean updateTime) {
            // lastUpdate is set before the state change because changeHeaderState refreshes the
            // note from it.
            if (updateTime) {
                lastUpdate = System.currentTimeMillis();
            }
            changeHeaderState(STATE_DONE);
        }

        public void updateHeaderLabel(int headerState, String label) {
            headerLabels[headerState] = label;
            // The pulling label also becomes the resting one, keeping the two alike.
            if (headerState == STATE_PULL_TO_REFRESH) {
                headerLabels[STATE_DONE] = label;
            }
            // Shown at once only when the header is in that state; otherwise it appears at the
            // next change to it.
            if (state == headerState) {
                headerText.setText(label);
            }
        }

        public void setLabelColor(int color) {
            headerText.setTextColor(color);
            headerNote.setTextColor(color);
            footerText.setTextColor(color);
        }

        private void changeHeaderState(int newState) {
            int oldState = state;
            state = newState;
            // The pulling and release states leave the padding alone; onTouch sets it right after
            // the change.
            switch (newState) {
            case STATE_PULL_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                arrowImg.setVisibility(View.VISIBLE);
                arrowImg.clearAnimation();
                // The arrow turns back down only when the pull falls below the threshold again;
                // coming from rest it already points down.
                if (oldState == STATE_RELEASE_TO_REFRESH) {
                    arrowImg.startAnimation(animationDown);
                }
                headerText.setText(headerLabels[STATE_PULL_TO_REFRESH]);
                break;
            case STATE_RELEASE_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                arrowImg.setVisibility(View.VISIBLE);
                arrowImg.clearAnimation();
                arrowImg.startAnimation(animationUp);
                headerText.setText(headerLabels[STATE_RELEASE_TO_REFRESH]);
                break;
            case STATE_REFRESHING:
                // Zero padding shows the whole header at its natural size while the refresh runs.
                header.setPadding(0, 0, 0, 0);
                arrowImg.clearAnimation();
                arrowImg.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(resource.getString("mc_forum_doing_update"));
                break;
            default:
                // Moves the header fully above the widget's top edge.
                header.setPadding(0, -headerHeight, 0, 0);
                headerProgress.setVisibility(View.GONE);
                arrowImg.clearAnimation();
                arrowImg.setVisibility(View.VISIBLE);
                headerText.setText(headerLabels[STATE_DONE]);
                break;
            }
            // The note is refreshed on every state change, which is how a new lastUpdate becomes
            // visible.
            updateNote();
        }

        private void updateNote() {
            String timeShow = lastUpdate == 0 ? null : MCStringBundleUtil.timeToString(context,
                    lastUpdate);
            // An empty formatted time hides the note as well.
            if (timeShow != null && timeShow.trim().length() > 0) {
                headerNote.setText(resource.getString("mc_forum_update_time") + timeShow);
                headerNote.setVisibility(View.VISIBLE);
            } else {
                headerNote.setVisibility(View.GONE);
            }
        }

        public void removeHeader() {
            // Turns pulling off and hides the header; setPullEnabled(true) allows pulling again.
            pullEnabled = false;
            changeHeaderState(STATE_DONE);
        }

        public int getBottomState() {
            return bottomState;
        }

        /**
         * Starts loading the next page when the footer offers one. Returns whether it did.
         */
        public boolean onBottomRefresh() {
            // The footer's click also comes here, so a tap does nothing while loading or when no
            // more pages are offered.
            if (bottomState != BOTTOM_STATE_LOAD_MORE || onBottomRefreshListener == null) {
                return false;
            }
            forceBottomRefresh();
            return true;
        }

        /**
         * Loads the next page whatever the footer offers, unless a load is already running.
         */
        public void forceBottomRefresh() {
            // The loading state keeps a second load from starting before bottomRefreshComplete.
            if (bottomState == BOTTOM_STATE_LOADING) {
                return;
            }
            // With no bottom listener the state still becomes loading and stays so until
            // bottomRefreshComplete or hideBottom.
            bottomState = BOTTOM_STATE_LOADING;
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(resource.getString("mc_forum_loading"));
            if (onBottomRefreshListener != null) {
                onBottomRefreshListener.onRefresh();
            }
        }

        /**
         * Shows the footer for a bottom state; label, when not null, replaces its usual text.
         */
        public void bottomRefreshComplete(int newState, String label) {
            bottomState = newState;
            // Any completion makes the footer content visible, including the first one.
            footerContent.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            if (label != null) {
                footerText.setText(label);
            } else if (newState == BOTTOM_STATE_LOAD_MORE) {
                footerText.setText(resource.getString("mc_forum_load_more"));
            } else {
                // Every state other than LOAD_MORE, NO_MORE included, shows the loaded text.
                footerText.setText(resource.getString("mc_forum_loaded"));
            }
        }

        public void hideBottom() {
            // Also resets the state, so onBottomRefresh does nothing until the next
            // bottomRefreshComplete.
            bottomState = BOTTOM_STATE_NO_MORE;
            footerContent.setVisibility(View.GONE);
        }
    }
}
