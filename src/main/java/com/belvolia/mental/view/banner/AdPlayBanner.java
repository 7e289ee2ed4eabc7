/*
 * Builds in code a full-size ViewPager with a horizontal row of dots laid over its bottom centre,
 * one ImageView page per BannerModel loaded through Glide. A page change listener recolours the
 * dots, and a Handler drives auto play, started by setUp() and onAttachedToWindow() and cancelled
 * on detach. mInterval is read at each tick and the colours at each page change, while the dots
 * are rebuilt only by setUp().
 */
package com.belvolia.mental.view.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvolia.mental.model.BannerModel;
import com.bumptech.glide.Glide;
import com.xy.lib.phone.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of banner images with a point indicator. Setters only store; setUp() (re)builds the pages
 * and points. Auto play moves one page every interval while the view is attached.
 */
public class AdPlayBanner extends FrameLayout {

    /**
     * GLIDE is the only value, and setImageLoadType ignores what it is given.
     */
    public enum ImageLoaderType {
        GLIDE
    }

    /**
     * POINT_INDICATOR is the only value; setUp() shows the dots only when the indicator type
     * equals it.
     */
    public enum IndicatorType {
        POINT_INDICATOR
    }

    public interface OnPageClickListener {
        void onPageClick(BannerModel model, int position);
    }

    private ViewPager mPager;
    private LinearLayout mPointView;
    /**
     * Starts empty, so setUp() before setInfoList gives zero pages and zero dots; setInfoList
     * stores the caller's list itself.
     */
    private List<BannerModel> mInfoList = new ArrayList<>();
    private IndicatorType mIndicatorType = IndicatorType.POINT_INDICATOR;
    private OnPageClickListener mOnPageClickListener;
    private boolean mAutoPlay;
    /**
     * Auto play period in milliseconds, 3000 by default; each tick passes it to postDelayed.
     */
    private int mInterval = 3000;
    private int mNormalColor = 0x88ffffff;
    private int mSelectedColor = 0xffffffff;

    /**
     * Created on the thread that builds the view, so the play task runs on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to page 0 after the last, e.g. with 3 banners the pages go 0, 1, 2, 0. With 0
            // or 1 banner the page stays put but the task still reschedules.
            int count = mInfoList.size();
            if (count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts itself, so ticks continue until removeCallbacks in startPlay() or
            // onDetachedFromWindow().
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AdPlayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        // The pager is added first, so the dot row added next draws above it.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPointView = new LinearLayout(context);
        mPointView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = ScreenUtils.dip2px(8);
        addView(mPointView, params);

        // Auto play also moves pages through setCurrentItem, so this listener keeps the dots in
        // step with both swipes and ticks.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }
        });
    }

    /**
     * Glide is the only loader.
     */
    public AdPlayBanner setImageLoadType(ImageLoaderType type) {
        // Only returns this, so the call can sit in a chain of setters.
        return this;
    }

    public AdPlayBanner setOnPageClickListener(OnPageClickListener listener) {
        mOnPageClickListener = listener;
        return this;
    }

    public AdPlayBanner setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public AdPlayBanner setIndicatorType(IndicatorType type) {
        mIndicatorType = type;
        return this;
    }

    /**
     * The point indicator uses the normal and selected colours; the number colour has no use there.
     */
    public AdPlayBanner setNumberViewColor(int normalColor, int selectedColor, int numberColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        return this;
    }

    public AdPlayBanner setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    public AdPlayBanner setBannerBackground(int color) {
        setBackgroundColor(color);
        return this;
    }

    public AdPlayBanner setInfoList(List<BannerModel> list) {
        mInfoList = list;
        return this;
    }

    public void setUp() {
        // A new adapter replaces the old pages and puts the pager back on page 0, which
        // updatePoints(0) below matches.
        mPager.setAdapter(new BannerAdapter());
        mPointView.removeAllViews();
        int size = ScreenUtils.dip2px(6);
        int margin = ScreenUtils.dip2px(3);
        // One square dot per banner, dip2px(6) on a side with dip2px(3) margin left and right;
        // updatePoints gives each its oval background.
        for (int i = 0; i < mInfoList.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            mPointView.addView(point, params);
        }
        // e.g. 1 banner hides the row (GONE), 3 banners show it; any other indicator type hides it
        // too.
        mPointView.setVisibility(mIndicatorType == IndicatorType.POINT_INDICATOR && mInfoList.size() > 1 ? VISIBLE : GONE);
        updatePoints(0);
        // startPlay() first removes a pending tick, so calling setUp() again never leaves two
        // ticks running.
        startPlay();
    }

    private void updatePoints(int selected) {
        // Builds a new oval drawable for every dot on each call, selected colour at the index and
        // normal elsewhere; an index past the last dot leaves all dots normal.
        for (int i = 0; i < mPointView.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == selected ? mSelectedColor : mNormalColor);
            mPointView.getChildAt(i).setBackground(drawable);
        }
    }

    private void startPlay() {
        // Removing first keeps at most one pending tick however often this runs.
        mHandler.removeCallbacks(mPlayTask);
        // Before attachment nothing is posted; onAttachedToWindow() calls this again, so play
        // starts once the view is attached.
        if (mAutoPlay && isAttachedToWindow()) {
            mHandler.postDelayed(mPlayTask, mInterval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further ticks after the view leaves the window; reattaching restarts them through
        // onAttachedToWindow().
        mHandler.removeCallbacks(mPlayTask);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // model and position are captured per page, so a click reports the banner this page
            // was built for.
            final BannerModel model = mInfoList.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(model.getImage()).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) {
                        mOnPageClickListener.onPageClick(model, position);
                    }
                }
            });
            // The page must be added to the container here; destroyItem removes the same view.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
