/*
 * Shows a diagnostic text view that joins event registrations with stored logs under four fixed
 * tags. A button clears the logs and redraws at once by calling onResume directly. Registrations
 * are read once in onCreate, so only the log part changes when the text is rebuilt.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.controllers.EventRegistrationController;
import au.jalverix.anmfvic.shiftplanner.controllers.LogController;
import au.jalverix.anmfvic.shiftplanner.models.DaoSession;
import au.jalverix.anmfvic.shiftplanner.models.EventRegistration;

import java.util.List;

public class AboutFragment extends Fragment {
    /**
     * Loaded once in onCreate and never reloaded, so the list stays as it was when the fragment
     * was created.
     */
    private List<EventRegistration> registrations;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaoSession session = DaoHelper.getDaoSession(getActivity().getApplication());
        registrations = EventRegistrationController.getEventRegistrations(session);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        View clearLogs = rootView.findViewById(R.id.clearLogs);
        clearLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogController.clearLogs(getActivity());
                // Calling onResume directly rebuilds the text right away with the cleared logs.
                // This also runs super.onResume again.
                onResume();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration is followed by a blank line. The logs for each tag are then appended
        // in a fixed order, each preceded by a newline.
        String logs = "";
        for(EventRegistration er: registrations) {
            logs += er.toString() + "\n\n";
        }
        logs = logs + "\n" + LogController.getLogs(getActivity(), "isOnline");
        logs = logs + "\n" + LogController.getLogs(getActivity(), "GPS");
        logs = logs + "\n" + LogController.getLogs(getActivity(), "NTWRK");
        logs = logs + "\n" + LogController.getLogs(getActivity(), "location");
        // getView is non-null here because onCreateView has already returned the root view.
        TextView events = (TextView) getView().findViewById(R.id.events);
        events.setText(logs);
    }

}
