/*
 * Shows the settings menu as a list of four localized section labels. Taps on the first three rows
 * go to the host activity through OnSettingsMenuSelectedListener. The fourth row opens a dialog to
 * pick the first day of the week. The pick is stored as CalendarPickerView's preferred first day,
 * and the fourth row reads it back as its value, so after a pick the adapter is refreshed to
 * redraw that row. The listener is taken from the activity in onAttach, so it is set before any
 * row can be tapped.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;

import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";

    private List<String> settingsMenuList;

    private OnSettingsMenuSelectedListener mOnSettingsMenuSelectedListener;

    /**
     * Indexed by the stored preference minus one, so a stored 1 shows "Sunday" and 2 shows
     * "Monday". The dialog stores pos + 1 for the same reason, so this order must match the stored
     * values.
     */
    private final String[] days = new String[] {"Sunday", "Monday"};

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private void initSettingsList() {
        // The order of this array fixes the row positions: position 3, the start-of-week row, is
        // hardcoded in getView and in the click handler.
        String[] arr = {
                getResources().getString(R.string.section_shifttypes),
                getResources().getString(R.string.section_calendarfeeds),
                getResources().getString(R.string.section_reminder),
                getResources().getString(R.string.section_start_of_week)


        };
        settingsMenuList = new ArrayList<String>(Arrays.asList(arr));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        final ListView settingsList = (ListView) view.findViewById(R.id.settingsList);
        initSettingsList();

        settingsList.setAdapter(new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.settings_list_cell, settingsMenuList) {

            // One holder field is shared by all getView calls, but each call reassigns it from the
            // row's tag or a new instance, so it only ever refers to the row being drawn.
            ViewHolder holder;

            class ViewHolder {
                TextView menuLabel;
                TextView value;
            }

            public View getView(int position, View convertView, ViewGroup parent) {


                LayoutInflater mInflater = (LayoutInflater)
                        getActivity().getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.settings_list_cell, null);
                    holder = new ViewHolder();
                    holder.menuLabel = (TextView) convertView.findViewById(R.id.menuLabel);
                    holder.value = (TextView) convertView.findViewById(R.id.value);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                String menuItem = getItem(position);
                holder.menuLabel.setText(menuItem);
                // Only row 3 shows a value; the other rows get an empty string so a recycled cell
                // does not keep old text. For example, a stored preference of 2 gives days[1],
                // "Monday"; indexing needs the stored value to be 1 or 2.
                holder.value.setText(position == 3 ?
                        days[CalendarPickerView.getPreferredFirstDayOfWeek(getContext()) - 1] : "");

                return convertView;
            }
        });

        // Position 3 is handled here, so the host only receives positions 0 to 2.
        settingsList.setOnItemClickListener((parent, view12, position, id) -> {
            if (position == 3) {
                pickStartOfWeek();
            } else {
                // Notify host activity
                mOnSettingsMenuSelectedListener.OnSettingsMenuSelected(position);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent activity must implement OnSettingsMenuSelectedListener
        try {
            // A failed cast is rethrown with a message naming the activity, so a host that lacks
            // the interface fails as soon as it attaches.
            mOnSettingsMenuSelectedListener = (OnSettingsMenuSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsMenuSelectedListener");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();

        trackerLog(TAG);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Settings onPause()");
        super.onPause();
    }

    private void pickStartOfWeek() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.getContext())
                .setTitle("Select start of week");

        // The dialog's pos is 0-based, while the stored value is 1-based: tapping "Monday" (pos 1)
        // stores 2.
        builder.setItems(days, (dialog, pos) -> {
                    // have to set +1 !!
                    CalendarPickerView.setPreferredFirstDayOfWeek(this.getContext(), pos + 1);

                    ListView settingsList = (ListView) getView().findViewById(R.id.settingsList);
                    ArrayAdapter adapter = (ArrayAdapter) settingsList.getAdapter();
                    // The menu list itself does not change; notifying the adapter reruns getView,
                    // so row 3 reads the new preference.
                    adapter.notifyDataSetChanged();
                });

        builder.create().show();
    }
}
