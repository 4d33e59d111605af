/*
 * Lets the user switch the reminder on or off and pick a minutes value from a fixed list of
 * choices. Both settings are stored through ShiftPlannerSharedPrefs. After either change, the
 * host's NotificationsListener.updateNotifications is called so that notifications follow the new
 * settings. The enabled field caches the stored flag from onCreate and is updated from the
 * toggle's return value, and the checkbox is always drawn from that field.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;

/**
 * The type Reminder fragment.
 */
public class ReminderFragment extends BaseFragment
{
    /**
     * Required from the host in onAttach and called after every change to a setting.
     */
    private NotificationsListener mNotificationsListener;
    /**
     * Copy of the stored reminder flag, used to draw the checkbox.
     */
    private boolean enabled = false;

    /**
     * Instantiates a new Reminder fragment.
     */
    public ReminderFragment()
    {
    }

    /**
     * New instance reminder fragment.
     *
     * @return the reminder fragment
     */
    public static ReminderFragment newInstance()
    {
        return new ReminderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read once when the fragment is created; later changes made through this screen are
        // tracked through toggleReminderEnabled's return value.
        enabled = ShiftPlannerSharedPrefs.getReminderEnabled(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_reminder, container, false);


        updateCheckBox(view);
        updateText(view);


        view.findViewById(R.id.check_box).setOnClickListener(
            (View v) ->
            {
                // The toggle returns the new stored state, which keeps the field and the checkbox
                // matching the stored preference.
                enabled = ShiftPlannerSharedPrefs.toggleReminderEnabled(getActivity());
                mNotificationsListener.updateNotifications();
                updateCheckBox(getView());
            }
        );


        // The minutes row opens selectMinutes with the clicked view, whose context builds the
        // dialog.
        view.findViewById(R.id.reminderMinutes).setOnClickListener(
            this::selectMinutes
        );

        return view;
    }

    private void updateCheckBox(View view)
    {
        CheckBox c = (CheckBox) view.findViewById(R.id.check_box);
        c.setChecked(enabled);
    }

    private void updateText(View view)
    {
        TextView minutesText = (TextView) view.findViewById(R.id.minutesText);
        // The stored integer is shown followed by the word Minutes.
        minutesText.setText(ShiftPlannerSharedPrefs.getReminderMinutes(getActivity()) + " Minutes");
    }


    private void selectMinutes(View v)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(v.getContext());
        b.setTitle(getResources().getString(R.string.minutes));
        final String[] types = getActivity().getResources().getStringArray(R.array.reminder_array);
        int minutes = ShiftPlannerSharedPrefs.getReminderMinutes(getActivity());
        int position = 0;

        // Find the position of the saved minutes in the strings array
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].equals("" + minutes))
            {
                position = i;
            }
        }

        // Built from the same resource array as types, so which is a valid index into types.
        b.setSingleChoiceItems(R.array.reminder_array, position,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Log.d("TAG", "" + types[which]);
                    // Every array entry must be a plain integer, otherwise parseInt throws
                    // NumberFormatException.
                    ShiftPlannerSharedPrefs.setReminderMinutes(getActivity(),
                        Integer.parseInt(types[which]));
                    mNotificationsListener.updateNotifications();
                    dialog.dismiss();
                    // The text is refreshed after the value is saved, so it shows the new minutes.
                    updateText(getView());
                }
            }
        );

        AlertDialog d = b.create();
        d.show();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host without the interface fails at attach time, before any click can reach the
        // listener.
        if (context instanceof NotificationsListener)
        {
            mNotificationsListener = (NotificationsListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                + " must implement MainActivity.NotificationsListener");
        }
    }
}
