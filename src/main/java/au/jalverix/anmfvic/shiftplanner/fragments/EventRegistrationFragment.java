/*
 * Checks a user in to an event on the day it runs. The fragment reads the Event from its
 * arguments. On each resume it shows a checking state, then does one of three things: reports that
 * registration is not open, shows an outcome already stored on the event, or connects a Google
 * Play services client to find the device. Once connected it requests high-accuracy location
 * updates. The first update taken while gotLocation is false runs checkLocation, which measures
 * the distance to the event and either queues a Volley registration request or shows a too-far
 * state with a retry. The request callbacks draw the success, unsuccessful or error state, and a
 * flip animation switches between the result side and a membership card side.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerConfig;
import au.jalverix.anmfvic.shiftplanner.callbacks.EventRegistrationError;
import au.jalverix.anmfvic.shiftplanner.callbacks.EventRegistrationResponse;
import au.jalverix.anmfvic.shiftplanner.controllers.EventRegistrationController;
import au.jalverix.anmfvic.shiftplanner.controllers.LogController;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tekle.oss.android.animation.AnimationFactory;

import org.json.JSONObject;

/**
 * Implements the client's connection callbacks itself, so connecting leads to onConnected, which
 * starts location updates. The attaching context's application must implement the request-queue
 * listener, or onAttach throws.
 */
public class EventRegistrationFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = "EventRegistration";

    /**
     * Update intervals in milliseconds for the location request: updates are wanted about every
     * 1000 ms and accepted as often as every 100 ms.
     */
    private static final Integer UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final Integer FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 100;
    /**
     * Bundle key under which newInstance(Event) stores the serialized event that onCreate reads
     * back.
     */
    private static final String ARG_EVENT = "event";

    private Event event;
    private Location mLastLocation;
    private LocationManager mLocationManager;
    private ProgressBar progressBar;
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Set as soon as checkLocation starts, and while true further location updates are not
     * measured. It is cleared on each resume and when the user is too far, so the next update is
     * checked again.
     */
    private boolean gotLocation = false;

    /**
     * Sets no arguments, so onCreate leaves event null.
     */
    public static EventRegistrationFragment newInstance() {
        return new EventRegistrationFragment();
    }

    /**
     * Passes the event through the arguments Bundle, which the platform keeps when it recreates
     * the fragment.
     */
    public static EventRegistrationFragment newInstance(Event event) {
        EventRegistrationFragment fragment = new EventRegistrationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EVENT, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            event = (Event) getArguments().getSerializable(ARG_EVENT);
        }
        // The client and the location request are built once per fragment instance here; the
        // client is only connected later, from onResume.
        buildGoogleApiClient();
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Built together with the client, so the request exists before onConnected can call
        // startLocationUpdates.
        createLocationRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Cleared before any check so that the first update after this resume runs checkLocation
        // again. Both retry buttons depend on this, since they call onResume directly.
        gotLocation = false;
        super.onResume();
        trackerLog(TAG);

        // onCreateView has already run by now, so getView() returns the inflated layout for the
        // checking state.
        initialView(getView());
        boolean isOnline = ConnectivityUtils.isOnline(getActivity());
        Log.d(TAG, "isOnline " + isOnline);
        clearDebug();
        updateDebug("isOnline " + isOnline);
        LogController.log(getActivity(), "isOnline", "" + isOnline);
        // There are three outcomes. An event that is not today shows the not-open message. An
        // event that is today and already has a stored outcome draws it without locating the
        // device; for example, an event already marked successful goes straight to
        // handleEventResult. Any other event needs a location.
        if (!event.isToday()) {
            actionSomethingWrong(getResources().getString(R.string.registration_not_open));
        } else {
            Log.d(TAG, "event.registrationStatusDetermined() " + event.registrationStatusDetermined());
            if (!event.registrationStatusDetermined()) {
                // With neither the GPS nor the network provider on, a dialog leads to the settings
                // instead of connecting. Coming back from the settings screen resumes the fragment
                // and runs this check again.
                if ( isLocationEnabled() )
                    mGoogleApiClient.connect();
                else
                    showAlert();
            }
            else
                handleEventResult();
        }
    }

    protected void startLocationUpdates() {

        // Updates are requested if either the fine or the coarse permission is granted. With
        // neither, no updates are requested and only a debug note is added.
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, mLocationListener);
        } else {
            Log.d(TAG, "did NOT " + "startLocationUpdates");
            updateDebug("No LocationUpdates");
        }
    }

    /**
     * Appends a space and the note to whatever the label shows, e.g. "DEBUG" becomes "DEBUG
     * isOnline true".
     */
    private void updateDebug(String s) {
        TextView debug = (TextView) getView().findViewById(R.id.debug);
        debug.setText(debug.getText()  + " " + s);
    }

    /**
     * Reset at each resume so that notes from earlier attempts do not pile up.
     */
    private void clearDebug() {
        TextView debug = (TextView) getView().findViewById(R.id.debug);
        debug.setText("DEBUG");
    }

    /**
     * Called once a fix is close enough, so later updates stop reaching the listener while
     * registration is in progress.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, mLocationListener);
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_event_registration, container, false);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.registrableImage);
        TextView title = (TextView) rootView.findViewById(R.id.registrableDateLabel);
        TextView time = (TextView) rootView.findViewById(R.id.registrableTime);
        TextView address = (TextView) rootView.findViewById(R.id.registrableAddress);
        // INVISIBLE rather than GONE keeps the space of these views in the layout.
        rootView.findViewById(R.id.checkin).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.registrableDisclosure).setVisibility(View.INVISIBLE);

        // An empty icon string hides the image with GONE, so it takes no space. getIcon() must not
        // return null here.
        if ( event.getIcon().length() > 0 ) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable( event.getIconDrawable( getActivity() ) );
        } else
            imageView.setVisibility(View.GONE);

        title.setText(event.label);
        time.setText(event.getEventTime());
        address.setText(event.getAddress());
        // The debug label starts hidden, so updateDebug and clearDebug change text the user does
        // not see.
        rootView.findViewById(R.id.debug).setVisibility(View.GONE);

        // Both buttons flip the same animator between the result side and the card side. The close
        // button shows the action bar that the card button hides, and each direction flips with
        // its own background colour.
        final ViewAnimator viewAnimator = (ViewAnimator) rootView.findViewById(R.id.viewFlipper);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT, getActivity(), getResources().getColor(R.color.anmfblue));
                ((MainActivity) getActivity()).getSupportActionBar().show();
            }
        });

        TextView membershipCardButton = (TextView) rootView.findViewById(R.id.membership_card_button);
        membershipCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getSupportActionBar().hide();
                AnimationFactory.flipTransition(viewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT, getActivity(), Color.WHITE);
            }
        });
        // Fills the card side once, when the view is created, using the application context.
        updateMembershipCardView(getActivity().getApplicationContext(), rootView);

        return rootView;
    }


    /**
     * Puts the screen into its checking state; onResume calls it before every attempt.
     */
    public void initialView(View view) {
        showProgress(view);
    }

    /**
     * Resets every result element to the checking state. The progress bar is shown and tinted, the
     * result icon, retry and card button are hidden, and the message shows the checking text. It
     * also stores progressBar, which hideProgress uses, so it must run before any of the action
     * methods.
     */
    private void showProgress(View view) {
        TextView resultIcon = (TextView) view.findViewById(R.id.registrationResultIcon);
        resultIcon.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor (R.color.anmfblue ), PorterDuff.Mode.SRC_IN);

        TextView result = (TextView) view.findViewById(R.id.registrationResult);
        result.setText(getResources().getString(R.string.registration_checking));
        result.setTextColor( getActivity().getResources().getColor( R.color.anmfblue ));
        result.setVisibility(View.VISIBLE);
        TextView retry = (TextView) view.findViewById(R.id.retry);
        retry.setVisibility(View.INVISIBLE);
        view.findViewById(R.id.membership_card_button).setVisibility(View.INVISIBLE);
    }
    /**
     * Hides the bar stored by showProgress rather than looking one up in the view passed in.
     */
    private void hideProgress(View view) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the location as taken before measuring, so updates that arrive meanwhile are not
     * measured. distanceBetween writes the metres between the event and the last fix into
     * distance[0]. For example, with a limit of 200, a fix 150 m away registers, while one 250 m
     * away shows the too-far state and clears the flag so the next update is measured again.
     */
    public void checkLocation() {
        gotLocation = true;
        Log.d(TAG, "checkLocation");
        float distance[] = new float[1];
        Location.distanceBetween(
                event.getLatitude(),
                event.getLongitude(),
                mLastLocation.getLatitude(),
                mLastLocation.getLongitude(),
                distance);
        Log.d(TAG, "Distance: " + distance[0]);
        // Check-in is only allowed within 200 meters of the event
        if ( distance[0] < ShiftPlannerConfig.CHECKIN_MIN_DISTANCE ) {
            Log.d(TAG, "good");
            stopLocationUpdates();
            registerForEvent();
        }
        else {
            Log.d(TAG, "too far");
            actionTooFar();
            gotLocation = false;
        }
    }

    /**
     * Shows the checking state again, then builds the request with a response callback and an
     * error callback and queues it through the application's listener.
     */
    private void registerForEvent() {
        showProgress( getView());
        EventRegistrationResponse registrationResponse = new EventRegistrationResponse( getActivity().getApplicationContext(), event ) {
            @Override
            public void onResponse(JSONObject response) {
                // The stored answer decides what is drawn. If getResult is true, the event now
                // carries an outcome that handleEventResult draws. If it is false and there is no
                // error, no new state is drawn.
                super.onResponse(response);
                    // The answer is stored above; a screen already left shows nothing.
                    if ( getView() == null ) {
                        return;
                    }
                    if ( getResult() ) {
                        handleEventResult();
                    } else {
                        if ( hasError() )
                            actionSomethingWrong(getErrorMessage() );
                    }
            }
        };

        EventRegistrationError registrationError = new EventRegistrationError() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The superclass call supplies the text returned by getErrorMessage. The error is
                // drawn only while the fragment still has a view.
                super.onErrorResponse(error);
                if ( getView() != null ) {
                    actionSomethingWrong( getErrorMessage() );
                }
            }
        };

        Request eventRegistrationRequest = EventRegistrationController.getRegisterForEventRequest(getActivity().getApplicationContext(), event, registrationResponse, registrationError ) ;
        // The tag joins a fixed prefix with the event uid; for example, uid 42 gives
        // "registerEvent42".
        mAddToRequestQueueListener.AddToRequestQueue( eventRegistrationRequest, "registerEvent" + event.get("uid"), false);
    }

    /**
     * The two checks are separate ifs, so an event that is neither successful nor unsuccessful
     * draws nothing and the checking state stays.
     */
    private void handleEventResult() {
        if ( event.eventRegistrationSuccessful() ) {
            actionRegistrationSuccess();
        }

        if ( event.eventRegistrationUnsuccessful() ) {
            actionUnsuccessful();
        }
    }

    /**
     * Shows the event's own message in green with the success icon and colour from Event, and
     * hides both retry and the card button.
     */
    private void actionRegistrationSuccess() {
        hideProgress( getView());
        TextView result = (TextView) getView().findViewById(R.id.registrationResult);

        result.setText( event.getEventRegistrationMessage() );
        result.setTextColor(getResources().getColor(R.color.registration_green));
        setRegistrationResultIcon( getActivity().getApplication(), getView(), Event.SUCCESSFUL_ICON, true, getResources().getColor( Event.SUCCESSFUL_COLOR ) );
        TextView retry = (TextView) getView().findViewById(R.id.retry);
        retry.setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.membership_card_button).setVisibility(View.INVISIBLE);

    }

    private void actionTooFar() {
        hideProgress( getView());
        TextView result = (TextView) getView().findViewById(R.id.registrationResult);
        String tooFar = getResources().getString( R.string.registration_too_far );
        // The placeholder word in the string resource is replaced by the distance text before it
        // is shown.
        tooFar = tooFar.replace( "CHECKIN_MIN_DISTANCE", "200" );

        result.setText( tooFar );
        result.setTextColor(getResources().getColor(R.color.anmfblue));
        setRegistrationResultIcon( getActivity().getApplication(), getView(), Html.fromHtml("&#xf107;"), true, getResources().getColor( R.color.anmfblue ) );
        TextView retry = (TextView) getView().findViewById(R.id.retry);
        retry.setVisibility(View.VISIBLE);
        // Retries as the error state's retry does.
        retry.setOnClickListener( view -> {
            mGoogleApiClient.disconnect();
            onResume();
        });
        ((TextView) getView().findViewById(R.id.membership_card_button)).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the event's own message with Event's unsuccessful colour and icon. No retry and no
     * card button are offered.
     */
    private void actionUnsuccessful() {
        hideProgress( getView());
        TextView result = (TextView) getView().findViewById(R.id.registrationResult);
        result.setText( event.getEventRegistrationMessage() );
        result.setTextColor(getResources().getColor(Event.UNSUCCESSFUL_COLOR));
        setRegistrationResultIcon( getActivity().getApplication(), getView(), Event.UNSUCCESSFUL_ICON, true, getResources().getColor( Event.UNSUCCESSFUL_COLOR ) );
        TextView retry = (TextView) getView().findViewById(R.id.retry);
        retry.setVisibility(View.INVISIBLE);
        ((TextView) getView().findViewById(R.id.membership_card_button)).setVisibility(View.INVISIBLE);
    }

    /**
     * Used both when registration is not open and when a request fails. The fixed text is followed
     * by a newline and the message, and retry and the card button are shown.
     */
    private void actionSomethingWrong( String message ) {
        hideProgress( getView());
        TextView result = (TextView) getView().findViewById(R.id.registrationResult);
        result.setText(getResources().getString( R.string.registration_something_wrong ) + "\n" + message );
        result.setTextColor(getResources().getColor(R.color.anmfblue));
        setRegistrationResultIcon( getActivity().getApplication(), getView(), Html.fromHtml("&#xf105;"), true, getResources().getColor( R.color.anmfblue ) );
        TextView retry = (TextView) getView().findViewById(R.id.retry);
        retry.setVisibility(View.VISIBLE);
        retry.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnecting before calling onResume lets it connect afresh, so onConnected
                // requests location updates again. An event that already has an outcome skips the
                // connect.
                mGoogleApiClient.disconnect();
                onResume();
            }
        });
        ((TextView) getView().findViewById(R.id.membership_card_button)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener comes from the application object, not the activity, so the Application
            // class must implement it. Otherwise the cast fails and the rethrown exception names
            // the context.
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddToRequestQueueListener");
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the client while the fragment is not in the foreground; onResume connects again if
        // the event still needs a location.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "Connected to GoogleApiClient");

        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Reconnects at once; a successful reconnect reaches onConnected and requests updates
        // again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The failure is only logged; no result state is drawn.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * Returns true if either the GPS or the network provider is on. The state of each provider is
     * also logged, appended to the debug label and sent to LogController.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Log.d(TAG, "GPS_PROVIDER " + locationManager.isProviderEnabled(locationManager.GPS_PROVIDER));
        updateDebug("GPS " + locationManager.isProviderEnabled(locationManager.GPS_PROVIDER));
        LogController.log(getActivity(), "GPS", "" + locationManager.isProviderEnabled(locationManager.GPS_PROVIDER));
        Log.d(TAG, "NETWORK_PROVIDER " +locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER));
        updateDebug("NTWRK " + locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER));
        LogController.log(getActivity(), "NTWRK", "" + locationManager.isProviderEnabled(locationManager.NETWORK_PROVIDER));

        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * The positive button opens the system location settings. Cancel only closes the dialog and
     * leaves the checking state on screen.
     */
    private void showAlert()
    {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Enable Location")
            .setMessage("Your Locations Settings is set to 'Off'.\nPlease Enable Location to use this app")
            .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
        dialog.show();
    }
    // Define a listener that responds to location updates
    private final LocationListener mLocationListener = new LocationListener() {
        // Held by the listener field, not reset by a resume, so the debug note is added only for
        // the first update in the fragment's life.
        private boolean locationFound = false;
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "onLocationChanged");
            if (! locationFound )
                updateDebug("onLocationChanged");
            locationFound = true;
            // Every update replaces mLastLocation and is logged, but only an update that arrives
            // while gotLocation is false is measured.
            mLastLocation = location;
            Log.d(TAG, "Latitude:" + String.valueOf( location.getLatitude() )
                    + "__Longitude:" + String.valueOf( location.getLongitude()) );
            LogController.logLocation(getActivity(), String.valueOf( location.getLatitude() ), String.valueOf( location.getLongitude()) );
            if ( ! gotLocation )
                checkLocation();
        }
    };
}
