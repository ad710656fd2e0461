package de.welbevo.logistiqo;

import java.util.Comparator;

import org.json.JSONObject;

public class JsonDetailComparator implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject a, JSONObject b) {
        // Null objects or a missing "name" compare as equal (0); otherwise ordering is by
        // case-sensitive name.
        int value = 0;
        if (a!=null && b!=null) {
            try {
                String nameA = a.getString("name");
                String nameB = b.getString("name");
                value = nameA.compareTo(nameB);
            } catch (Exception e) {
                value = 0;

            }
        }
        return value;
    }
}
