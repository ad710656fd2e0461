package de.welbevo.logistiqo.config;

import android.location.Location;

/**
 * Process-wide state kept in static fields and shared by every class that reads it. Nothing here
 * synchronizes access.
 */
public class App {
    // CLIENT = KEY to identifiy client system
    // PHONE = KEY to identifiy phone system
    // VEHICLE = KEY to identifiy license plate system
    // USER = KEY to identifiy current logged user

    public static boolean started = false;
    public static boolean block_download = false;
    public static boolean block_verify_nfc = false;
    public static boolean exchange_running = false;
    public static String CLIENT = "";
    public static String PHONE = "";
    public static String VEHICLE = "";
    public static String USER = "q";
    public static boolean SCHEDULED = false;
    public static Location mCurrentLocation = null;
    public static String errormsg = "";

    public static double lat = 0.0d;
    public static double lng = 0.0d;
    public static double bearing = 0.0d;

    /**
     * Resets only the run flags and coordinates. CLIENT, PHONE, VEHICLE, USER, bearing,
     * mCurrentLocation and errormsg keep their values.
     */
    public static void close() {
        block_download = false;
        exchange_running = false;
        SCHEDULED = false;
        lat = 0.0d;
        lng = 0.0d;
    }

}
