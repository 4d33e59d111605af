package au.jalverix.anmfvic.shiftplanner.models.paycalc;

/**
 * A pay code the pay calculation service knows, in upper case.
 */
public class PayCode {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
