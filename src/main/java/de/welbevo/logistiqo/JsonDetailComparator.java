package de.welbevo.logistiqo;

import java.util.Comparator;

import org.json.JSONObject;

public class JsonDetailComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject a, JSONObject b) {
        // Null objects or a missing "name" sort first and compare as equal to each other;
        // otherwise ordering is by case-sensitive name.
        int value = 0;
        String nameA = nameOf(a);
        String nameB = nameOf(b);
        if (nameA != null && nameB != null) {
            value = nameA.compareTo(nameB);
        } else {
            value = (nameA != null ? 1 : 0) - (nameB != null ? 1 : 0);
        }
        return value;
    }

    private static String nameOf(JSONObject o) {
        if (o == null) {
            return null;
        }
        try {
            return o.getString("name");
        } catch (Exception e) {
            return null;
        }
    }
}
