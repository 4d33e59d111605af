/*
 * Drives the pay calculator screens through the running activity and checks what they show and
 * what they store. A setup step moves the seeded shifts into the fortnight that holds today,
 * because the calculator only looks at weeks near today. Most tests then store one employer config
 * with a chosen pay code and link the shift types to it, and only then start the app. The helpers
 * below open lists, tap rows and footer buttons, confirm dialogs and read rows, and each one idles
 * the main looper after it acts, so the next step sees the screen the action produced. Pay periods
 * and employer lists arrive late, so tests wait for their rows before reading them.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import au.jalverix.anmfvic.shiftplanner.controllers.EmployerConfigController;
import au.jalverix.anmfvic.shiftplanner.controllers.ShiftTypeController;
import au.jalverix.anmfvic.shiftplanner.fragments.MainFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.ShiftDetailsFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.EmployerConfigFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcDetailFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.paycalc.PayCalcFragment;
import au.jalverix.anmfvic.shiftplanner.models.EmployerConfig;
import au.jalverix.anmfvic.shiftplanner.models.Shift;
import au.jalverix.anmfvic.shiftplanner.models.ShiftDao;
import au.jalverix.anmfvic.shiftplanner.models.ShiftType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay calculator against the API stand-in. The seeded shifts are Early on Mon 7 and Tue 8,
 * Night on Thu 10 (21:00 to 07:30) and On Call on Sat 12 December 2026, in the fortnight from
 * Mon 30 November. The calculator takes the shifts of the weeks around today, so each test first
 * moves them by whole fortnights into the one holding today, keeping their weekdays.
 */
public class PayCalcTest extends AppTest {

    /**
     * Whole fortnights from the seeded Monday to today, rounded down. If today is 20 days after
     * that Monday, floorDiv(20, 14) is 1, so DAYS is 14. If today is 3 days before it,
     * floorDiv(-3, 14) is -1, so DAYS is -14. In both cases today falls in the fortnight from
     * START to START + 13.
     */
    private static final int DAYS = 14 * (int) Math.floorDiv(
            ChronoUnit.DAYS.between(LocalDate.of(2026, 11, 30), LocalDate.now()), 14);
    /**
     * Always a Monday, because DAYS is a multiple of 14. Day 0 of the fortnight that holds today.
     */
    private static final LocalDate START = LocalDate.of(2026, 11, 30).plusDays(DAYS);

    /**
     * Runs before each test and before the app starts, so every screen sees the moved dates.
     */
    @Before
    public void moveSeededShiftsToThisFortnight() {
        ShiftDao dao = DaoHelper.getDaoSession(RuntimeEnvironment.getApplication()).getShiftDao();
        for (Shift shift : dao.loadAll()) {
            // Shifts the date by calendar days, so a shift keeps its weekday and its place in the
            // fortnight.
            Calendar day = Calendar.getInstance();
            day.setTime(shift.getDate());
            day.add(Calendar.DAY_OF_MONTH, DAYS);
            shift.setDate(day.getTime());
            dao.update(shift);
        }
    }

    @Test
    public void firstUseListsTheShiftTypesWithNoEmployerConfig() {
        // With no config stored, the pay calculator opens on its setup list of unconfigured shift
        // types.
        MainActivity activity = startApp();
        click(activity, R.id.icon_pay_calc);
        assertTrue(shown(activity) instanceof PayCalcFragment);
        assertEquals("Pay Calculator Setup", activity.getTitle().toString());
        assertEquals(Set.of("Early", "Night", "On Call"), Set.copyOf(typesListed(activity)));
    }

    @Test
    public void settingUpATypeFromANewEmployerReturnsToThePayCalculator() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_pay_calc);
        // Rows are looked up by name because the list has no set order.
        tapRow(activity, typesListed(activity).indexOf("Early"));
        // The footer button starts a new employer, whose list is then searched for the employer's
        // name.
        clickFooter(activity);
        tapRow(activity, employersListed(activity).indexOf("Northern Health"));
        assertTrue(shown(activity) instanceof EmployerConfigFragment);
        // The form shows the employer's name, while the stored config keeps its id, checked
        // further down as "1".
        assertEquals("Northern Health", value(activity, R.id.employer_id));

        AlertDialog payCode = (AlertDialog) dialogAfterClicking(activity.findViewById(R.id.pay_code));
        ((EditText) shadowOf(payCode).getView()).setText("pub");
        clickOk(payCode);
        AlertDialog employmentType = (AlertDialog) dialogAfterClicking(activity.findViewById(R.id.employment_type));
        // Item 1 is shown as Full-time and stored as FT.
        shadowOf(employmentType).clickOnItem(1);
        DatePickerDialog start = (DatePickerDialog) dialogAfterClicking(activity.findViewById(R.id.nominal_pay_period_start_date));
        start.updateDate(2026, Calendar.NOVEMBER, 30);
        clickOk(start);
        // Turns on the uniform allowance switch inside that row.
        activity.findViewById(R.id.uniform_allowance).findViewById(R.id.switch_value).performClick();
        assertEquals("PUB", value(activity, R.id.pay_code));
        assertEquals("Full-time", value(activity, R.id.employment_type));
        assertEquals("30/11/26", value(activity, R.id.nominal_pay_period_start_date));
        // Done on the config form leads to a second form for the type's qualification.
        clickActionBar(activity, R.id.done);

        AlertDialog qualification = (AlertDialog) dialogAfterClicking(activity.findViewById(R.id.qualification));
        // Item 3 stores as RN1.
        shadowOf(qualification).clickOnItem(3);
        assertEquals("Registered Nurse Grade 2 Year 1", value(activity, R.id.qualification));
        clickActionBar(activity, R.id.done);

        assertTrue(shown(activity) instanceof PayCalcFragment);
        // Early is now configured, so only the other two types are left to set up.
        assertEquals(Set.of("Night", "On Call"), Set.copyOf(typesListed(activity)));
        EmployerConfig config = EmployerConfigController.getEmployerConfigs(activity).get(0);
        assertEquals("1", config.getEmployerId());
        assertEquals("FT", config.getEmploymentType());
        // getUniformAllowance returns a Boolean object, so it is compared with Boolean.TRUE.
        assertEquals(Boolean.TRUE, config.getUniformAllowance());
        ShiftType early = ShiftTypeController.getType(1L, activity);
        assertEquals(config.getId(), early.getEmployerConfigId());
        assertEquals("RN1", early.getQualificationCode());
    }

    @Test
    public void notOnThisListMarksTheTypeOtherAndLeavesItsShiftsOut() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_pay_calc);
        tapRow(activity, typesListed(activity).indexOf("On Call"));
        clickFooter(activity);
        tapRow(activity, employersListed(activity).indexOf("My employer is not on this list"));
        // Confirms the dialog that explains the choice.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(shown(activity) instanceof PayCalcFragment);
        assertEquals(Set.of("Early", "Night"), Set.copyOf(typesListed(activity)));
        // Unboxes the stored id to compare it as a long with OTHER_ID.
        assertEquals(EmployerConfig.OTHER_ID, (long) ShiftTypeController.getType(3L, activity).getEmployerConfigId());
    }

    @Test
    public void withNoShiftTypeTheEmployerListsOnlyCloseOrSaySo() {
        setUpSeededTypes("PUB");
        MainActivity activity = startApp();
        // Opens the employer list with -1, that is, with no shift type to set up.
        activity.showChooseEmployerConfig(-1L);
        idle();
        clickFooter(activity);
        tapRow(activity, employersListed(activity).indexOf("My employer is not on this list"));
        // Here the not-on-this-list row only shows its message and marks nothing.
        assertEquals(activity.getString(R.string.pay_calc_other_employer_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Back closes that dialog. Tapping any employer row then returns to the main screen.
        activity.onBackPressed();
        idle();
        tapRow(activity, 0);
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    public void aWrongPayCodeIsRefused() {
        setUpSeededTypes("PUB");
        MainActivity activity = startApp();
        click(activity, R.id.icon_pay_calc);
        // The settings menu leads to a list whose footer starts a new config, so the pay code row
        // starts empty.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        clickFooter(activity);

        AlertDialog payCode = (AlertDialog) dialogAfterClicking(activity.findViewById(R.id.pay_code));
        ((EditText) shadowOf(payCode).getView()).setText("xyz");
        clickOk(payCode);
        // The entry is upper-cased before it is checked, so "xyz" is reported as XYZ.
        assertEquals("XYZ is not a valid pay code.", latestToast());
        // A refused code leaves the row empty rather than holding the bad value.
        assertEquals("", value(activity, R.id.pay_code));
    }

    @Test
    public void aStoredPayCodeTheStandInDoesNotKnowIsReported() {
        setUpSeededTypes("OLD");
        MainActivity activity = startApp();
        // Clears toasts from start-up, so the wait below only ends on a toast from the pay
        // calculator.
        ShadowToast.reset();
        click(activity, R.id.icon_pay_calc);
        // The report comes after the pay periods are requested, so the test waits for it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unknown pay code OLD", latestToast());
    }

    @Test
    public void thePayPeriodsShowTheGrossEarningsTheStandInComputed() {
        setUpSeededTypes("PUB");
        // Built through a controller, not startApp, so the activity can later be paused and
        // resumed.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        idle();
        click(activity, R.id.icon_pay_calc);
        // Count above one means the periods are in, since the remarks footer is always counted.
        ListView list = waitForRows(activity);

        // Early 2 x 8.5 h and Night 10.5 h at the RN1 rate, $37.40: $1,028.50, plus the uniform
        // allowance; the laundry one is listed but not counted, and the Other shift is left out.
        assertEquals("one period and the remarks", 2, list.getAdapter().getCount());
        View period = list.getAdapter().getView(0, null, list);
        assertEquals("Northern Health", text(period, R.id.employer_name));
        // The period runs from START to START + 13, the 14 days of the config's pay period.
        assertEquals(day(0, "dd/MM/yy") + " - " + day(13, "dd/MM/yy"), text(period, R.id.date_period));
        assertEquals("$1,036.70", text(period, R.id.gross_earnings));
        assertEquals(day(0, "MMMM yyyy"), text(period, R.id.section_heading));

        // Back on the screen after a pause, it still has one remarks footer.
        app.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aPeriodListsItsItemsAndTappingOneShowsItsDescription() {
        setUpSeededTypes("PUB");
        MainActivity activity = startApp();
        click(activity, R.id.icon_pay_calc);
        waitForRows(activity);
        tapRow(activity, 0);
        assertTrue(shown(activity) instanceof PayCalcDetailFragment);

        ListView list = activity.findViewById(R.id.list_view);
        List<String> items = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        // Stops one short, skipping the footer row the adapter counts last.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            items.add(text(row, R.id.breakdown) + " = " + text(row, R.id.total));
            // Records which drawable resource each row's icon was built from.
            icons.add(shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(List.of("27.50 hours @ $37.40 = $1,028.50", "1.00 period @ $8.20 = $8.20",
                "1.00 period @ $4.60 = $4.60"), items);
        assertEquals(List.of(R.drawable.ic_pay_calc_uniform_allowance, R.drawable.ic_pay_calc_laundry_allowance),
                icons.subList(1, 3));
        assertEquals("$1,036.70", text(shadowOf(list).getFooterViews().get(0), R.id.gross_earnings));

        // Clears earlier dialogs, so the wait ends only on the one this tap opens.
        ShadowDialog.reset();
        tapRow(activity, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The first item, ordinary hours, explains itself in an alert.
        assertEquals("Ordinary hours, Monday to Friday",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aShiftsDetailsShowItsBannerAndPayItems() {
        setUpSeededTypes("PUB");
        // The pay periods start a week earlier, so this shift falls on the first day of one.
        EmployerConfig config = EmployerConfigController.getEmployerConfigs(RuntimeEnvironment.getApplication()).get(0);
        // The pay periods now start at START - 7, so the next one begins at START + 7, the date of
        // shift 1.
        config.setNominalPayPeriodStartDate(Date.from(START.minusDays(7).atStartOfDay(ZoneId.systemDefault()).toInstant()));
        EmployerConfigController.updateEmployerConfig(RuntimeEnvironment.getApplication(), config);
        MainActivity activity = startApp();
        // Shift 1 is the first Early shift, moved to START + 7.
        activity.showShiftDetailsFragment(1L);
        idle();
        assertTrue(shown(activity) instanceof ShiftDetailsFragment);
        View header = activity.findViewById(R.id.header);
        assertEquals("Early", text(header, R.id.title));
        assertEquals(day(7, "d MMMM yyyy") + ", 07:00 - 15:30", text(header, R.id.times));

        ListView list = activity.findViewById(R.id.list_view);
        // Waits for pay items beyond the footer.
        waitFor(() -> list.getAdapter().getCount() > 1);
        View item = list.getAdapter().getView(0, null, list);
        // 07:00 to 15:30 is 8.5 hours, and 8.5 × $37.40 = $317.90, the footer's total.
        assertEquals("8.50 hours @ $37.40", text(item, R.id.breakdown));
        assertEquals("$317.90", text(shadowOf(list).getFooterViews().get(0), R.id.gross_earnings));
    }

    @Test
    public void settingUpFromAShiftsDetailsComesBackToItsPayItems() {
        setUpSeededTypes("PUB");
        ShiftType onCall = ShiftTypeController.getType(3L, RuntimeEnvironment.getApplication());
        // Unlinks On Call from any config, so it alone needs setting up.
        onCall.setEmployerConfigId(null);
        ShiftTypeController.updateShiftType(RuntimeEnvironment.getApplication(), onCall);
        MainActivity activity = startApp();
        activity.showShiftDetailsFragment(1L);
        idle();
        // The setup button on a shift's details opens the pay calculator's setup list.
        click(activity, R.id.setup);
        assertEquals(List.of("On Call"), typesListed(activity));
        // The first tap picks On Call and the second picks the first employer row.
        tapRow(activity, 0);
        tapRow(activity, 0);
        clickActionBar(activity, R.id.done);

        // The pay calculator opened for the shift closes itself once nothing is left to set up.

        assertTrue(shown(activity) instanceof ShiftDetailsFragment);
        ListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Only the employer link was redone, so the qualification set earlier stays.
        assertEquals("its qualification is kept", "RN1", ShiftTypeController.getType(3L, activity).getQualificationCode());
    }

    @Test
    public void aShiftWhoseTypeIsOtherSaysSo() {
        setUpSeededTypes("PUB");
        MainActivity activity = startApp();
        // Shift 4 is the On Call shift, whose type is Other.
        activity.showShiftDetailsFragment(4L);
        idle();
        // The list's empty view shows the message that Other shifts are not calculated.
        assertEquals(activity.getString(R.string.pay_calc_other_shift), text(activity.findViewById(android.R.id.empty), R.id.empty_message));
    }

    /**
     * One employer config with this pay code, a pay period from START and the uniform and laundry
     * allowances, for Early and Night at RN1; On Call is Other. Its id, 1000, is past the small
     * values Long keeps one instance of.
     */
    private static void setUpSeededTypes(String payCode) {
        // Runs before startApp, so the app reads this config when it starts.
        Context context = RuntimeEnvironment.getApplication();
        EmployerConfig config = new EmployerConfig(1000L, "1", "Northern Health", payCode, "FT",
                Date.from(START.atStartOfDay(ZoneId.systemDefault()).toInstant()), null, true, true, null);
        EmployerConfigController.saveEmployerConfig(context, config);
        // Ids 1 to 3 are the seeded Early, Night and On Call.
        for (long id = 1; id <= 3; id++) {
            ShiftType type = ShiftTypeController.getType(id, context);
            type.setEmployerConfigId(id == 3 ? EmployerConfig.OTHER_ID : config.getId());
            type.setQualificationCode("RN1");
            ShiftTypeController.updateShiftType(context, type);
        }
    }

    /** The day this many days after START, in the pattern, upper case as the app shows it. */
    private static String day(int days, String pattern) {
        // Months come out as words such as "MMMM", so the text is upper-cased to match what the
        // screen shows.
        return START.plusDays(days).format(DateTimeFormatter.ofPattern(pattern)).toUpperCase();
    }

    /** The setup list's shift types, in no set order. */
    private static List<String> typesListed(MainActivity activity) {
        // Each adapter item is the ShiftType itself, so its name is read straight off it.
        ListView list = activity.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ShiftType) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits for the employer list from the stand-in and gives its rows' titles. */
    private static List<String> employersListed(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        // The employer list arrives late, so reading waits until it has any rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item's toString is its row title.
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Waits for the pay periods from the stand-in: rows besides the remarks footer. */
    private static ListView waitForRows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    private static void tapRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        // Asserts that the click was handled, then idles so the screen it opens is in place.
        assertTrue(shadowOf(list).performItemClick(position));
        idle();
    }

    private static void clickFooter(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        // Only the first footer is used. It holds the new-entity button.
        shadowOf(list).getFooterViews().get(0).findViewById(R.id.new_entity_button).performClick();
        idle();
    }

    private static void clickOk(AlertDialog dialog) {
        // Presses the positive button, and idling lets that dialog's handler run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String value(MainActivity activity, int row) {
        // Settings-style rows keep their shown value in a child with id value.
        return text(activity.findViewById(row), R.id.value);
    }

    private static String latestToast() {
        // The toast uses a custom view. Its text sits in textView from that package's resources.
        return text(ShadowToast.getLatestToast().getView(), anmfvic.asn.au.shiftplanner.R.id.textView);
    }
}
