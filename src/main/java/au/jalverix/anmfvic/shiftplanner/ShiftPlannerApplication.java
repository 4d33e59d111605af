package au.jalverix.anmfvic.shiftplanner;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import au.com.prirerex.utils.VolleyHttpUtils;
import au.jalverix.anmfvic.shiftplanner.callbacks.EventsResponse;
import au.jalverix.anmfvic.shiftplanner.controllers.EventRegistrationController;
import au.jalverix.anmfvic.shiftplanner.controllers.MyEventController;
import au.jalverix.anmfvic.shiftplanner.fragments.EventsFragment;
import au.jalverix.anmfvic.shiftplanner.models.Member;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.rollbar.android.Rollbar;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The application: owns the one Volley queue, the signed-in member and the typefaces.
 */
public class ShiftPlannerApplication extends Application
        implements VolleyHttpUtils.AddToRequestQueueListener {

    private static final String TAG = "ShiftPlannerApplication";
    private static final String PUSH_CHANNEL = "push_messages";

    public boolean mainActivityForeground = false;

    private RequestQueue requestQueue;
    private Member member;

    @Override
    public void onCreate() {
        super.onCreate();
        // The migrations in ShiftPlannerOpenHelper report through Rollbar.instance().
        Rollbar.init(this);
        FirebaseApp.initializeApp(this);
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

    private EventsFragment.EventsCallback eventsCallback;

    /** The events screen's callback while it is shown, else null; each sync hands it the events. */
    public void setEventsCallback(EventsFragment.EventsCallback eventsCallback) {
        this.eventsCallback = eventsCallback;
    }

    /**
     * Fetches the member's events and registers a geofence around each preregistered one, and
     * scans for the beacons of today's; the events go to the callback set when the answer arrives.
     */
    public void syncAllGeofences() {
        EventsResponse eventsResponse = new EventsResponse(this, events -> {
            if (eventsCallback != null) {
                eventsCallback.complete(events);
            }
        }) {
            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
                if (!getGeofences().isEmpty()) {
                    GeofencingRequest request = new GeofencingRequest.Builder()
                            .addGeofences(getGeofences()).build();
                    // Play services sends transitions to this intent, which GeofenceReceiver receives.
                    Intent transitions = new Intent(getPackageName() + ".GEOFENCE_TRANSITION")
                            .setPackage(getPackageName());
                    LocationServices.getGeofencingClient(ShiftPlannerApplication.this).addGeofences(request,
                            PendingIntent.getBroadcast(ShiftPlannerApplication.this, 0, transitions,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                }
                if (!getBluetoothEvents().isEmpty() && isBluetoothAvailable()) {
                    scanForBeacons(new HashSet<>(getBluetoothEvents().keySet()));
                }
            }
        };
        AddToRequestQueue(MyEventController.getMyEventsRequest(this, eventsResponse,
                error -> Log.d(TAG, "my_events failed " + error)), ShiftPlannerConfig.MY_EVENTS, false);
    }

    /** A system notification of a push message; tapping it opens its url, if any, else the app. */
    public void showNotification(String message, String title, String url, String urlLabel) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(PUSH_CHANNEL,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.push_channel)).build());
        Intent open = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                : new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PUSH_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (url != null) {
            builder.addAction(0, urlLabel, pendingIntent);
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /** Apple's company id, under which iBeacons advertise 0x02 0x15, their UUID, major, minor and power. */
    private static final int IBEACON_COMPANY = 0x004C;

    private ScanCallback beaconScan;

    /**
     * Scans for the iBeacons with these UUIDs; the first sighting of each checks the member in to
     * its event through GeofenceReceiver, and the scan stops once each has been seen.
     */
    private void scanForBeacons(Set<String> unseen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (beaconScan != null) {
            scanner.stopScan(beaconScan);
        }
        byte[] mask = new byte[18];
        Arrays.fill(mask, (byte) 0xFF);
        List<ScanFilter> filters = new ArrayList<>();
        for (String uuid : unseen) {
            UUID beacon = UUID.fromString(uuid);
            byte[] prefix = ByteBuffer.allocate(18).put((byte) 0x02).put((byte) 0x15)
                    .putLong(beacon.getMostSignificantBits()).putLong(beacon.getLeastSignificantBits()).array();
            filters.add(new ScanFilter.Builder().setManufacturerData(IBEACON_COMPANY, prefix, mask).build());
        }
        beaconScan = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ByteBuffer data = ByteBuffer.wrap(result.getScanRecord().getManufacturerSpecificData(IBEACON_COMPANY));
                UUID seen = new UUID(data.getLong(2), data.getLong(10));
                for (String uuid : new ArrayList<>(unseen)) {
                    if (UUID.fromString(uuid).equals(seen)) {
                        unseen.remove(uuid);
                        GeofenceReceiver.checkIn(ShiftPlannerApplication.this, EventRegistrationController
                                .getEventRegByBluetooth(DaoHelper.getDaoSession(ShiftPlannerApplication.this), uuid));
                    }
                }
                if (unseen.isEmpty()) {
                    scanner.stopScan(this);
                }
            }
        };
        scanner.startScan(filters, new ScanSettings.Builder().build(), beaconScan);
    }

    /** True when the device has Bluetooth and it is switched on. */
    public boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
