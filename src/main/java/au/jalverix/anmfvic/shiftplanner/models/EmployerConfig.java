/*
 * Holds one employer's pay settings as nullable fields, each mirrored by a column in
 * EmployerConfigDao. The DAO fills them through the full constructor or the setters and reads them
 * through the getters when saving. Helper methods format the two dates for display and seed the
 * cup-day holiday with the first Tuesday of November. Another helper turns the stored employment
 * type name into its readable label.
 */
package au.jalverix.anmfvic.shiftplanner.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EmployerConfig {
    public static final long OTHER_ID = -1;
    /**
     * Null until the entity is inserted; the DAO then sets it from the row id.
     */
    private Long id;
    private String employerId;
    private String employerName;
    private String payCode;
    private String employmentType;
    private Date nominalPayPeriodStartDate;
    private Boolean phoneAllowance;
    private Boolean uniformAllowance;
    private Boolean laundryAllowance;
    private Date cupDayHoliday;

    public EmployerConfig() {
    }

    public EmployerConfig(Long id) {
        this.id = id;
    }

    public EmployerConfig(Long id, String employerId, String employerName, String payCode, String employmentType, Date nominalPayPeriodStartDate, Boolean phoneAllowance, Boolean uniformAllowance, Boolean laundryAllowance, Date cupDayHoliday) {
        this.id = id;
        this.employerId = employerId;
        this.employerName = employerName;
        this.payCode = payCode;
        this.employmentType = employmentType;
        this.nominalPayPeriodStartDate = nominalPayPeriodStartDate;
        this.phoneAllowance = phoneAllowance;
        this.uniformAllowance = uniformAllowance;
        this.laundryAllowance = laundryAllowance;
        this.cupDayHoliday = cupDayHoliday;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmployerId() {
        return employerId;
    }

    public void setEmployerId(String employerId) {
        this.employerId = employerId;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getEmploymentType() {
        return employmentType;
    }

    public void setEmploymentType(String employmentType) {
        this.employmentType = employmentType;
    }

    public Date getNominalPayPeriodStartDate() {
        return nominalPayPeriodStartDate;
    }

    public void setNominalPayPeriodStartDate(Date nominalPayPeriodStartDate) {
        this.nominalPayPeriodStartDate = nominalPayPeriodStartDate;
    }

    public Boolean getPhoneAllowance() {
        return phoneAllowance;
    }

    public void setPhoneAllowance(Boolean phoneAllowance) {
        this.phoneAllowance = phoneAllowance;
    }

    public Boolean getUniformAllowance() {
        return uniformAllowance;
    }

    public void setUniformAllowance(Boolean uniformAllowance) {
        this.uniformAllowance = uniformAllowance;
    }

    public Boolean getLaundryAllowance() {
        return laundryAllowance;
    }

    public void setLaundryAllowance(Boolean laundryAllowance) {
        this.laundryAllowance = laundryAllowance;
    }

    public Date getCupDayHoliday() {
        return cupDayHoliday;
    }

    public void setCupDayHoliday(Date cupDayHoliday) {
        this.cupDayHoliday = cupDayHoliday;
    }

    /**
     * Returns an empty string rather than null when unset. Otherwise it gives the two-digit day,
     * month and year joined by slashes, in the default locale and time zone.
     */
    public String formattedCupDayHoliday() {
        if (getCupDayHoliday() == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
        return simpleDateFormat.format(getCupDayHoliday());
    }

    public String formattedNominalPayPeriodStartDate() {
        if (getNominalPayPeriodStartDate() == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
        return simpleDateFormat.format(getNominalPayPeriodStartDate());
    }

    /**
     * Starts at the first of November of the current year and moves forward one day until it lands
     * on a Tuesday, taking at most six steps; if the first is a Saturday, three steps reach the
     * fourth. The hour, minute and second stay as they were at the call.
     */
    public void initCupDayHoliday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, Calendar.NOVEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        while(calendar.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        setCupDayHoliday(calendar.getTime());
    }

    /**
     * Expects the stored value to be an EmploymentType constant name, so FT_ADO becomes Full-time
     * with ADO. valueOf is case-sensitive, so any other text, including ft, is returned unchanged;
     * null stays null.
     */
    public String getEmploymentTypeLabel() {
        if (getEmploymentType() == null) {
            return null;
        }
        else {
            try {
                return EmploymentType.valueOf(getEmploymentType()).toString();
            }
            catch (IllegalArgumentException e) {
                return getEmploymentType();
            }
        }
    }

    /**
     * Shows only the employer name wherever the object is turned into text; this is null when no
     * name is set.
     */
    @Override
    public String toString() {
        return getEmployerName();
    }

}
