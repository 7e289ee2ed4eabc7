/*
 * Binds the five row views of a FragmentPeriod.ViewHolder from an inflated row and clears them
 * again, following ButterKnife's Unbinder contract. The constructor looks up each view by id and
 * expected type and fails when one is missing. unbind nulls the holder's fields and drops the
 * target, so it may run once only.
 */
package com.belvolia.mental;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.codeboy.android.aligntextview.AlignTextView;

public class FragmentPeriod$ViewHolder_ViewBinding implements Unbinder {
  private FragmentPeriod.ViewHolder target;

  @UiThread
  public FragmentPeriod$ViewHolder_ViewBinding(FragmentPeriod.ViewHolder target, View source) {
    this.target = target;

    target.iconIv = Utils.findRequiredViewAsType(source, R.id.iconIv, "field 'iconIv'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.descTv = Utils.findRequiredViewAsType(source, R.id.descTv, "field 'descTv'", AlignTextView.class);
    target.countTv = Utils.findRequiredViewAsType(source, R.id.countTv, "field 'countTv'", TextView.class);
    target.feeTv = Utils.findRequiredViewAsType(source, R.id.feeTv, "field 'feeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPeriod.ViewHolder target = this.target;
    // A second unbind throws here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconIv = null;
    target.titleTv = null;
    target.descTv = null;
    target.countTv = null;
    target.feeTv = null;
  }
}
