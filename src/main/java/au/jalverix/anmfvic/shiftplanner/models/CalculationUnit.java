package au.jalverix.anmfvic.shiftplanner.models;

import java.io.Serializable;

/**
 * One unit a calculation input can be given in, e.g. mg, mcg or g for a dose.
 */
public class CalculationUnit implements Serializable {

    public String label;
    /** How many of its row's base unit one of this unit is: 1000 for g when the base is mg. */
    public double factor;

    public CalculationUnit(String label, double factor) {
        this.label = label;
        this.factor = factor;
    }
}
