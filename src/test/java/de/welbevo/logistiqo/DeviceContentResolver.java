package de.welbevo.logistiqo;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Hands out a query's cursor in a CursorWrapper, as a device's ContentResolver does (Robolectric's
 * returns the provider's own cursor, which the list screens' row taps can't cast). Registered for
 * every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return wrap(super.query(uri, projection, selection, selectionArgs, sortOrder));
    }

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                           CancellationSignal cancellationSignal) {
        return wrap(super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal));
    }

    private static Cursor wrap(Cursor cursor) {
        return cursor == null ? null : new CursorWrapper(cursor);
    }
}
