/*
 * Reads the shift colour choices from the colours.json asset once and keeps them in a static list.
 * Each entry pairs a label with a colour given as a hexadecimal string.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.content.res.AssetManager;

import au.jalverix.anmfvic.shiftplanner.models.ColourInfo;
import au.com.prirerex.utils.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiftTypeColourController {
    private static final String TAG = "ShiftTypeColour";

    private static List<ColourInfo> colours;

    public static List<ColourInfo> getShiftColours(Context context) {
        if (colours == null) loadData(context);
        return colours;
    }

    public static void loadData(Context context) {
        // The list is assigned before parsing, so after a failure the partial list stays cached
        // and getShiftColours never retries.
        colours = new ArrayList<>();

        AssetManager assets = context.getAssets();
        try {
            InputStream is;
            is = assets.open("colours.json");

            String dataString = FileUtils.getStringFromInputStream(is);
            JSONArray data = new JSONArray(dataString);

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String label = item.getString("label");
                String colourString = item.getString("colour");
                // Parsed as a long so that eight hex digits fit, then cast to int, which keeps the
                // low 32 bits. For example, "FF000000" becomes 4278190080 and then -16777216.
                int colour = (int) Long.parseLong(colourString, 16);
                colours.add(new ColourInfo(label, colour));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
