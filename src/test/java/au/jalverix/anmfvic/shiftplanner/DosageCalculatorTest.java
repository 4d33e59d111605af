/*
 * Drives the dosage calculators as a user would: each test starts the app, opens the drugs section
 * and picks a calculator row, fills its input rows by typing a value and tapping a unit, then taps
 * calculate and reads the sentence shown in the list. Beyond the answers, it checks that recycled
 * row views keep each row's state, that empty or zero input keeps calculate off, and how reset,
 * back and the disclaimer link behave.
 */
package au.jalverix.anmfvic.shiftplanner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import au.jalverix.anmfvic.shiftplanner.fragments.CalculationFragment;
import au.jalverix.anmfvic.shiftplanner.fragments.DosageCalculatorFragment;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DosageCalculatorTest extends AppTest {

    /** Opens the calculator behind the given menu row. */
    private static MainActivity open(int holder) {
        MainActivity activity = startApp();
        click(activity, R.id.icon_drugs);
        click(activity, holder);
        return activity;
    }

    /** Types the value into input row `row` (from 0) and picks its unit: radio ids are input id x 10 + unit index. */
    private static void enter(MainActivity activity, int row, String value, int unit) {
        // The list's children run one ahead of the input rows, so row 0 is child 1. The unit radio
        // id follows the same offset, e.g. row 0 with unit 2 is id 12.
        View cell = ((ListView) activity.findViewById(R.id.inputsList)).getChildAt(row + 1);
        ((TextView) cell.findViewById(R.id.input)).setText(value);
        cell.findViewById((row + 1) * 10 + unit).performClick();
        idle();
    }

    private static TextView calculateButton(MainActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Matching on text ignores case, and the first match is taken as the button.
        activity.findViewById(R.id.inputsList).findViewsWithText(found, "calculate", View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    private static String calculate(MainActivity activity) {
        TextView button = calculateButton(activity);
        // Asserting first makes a disabled button fail the test rather than leave a stale or
        // missing result to be read.
        assertTrue(button.isClickable());
        button.performClick();
        idle();
        return ((TextView) activity.findViewById(R.id.inputsList).findViewById(R.id.resultString)).getText().toString();
    }

    @Test
    public void eachCalculatorGivesTheRightAnswer() {
        MainActivity activity = open(R.id.oralMedicationHolder);
        // 500 wanted from 250 per 5 mL: 500 / 250 × 5 = 10 mL.
        enter(activity, 0, "500", 0);
        enter(activity, 1, "250", 0);
        enter(activity, 2, "5", 0);
        assertEquals("Give 10.00 mL", calculate(activity));

        // 0.5 g wanted from 250 mg in 2 mL
        activity = open(R.id.IVIMSCMedicationHolder);
        enter(activity, 0, "0.5", 2);
        enter(activity, 1, "250", 0);
        enter(activity, 2, "2", 0);
        assertEquals("Give 4.00 mL", calculate(activity));

        activity = open(R.id.InfusionPumpHolder);
        // The expected 200 mL/hour is 100 mL over half an hour, so unit 1 on the second row takes
        // the 30 as minutes.
        enter(activity, 0, "100", 0);
        enter(activity, 1, "30", 1);
        assertEquals("Set the pump to 200.00 mL/hour", calculate(activity));

        activity = open(R.id.DripGravityFeedHolder);
        // 1000 mL at 20 drops per mL over 8 hours: 20000 / 480 = 41.67, shown rounded as 42.
        enter(activity, 0, "1000", 0);
        enter(activity, 1, "20", 0);
        enter(activity, 2, "8", 0);
        assertEquals("Run the drip at 42 drops/minute", calculate(activity));
    }

    @Test
    public void aRowsViewHandedToAnotherRowAndBackKeepsEachRowsValueUnitsAndTheEndSentence() {
        MainActivity activity = open(R.id.DripGravityFeedHolder);
        enter(activity, 0, "1000", 0);
        enter(activity, 1, "20", 0);
        enter(activity, 2, "8", 0);
        // As the list does when a row scrolls away and another comes into view.
        ListView list = activity.findViewById(R.id.inputsList);
        // Child 1 is the first input row; handed to position 3, the third input, it must show that
        // row's own value and its two unit choices rather than the first row's.
        View time = list.getAdapter().getView(3, list.getChildAt(1), list);
        assertEquals("8", text(time, R.id.input));
        assertEquals(2, ((ViewGroup) time.findViewById(R.id.segmented2)).getChildCount());
        // Handing the view back to position 1 must restore the first row, or the answer below
        // would change.
        list.getAdapter().getView(1, time, list);

        assertEquals("Run the drip at 42 drops/minute", calculate(activity));
        // The end sentence belongs to the last input row, which is child 3.
        assertTrue(list.getChildAt(3).findViewById(R.id.endSentence).isShown());
    }

    @Test
    public void anEmptyOrZeroInputKeepsCalculateDisabled() {
        MainActivity activity = open(R.id.InfusionPumpHolder);
        enter(activity, 0, "100", 0);
        // Both an empty and a 0 second input keep calculate off; 2 turns it on.
        enter(activity, 1, "", 0);
        assertFalse(calculateButton(activity).isClickable());
        enter(activity, 1, "0", 0);
        assertFalse(calculateButton(activity).isClickable());
        enter(activity, 1, "2", 0);
        assertTrue(calculateButton(activity).isClickable());
    }

    @Test
    public void resetReopensTheCalculatorEmpty() {
        MainActivity activity = open(R.id.oralMedicationHolder);
        enter(activity, 0, "500", 0);
        enter(activity, 1, "250", 0);
        enter(activity, 2, "5", 0);
        calculate(activity);
        // The reset button sits in the action bar's custom view and must be visible once a result
        // is shown.
        View reset = activity.getSupportActionBar().getCustomView().findViewById(R.id.reset);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        idle();

        assertTrue(shown(activity) instanceof CalculationFragment);
        ListView list = (ListView) activity.findViewById(R.id.inputsList);
        // Child 1 is the first input row; no resultString anywhere in the list means no result is
        // drawn.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.input)).getText().toString());
        assertNull(list.findViewById(R.id.resultString));
        assertFalse(calculateButton(activity).isClickable());

        // Back leads to the calculator menu, with the plain bar again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof DosageCalculatorFragment);
        // Masking DISPLAY_SHOW_CUSTOM checks that the custom bar holding reset is switched off on
        // the menu.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Test
    public void theDisclaimerOpensInTheBrowser() {
        MainActivity activity = startApp();
        click(activity, R.id.icon_drugs);
        click(activity, R.id.WebLink);
        // Robolectric records the started intent instead of opening a browser, so the test reads
        // its action and address.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.nursing-union.example/app/disclaimer", intent.getDataString());
    }
}
