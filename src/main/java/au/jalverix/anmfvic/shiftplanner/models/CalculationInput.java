package au.jalverix.anmfvic.shiftplanner.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * One row of a calculation: the number typed in and the unit chosen for it.
 */
public class CalculationInput implements Serializable {

    public int id;
    public String label;
    public String rawValue = "";
    public List<CalculationUnit> units;
    public CalculationUnit unitSelected;

    public CalculationInput(int id, String label, CalculationUnit... units) {
        this.id = id;
        this.label = label;
        this.units = Arrays.asList(units);
    }

    public void selectUnit(String label) {
        for (CalculationUnit unit : units) {
            if (unit.label.equals(label)) {
                unitSelected = unit;
            }
        }
    }
}
