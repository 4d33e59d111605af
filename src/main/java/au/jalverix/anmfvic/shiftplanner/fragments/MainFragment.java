/*
 * Home screen: a menu of section icons, a membership card on the back of a flip animator, a login
 * or logout button, and links fetched from the server and drawn into cms_view. The fetched links
 * and the raw response string live on MainActivity (links and linksString), not on the fragment;
 * onCreateView resets both, so the next onResume always requests them again. updateLinks queues
 * the request only when the activity's list is empty and no request is pending.
 * processAppLinksResults rebuilds the list and the rows only when the response text differs from
 * the cached string. linksInProgress blocks parallel requests and is cleared on the error,
 * unchanged-response and addLinks paths.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.models.ActionLink;
import au.jalverix.anmfvic.shiftplanner.models.AppLink;
import au.jalverix.anmfvic.shiftplanner.models.Link;
import au.jalverix.anmfvic.shiftplanner.models.LinkInterface;
import au.com.prirerex.utils.AsyncJsonUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tekle.oss.android.animation.AnimationFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Main fragment.
 */
public class MainFragment extends BaseFragment
    implements VolleyHttpUtils.ErrorCallback
{
    private static final String TAG = "MainFragment";
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;

    /**
     * Used by rows of plain links to open their URL outside the app.
     */
    private OnExternalLinkClicked mOnExternalLinkClicked;
    /**
     * Receives the section number for both the fixed icons and app links from the server.
     */
    private OnSectionClickedListener mSectionClickedListener;
    private WeakReference<AsyncJsonUtils> asyncTaskWeakRef;
    private CheckMemberDetails mCheckMemberDetailsListener;
    /**
     * True while a links request is queued; updateLinks will not queue another one until it is
     * cleared.
     */
    private boolean linksInProgress = false;

    /**
     * Instantiates a new Main fragment.
     */
    public MainFragment()
    {

    }

    /**
     * New instance main fragment.
     *
     * @return the main fragment
     */
    public static MainFragment newInstance()
    {
        return new MainFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        // The first three interfaces must come from the host activity and the request queue from
        // the application context; a missing one throws ClassCastException as soon as the fragment
        // attaches.
        super.onAttach(context);
        try
        {
            /**
             * The holder activity must implement this
             * interface so we can pass up to
             * URLs that need to be opened for user
             */
            mOnExternalLinkClicked = (OnExternalLinkClicked) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                + " must implement OnExternalLinkClicked");
        }

        try
        {
            /**
             * The holder activity must implement this
             * interface so we can pass up the
             * section that the user might have clicked
             */
            mSectionClickedListener = (OnSectionClickedListener) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                + " must implement SectionClickedListener");
        }

        try
        {
            /**
             * The holder activity must implement this
             * interface so we can ask it to
             * check the member details
             */
            mCheckMemberDetailsListener = (CheckMemberDetails) context;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                + " must implement CheckMemberDetails");
        }
        try
        {
            mAddToRequestQueueListener =
                (VolleyHttpUtils.AddToRequestQueueListener) context.getApplicationContext();
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                + " must implement AddToRequestQueueListener");
        }
        Log.i(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        TextView icon;
        View mainFragment = inflater.inflate(R.layout.fragment_main, container, false);


        // The fragment depends on MainActivity for the typeface, the link storage and actions, so
        // any other host fails at this cast.
        MainActivity activity = (MainActivity) getActivity();
        Typeface typeFace = activity.getTypeFace();

        LinearLayout mainMenu = (LinearLayout) mainFragment.findViewById(R.id.main_menu);
        LinearLayout row;
        // Each child of main_menu must be a LinearLayout whose second child is the icon TextView;
        // the icon font is applied in bold with subpixel text enabled.
        for (int i = 0; i < mainMenu.getChildCount(); i++)
        {
            row = (LinearLayout) mainMenu.getChildAt(i);
            icon = (TextView) row.getChildAt(1);
            icon.setTypeface(typeFace, Typeface.BOLD);
            icon.setPaintFlags(icon.getPaintFlags() |
                Paint.SUBPIXEL_TEXT_FLAG);
        }

        // The flipper holds the menu on one face and the membership card on the other.
        final ViewAnimator viewFlipper = (ViewAnimator) mainFragment.findViewById(R.id.viewFlipper);

        mainFragment.findViewById(R.id.close).setOnClickListener(
            (View v) ->
                AnimationFactory.flipTransition(viewFlipper,
                    AnimationFactory.FlipDirection.LEFT_RIGHT,
                    getActivity(),
                    getResources().getColor
                        (R.color.anmfblue))
        );

        mainFragment.findViewById(R.id.icon_member_card).setOnClickListener(
            (View v) ->
            {
                // Signed-out users get the activity's membership dialog instead of the card.
                if (!ShiftPlannerSharedPrefs.isSignedIn(getActivity()))
                {
                    ((MainActivity) getActivity())
                        .membershipRequiredDialog(
                            getResources().getString(R.string.section_membership_card));
                }
                else
                {
                    // Refreshes the card contents before flipping, so the card never shows stale
                    // details.
                    updateMembershipCardView(
                        getActivity().getApplicationContext(),
                        getView());
                    // White is passed here, while the close button passes a resource
                    // colour.
                    AnimationFactory.flipTransition(viewFlipper,
                        AnimationFactory.FlipDirection.LEFT_RIGHT, getActivity(),
                        Color.WHITE);
                }
            }
        );
        // Each icon passes a fixed section number; the activity's SectionClicked decides what each
        // number opens.
        iconOnClick(mainFragment, R.id.icon_calendar, 1);
        iconOnClick(mainFragment, R.id.icon_pay_calc, 6);
        iconOnClick(mainFragment, R.id.icon_drugs, 2);
        iconOnClick(mainFragment, R.id.icon_news, 4);
        iconOnClick(mainFragment, R.id.icon_events, 5);


        ((MainActivity) getActivity()).setLinksString("");
        ((MainActivity) getActivity()).links = new ArrayList<>();

        return mainFragment;
    }

    private void iconOnClick(View page, int id, int section)
    {
        page.findViewById(id).setOnClickListener(
            (View v) -> mSectionClickedListener.SectionClicked(section));
    }

    private void updateLoginButton()
    {
        TextView loginlogout =
            (TextView) getView().findViewById(R.id.login_button);
        // Passes action code 101 when signed in and 100 otherwise; MainActivity.onAction decides
        // what each code does.
        if (ShiftPlannerSharedPrefs.isSignedIn(getContext()))
        {
            loginlogout.setText("Logout");
            loginlogout.setOnClickListener(
                (View v) -> ((MainActivity) getActivity()).onAction(101));
        }
        else
        {
            loginlogout.setText("Login");
            loginlogout.setOnClickListener(
                (View v) -> ((MainActivity) getActivity())
                    .onAction(100));
        }
    }

    private void updateLinks(JSONObject response)
    {

        // Does nothing when the fragment is detached or the activity's list is null; otherwise it
        // replaces the list rather than appending to it.
        if (getActivity() != null && ((MainActivity) getActivity()).links != null)
        {
            ((MainActivity) getActivity()).links = new ArrayList<>();

            JSONObject ob;

            // A malformed entry stops the loop: entries parsed before it stay in the list and the
            // ones after it are dropped, and only a log entry records the failure.
            try
            {
                for (int i = 0; i < response.
                    getJSONArray("links").length(); i++)
                {
                    ob = response.getJSONArray("links").getJSONObject(i);
                    Link l = new Link(ob);
                    ((MainActivity) getActivity()).links.add(l);
                }

            } catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void addLinks()
    {
        // Skipped when the fragment is not added; in that case linksInProgress is not cleared
        // here.
        if (isAdded())
        {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout cms = (LinearLayout) getView().findViewById(R.id.cms_view);
            // Clears the old rows first so that rebuilding never duplicates links.
            cms.removeAllViews();


            Typeface typeFace = ((MainActivity) getActivity()).getTypeFace();

            for (final LinkInterface li : ((MainActivity) getActivity()).links)
            {
                // Inflated with no parent, so the root's XML layout parameters are dropped; that
                // is why parameters are set explicitly below.
                View view = inflater.inflate(R.layout.cms_links, null);

                TextView label = (TextView) view.findViewById(R.id.label);
                label.setTypeface(typeFace, Typeface.BOLD);
                label.setPaintFlags(label.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                label.setText(li.getTitle());

                // The types are checked in this order, so an object that matches an earlier check
                // never reaches a later one. A link matching none of the three gets a row with no
                // click handler.
                if (li instanceof AppLink)
                {
                    view.setOnClickListener(
                        v -> mSectionClickedListener.SectionClicked(((AppLink) li).
                            getSection()));
                }
                else if (li instanceof ActionLink)
                {
                    view.setOnClickListener(
                        (View v) ->
                        {
                            ActionLink al = (ActionLink) li;
                            Log.d(TAG, "CLICKED " + al.getAction());
                            ((MainActivity) getActivity()).onAction(al.getAction());
                        });
                }
                else if (li instanceof Link)
                {
                    // The URL is read once when the row is built, not when it is clicked.
                    final String url = ((Link) li).getUrl();
                    view.setOnClickListener(
                        (View v) -> mOnExternalLinkClicked.externalBrowserIntent(url));
                }

                LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                view.setLayoutParams(params);
                cms.addView(view);
            }

            linksInProgress = false;
        }
    }

    /**
     * Update membership card view.
     */
    public void updateMembershipCardView()
    {
        // Skipped before onCreateView or after the view is destroyed; otherwise it delegates to
        // the overload that takes a context and a view.
        if (getView() != null)
        {
            updateMembershipCardView(getActivity().getApplicationContext(), getView());
        }
    }


    @Override
    public void onResume()
    {
        Log.d(TAG, "Main Fragment onResume linksInProgress:" + linksInProgress);
        super.onResume();
        trackerLog(TAG);
        // Called on every resume because the sign-in state can change while the fragment is
        // paused.
        updateLoginButton();
        // Queues a links request only when the activity's list is empty.
        updateLinks();
        mCheckMemberDetailsListener.checkMemberDetails(false);

        Log.d(TAG, "" + ((ShiftPlannerApplication) getActivity().getApplicationContext()).getMember());

        updateMembershipCardView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // All four listener references are cleared, so any callback that arrives after detach must
        // not use them.
        mOnExternalLinkClicked = null;
        mSectionClickedListener = null;
        mCheckMemberDetailsListener = null;
        mAddToRequestQueueListener = null;
    }

    /**
     * Compares the whole response text with the activity's cached string. Only a new response
     * rebuilds the list and the rows and is then cached; an unchanged response, or one that
     * arrives while the fragment is not added, only clears linksInProgress.
     */
    private Response.Listener<JSONObject> processAppLinksResults =
        (JSONObject response) ->
        {
            if (isAdded()
                && !((MainActivity) getActivity()).getLinksString().equals(response.toString()))
            {
                Log.d(TAG, "updateLinks");
                updateLoginButton();
                updateLinks(response);
                addLinks();
                ((MainActivity) getActivity()).setLinksString(response.toString());
            }
            else
            {
                linksInProgress = false;
            }

        };

    /**
     * Update links.
     */
    public void updateLinks()
    {
        // Make sure we don't call this
        // multiple times in parallel which may happen
        if (!linksInProgress)
        {
            // Both guards must pass: if the activity already holds any links, nothing is queued
            // and linksInProgress stays false.
            if (((MainActivity) getActivity()).links == null
                || ((MainActivity) getActivity()).links.size() == 0)
            {
                // An empty map, so the request carries an empty JSON object.
                Map<String, String> params = new HashMap<>();

                Map<String, String> authorizationHeaders =
                    ShiftPlannerSharedPrefs.getTokenHeaders(getActivity());
                JsonObjectRequest jor = VolleyHttpUtils.get(
                    "https://api.rosterapp.example/api/v1/links",
                    new JSONObject(params),
                    authorizationHeaders,
                    processAppLinksResults,
                    VolleyHttpUtils.getErrorResponse("https://api.rosterapp.example/api/v1/links", error -> {
                        // Clears the flag before reporting, so a later resume can try again.
                        linksInProgress = false;
                        gotError(error);
                    }));

                mAddToRequestQueueListener.AddToRequestQueue(jor, "links",
                    true);
                // Set after the request is queued; it is cleared by the success listener, addLinks
                // or the error listener.
                linksInProgress = true;
            }
        }
    }

    /**
     * The interface On section clicked listener.
     */
    public interface OnSectionClickedListener
    {
        /**
         * Section clicked.
         *
         * @param id the id
         */
        void SectionClicked(int id);
    }
}
