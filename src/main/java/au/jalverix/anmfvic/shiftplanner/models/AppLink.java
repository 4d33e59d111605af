package au.jalverix.anmfvic.shiftplanner.models;

/**
 * A link to a section of the app; the section number is the one the home screen icons use.
 */
public class AppLink implements LinkInterface {

    private String title;
    private int section;

    public AppLink(String title, int section) {
        this.title = title;
        this.section = section;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getSection() {
        return section;
    }
}
