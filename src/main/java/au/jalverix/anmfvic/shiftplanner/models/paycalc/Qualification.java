package au.jalverix.anmfvic.shiftplanner.models.paycalc;

/**
 * A qualification level that sets the pay rate of a shift type, e.g. code "RN1" in the category
 * "Registered Nurse". Within a category, rank orders the levels.
 */
public class Qualification {

    private String code;
    private String name;
    private String category;
    private int rank;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * The heading shown above the first qualification of each category.
     */
    public String getCategoryLabel() {
        return category;
    }

    /**
     * Orders by category, then rank. An entry with no category (the "N/A" one) gets "", so it
     * comes first; the tab keeps a category ahead of a longer one it begins, e.g. "Nurse" before
     * "Nurse Unit".
     */
    public String sortKey() {
        return category == null ? "" : String.format("%s\t%05d", category, rank);
    }

    @Override
    public String toString() {
        return name;
    }
}
