package au.jalverix.anmfvic.shiftplanner.models;

/**
 * A link that runs an action of the main activity, identified by number.
 */
public class ActionLink implements LinkInterface {

    private String title;
    private int action;

    public ActionLink(String title, int action) {
        this.title = title;
        this.action = action;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int getAction() {
        return action;
    }
}
