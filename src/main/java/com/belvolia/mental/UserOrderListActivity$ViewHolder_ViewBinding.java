/*
 * Binds the six TextView fields of UserOrderListActivity.ViewHolder to their views inside a row
 * view, and clears them again. The constructor looks up each id in source and assigns it to
 * target. unbind nulls the same fields and the stored target, so it can run only once before
 * throwing.
 */
package com.belvolia.mental;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserOrderListActivity$ViewHolder_ViewBinding implements Unbinder {
  private UserOrderListActivity.ViewHolder target;

  @UiThread
  public UserOrderListActivity$ViewHolder_ViewBinding(UserOrderListActivity.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not a
    // TextView, so a row layout lacking any of these ids fails at bind time.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.feeTv = Utils.findRequiredViewAsType(source, R.id.feeTv, "field 'feeTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.statusTv, "field 'statusTv'", TextView.class);
    target.payStatusTv = Utils.findRequiredViewAsType(source, R.id.payStatusTv, "field 'payStatusTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    target.orderNoTv = Utils.findRequiredViewAsType(source, R.id.orderNoTv, "field 'orderNoTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserOrderListActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.feeTv = null;
    target.statusTv = null;
    target.payStatusTv = null;
    target.timeTv = null;
    target.orderNoTv = null;
  }
}
