/*
 * Plain holder for one employer's pay period result and its pay items.
 */
package au.jalverix.anmfvic.shiftplanner.models.paycalc;

import java.util.List;

public class Calculation {

    private String employerName;
    private String startDate;
    private String endDate;
    private String grossEarnings;
    private List<PayItem> items;

}
