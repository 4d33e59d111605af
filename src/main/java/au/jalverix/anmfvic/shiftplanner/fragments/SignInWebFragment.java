/*
 * Signs a member in: the login button reads the member number and password, checks for a
 * connection and that neither field is blank, then posts them as a JSON member object through a
 * request queue supplied by the Application. On success the token, member number and financial
 * flag are saved, the member is tagged in Rollbar, geofences and member details are refreshed, the
 * FCM token is fetched and sent, and the activity goes back. On failure a toast gives the message
 * plus any HTTP status, and the button returns. onAttach must have run first, because the click
 * handler needs the queue listener and the forgot-password dialog needs the external link
 * listener, both set there.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.controllers.MyDetailsController;
import au.jalverix.anmfvic.shiftplanner.models.JsonModel;
import au.jalverix.anmfvic.shiftplanner.services.MyFirebaseMessagingService;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.SharedPrefUtils;
import au.com.prirerex.utils.ToastUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.rollbar.android.Rollbar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shift Worker Sign In Web.
 */
public class SignInWebFragment extends BaseFragment {

    /**
     * Used as the log tag and also as the screen name passed to trackerLog in onResume.
     */
    private static final String TAG = "SignInWebFragment";

    /**
     * Cast from the Application rather than the activity in onAttach and cleared in onDetach; the
     * login click enqueues its request through it, so it must be set when the button is pressed.
     */
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    /**
     * Cast from the host activity in onAttach, which throws ClassCastException if the activity
     * does not implement CheckMemberDetails.
     */
    private BaseFragment.CheckMemberDetails mCheckMemberDetailsListener;
    private BaseFragment.OnSettingsMenuSelectedListener mOnSettingsMenuSelectedListener;

    /**
     * Bundle keys written by the two-argument newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; they stay null when the fragment comes from the
     * no-argument newInstance.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity callback set in onAttach and cleared in onDetach, which is why onButtonPressed
     * checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    public SignInWebFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignInWebFragment.
     */
    public static SignInWebFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields so they survive when the
        // framework recreates the fragment through the empty constructor.
        SignInWebFragment fragment = new SignInWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SignInWebFragment.
     */
    public static SignInWebFragment newInstance() {
        // No arguments Bundle is set here, so getArguments() returns null and onCreate skips
        // reading the parameters.
        return new SignInWebFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "OnCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signinweb, container, false);

        // Declared final so the anonymous click and response listeners can toggle the button and
        // spinner.
        final Button loginButton = (Button) view.findViewById(R.id.loginButton);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden while a sign-in is running so it cannot be pressed
                // again; the failure paths below show it again and hide the spinner.
                loginButton.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                // The connectivity check runs first, so its message wins: when offline with empty
                // fields, isError is already true and the catch block keeps no_internet instead of
                // login_error.
                boolean isError = false;
                String errorString = "";
                String memberNumber = "";
                String password = "";

                // Validate
                if (!ConnectivityUtils.isOnline(getActivity())) {
                    isError = true;
                    errorString = getString(R.string.no_internet);
                }
                // Any exception in this block, including the deliberate one for a blank field,
                // becomes login_error; for example, a member number of three spaces trims to
                // length 0 and throws.
                try {
                    memberNumber = ((TextView) getView().findViewById(R.id.username_text))
                            .getText().toString().trim();
                    password = ((TextView) getView().findViewById(R.id.password_text))
                            .getText().toString().trim();
                    // Dismiss the virtual keyboard.
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden using the username field's window token, with flags
                    // 0, before validation finishes.
                    imm.hideSoftInputFromWindow(getView().findViewById(R.id.username_text)
                            .getWindowToken(), 0);

                    if (memberNumber.length() == 0 || password.length() == 0) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isError) {
                        isError = true;
                        errorString = getString(R.string.login_error);
                    }
                }
                // Display Error Toast and Return.
                if (isError) {
                    ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, errorString);
                    loginButton.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    return;
                }

                // The body becomes {"member": {"member_number": ..., "password": ...}}, with the
                // map converted through JSONObject's map constructor.
                HashMap<String, Object> memberDetails = new HashMap<String, Object>();
                memberDetails.put("member_number", memberNumber);
                memberDetails.put("password", password);

                JSONObject jsonPostObject = new JSONObject();
                // A failure here is only printed, so the request is still sent with the object as
                // it stands.
                try {
                    jsonPostObject.put("member", new JSONObject(memberDetails));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These headers are handed to VolleyHttpUtils.postCall together with the body.
                HashMap<String, String> headerDetails = new HashMap<String, String>();
                headerDetails.put("Content-Type", "application/json; charset=utf-8");
                headerDetails.put("Accept", "*/*");
                headerDetails.put("Accept-Encoding", "gzip, deflate");

                // postCall only builds the request with the two listeners below; Volley sends
                // nothing until the request is added to the queue at the end of this handler.
                JsonObjectRequest jsonObjReq = VolleyHttpUtils.postCall(
                        "https://api.portal.example/api/v1/members/sign_in",
                        jsonPostObject,
                        headerDetails,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Any missing key or detached activity makes the handler stop at
                                // that point, and the exception is printed and the button
                                // restored; steps already done, such as saved prefs, stay done.
                                try {
                                    Log.d(TAG, "Sign in response received");
                                    // The success toast is shown before any parsing, so it appears
                                    // even when a later step throws.
                                    ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_GOOD, "Success");
                                    JSONObject member = response.getJSONObject("member");
                                    // This is returned as 2 objects in response.
                                    String token = response.getString("authentication_token");
                                    String returnedMemberNumber = member.getString("member_number");
                                    boolean isFinancial = JsonModel.getBoolean(member, "is_financial");
                                    // ShiftPlannerSharedPreferences
                                    SharedPrefUtils.setValue(getActivity(), "ShiftPlannerMemberNumber", returnedMemberNumber, "ShiftPlannerSharedPreferences");
                                    // The member number and token are written to the named
                                    // preference file through SharedPrefUtils, while the financial
                                    // flag goes through ShiftPlannerSharedPrefs.
                                    SharedPrefUtils.setValue(getActivity(), "ShiftPlannerToken", token, "ShiftPlannerSharedPreferences");
                                    ShiftPlannerSharedPrefs.setFinancial(getActivity(), isFinancial);

                                    // Send member ID to Rollbar
                                    Rollbar rollbar = Rollbar.instance();
                                    // The member number is passed as both the id and the username,
                                    // with no email.
                                    rollbar.setPersonData(returnedMemberNumber, returnedMemberNumber, null);
                                    rollbar.info("Android app login.");

                                    // Sync geofences.
                                    ((ShiftPlannerApplication) getActivity().getApplicationContext()).syncAllGeofences();

                                    // The whole response is passed, not just the member object, so
                                    // MyDetailsController reads what it needs from the top level.
                                    MyDetailsController.updateMemberDetails(getActivity().getApplicationContext(), response);

                                    // This runs asynchronously with the application context, so
                                    // the FCM lookup can finish after this screen has gone back.
                                    getAndSendFcmToken(getActivity().getApplicationContext());

                                    // User is authenticated, go back to the previous screen.
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loginButton.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            /**
                             * Callback method that an error has been occurred with the
                             * provided error code and optional user-readable message.
                             *
                             * @param error
                             */
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.printStackTrace();
                                // A screen already left shows nothing.
                                if (!isAdded()) {
                                    return;
                                }
                                String errorStrPart1 = getString(R.string.login_error_message);
                                String errorStrPart2 = "";
                                // networkResponse is null when no HTTP reply arrived, such as on a
                                // timeout or when there is no connection, so the status is left
                                // off; a 401 reply would show the message followed by " (401)".
                                if (error.networkResponse != null) {
                                    VolleyLog.e("response.data: %s", error.networkResponse.statusCode);
                                    errorStrPart2 = " (" + error.networkResponse.statusCode + ")";
                                }
                                ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, errorStrPart1 + errorStrPart2);
                                loginButton.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                            }
                        }
                );

                // The request is queued under the tag "login", and sending starts only from this
                // point.
                mAddToRequestQueueListener.AddToRequestQueue(jsonObjReq, "login", false);
            }
        });

        // Forgot Password
        view.findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog is shown; it does not touch the login state.
                forgotPasswordDialog();
            }
        });

        return view;
    }

    // Get the token and ensure a token sync once logged in.
    private void getAndSendFcmToken(final Context appContext) {
        // The completion callback uses only the passed application context, so it does not depend
        // on the fragment still being attached.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // On failure the token is only logged as a warning and nothing is sent; no
                    // retry happens here.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    // Log
                    Log.d(TAG, "FCM token received");
                    // Hands the fresh token to MyFirebaseMessagingService, which syncs it for the
                    // newly logged-in member.
                    MyFirebaseMessagingService.sendTokenToServer(appContext, token);
                });
    }


    /**
     * Forwards the uri to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Each cast fails the attach with a ClassCastException naming the missing interface; the queue
     * listener alone is taken from activity.getApplication(), so it is the Application that must
     * implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        try {
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) activity.getApplication();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AddToRequestQueueListener");
        }
        try
        {
            mOnSettingsMenuSelectedListener = (BaseFragment.OnSettingsMenuSelectedListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsMenuSelectedListener");
        }
        try
        {
            mCheckMemberDetailsListener = (BaseFragment.CheckMemberDetails)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement CheckMemberDetails");
        }
        try
        {
            // This is a field inherited from BaseFragment, and forgotPasswordDialog relies on it
            // to open the browser.
            mOnExternalLinkClicked = (BaseFragment.OnExternalLinkClicked) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnExternalLinkClicked");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Only these two references are cleared on detach; onButtonPressed is the caller that
        // checks mListener for null.
        mListener = null;
        mAddToRequestQueueListener = null;
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Logs this screen to the tracker every time it resumes, not just once.
        this.trackerLog(TAG);
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
    }

    /**
     * Dialog asking if the User wishes to visit the Forgot Password web page, where the User can reset their password.
     */
    public void forgotPasswordDialog()
    {
        // Built from the current activity; the positive button opens the reset page through the
        // host, and the negative button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.open_anmf_website));
        builder.setMessage(getString(R.string.forgot_password_message));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog is dismissed before control passes to the host's external browser
                // handler.
                dialog.dismiss();
                // Go to Members Web URL in an External Browser.
                String urlString = "https://members.portal.example/ForgotPassword";
                mOnExternalLinkClicked.externalBrowserIntent(urlString);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity and checked in onAttach; onButtonPressed is the only
         * caller.
         */
        void onFragmentInteraction(Uri uri);
    }

}
