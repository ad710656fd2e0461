/*
 * Holds one constant, the database version number, set to 1.
 */
package de.welbevo.logistiqo.config;

public class DBVERSION {

    // Database version
    public final static int VERSION = 1;
}
