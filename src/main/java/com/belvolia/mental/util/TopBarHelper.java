/*
 * Binds to an included top-bar layout, finding its left image, right image and title, and routes
 * taps on the two images. Without a registered onBarClickBack, the left image finishes the given
 * activity and the right image does nothing; setting a callback replaces both behaviours. Every
 * setter is a no-op if the helper was built with a null view.
 */
package com.belvolia.mental.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolia.mental.R;
import com.xy.lib.common.ConvertUtils;

/**
 * 顶部导航栏帮助类
 * 获取对象，传入本地activity，layout(include 文件)
 * bar_helper.setTitle(R.string.scale_title);
 */

public class TopBarHelper implements View.OnClickListener {

    private Activity mActivity;
    private onBarClickBack mBarClickBack;

    private ImageView iv_bar_left;
    private ImageView iv_bar_right;
    private TextView tv_bar_title;

    public TopBarHelper(Activity act, View v) {
        mActivity = act;
        init(v);
    }

    /**
     * The view must contain all three ids, since both images get this class as their click
     * listener right after lookup.
     */
    private void init(View v) {
        if (v != null) {
            iv_bar_left = v.findViewById(R.id.iv_bar_left);
            iv_bar_right = v.findViewById(R.id.iv_bar_right);
            tv_bar_title = v.findViewById(R.id.tv_bar_title);

            iv_bar_left.setOnClickListener(this);
            iv_bar_right.setOnClickListener(this);
        }
    }

    /**
     * An Integer is taken as a string resource id and shown through setText(int). Anything else
     * goes through ConvertUtils.getStr, and null leaves the title unchanged.
     */
    public void setTitle(Object t) {

        if (tv_bar_title != null && t != null) {
            if (t instanceof Integer) {
                tv_bar_title.setText(Integer.valueOf(t.toString()));
            } else {
                tv_bar_title.setText(ConvertUtils.getStr(t));
            }
        }


    }

    public void setCallBack(onBarClickBack callback) {
        mBarClickBack = callback;
    }

    /**
     * 设置左边按钮显示与隐藏
     *
     * @param visiable View.GONE View.VISIBLE
     */
    public void setLeftVisibility(int visiable) {
        if (iv_bar_left != null) {
            iv_bar_left.setVisibility(visiable);
        }

    }

    /**
     * 设置右边按钮显示与隐藏
     *
     * @param visiable View.GONE View.VISIBLE
     */
    public void setRightVisibility(int visiable) {
        if (iv_bar_right != null) {
            iv_bar_right.setVisibility(visiable);
        }

    }

    /**
     * 设置左边放回按钮
     *
     * @param resId R.xx.drawable();
     */
    public void setLeftImage(int resId) {
        if (iv_bar_left != null) {
            iv_bar_left.setImageResource(resId);
        }

    }

    /**
     * 设置右边按钮
     *
     * @param resId R.xx.drawable();
     */
    public void setRightImage(int resId) {
        if (iv_bar_right != null) {
            iv_bar_right.setImageResource(resId);
        }

    }


    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so only the two bar images are handled and any other view
        // falls to default.
        switch (v.getId()) {
            case R.id.iv_bar_left:
                // Falls back to closing the activity when no callback is set.
                if (mBarClickBack == null) {
                    mActivity.finish();
                } else {
                    mBarClickBack.onLeft();
                }

                break;
            case R.id.iv_bar_right:
                if (mBarClickBack != null) {
                    mBarClickBack.onRight();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Implementations must handle both sides: once a callback is set, a left tap no longer
     * finishes the activity by itself.
     */
    public interface onBarClickBack {
        public void onLeft();

        public void onRight();
    }
}
