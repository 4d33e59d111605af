package au.jalverix.anmfvic.shiftplanner.models.paycalc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One employer's pay for one pay period, as worked out by the pay calculation service. It is
 * Serializable so that it can be handed to the detail screen in its arguments.
 */
public class PayPeriod implements Serializable {

    private Date startDate;
    private Date endDate;
    private String employerName;
    private BigDecimal grossEarnings;
    private List<PayItem> items = new ArrayList<>();

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    /**
     * May be null when the service gave no gross earnings.
     */
    public void setGrossEarnings(BigDecimal grossEarnings) {
        this.grossEarnings = grossEarnings;
    }

    /**
     * The items in the order the service sent them; the list is the period's own, so adding to it
     * adds to the period.
     */
    public List<PayItem> getItems() {
        return items;
    }

    /**
     * Dollars with two decimals, or "" when there are no gross earnings.
     */
    public String formattedGrossEarnings() {
        return PayItem.formatMoney(grossEarnings);
    }

    /**
     * First and last day, e.g. "30/11/26 - 13/12/26".
     */
    public String formattedDatePeriod() {
        SimpleDateFormat format = new SimpleDateFormat(PayCalc.DISPLAY_DATE_FORMAT);
        return format.format(startDate) + " - " + format.format(endDate);
    }

    /**
     * The month and year the period starts in, e.g. "November 2026", under which the list groups
     * periods.
     */
    public String monthCategory() {
        return new SimpleDateFormat("MMMM yyyy").format(startDate);
    }
}
