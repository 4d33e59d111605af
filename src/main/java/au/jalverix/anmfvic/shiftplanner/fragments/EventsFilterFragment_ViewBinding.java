package au.jalverix.anmfvic.shiftplanner.fragments;

import android.view.View;
import android.widget.ListView;

import au.jalverix.anmfvic.shiftplanner.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the feed list by id and fails at once when the layout has no ListView with that id.
 */
public class EventsFilterFragment_ViewBinding implements Unbinder {
  private EventsFilterFragment target;

  public EventsFilterFragment_ViewBinding(EventsFilterFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    EventsFilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
