/*
 * Binds FragmentPeriod's refreshListView from the fragment's root view through ButterKnife and
 * nulls it in unbind. Construction fails when no PullToRefreshListView with the listView id is
 * found, and a second unbind throws IllegalStateException.
 */
package com.belvolia.mental;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshListView;

public class FragmentPeriod_ViewBinding implements Unbinder {
  private FragmentPeriod target;

  @UiThread
  public FragmentPeriod_ViewBinding(FragmentPeriod target, View source) {
    this.target = target;

    target.refreshListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'refreshListView'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPeriod target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshListView = null;
  }
}
