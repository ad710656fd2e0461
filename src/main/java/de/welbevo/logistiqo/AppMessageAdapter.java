/*
 * Binds message rows from a database cursor into list item views: the parent SimpleCursorAdapter
 * applies its from/to column mapping first, then bindView writes creator, title, body and creation
 * date into four fixed TextViews looked up by id.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.databasetables.AppMessageTable;

import java.util.ArrayList;

public class AppMessageAdapter extends SimpleCursorAdapter {
	private static final String TAG = "AppMessageAdapter";

	private ArrayList<AppMessageTable> objects;

	LinearLayout layout;
	ImageView imageView;
	private Context context;

	public AppMessageAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {

		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Calling super first lets the from/to mapping run, and the setText calls below then
		// overwrite those four views.
		super.bindView(view, context, cursor);
		TextView tvCreatedby = (TextView) view.findViewById(R.id.message_created);
		TextView tvTitle = (TextView) view.findViewById(R.id.message_title);
		TextView tvBody = (TextView) view.findViewById(R.id.message_body);
		TextView tvDate = (TextView) view.findViewById(R.id.message_date);

		// getColumnIndex returns -1 when the cursor lacks the named column, and getString then
		// fails.
		tvCreatedby.setText(cursor.getString(cursor.getColumnIndex("createdBy")));
		tvTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
		tvBody.setText(cursor.getString(cursor.getColumnIndex("body")));
		tvDate.setText(cursor.getString(cursor.getColumnIndex("createdOn")));
	}

}
