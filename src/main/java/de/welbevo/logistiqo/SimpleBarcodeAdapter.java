/*
 * Renders scanned BarcodeItem rows from the simple_barcode_row layout for a list view. getView
 * reuses a recycled row or inflates a new one, then fills it from the item at that position in the
 * list passed to the constructor. The barcode string is split on ";" into two display fields.
 * Quantity is coloured against the planned quantity, and optional parts (SLC, LLC, weight, site,
 * pallet, lot) are hidden when empty or "0". Because rows are recycled, each branch sets
 * visibility and colours both ways, so no state from a previous item survives.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

import java.util.ArrayList;

public class SimpleBarcodeAdapter extends ArrayAdapter<BarcodeItem> {
    private final static String TAG = SimpleBarcodeAdapter.class.getSimpleName();
    private Context context;
    ImageView iv;
    LinearLayout l;
    /**
     * The same list is given to the ArrayAdapter superclass, so the adapter's count and the
     * positions read in getView refer to one list.
     */
    private ArrayList<BarcodeItem> objects;
    private String actioncode;

    public SimpleBarcodeAdapter(Context context, int textViewResourceId, ArrayList<BarcodeItem> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.actioncode = actioncode;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means no recycled row is available, so the layout is inflated without
        // a parent.
        if(v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.simple_barcode_row, null);
        }
        BarcodeItem item = objects.get(position);

        LinearLayout palletLayout = (LinearLayout) v.findViewById(R.id.pallet_layout);
        LinearLayout lotLayout  = (LinearLayout) v.findViewById(R.id.lot_layout);

        TextView scanned_article_weight = v.findViewById(R.id.scanned_article_weight);
        TextView scanned_article_quantity = v.findViewById(R.id.scanned_article_quantity);
        TextView scanned_article_timestamp = v.findViewById(R.id.scanned_article_timestamp);
        TextView scanned_article_barcode1 = v.findViewById(R.id.scanned_article_barcode1);
        TextView scanned_article_barcode2 = v.findViewById(R.id.scanned_article_barcode2);
        TextView scanned_article_storage_location = v.findViewById(R.id.scanned_article_storage_space);
        TextView scanned_article_barcode1_label = v.findViewById(R.id.scanned_article_barcode1_label);
        TextView scanned_article_barcode2_label = v.findViewById(R.id.scanned_article_barcode2_label);
        TextView scanned_article_storegde_space_label = v.findViewById(R.id.scanned_article_storage_space_label);
        TextView scanned_pallet_label = v.findViewById(R.id.scanned_pallet_label);
        TextView scanned_lot_label = v.findViewById(R.id.scanned_lot_label);
        TextView scanned_article_slc = v.findViewById(R.id.scanned_article_slc);
        TextView scanned_article_llc = v.findViewById(R.id.scanned_article_llc);
        TextView scanned_article_site_number = v.findViewById(R.id.scanned_article_site);
        ImageView mImageView = v.findViewById(R.id.ic_done_black);
        // The check icon starts hidden on every call, so a recycled row does not keep it from an
        // earlier item; the last step shows it again if needed.
        mImageView.setVisibility(View.GONE);

        // E.g. "4001234;R-17" shows "4001234" and "R-17"; with no ";" the second field is cleared,
        // and parts after the second are not shown.
        String barcode[] = item.getBarcode().split(";");

        String value_article_receipt = v.getResources().getString(R.string.article_receipt);
        String value_article_storage_space = v.getResources().getString(R.string.storage_space);
        String value_article = v.getResources().getString(R.string.article);
        String value_article_pallet = v.getResources().getString(R.string.pallet);
        String value_article_lot = v.getResources().getString(R.string.lot);


        // Each label shows only the first character of its localized word; substring(0,1) needs
        // these strings to be non-empty.
        scanned_article_barcode1_label.setText(value_article.substring(0,1));
        scanned_article_barcode2_label.setText(value_article_receipt.substring(0,1));
        scanned_article_storegde_space_label.setText(value_article_storage_space.substring(0,1));
        scanned_pallet_label.setText(value_article_pallet.substring(0,1));
        scanned_lot_label.setText(value_article_lot.substring(0,1));

        scanned_article_barcode1.setText(barcode[0]);
        if (barcode.length > 1) {
            scanned_article_barcode2.setText(barcode[1]);
        } else {
            scanned_article_barcode2.setText("");
        }

        scanned_article_storage_location.setText(item.getStorageLocation());

        scanned_article_timestamp.setText(item.getTimestamp());

        // Mengenanzeige

        scanned_article_quantity.setTextColor(Color.parseColor("#000000"));
        // Colour and background are reset first because a recycled view may still carry the red or
        // green styling.
        scanned_article_quantity.setBackgroundColor(0);

        // With a planned quantity other than "0", the row shows "quantity/planned", e.g. "3/5" on
        // red for a mismatch. Equal values show just "5" on green. A quantity of null or "0" keeps
        // "0/5" without a background colour.
        if ((item.getPlannedQuantity() != null) && (!item.getPlannedQuantity().equals("0"))) {
            scanned_article_quantity.setText( item.getQuantity() + "/" + item.getPlannedQuantity() );

            if ((item.getQuantity() != null) && (!item.getQuantity().equals("0"))) {
                if (!item.getQuantity().equals(item.getPlannedQuantity())) {
                    scanned_article_quantity.setBackgroundColor(Color.parseColor("#ff0000"));
                    scanned_article_quantity.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    scanned_article_quantity.setText( item.getQuantity() );
                    scanned_article_quantity.setBackgroundColor(Color.parseColor("#008000"));
                    scanned_article_quantity.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        } else {
            // Without a planned quantity only the scanned quantity is shown.
            scanned_article_quantity.setText( item.getQuantity() );
        }

        // This runs after the quantity styling, so it sets the final text colour in every case.
        // Red marks a negative quantity, and SLC, LLC and weight then turn red as well.
        if (scanned_article_quantity.getText().toString().startsWith("-")) {
            scanned_article_quantity.setTextColor(Color.parseColor("#ff0000"));
            scanned_article_slc.setTextColor(Color.parseColor("#ff0000"));
            scanned_article_llc.setTextColor(Color.parseColor("#ff0000"));
            scanned_article_weight.setTextColor(Color.parseColor("#ff0000"));
        } else {
            scanned_article_quantity.setTextColor(Color.parseColor("#000000"));
            scanned_article_slc.setTextColor(Color.parseColor("#000000"));
            scanned_article_llc.setTextColor(Color.parseColor("#000000"));
            scanned_article_weight.setTextColor(Color.parseColor("#000000"));
        }

        // SLC anzeigen

        if ((item.getSlc().length() == 0) || (item.getSlc().equals("0"))) {
            TextView scanned_article_slc_label = v.findViewById(R.id.scanned_article_slc_label);
            scanned_article_slc_label.setVisibility(View.GONE);
            TextView scanned_article_slc_colon = v.findViewById(R.id.scanned_article_slc_colon);
            scanned_article_slc_colon.setVisibility(View.GONE);
            scanned_article_slc.setVisibility(View.GONE);
        } else {
            TextView scanned_article_slc_label = v.findViewById(R.id.scanned_article_slc_label);
            scanned_article_slc_label.setVisibility(View.VISIBLE);
            TextView scanned_article_slc_colon = v.findViewById(R.id.scanned_article_slc_colon);
            scanned_article_slc_colon.setVisibility(View.VISIBLE);
            scanned_article_slc.setVisibility(View.VISIBLE);
            scanned_article_slc.setText( item.getSlc() );
        }

        // LLC anzeigen

        if ((item.getLlc().length() == 0) || (item.getLlc().equals("0"))) {
            TextView scanned_article_llc_label = v.findViewById(R.id.scanned_article_llc_label);
            scanned_article_llc_label.setVisibility(View.GONE);
            TextView scanned_article_llc_colon = v.findViewById(R.id.scanned_article_llc_colon);
            scanned_article_llc_colon.setVisibility(View.GONE);
            scanned_article_llc.setVisibility(View.GONE);
        } else {
            TextView scanned_article_llc_label = v.findViewById(R.id.scanned_article_llc_label);
            scanned_article_llc_label.setVisibility(View.VISIBLE);
            TextView scanned_article_llc_colon = v.findViewById(R.id.scanned_article_llc_colon);
            scanned_article_llc_colon.setVisibility(View.VISIBLE);
            scanned_article_llc.setVisibility(View.VISIBLE);
            scanned_article_llc.setText( item.getLlc() );
        }

        // Unlike SLC and LLC, a null weight is handled and hidden like an empty one.
        if ((item.getWeight() == null) || (item.getWeight().length() == 0  || (item.getWeight().equals("0")))) {
            TextView scanned_article_weight_label = v.findViewById(R.id.scanned_article_weight_label);
            scanned_article_weight_label.setVisibility(View.GONE);
            TextView scanned_article_weight_colon = v.findViewById(R.id.scanned_article_weight_colon);
            scanned_article_weight_colon.setVisibility(View.GONE);
            scanned_article_weight.setVisibility(View.GONE);
        } else {
            TextView scanned_article_weight_label = v.findViewById(R.id.scanned_article_weight_label);
            scanned_article_weight_label.setVisibility(View.VISIBLE);
            TextView scanned_article_weight_colon = v.findViewById(R.id.scanned_article_weight_colon);
            scanned_article_weight_colon.setVisibility(View.VISIBLE);
            scanned_article_weight.setVisibility(View.VISIBLE);
            scanned_article_weight.setText( item.getWeight() );
        }

        // The whole site block is toggled, and its number is only written when visible.
        if (item.getSiteNumber() == null || item.getSiteNumber().isEmpty()) {
            LinearLayout sitelayout = v.findViewById(R.id.sitelayout);
            sitelayout.setVisibility(View.GONE);
        } else {
            LinearLayout sitelayout = v.findViewById(R.id.sitelayout);
            sitelayout.setVisibility(View.VISIBLE);
            scanned_article_site_number.setText(item.getSiteNumber());
        }

        // Pallet and lot rows are toggled as whole layouts, with their text set only when a value
        // exists.
        if (item.getPallet() == null || item.getPallet().length() == 0) {
            palletLayout.setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.scanned_pallet)).setText(item.getPallet());
            palletLayout.setVisibility(View.VISIBLE);
        }
        if (item.getLot() == null || item.getLot().length() == 0) {
            lotLayout.setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.scanned_lot)).setText(item.getLot());
            lotLayout.setVisibility(View.VISIBLE);
        }
        // The icon shows when the quantity is not "0" and SLC or LLC differs from "0". An empty
        // string counts as different, so quantity "2", SLC "0" and LLC "" still show it.
        if (!item.getQuantity().equals("0") && (!item.getLlc().equals("0") || !item.getSlc().equals("0"))) {
            mImageView.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
