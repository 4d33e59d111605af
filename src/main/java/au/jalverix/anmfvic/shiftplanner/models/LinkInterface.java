package au.jalverix.anmfvic.shiftplanner.models;

/**
 * A row in the links list on the home screen; the kind of link decides what a tap does.
 */
public interface LinkInterface {

    String getTitle();
}
