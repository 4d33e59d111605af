package au.jalverix.anmfvic.shiftplanner.models.paycalc;

/**
 * An employer known to the pay calculation service, as listed by its employers endpoint.
 */
public class Employer {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which is what the employer list shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
