package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import au.jalverix.anmfvic.shiftplanner.controllers.NoteController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeColourController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeIconController;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import com.android.volley.RequestQueue;
import com.google.android.gms.location.GeofencingClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import com.squareup.timessquare.CalendarCellView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts from a fresh install (the process-wide caches the app keeps
 * in static fields are cleared), and can wait for the stand-in API's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        clear(DaoHelper.class, "daoSession");
        clear(ShiftTypeController.class, "sTypes");
        clear(ShiftTypeIconController.class, "icons");
        clear(GeofencingClient.class, "registered");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(NoteController.class, "sNotes");
        clear(Picasso.class, "singleton");
        // Android starts the manifest's content providers with the app; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        clear(ShiftTypeColourController.class, "colours");
    }

    /**
     * Lets the app's requests still in flight be answered, so that no answer, such as an arrival's
     * check-in and its notification, lands in the next test.
     */
    @After
    public void finishRequests() throws Exception {
        RequestQueue requestQueue = requestQueue();
        if (requestQueue != null) {
            java.lang.reflect.Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(requestQueue);
            waitFor(() -> {
                synchronized (requests) {
                    return requests.isEmpty();
                }
            });
        }
    }

    /** The app's Volley queue, once it has one. */
    protected static RequestQueue requestQueue() throws Exception {
        java.lang.reflect.Field queue = ShiftPlannerApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(RuntimeEnvironment.getApplication());
    }

    protected static void clear(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static MainActivity startApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** What the stand-in API has learnt: its members' tokens, devices and check-ins. */
    protected static JSONObject serverState() throws Exception {
        try (InputStream in = new URL("https://api.example/__state").openStream()) {
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next());
        }
    }

    /** Makes the stand-in API forget what earlier tests taught it. */
    protected static void resetServer() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/__state").openConnection();
        connection.setRequestMethod("DELETE");
        assertEquals(200, connection.getResponseCode());
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void click(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void clickActionBar(MainActivity activity, int id) {
        activity.getSupportActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    /** Clicks the view and waits for the dialog it opens, which may need an answer from the stand-in. */
    protected static Dialog dialogAfterClicking(View view) {
        ShadowDialog.reset();
        view.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the planner's settings and taps one of its rows. */
    protected static void openSetting(MainActivity activity, int position) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        shadowOf((ListView) activity.findViewById(R.id.settingsList)).performItemClick(position);
        idle();
    }

    protected static void setTime(MainActivity activity, int row, int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) dialogAfterClicking(activity.findViewById(row));
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The planner's shift menu item for the named shift type. */
    protected static View shiftMenuItem(MainActivity activity, String name) {
        ViewGroup items = activity.findViewById(R.id.shift_menu_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getTag() instanceof ShiftType && ((ShiftType) item.getTag()).getName().equals(name)) {
                return item;
            }
        }
        throw new AssertionError("no " + name + " in the shift menu");
    }

    /** The planner's cell for the day: the months are in order from January, and each lists its days' cells in order. */
    protected static CalendarCellView cell(MainActivity activity, Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        ViewGroup months = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calendar_view)).getChildAt(0);
        List<CalendarCellView> cells = new ArrayList<>();
        for (View view : descendants(months.getChildAt(day.get(Calendar.MONTH)))) {
            if (view instanceof CalendarCellView && view.getVisibility() == View.VISIBLE) {
                cells.add((CalendarCellView) view);
            }
        }
        return cells.get(day.get(Calendar.DAY_OF_MONTH) - 1);
    }

    protected static List<View> descendants(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(descendants(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }
}
