/*
 * Binds the help screen's single expandable list into the target's expandListView field, stopping
 * with an error naming that field if the id is absent. unbind clears the field again.
 */
package cn.ixbetec.fire.activitys;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import cn.ixbetec.fire.R;

public class HelpActivity$$ViewBinder<T extends cn.ixbetec.fire.activitys.HelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.expand_ListView, "field 'expandListView'");
    target.expandListView = finder.castView(view, R.id.expand_ListView, "field 'expandListView'");
  }

  @Override public void unbind(T target) {
    target.expandListView = null;
  }
}
