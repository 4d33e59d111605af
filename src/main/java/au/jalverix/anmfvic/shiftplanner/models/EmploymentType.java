/*
 * Employment kinds, stored by constant name and shown to users through each readable label via
 * toString.
 */
package au.jalverix.anmfvic.shiftplanner.models;

public enum EmploymentType {
    CASUAL("Casual"), FT("Full-time"), FT_ADO("Full-time with ADO"), PT("Part-time");

    private String label;
    EmploymentType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
