/*
 * Renders each ScanRetourItem as one row of the incoming return-scan list. Barcode, pieces, unit
 * and scanned-in time are always written. The reference and problem parts are shown only when
 * their values are non-empty. The background stays transparent until the item has a scanned-in
 * time, then turns red if a problem type is set and green otherwise.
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

import de.welbevo.logistiqo.sqllitetables.ScanRetourItem;

import java.util.ArrayList;

public class ScanRetourItemInAdapter extends ArrayAdapter<ScanRetourItem> {

    private Context context;
    /**
     * The same list handed to the superclass; getView looks items up in it by position.
     */
    private ArrayList<ScanRetourItem> objects;

    TextView barcode_item;
    ImageView imageView;
    LinearLayout linearLayout;


    public ScanRetourItemInAdapter(Context context, int textViewResourceId,
                             ArrayList<ScanRetourItem> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /** Get each Model object from Arraylist */
        ScanRetourItem item = objects.get(position);

        View v = convertView;

        // Recycled rows are reused as they are, so the reference visibility and damage block must
        // be reset for every item below.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.scan_retour_item_row, null);

        }

        // A null or empty reference hides the field instead of showing blank text.
        if (item.getReference()!=null && !item.getReference().isEmpty() ) {
            ((TextView) v.findViewById(R.id.item_reference))
                    .setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_reference))
                    .setText(item.getReference());
        } else {
            ((TextView) v.findViewById(R.id.item_reference))
                    .setVisibility(View.GONE);
        }


        ((TextView) v.findViewById(R.id.item_barcode))
                .setText(item.getBarcode());
        ((TextView) v.findViewById(R.id.item_pieces))
                .setText(item.getPieces());
        ((TextView) v.findViewById(R.id.item_unit))
                .setText(item.getUnit());
        ((TextView) v.findViewById(R.id.item_scannedOn))
                .setText(item.getScannedInOn());

        // The damage block appears only when the problem type has at least one character.
        if (item.getProblemType()!=null && item.getProblemType().length() > 0){
            ((TextView) v.findViewById(R.id.item_damage))
                    .setText(item.getProblemType());
            ((LinearLayout) v.findViewById(R.id.item_damage_view)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) v.findViewById(R.id.item_damage_view)).setVisibility(View.GONE);
        }

        // Only the scanned-in time is tested here. Example: scannedInOn null gives transparent
        // even if problemType is set, and scannedInOn set with an empty problemType gives green.
        if (item.getScannedInOn()!=null && !item.getScannedInOn().isEmpty()) {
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

        return v;

    }


}
