package au.jalverix.anmfvic.shiftplanner.models;

import java.io.Serializable;

/**
 * One log entry. Entries are kept serialized, as a list, in the Logging row for their label.
 */
public class ShiftPlannerLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;
    private String label;
    private String status;

    public ShiftPlannerLog() {

    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * One line for the About screen, e.g. "Mon Mar 04 09:30:00 AEDT 2024: latitude: 1 longitude: 2".
     */
    @Override
    public String toString() {
        return date + ": " + status;
    }
}
