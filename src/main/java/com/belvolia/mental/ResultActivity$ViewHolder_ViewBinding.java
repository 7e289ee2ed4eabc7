/*
 * Binds the eight row views of ResultActivity.ViewHolder from an inflated item view and clears
 * them again: the constructor fills every field by id, and unbind nulls the same fields once.
 */
package com.belvolia.mental;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ResultActivity$ViewHolder_ViewBinding implements Unbinder {
  private ResultActivity.ViewHolder target;

  @UiThread
  public ResultActivity$ViewHolder_ViewBinding(ResultActivity.ViewHolder target, View source) {
    // The target is kept so unbind can reach the same holder later, and unbind nulls it so a
    // second call can be detected.
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, so the item
    // layout must carry all eight ids.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
    target.imgIv = Utils.findRequiredViewAsType(source, R.id.imgIv, "field 'imgIv'", ImageView.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.descView, "field 'descView'", RelativeLayout.class);
    target.descTv1 = Utils.findRequiredViewAsType(source, R.id.descTv1, "field 'descTv1'", TextView.class);
    target.descTv2 = Utils.findRequiredViewAsType(source, R.id.descTv2, "field 'descTv2'", TextView.class);
    target.assessnameTv = Utils.findRequiredViewAsType(source, R.id.assessnameTv, "field 'assessnameTv'", TextView.class);
    target.resultTv = Utils.findRequiredViewAsType(source, R.id.resultTv, "field 'resultTv'", TextView.class);
    target.remarkTv = Utils.findRequiredViewAsType(source, R.id.remarkTv, "field 'remarkTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultActivity.ViewHolder target = this.target;
    // A second unbind ends here because the first one already cleared the target field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.imgIv = null;
    target.descView = null;
    target.descTv1 = null;
    target.descTv2 = null;
    target.assessnameTv = null;
    target.resultTv = null;
    target.remarkTv = null;
  }
}
