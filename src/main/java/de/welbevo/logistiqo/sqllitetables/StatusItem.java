package de.welbevo.logistiqo.sqllitetables;

/**
 * A status waiting for upload. The id is null until SQLite assigns it.
 */
public class StatusItem extends ImageItem {
}
