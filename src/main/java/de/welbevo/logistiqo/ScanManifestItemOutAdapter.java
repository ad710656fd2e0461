/*
 * Renders each ScanManifestItem as one row of the outgoing scan list. getView reuses or inflates
 * the row, writes barcode, pieces, unit and scanned-out time, and shows or hides the description,
 * reference, storage, return marker and problem parts depending on whether each value is present.
 * The row background shows the scan state. With no scanned-out time it stays transparent. With a
 * scanned-out time it turns red if a problem type is set and green otherwise. Rows are read from
 * the same list that was given to ArrayAdapter, so positions match the superclass count.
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

import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.util.ArrayList;

public class ScanManifestItemOutAdapter extends ArrayAdapter<ScanManifestItem> {

    private Context context;
    /**
     * The same list reference given to the superclass, so items added or removed through the
     * adapter are visible here, and getView indexes it directly by position.
     */
    private ArrayList<ScanManifestItem> objects;

    TextView barcode_item;
    ImageView imageView;
    LinearLayout linearLayout;


    /**
     * textViewResourceId only reaches the superclass; getView inflates its own row layout and
     * never uses it.
     */
    public ScanManifestItemOutAdapter(Context context, int textViewResourceId,
                                       ArrayList<ScanManifestItem> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /** Get each Model object from Arraylist */
        ScanManifestItem item = objects.get(position);

        View v = convertView;

        // convertView is a row this method returned earlier, so every optional part below is set
        // explicitly to VISIBLE or GONE on each call. Otherwise a recycled row would keep the
        // previous item's visibility.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view.
            v = inflater.inflate(R.layout.scan_manifest_item_row, null);

        }

        // Null and empty descriptions are treated alike and hide the field.
        if (item.getDescription()!=null && !item.getDescription().isEmpty() ) {
            ((TextView) v.findViewById(R.id.item_description))
                    .setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_description))
                    .setText(item.getDescription());
        } else {
            ((TextView) v.findViewById(R.id.item_description))
                    .setVisibility(View.GONE);
        }

        if (item.getReference()!=null && !item.getReference().isEmpty() ) {
            ((TextView) v.findViewById(R.id.item_reference))
                    .setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_reference))
                    .setText(item.getReference());
        } else {
            ((TextView) v.findViewById(R.id.item_reference))
                    .setVisibility(View.GONE);
        }

        // The storage label and value sit inside one layout, so hiding that layout hides both.
        if (item.getStoragespace()!=null && !item.getStoragespace().isEmpty() ) {
            ((LinearLayout) v.findViewById(R.id.item_storage_layout))
                    .setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_storage))
                    .setText(item.getStoragespace());
        } else {
            ((LinearLayout) v.findViewById(R.id.item_storage_layout))
                    .setVisibility(View.GONE);
        }

        // Items flagged as returns get an "(R)" marker; all others hide the marker.
        if (!item.isRetour()) {
            ((TextView) v.findViewById(R.id.item_retour))
                    .setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_retour))
                    .setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_retour))
                    .setText("(R)");
        }


        ((TextView) v.findViewById(R.id.item_barcode))
                .setText(item.getBarcode());
        ((TextView) v.findViewById(R.id.item_pieces))
                .setText(item.getPieces());
        ((TextView) v.findViewById(R.id.item_unit))
                .setText(item.getUnit());
        ((TextView) v.findViewById(R.id.item_scannedOn))
                .setText(item.getScannedOutOn());

        // Uses the same null-or-empty test on the problem type as the background choice below, so
        // the damage block is shown exactly when a scanned row would be red.
        if (item.getProblemType()!=null && item.getProblemType().length() > 0){
            ((TextView) v.findViewById(R.id.item_damage))
                    .setText(item.getProblemType());
            ((LinearLayout) v.findViewById(R.id.item_damage_view)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) v.findViewById(R.id.item_damage_view)).setVisibility(View.GONE);
        }

        // Examples: scannedOutOn set and problemType "" gives green. scannedOutOn set and
        // problemType non-empty gives red. scannedOutOn null or "" gives transparent whatever the
        // problem type.
        if (item.getScannedOutOn()!=null && !item.getScannedOutOn().isEmpty()) {
            if (item.getProblemType()!=null && item.getProblemType().length() > 0){
                ((LinearLayout) v.findViewById(R.id.scan_manifest_item))
                        .setBackgroundColor(Color.parseColor("#FF4500")); // color red
            } else {
                ((LinearLayout) v.findViewById(R.id.scan_manifest_item))
                        .setBackgroundColor(Color.parseColor("#90EE90")); // color green
            }
        } else {
                ((LinearLayout) v.findViewById(R.id.scan_manifest_item))
                        .setBackgroundColor(Color.TRANSPARENT);
        }




        // The same view object is returned whether it was recycled or newly inflated.
        return v;

    }


}
