/*
 * Binds ShiftDetailsFragment's five view fields from the inflated root by id. A missing view fails
 * with the field name in the error, and unbind sets every field back to null.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShiftDetailsFragment_ViewBinding implements Unbinder {
  private ShiftDetailsFragment target;

  public ShiftDetailsFragment_ViewBinding(ShiftDetailsFragment target, View source) {
    this.target = target;

    target.setupButton = Utils.findRequiredView(source, R.id.setup, "field 'setupButton'");
    // The typed lookups also cast to ListView and TextView, naming the field in the error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
  }

  @Override
  public void unbind() {
    ShiftDetailsFragment target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setupButton = null;
    target.listView = null;
    target.emptyView = null;
    target.emptyMessage = null;
    target.header = null;
  }
}
