/*
 * Fetches the signed-in member's details and stores them. getRequest builds a GET request carrying
 * the token headers from shared preferences. updateMemberDetails takes a JSON reply and saves the
 * member. It then puts the member on the application object and records the financial flag in
 * preferences.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerApplication;
import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.models.Member;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailsController {

    public static Request getRequest(Context context, Response.Listener<JSONObject> listener,
                                     VolleyHttpUtils.ErrorCallback errorCallback) {
        // There are no parameters, so the body is an empty JSON object.
        HashMap<String, String> params = new HashMap<>();

        Map<String, String> headers = ShiftPlannerSharedPrefs.getTokenHeaders(context);

        String url = "https://shiftplanner.example/api/v1/members/my_details";
        return VolleyHttpUtils.get(url, new JSONObject(params), headers, listener,
                VolleyHttpUtils.getErrorResponse(url, errorCallback));
    }

    /**
     * A reply without a member key is ignored. The context is cast to ShiftPlannerApplication, so
     * it must be the application object.
     */
    public static void updateMemberDetails(Context context, JSONObject response) {
        if (response.has("member")) {
            try {
                JSONObject jsonMember = response.getJSONObject("member");
                // A JSONException while building the member skips saving and every later step; it
                // is only printed.
                Member member = new Member(jsonMember);
                member.save(context);
                ((ShiftPlannerApplication) context).setMember(member);
                ShiftPlannerSharedPrefs.setFinancial(context, member.isFinancial());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearMemberDetails(Context context) {
        DaoHelper.getDaoSession(context).getMemberStoreDao().deleteAll();
    }
}
