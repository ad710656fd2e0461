/*
 * Lists stored messages by title, loading them from AppMessageContentProvider through a
 * CursorLoader and swapping each delivered cursor into AppMessageAdapter.
 */
package de.welbevo.logistiqo;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.contentproviders.AppMessageContentProvider;

public class MessageActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private AppMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        listView = (ListView) findViewById(R.id.message_list);

        fillData();
    }

    private void fillData() {
        // Only the title column is bound, to message_title in each message_row.
        String[] from = new String[] { "title" };

        int[] to = new int[] { R.id.message_title };
        getLoaderManager().initLoader(0, null, this);
        // The adapter starts with no cursor, so the list is empty until onLoadFinished supplies
        // one.
        adapter = new AppMessageAdapter(this, R.layout.message_row, null, from, to, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = { "_id", "title", "body", "createdOn", "createdBy" };
        // No selection is given, so every row is returned, ordered by the sort column.
        CursorLoader cursorLoader = new CursorLoader(this, AppMessageContentProvider.APPMESSAGE_URI, projection, null, null, "sort");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor when the loader resets keeps the adapter from reading one that is no
        // longer valid.
        adapter.swapCursor(null);
    }
}
