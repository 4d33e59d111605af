package au.jalverix.anmfvic.shiftplanner.models;

public enum ShiftTypeType {
    /**
     * Constant names are what ShiftType stores as text and sends to the pay calculator, and the
     * declaration order is the order of the type picker, so new constants go at the end.
     */
    REGULAR("Regular"), ON_CALL("On call"), ADO("ADO");

    private String label;
    ShiftTypeType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
