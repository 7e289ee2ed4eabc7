/*
 * A vertical LinearLayout that hosts one child built by createRefreshableView and turns a downward
 * drag, begun while isReadyForPullDown reports the child at its top, into a pull-down refresh.
 * onInterceptTouchEvent takes the gesture from the child once it passes the touch slop;
 * onTouchEvent then shifts the child by half the drag and, on release beyond 50dp, sets the
 * refreshing flag and tells the listener. The flag blocks new pulls until
 * onPullDownRefreshComplete clears it. Pull-up loading is left to subclasses through
 * doPullUpRefresh, isScrollLoadEnabled and hasMoreData.
 */
package com.xy.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds one refreshable view. Dragging down more than 50dp while it is at its top calls
 * onPullDownToRefresh; onPullDownRefreshComplete ends that state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private OnRefreshListener<T> mRefreshListener;
    /**
     * Set by a successful pull and cleared only by onPullDownRefreshComplete; while set, neither
     * touch method starts a drag.
     */
    private boolean mPullRefreshing;
    private boolean mScrollLoadEnabled;
    /**
     * Starts true, so scroll loading can fire before any caller reports the end of the data.
     */
    private boolean mHasMoreData = true;
    private boolean mIsBeingDragged;
    /**
     * Touch-down position; each move and release measures its offset from here.
     */
    private float mDownX;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 50dp rounded to pixels, e.g. 50 × 2.0 + 0.5 = 100.5, cast to 100 px.
        mRefreshDistance = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        // Called from this constructor, before any subclass field initializers run, so
        // implementations must not rely on their own fields.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mRefreshListener = listener;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    protected boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    protected boolean hasMoreData() {
        return mHasMoreData;
    }

    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
    }

    /**
     * Only reaches the listener; unlike pull-down it sets no flag, so guarding against repeats is
     * the caller's job.
     */
    protected void doPullUpRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true hands the rest of the gesture to onTouchEvent, and the child gets a
        // cancel.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Taken only when the finger goes down by more than the slop and more down than
                // sideways, e.g. dy 20 px, dx 5 px, slop 16 px qualifies, while dy 20 with dx 25
                // stays with the child.
                if (!mPullRefreshing && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && isReadyForPullDown()) {
                    mIsBeingDragged = true;
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Reached on down when no child consumed the touch; returning false here means
                // this view gets no more events of the gesture.
                mIsBeingDragged = !mPullRefreshing && isReadyForPullDown();
                return mIsBeingDragged;
            case MotionEvent.ACTION_MOVE:
                // Half the drag, clamped at 0 so an upward move never lifts the child; e.g. 120 px
                // down moves it 60 px.
                mRefreshableView.setTranslationY(Math.max(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRefreshableView.setTranslationY(0);
                // The offset resets on both up and cancel, but only an up past the distance after
                // a drag this gesture refreshes, e.g. 120 px > 100 px at density 2.
                if (mIsBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP && dy > mRefreshDistance && !mPullRefreshing) {
                    mPullRefreshing = true;
                    if (mRefreshListener != null) {
                        mRefreshListener.onPullDownToRefresh(this);
                    }
                }
                mIsBeingDragged = false;
                return true;
        }
        // Other actions, such as extra pointers, get LinearLayout's default handling.
        return super.onTouchEvent(ev);
    }
}
