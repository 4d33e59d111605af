/*
 * Builds a pay calculation request from locally stored employer configs and shifts, sends it to
 * the pay calculation service, and turns the reply into PayPeriod objects. run walks every
 * employer config and picks that employer's shifts in a window of three fortnights, ending with
 * the fortnight that contains the anchor day. It then sends all of them in one PUT. The reply is
 * handled later by the response and error fields, which report through the Listener stored by the
 * latest run call. getShiftTypesRequireMigration is a separate local query over a fixed eight-week
 * window and sends nothing.
 */
package au.jalverix.anmfvic.shiftplanner.models.paycalc;

import android.content.Context;
import android.util.Log;

import au.jalverix.anmfvic.shiftplanner.ShiftPlannerSharedPrefs;
import au.jalverix.anmfvic.shiftplanner.controllers.EmployerConfigController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftController;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCalc {

    /**
     * Supplied by the caller; run hands its built request to it to be queued under the tag
     * pay_calc.
     */
    private VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener;
    private static final String TAG = "PayCalc";
    public static final String DISPLAY_DATE_FORMAT = "dd/MM/yy";
    /**
     * Set by each run call and read by the asynchronous callbacks, so a second run before the
     * first reply arrives sends the first reply to the new listener.
     */
    private Listener listener;

    /**
     * Half-open date range: shift queries cover start through one day before end.
     */
    private class Period {
        private Date start;
        private Date end;

        public Period(Date start, Date end) {
            this.start = start;
            this.end = end;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }
    }

    private Context context;

    public PayCalc(Context context, VolleyHttpUtils.AddToRequestQueueListener addToRequestQueueListener) {
        this.context = context;
        this.addToRequestQueueListener = addToRequestQueueListener;
    }

    // Any shift type that doesn't have an employer config dependency
    public List<ShiftType> getShiftTypesRequireMigration(final Date day) {
        // A set, so a shift type used by many shifts appears once, as far as ShiftType's own
        // equality allows; the returned list has no set order.
        final Set<ShiftType> shiftTypesRequireMigration = new HashSet<>();

        // The window does not depend on any pay period, and a null day anchors it on the current
        // time.
        Period period = getCheckPeriod(day);

        // shifts from 6 weeks back to 2 weeks forward
        List<Shift> shifts = ShiftController.getShifts(context, period.getStart(), addDays(period.getEnd(), -1));
        for (Shift shift : shifts) {
            ShiftType shiftType = shift.getShiftType();
            if (requiresMigration(shiftType)) {
                shiftTypesRequireMigration.add(shiftType);
            }
        }

        return new ArrayList<>(shiftTypesRequireMigration);
    }

    private boolean requiresMigration(ShiftType shiftType) {
        return shiftType.getEmployerConfigId() == null;
    }

    /**
     * Precondition: every employer config must have a nominal pay period start date, and the first
     * one without it ends the run with an error before anything is sent. A non-null shift anchors
     * each employer's pay periods on that shift's date and is also sent as shift_id; a null shift
     * anchors on now.
     */
    public void run(Listener listener, Shift shift) throws JSONException {
        this.listener = listener;

        JSONArray shifts = new JSONArray();
        JSONArray employerConfigs = new JSONArray();

        List<EmployerConfig> employerConfigList = EmployerConfigController.getEmployerConfigs(context);
        for (EmployerConfig employerConfig : employerConfigList) {
            if (employerConfig.getNominalPayPeriodStartDate() == null) {
                listener.error("No Pay Period Start Date set for " + employerConfig.getEmployerName());
                return;
            }
            // Shifts from all employers go into the same array, and each entry carries its own
            // employer_config_id.
            appendShiftData(employerConfig, shifts, shift == null ? null : shift.getDate());
            employerConfigs.put(makeEmployerConfigData(employerConfig));
        }

        // Checked only after all employers, so one employer with no shifts does not stop the run
        // while another has some; with no configs at all this also fires.
        if (shifts.length() == 0) {
            listener.error("No shifts found");
            return;
        }

        JSONObject calculationSet = new JSONObject();
        calculationSet.put("shifts", shifts);
        calculationSet.put("employer_configs", employerConfigs);
        calculationSet.put("group_items", true);

        // Converted to text like every other id sent from here.
        if (shift != null) calculationSet.put("shift_id", "" + shift.getId());

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("calculation_set", calculationSet);

        // The reply arrives later on the response or error field below; run returns as soon as the
        // request is queued.
        JsonObjectRequest request = VolleyHttpUtils.putCall("https://api.example/api/v1/paycalc/calculation_set", jsonBody, ShiftPlannerSharedPrefs.getTokenHeaders(context), response, error);
        addToRequestQueueListener.AddToRequestQueue(request, "pay_calc", false);
    }

    public interface Listener {
        void done(List<PayPeriod> calculations);

        void error(String error);
    }

    /**
     * Builds every PayPeriod first and calls done only once all of them parsed; any JSON or date
     * parse failure instead reports the exception's text through error.
     */
    private Response.Listener<JSONObject> response = jsonObject -> {
        Log.d(TAG, jsonObject.toString());
        try {
            List<PayPeriod> calculations = new ArrayList<>();
            JSONArray jsonCalculations = jsonObject.getJSONArray("calculations");
            for (int i = 0; i < jsonCalculations.length() ; i++) {
                JSONObject calculationJson = jsonCalculations.getJSONObject(i);
                calculations.add(makePayPeriod(calculationJson));
            }
            listener.done(calculations);
        } catch (JSONException e) {
            listener.error(e + "");
        } catch (ParseException e) {
            listener.error(e + "");
        }
    };

    /**
     * Prefers the message field of a JSON error body; a body that is not JSON reports the parse
     * exception's message, and a failure with no response body reports the Volley error's own
     * text.
     */
    Response.ErrorListener error = error -> {
        Log.e(TAG, error.getMessage(), error);
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String body = new String(error.networkResponse.data);
            try {
                JSONObject json = new JSONObject(body);
                String message = json.optString("message", null);
                if (message == null) {
                    listener.error(body);
                } else {
                    listener.error(message);
                }
            } catch (JSONException e) {
                listener.error(e.getMessage());
            }
        } else {
            listener.error(error + "");
        }
    };

    /**
     * gross_earnings may be JSON null and then stays null; the other fields are required, and a
     * missing one throws JSONException up to the response listener.
     */
    private PayPeriod makePayPeriod(JSONObject jsonCalculation) throws JSONException, ParseException {
        PayPeriod calculation = new PayPeriod();
        calculation.setGrossEarnings(jsonCalculation.isNull("gross_earnings") ? null : parseBigDecimal(jsonCalculation.getString("gross_earnings")));
        // Dates are read as day only, in the device's default time zone; parse ignores any text
        // after the date part.
        calculation.setStartDate(parseDate(jsonCalculation.getString("start_date")));
        calculation.setEndDate(parseDate(jsonCalculation.getString("end_date")));
        calculation.setEmployerName(jsonCalculation.getString("employer_name"));
        JSONArray items = jsonCalculation.getJSONArray("items");
        for (int i = 0; i < items.length(); i++ ) {
            JSONObject item = items.getJSONObject(i);
            // Appends to the list returned by getItems, keeping the service's item order.
            calculation.getItems().add(makeItem(item));
        }
        return calculation;
    }

    /**
     * Only adjustment may be null; every other field must be present, and numeric fields arrive as
     * strings and become BigDecimal to keep exact decimal values.
     */
    private PayItem makeItem(JSONObject jsonItem) throws JSONException {
        PayItem item = new PayItem();
        item.setCode(jsonItem.getString("code"));
        item.setDescription(jsonItem.getString("description"));
        item.setDetail(jsonItem.getString("detail"));
        item.setDebug(jsonItem.getString("debug"));
        item.setQty(parseBigDecimal(jsonItem.getString("qty")));
        item.setUnit(jsonItem.getString("unit"));
        item.setRate(parseBigDecimal(jsonItem.getString("rate")));
        item.setAdjustment(jsonItem.isNull("adjustment") ? null : parseBigDecimal(jsonItem.getString("adjustment")));
        item.setTotal(parseBigDecimal(jsonItem.getString("total")));
        item.setExclude(jsonItem.getBoolean("exclude"));
        return item;
    }

    private JSONObject makeEmployerConfigData(EmployerConfig employerConfig) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", "" + employerConfig.getId());
        object.put("employer_id", employerConfig.getEmployerId());
        object.put("pay_code", employerConfig.getPayCode());
        object.put("employment_type", employerConfig.getEmploymentType());
        // Sent in the same minute-precision local format as shift times.
        object.put("nominal_pay_period_start_date", formatDate(employerConfig.getNominalPayPeriodStartDate() == null ? new Date() : employerConfig.getNominalPayPeriodStartDate()));
        object.put("phone_allowance", employerConfig.getPhoneAllowance());
        object.put("uniform_allowance", employerConfig.getUniformAllowance());
        object.put("laundry_allowance", employerConfig.getLaundryAllowance());
        return object;
    }

    /**
     * Fixed window around the anchor, independent of pay periods: an anchor on day 0 gives day -42
     * to day 14.
     */
    private Period getCheckPeriod(Date day) {
        Date anchorDate = day == null ? new Date() : day;
        Date start = addWeeks(anchorDate, -6);
        Date end = addWeeks(anchorDate, 2);
        return new Period(start, end);
    }

    /**
     * Steps the nominal start date in fortnights until it brackets the anchor, then widens back
     * four weeks so the result covers the current fortnight and the two before it. Example with
     * the nominal start on day 0 and the anchor on day 20: start steps 0, 14, 28, so the current
     * period is day 14 to 28 and the full period day -14 to 28. With the anchor on day -5, start
     * steps back to -14, giving -14 to 0 and then -42 to 0.
     */
    private Period getPeriod(Date nominalPayPeriodStartDate, Date anchorDay) {
        Date anchorDate = anchorDay == null ? new Date() : anchorDay;

        Date start = nominalPayPeriodStartDate;
        Date end;
        // Boundary rule: a start landing exactly on the anchor begins the period, whether
        // stepping back or forward.
        if (start.after(anchorDate)) {
            while (start.after(anchorDate)) {
                start = addWeeks(start, -2);
            }
            end = addWeeks(start, 2);
        } else {
            while (!start.after(anchorDate)) {
                start = addWeeks(start, 2);
            }
            end = start;
            start = addWeeks(start, -2);
        }

        Log.d(TAG, "Current period: " + start + " to " + end);

        // Extends back two more fortnights, while end stays at the first day of the next period.
        start = addWeeks(start, -4);

        Log.d(TAG, "Full period: " + start + " to " + end);

        return new Period(start, end);
    }

    private List<Shift> getShifts(EmployerConfig employerConfig, Date day) {
        Period period = getPeriod(employerConfig.getNominalPayPeriodStartDate(), day);
        // The query stops one day before end, which is the first day of the following fortnight.
        List<Shift> shifts = ShiftController.getShifts(context, period.getStart(), addDays(period.getEnd(), -1));

        List<Shift> filteredShifts = new ArrayList<>();
        for (Shift shift: shifts) {
            // The date query returns shifts of every employer, so only those whose shift type
            // belongs to this config are kept.
            if (employerConfig.getId().equals(shift.getShiftType().getEmployerConfigId())) {
                filteredShifts.add(shift);
            }
        }
        return filteredShifts;
    }

    private void appendShiftData(EmployerConfig employerConfig, JSONArray shiftData, Date day) throws JSONException {
        List<Shift> shifts = getShifts(employerConfig, day);
        Log.d(TAG, "# shifts " + shifts.size());

        for (Shift shift: shifts) {
            shiftData.put(payCalcShift(shift));
        }
    }

    /**
     * Times go out as local minute-precision strings, and ids as text.
     */
    private JSONObject payCalcShift(Shift shift) throws JSONException {
        JSONObject jsonShift = new JSONObject();
        jsonShift.put("id", "" + shift.getId());
        jsonShift.put("employer_config_id", "" + shift.getShiftType().getEmployerConfigId());
        jsonShift.put("start_time", formatDate(shift.getStartTime()));
        jsonShift.put("end_time", formatDate(shift.getEndTime()));
        jsonShift.put("qualification_code", shift.getShiftType().getQualificationCode());
        jsonShift.put("shift_type", shift.getShiftType().getType());
        return jsonShift;
    }

    private String formatDate(Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // output has no seconds or zone offset.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        return format.format(date);
    }

    private Date parseDate(String date) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.parse(date);
    }

    /**
     * Adding to WEEK_OF_YEAR moves by whole seven-day weeks, keeping the local time of day and
     * rolling over year boundaries; negative values move back.
     */
    private Date addWeeks(Date date, int weeks) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        return calendar.getTime();
    }

    private Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Null passes through as null; any other text must be a valid decimal, or BigDecimal throws
     * NumberFormatException.
     */
    private BigDecimal parseBigDecimal(String value) {
        if (value == null) return null;
        return new BigDecimal(value);
    }
}
