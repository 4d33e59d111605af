package au.jalverix.anmfvic.shiftplanner.models;

/**
 * One colour a shift type can take, as listed in colours.json: its name and its ARGB value.
 */
public class ColourInfo {

    private String label;
    private int colour;

    public ColourInfo(String label, int colour) {
        this.label = label;
        this.colour = colour;
    }

    public String getLabel() {
        return label;
    }

    public int getColour() {
        return colour;
    }
}
