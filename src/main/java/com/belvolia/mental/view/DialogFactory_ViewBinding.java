/*
 * Binds DialogFactory's views and wires their clicks: tv_left and view_left both call onClickLeft,
 * tv_right and view_right both call onClickRight. The one-argument constructor finds the views
 * under the dialog window's decor view. Each clicked view is kept in a field so unbind() can
 * remove its listener; unbind() also clears the target's view fields, and a second unbind()
 * throws.
 */
package com.belvolia.mental.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvolia.mental.R;

public class DialogFactory_ViewBinding implements Unbinder {
  private DialogFactory target;

  /**
   * Each of these four fields holds one clicked view so unbind() can drop its listener.
   */
  private View view2131230938;

  private View view2131230941;

  private View view2131230937;

  private View view2131230940;

  @UiThread
  public DialogFactory_ViewBinding(DialogFactory target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogFactory_ViewBinding(final DialogFactory target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, naming the quoted field in the message, so a
    // layout missing any of these ids fails at bind time.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'tv_left' and method 'onClickLeft'");
    target.tv_left = Utils.castView(view, R.id.tv_left, "field 'tv_left'", TextView.class);
    view2131230938 = view;
    // DebouncingOnClickListener ignores further clicks until a posted reset runs on the main
    // thread, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'tv_right' and method 'onClickRight'");
    target.tv_right = Utils.castView(view, R.id.tv_right, "field 'tv_right'", TextView.class);
    view2131230941 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
    // view_left shares onClickLeft with tv_left, so either area acts as the left button.
    view = Utils.findRequiredView(source, R.id.view_left, "field 'view_left' and method 'onClickLeft'");
    target.view_left = view;
    view2131230937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_right, "field 'view_right' and method 'onClickRight'");
    target.view_right = view;
    view2131230940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogFactory target = this.target;
    // target is nulled right after this check, so a repeated unbind() fails here instead of
    // touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.line = null;
    target.tv_content = null;
    target.tv_left = null;
    target.tv_right = null;
    target.view_left = null;
    target.view_right = null;

    // Removing the listeners drops the anonymous classes that hold the target, so the dialog is
    // not kept reachable through its views.
    view2131230938.setOnClickListener(null);
    view2131230938 = null;
    view2131230941.setOnClickListener(null);
    view2131230941 = null;
    view2131230937.setOnClickListener(null);
    view2131230937 = null;
    view2131230940.setOnClickListener(null);
    view2131230940 = null;
  }
}
