/*
 * Connects MainActivity's annotated views and click handler to the inflated layout. Each of the
 * four tab containers gets a debouncing click listener that calls onClickTab, and the icon and
 * label lists are filled in tab order. unbind reverses this by clearing the target's lists and
 * detaching each listener, and it may run only once per binding.
 */
package com.belvolia.mental;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131231067;

  private View view2131231069;

  private View view2131231071;

  private View view2131231073;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the text names the binding
    // in that error.
    view = Utils.findRequiredView(source, R.id.view_index, "method 'onClickTab'");
    view2131231067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_mall, "method 'onClickTab'");
    view2131231069 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_period, "method 'onClickTab'");
    view2131231071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_set, "method 'onClickTab'");
    view2131231073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTab(p0);
      }
    });
    // List order must match the indexes used by changeTab: index, mall, period, set.
    target.listIV = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.iv_index, "field 'listIV'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_mall, "field 'listIV'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_period, "field 'listIV'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.iv_set, "field 'listIV'", ImageView.class));
    target.listTV = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'listTV'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_mall, "field 'listTV'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_period, "field 'listTV'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_set, "field 'listTV'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listIV = null;
    target.listTV = null;

    // Removing each listener drops the views' references to the activity's click handler.
    view2131231067.setOnClickListener(null);
    view2131231067 = null;
    view2131231069.setOnClickListener(null);
    view2131231069 = null;
    view2131231071.setOnClickListener(null);
    view2131231071 = null;
    view2131231073.setOnClickListener(null);
    view2131231073 = null;
  }
}
