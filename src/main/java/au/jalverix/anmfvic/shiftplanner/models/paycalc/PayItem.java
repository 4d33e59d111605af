package au.jalverix.anmfvic.shiftplanner.models.paycalc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * One line of a pay period as the pay calculation service sends it: a quantity of some unit at a
 * rate, giving a total. An excluded item is listed but not counted in the gross earnings.
 */
public class PayItem implements Serializable {

    private String code;
    private String description;
    private String detail;
    private String debug;
    private BigDecimal qty;
    private String unit;
    private BigDecimal rate;
    private BigDecimal adjustment;
    private BigDecimal total;
    private boolean exclude;

    /**
     * Dollars with two decimals, e.g. "$1,028.50"; null gives "".
     */
    public static String formatMoney(BigDecimal amount) {
        return amount == null ? "" : new DecimalFormat("$#,##0.00").format(amount);
    }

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

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setAdjustment(BigDecimal adjustment) {
        this.adjustment = adjustment;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * How the total comes about, e.g. "8.50 hours @ $37.40".
     */
    public String getBreakdown() {
        return qty.toPlainString() + " " + unit + " @ " + formatMoney(rate);
    }

    public String getTotalFormatted() {
        return formatMoney(total);
    }
}
