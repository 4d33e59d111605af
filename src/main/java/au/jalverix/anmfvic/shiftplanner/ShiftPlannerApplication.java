package au.jalverix.anmfvic.shiftplanner;

import android.app.Application;
import android.graphics.Typeface;

import au.com.prirerex.utils.VolleyHttpUtils;
import au.jalverix.anmfvic.shiftplanner.models.Member;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.rollbar.android.Rollbar;

/**
 * The application: owns the one Volley queue, the signed-in member and the typefaces.
 */
public class ShiftPlannerApplication extends Application
        implements VolleyHttpUtils.AddToRequestQueueListener {

    public boolean mainActivityForeground = false;

    private RequestQueue requestQueue;
    private Member member;

    @Override
    public void onCreate() {
        super.onCreate();
        // The migrations in ShiftPlannerOpenHelper report through Rollbar.instance().
        Rollbar.init(this);
    }

    @Override
    public void AddToRequestQueue(Request request, String strTag, boolean bCache) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        request.setTag(strTag);
        request.setShouldCache(bCache);
        requestQueue.add(request);
    }

    /** The signed-in member, read back from the MemberStore table after a restart; null if none. */
    public Member getMember() {
        if (member == null) {
            member = Member.load(this);
        }
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Typeface getShiftIconTypeFace() {
        return Typeface.DEFAULT;
    }
}
