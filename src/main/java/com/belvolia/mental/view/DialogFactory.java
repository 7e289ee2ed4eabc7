/*
 * Shows a reusable confirm dialog with a title, a message and up to two buttons, built on
 * BaseDialog. onCreate sets the layout, binds the view fields with ButterKnife and sizes the
 * window, so show can only fill views after that has run. show fills each part from an Integer
 * string resource ID or from text, and stores the listener. Button taps and cancels each call
 * close() first and then forward to that listener.
 */
package com.belvolia.mental.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvolia.mental.R;
import com.xy.Base.BaseDialog;
import com.xy.lib.common.ConvertUtils;
import com.xy.lib.phone.ScreenUtils;

public class DialogFactory extends BaseDialog{

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.line)
    View line;

    @BindView(R.id.tv_content)
    public TextView tv_content;

    @BindView(R.id.tv_left)
    TextView tv_left;

    @BindView(R.id.tv_right)
    TextView tv_right;

    @BindView(R.id.view_left)
    View view_left;

    @BindView(R.id.view_right)

    View view_right;

    /**
     * Replaced on each show call; while null, taps and cancels only close the dialog.
     */
    private OnDialogClickListener listener=null;

    public DialogFactory(Activity activity) {
        super(activity, R.style.dialog_my);
        mActivity=activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setContentView(R.layout.dialog_common);
        ButterKnife.bind(this, this);
        // The width is the screen width less ScreenUtils.dip2px(70).
        setDialogSize(ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(70), 0);
        // Back-key and outside-touch cancels, both enabled above, go through close() and onClose,
        // so the listener also hears about dismissals that are not button taps.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                close();
                if(listener!=null){
                    listener.onClose();
                }
            }
        });
    }


    /**
     * Both the button container and its label are bound, so a tap on either counts; close() runs
     * before the callback.
     */
    @OnClick({R.id.view_left,R.id.tv_left})
    public void onClickLeft(){
          close();
          if(listener!=null){
              listener.onClickLeftButton();
          }
    }

    @OnClick({R.id.view_right,R.id.tv_right})
    public void onClickRight(){
          close();
          if(listener!=null){
              listener.onClickRightButton();
          }
    }


    /**
     * Each of title, content, left and right is an Integer string resource ID or text; a gravity
     * of -1 keeps the current gravity. Returns this even when showDialog() is false, in which case
     * no view changes and the listener is not stored.
     */
    public DialogFactory show(Object title, Object content, Object left, Object right, int gravity, OnDialogClickListener listener){
        if(showDialog()){
            // A null title hides the title row; any non-Integer title is turned into text by
            // ConvertUtils.getStr.
            if(title==null){
                tv_title.setVisibility(View.GONE);
            }else if(title instanceof Integer){
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText((int)title);
            }else{
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(ConvertUtils.getStr(title));
            }

            // A null content leaves the previous message in place; any non-Integer value is cast
            // to CharSequence.
            if(content!=null){
                if(content instanceof  Integer){
                    tv_content.setText((int)content);
                }else{
                    tv_content.setText((CharSequence)content);
                }
            }

            if(gravity!=-1){
                tv_content.setGravity(gravity);
            }


            // A null left leaves view_left as it was; only the right button is hidden on null.
            if(left!=null){
                view_left.setVisibility(View.VISIBLE);
                if(left instanceof Integer){
                    tv_left.setText((int)left);
                }else{
                    tv_left.setText((CharSequence)left);
                }
            }


            // The divider is shown only with a right button, so show("T", "msg", "OK", null, -1,
            // l) gives a single button with no line.
            if(right!=null){
                line.setVisibility(View.VISIBLE);
                view_right.setVisibility(View.VISIBLE);
                if(right instanceof Integer){
                    tv_right.setText((int)right);
                }else{
                    tv_right.setText((CharSequence)right);
                }
            }else{
                line.setVisibility(View.GONE);
                view_right.setVisibility(View.GONE);
            }


            this.listener=listener;
        }
      return this;
    }


}
