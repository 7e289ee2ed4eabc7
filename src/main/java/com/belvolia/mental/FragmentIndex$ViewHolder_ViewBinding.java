/*
 * Fills a FragmentIndex.ViewHolder from a row view. The constructor finds five children by id,
 * casts each one to its field's type and stores it, and unbind nulls them again. Rows from both
 * adapters pass through this class, because FragmentCase's adapter also builds
 * FragmentIndex.ViewHolder instances.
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

public class FragmentIndex$ViewHolder_ViewBinding implements Unbinder {
  private FragmentIndex.ViewHolder target;

  @UiThread
  public FragmentIndex$ViewHolder_ViewBinding(FragmentIndex.ViewHolder target, View source) {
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
    FragmentIndex.ViewHolder target = this.target;
    // Because the first unbind clears target, a second call throws instead of touching the holder
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconIv = null;
    target.titleTv = null;
    target.descTv = null;
    target.countTv = null;
    target.feeTv = null;
  }
}
