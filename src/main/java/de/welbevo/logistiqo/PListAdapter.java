/*
 * Binds each cursor row of an order list. The default column mapping runs first, then the row's
 * "json" column is parsed into an object whose fields fill the customer, reference, load and
 * unload dates and a status colour box. The "detailnodes" array rebuilds a stack of label and name
 * rows inside the details layout. The screen width from the default display sizes the label
 * column. A JSONException stops binding where it occurs and is only printed, so views not yet set
 * keep whatever they showed before.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PListAdapter extends SimpleCursorAdapter {
    private static final String TAG = "PListAdapter";

    public PListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The inherited from/to mapping runs first, so the setText calls below override any mapped
        // column that targets the same views.
        super.bindView(view, context, cursor);
        final TextView orderType = (TextView) view.findViewById(R.id.order_type);
        final TextView orderWaybill = (TextView) view.findViewById(R.id.order_waybill);
        final TextView orderCustomer = (TextView) view.findViewById(R.id.order_customer);
        final TextView orderCustomerRef = (TextView) view.findViewById(R.id.order_customer_reference);
        final TextView orderLoadOnDate = (TextView) view.findViewById(R.id.order_loadon_date);
        final TextView orderUnLoadOnDate = (TextView) view.findViewById(R.id.order_unloadon_date);
        final LinearLayout orderDetails = (LinearLayout) view.findViewById(R.id.order_details);
        final LinearLayout colorBox = (LinearLayout) view.findViewById(R.id.status_color);
        final TextView orderRetour = (TextView) view.findViewById(R.id.order_retour);
        final TextView orderPallet = (TextView) view.findViewById(R.id.order_pallet);

        // The display size is read again on every bind; its width later sets the width of the
        // detail label column.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Holding the width as a double keeps the percentage calculation below in floating point
        // until the final cast.
        double widthdiv = width;

        JSONObject waybillObj = null;
        String waybills = cursor.getString(cursor.getColumnIndex("json"));
        try {
            waybillObj = new JSONObject(waybills);
            // A missing "detailnodes" key makes get throw JSONException, which skips the rest of
            // the bind.
            JSONArray detailnodes = (JSONArray) waybillObj.get("detailnodes");
            List<String> alWaybillNr = new ArrayList<>();
            // Keeps the non-empty "waybill" values of nodes whose type is "2". optString returns
            // an empty string for a missing key, so such nodes are skipped rather than failing.
            for (int i = 0; i < detailnodes.length(); i++) {
                JSONObject obj = detailnodes.getJSONObject(i); // get a single object from the array
                if (obj.optString("type").equals("2")) {
                    if (obj.optString("waybill").length() > 0) {
                        alWaybillNr.add(obj.optString("waybill"));
                    }
                }
            }

            // getString throws for a missing key, which aborts all later steps of this bind.
            orderCustomer.setText(waybillObj.getString("companyName"));
            orderCustomerRef.setText(waybillObj.getString("customerReference"));
            orderLoadOnDate.setText(waybillObj.getString("loadon"));
            // The unload date is appended as " - date" only when it differs from the load date.
            // Otherwise it is cleared, so a recycled row cannot keep an older row's text.
            if (!waybillObj.getString("unloadon").equals(waybillObj.getString("loadon"))) {
                orderUnLoadOnDate.setText(" - " + waybillObj.getString("unloadon"));
            } else {
                orderUnLoadOnDate.setText("");
            }
            String statusdesc = waybillObj.getString("statusdesc");
            // A null result falls back to transparent. A non-null code goes to Color.parseColor,
            // which accepts formats such as "#RRGGBB".
            String colorCode = StaticMethods.extractBackgroundColor(statusdesc);
            if (colorCode != null) {
                colorBox.setBackgroundColor(Color.parseColor(colorCode));
            } else {
                colorBox.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }

            // Rows are recycled, so the detail rows from an earlier bind must be removed or they
            // would pile up.
            orderDetails.removeAllViews();
            for (int i = 0; i < detailnodes.length(); i++) {
                JSONObject obj = detailnodes.getJSONObject(i); // get a single object from the array
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TextView mTv = new TextView(context);
                // The label column is 4% of the screen width plus 0.9, truncated to int. For a
                // width of 1080 this gives 43.2 + 0.9 = 44.1, which becomes 44 px.
                mTv.setLayoutParams(new ViewGroup.LayoutParams((int) (widthdiv * 0.04 + 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
                // Type "2" gets the first_letter_receiver prefix. Every other type, including a
                // missing one, gets first_letter_sender.
                if (obj.optString("type").equals("2")) {
                    mTv.setText(view.getResources().getString(R.string.first_letter_receiver) +
                            ":");
                } else {
                    mTv.setText(view.getResources().getString(R.string.first_letter_sender) +
                            ":");
                }
                TextView mTvInput = new TextView(context);
                mTvInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // optString shows an empty name when the node has no "name" key.
                mTvInput.setText(obj.optString("name"));
                ll.addView(mTv);
                ll.addView(mTvInput);
                orderDetails.addView(ll);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
