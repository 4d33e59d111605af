package au.jalverix.anmfvic.shiftplanner.fragments.paycalc;

/**
 * The explanation the pay calculation service gives for the pay items with this code.
 */
public class ItemDescription {

    private String code;
    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
