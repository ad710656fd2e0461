/*
 * Binds manifest list rows from a cursor. After the default column mapping, each row's json column
 * is parsed, and its number, date, reference and description fill four labels. A date ending in "
 * 00:00" is shown without that suffix. Bad JSON or a missing key is logged and stops the labels
 * after it from being set for that row.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import org.json.JSONObject;

public class ManifestAdapter extends SimpleCursorAdapter {

    public ManifestAdapter(Context context, int layout, Cursor c,
                                    String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        TextView labelNumber = view.findViewById(R.id.manifest_row_number);
        TextView labelName = view.findViewById(R.id.manifest_row_description);
        TextView labelReference = view.findViewById(R.id.manifest_row_reference);
        TextView labelDate = view.findViewById(R.id.manifest_row_date);

        String json = cursor.getString(cursor.getColumnIndex("json"));

        try {
            JSONObject jsonObject = new JSONObject(json);
            String number = jsonObject.getString("number");
            labelNumber.setText(number);
            String date = jsonObject.getString("date");
            labelDate.setText(date);
            String reference = jsonObject.getString("reference");
            labelReference.setText(reference);
            String description = jsonObject.getString("description");
            labelName.setText(description);

            // Removes the six-character midnight suffix, so "X 00:00" is shown as "X"; any other
            // time stays as it is.
            if (date.endsWith(" 00:00")) {
                date = date.substring(0, date.length() - " 00:00".length());
            }
            labelDate.setText(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
