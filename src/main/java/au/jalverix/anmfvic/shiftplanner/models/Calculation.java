/*
 * Models four dosage calculators. The screen fills each row's rawValue and unitSelected, and
 * inputsValid must be true before calculate runs. calculate converts every row to its base unit
 * through the unit's factor, and getResultString turns the result into HTML. The row order is
 * fixed by create, and calculate reads the rows by that index.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * One of the dosage calculators: the question, its input rows and, once calculated, the answer.
 * The ids are the ones DosageCalculatorFragment opens.
 */
public class Calculation implements Serializable {

    /**
     * These ids are the switch keys in create, calculate and getResultString.
     */
    public static final int ORAL_MEDICATION = 0;
    public static final int IVIMSC_MEDICATION = 1;
    public static final int INFUSION_PUMP = 2;
    public static final int DRIP_GRAVITY_FEED = 3;

    public int id;
    public String question;
    public List<CalculationInput> inputs;
    public String icon;
    public String formula;
    public String sentenceEnd;
    /**
     * 0 until calculate runs; reset sets it back to 0.
     */
    public double result;

    public Calculation(int id, String question, String sentenceEnd, String icon, String formula,
                       CalculationInput... inputs) {
        this.id = id;
        this.question = question;
        this.sentenceEnd = sentenceEnd;
        this.icon = icon;
        this.formula = formula;
        // A fixed-size list over the varargs array, so rows keep the order they were passed in.
        this.inputs = Arrays.asList(inputs);
    }

    /** Builds the calculator with the given id, with empty inputs. */
    public static Calculation create(int id) {
        // Any id other than 0 to 2 builds the drip calculator, whose id is DRIP_GRAVITY_FEED
        // rather than the id asked for.
        switch (id) {
            case ORAL_MEDICATION:
                // A null sentenceEnd makes hasEndSentence false.
                return new Calculation(id, "How much oral medication should be given?", null,
                        "ic_calc_oral", "formula_dose",
                        new CalculationInput(1, "Dose required", dose()),
                        new CalculationInput(2, "Stock strength", dose()),
                        new CalculationInput(3, "Stock volume", new CalculationUnit("mL", 1)));
            case IVIMSC_MEDICATION:
                return new Calculation(id, "How much should be drawn up for the IV, IM or SC injection?", null,
                        "ic_calc_injection", "formula_dose",
                        new CalculationInput(1, "Dose required", dose()),
                        new CalculationInput(2, "Stock strength", dose()),
                        new CalculationInput(3, "Ampoule volume", new CalculationUnit("mL", 1)));
            case INFUSION_PUMP:
                // The base unit for time is hours, so 90 minutes is read as 90 × 1/60 = 1.5 hours.
                return new Calculation(id, "At what rate should the pump run to give", "?",
                        "ic_calc_pump", "formula_infusion_pump",
                        new CalculationInput(1, "Volume", new CalculationUnit("mL", 1)),
                        new CalculationInput(2, "over a time of",
                                new CalculationUnit("hours", 1), new CalculationUnit("minutes", 1.0 / 60)));
            default:
                // The base unit for time here is minutes, so 2 hours is read as 2 × 60 = 120
                // minutes.
                return new Calculation(DRIP_GRAVITY_FEED, "How many drops a minute are needed to give", "by gravity feed?",
                        "ic_calc_drip", "formula_drip_gravity_feed",
                        new CalculationInput(1, "Volume", new CalculationUnit("mL", 1)),
                        new CalculationInput(2, "with a drop factor of", new CalculationUnit("drops/mL", 1)),
                        new CalculationInput(3, "over a time of",
                                new CalculationUnit("hours", 60), new CalculationUnit("minutes", 1)));
        }
    }

    /** Dose units, in mg. */
    private static CalculationUnit[] dose() {
        // For example, 500 mcg is read as 500 × 0.001 = 0.5 mg.
        return new CalculationUnit[]{new CalculationUnit("mg", 1), new CalculationUnit("mcg", 0.001),
                new CalculationUnit("g", 1000)};
    }

    public void reset() {
        for (CalculationInput input : inputs) {
            // Clearing the unit keeps inputsValid false until each row is filled in again.
            input.rawValue = "";
            input.unitSelected = null;
        }
        result = 0;
    }

    /** Works out the answer from the inputs, each taken in its row's base unit. */
    public void calculate() {
        // Pump: 1000 mL over 8 hours gives 125 mL/hour. Drip: 1000 mL at 20 drops/mL over 480
        // minutes gives 41.67. Dose: 500 mg from 250 mg per 5 mL gives 500 / 250 × 5 = 10 mL.
        switch (id) {
            case INFUSION_PUMP:
                // mL / hours
                result = value(0) / value(1);
                break;
            case DRIP_GRAVITY_FEED:
                // mL x drops/mL / minutes
                result = value(0) * value(1) / value(2);
                break;
            // Covers both the oral and the injection calculators, which share the same three rows.
            default:
                // dose required / stock strength x stock volume
                result = value(0) / value(1) * value(2);
        }
    }

    private double value(int index) {
        CalculationInput input = inputs.get(index);
        // Throws NullPointerException when the row has no unit, so call inputsValid first.
        return number(input.rawValue) * input.unitSelected.factor;
    }

    private static double number(String rawValue) {
        try {
            return Double.parseDouble(rawValue);
        } catch (NumberFormatException e) {
            // Text that is not a number reads as 0, which inputsValid then rejects.
            return 0;
        }
    }

    /** Every input has a number above zero and a unit. */
    public boolean inputsValid() {
        for (CalculationInput input : inputs) {
            // Writing !(x > 0) rejects zero, negative numbers and NaN, so no division in calculate
            // is by zero.
            if (input.unitSelected == null || !(number(input.rawValue) > 0)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasEndSentence() {
        return sentenceEnd != null;
    }

    /** The answer with its unit, as HTML. */
    public String getResultString() {
        switch (id) {
            case INFUSION_PUMP:
                return "Set the pump to <b>" + String.format("%.2f", result) + " mL/hour</b>";
            case DRIP_GRAVITY_FEED:
                // Rounded to whole drops, so 41.67 shows as 42.
                return "Run the drip at <b>" + Math.round(result) + " drops/minute</b>";
            default:
                // Two decimal places, for example 10.00 mL.
                return "Give <b>" + String.format("%.2f", result) + " mL</b>";
        }
    }
}
