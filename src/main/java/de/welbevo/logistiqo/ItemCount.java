/*
 * Holds a static order count and returns it as text; updateCount has an empty body.
 */
package de.welbevo.logistiqo;

import android.content.Context;

public class ItemCount {
    static int appOrderCount = 0;

    static public void updateCount(Context context) {
    }

    static public String getAppOrderCount() {
        return appOrderCount + "";
    }
}
