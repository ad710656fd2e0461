/*
 * Cursor adapter for AWB rows: the default binding maps the given columns to views, and then the
 * row's "json" column is parsed to set the customer name and the date, with a trailing " 00:00"
 * removed. If the JSON cannot be parsed or lacks a key, the error is only printed and those views
 * keep what the default binding gave them.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import org.json.JSONObject;

public class AwbAdapter extends SimpleCursorAdapter {

    public AwbAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        TextView customerCompany = (TextView) view.findViewById(R.id.awb_customer);
        TextView awbDate = (TextView) view.findViewById(R.id.awb_date);

        String json = cursor.getString(cursor.getColumnIndex("json"));
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
            customerCompany.setText(jsonObj.getString("companyName"));
            awbDate.setText(jsonObj.getString("awbdate").replaceAll(" 00:00$", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
