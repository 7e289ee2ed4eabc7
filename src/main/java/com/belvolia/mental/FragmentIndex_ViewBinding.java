/*
 * Sets the fragment's refreshListView from the root view by id, and fails if that view is absent
 * or of another type. unbind clears it once and throws on a repeat call.
 */
package com.belvolia.mental;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xy.pullrefresh.PullToRefreshListView;

public final class FragmentIndex_ViewBinding implements Unbinder {
  private FragmentIndex target;

  @UiThread
  public FragmentIndex_ViewBinding(FragmentIndex target, View source) {
    this.target = target;

    target.refreshListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'refreshListView'", PullToRefreshListView.class);
  }

  @Override
  public void unbind() {
    FragmentIndex target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshListView = null;
  }
}
