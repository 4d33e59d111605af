/*
 * Connects an EventDetailsFragment to its inflated view tree. The constructor finds each required
 * view by id, casts it to the field's type and assigns it. It also wires the read_more and
 * register views to the fragment's click handlers through debouncing listeners. unbind reverses
 * all of this exactly once: it nulls the fields and detaches the listeners, and a second call
 * throws.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import au.jalverix.anmfvic.shiftplanner.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EventDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Also acts as the bound flag: null means unbind has already run.
   */
  private EventDetailsFragment target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view2131296557;

  private View view2131296559;

  @UiThread
  public EventDetailsFragment_ViewBinding(final EventDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the quoted field, if the id is missing or the view has the wrong
    // type, so a layout mismatch fails at bind time.
    target.eventSummary = Utils.findRequiredViewAsType(source, R.id.event_summary, "field 'eventSummary'", TextView.class);
    target.eventImage = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'eventImage'", ImageView.class);
    target.eventTimeInfo = Utils.findRequiredViewAsType(source, R.id.event_time_info, "field 'eventTimeInfo'", TextView.class);
    target.eventVenue = Utils.findRequiredViewAsType(source, R.id.event_venue_info, "field 'eventVenue'", TextView.class);
    target.eventCpdHoursRow = Utils.findRequiredView(source, R.id.event_cpd_hours_row, "field 'eventCpdHoursRow'");
    target.eventCpdHours = Utils.findRequiredViewAsType(source, R.id.event_cpd_hours, "field 'eventCpdHours'", TextView.class);
    target.eventTicketPrice = Utils.findRequiredViewAsType(source, R.id.event_ticket_price, "field 'eventTicketPrice'", TextView.class);
    target.eventDescriptionPreview = Utils.findRequiredViewAsType(source, R.id.event_description_preview, "field 'eventDescriptionPreview'", TextView.class);
    view = Utils.findRequiredView(source, R.id.read_more, "method 'readMoreClicked'");
    view2131296557 = view;
    // The debouncing listener ignores a click that arrives before it re-enables, so a quick double
    // tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.readMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "method 'registerClicked'");
    view2131296559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.registerClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventDetailsFragment target = this.target;
    // Fails fast on a second unbind instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventSummary = null;
    target.eventImage = null;
    target.eventTimeInfo = null;
    target.eventVenue = null;
    target.eventCpdHoursRow = null;
    target.eventCpdHours = null;
    target.eventTicketPrice = null;
    target.eventDescriptionPreview = null;

    // The listeners capture the fragment, so removing them stops the views from keeping the
    // fragment alive.
    view2131296557.setOnClickListener(null);
    view2131296557 = null;
    view2131296559.setOnClickListener(null);
    view2131296559 = null;
  }
}
