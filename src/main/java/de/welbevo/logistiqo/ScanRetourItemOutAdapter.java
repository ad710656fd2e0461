/*
 * Renders each ScanRetourItem as one row of the outgoing return-scan list, using the same row
 * layout as the inbound return adapter. Barcode, reference, unit, pieces and scanned-out time are
 * written directly, with no hiding of empty values. Only the damage block toggles. The background
 * follows the scanned-out time: transparent when it is missing, red when a problem type is set,
 * green otherwise.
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

public class ScanRetourItemOutAdapter extends ArrayAdapter<ScanRetourItem> {

    private Context context;
    private ArrayList<ScanRetourItem> objects;

    TextView barcode_item;
    ImageView imageView;
    LinearLayout linearLayout;


    public ScanRetourItemOutAdapter(Context context, int textViewResourceId,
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

        // A recycled row already has this layout, so only the field values and the toggled parts
        // need updating.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.scan_retour_item_row, null);

        }

        ((TextView) v.findViewById(R.id.item_barcode))
                .setText(item.getBarcode());
        ((TextView) v.findViewById(R.id.item_reference))
                .setText(item.getReference());
        ((TextView) v.findViewById(R.id.item_unit))
                .setText(item.getUnit());
        ((TextView) v.findViewById(R.id.item_pieces))
                .setText(item.getPieces());
        ((TextView) v.findViewById(R.id.item_scannedOn))
                .setText(item.getScannedOutOn());

        // The damage block is shown for a non-empty problem type and hidden otherwise, so recycled
        // rows never keep another item's problem text visible.
        if (item.getProblemType()!=null && item.getProblemType().length() > 0){
            ((TextView) v.findViewById(R.id.item_damage))
                    .setText(item.getProblemType());
            ((LinearLayout) v.findViewById(R.id.item_damage_view)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) v.findViewById(R.id.item_damage_view)).setVisibility(View.GONE);
        }

        // Uses the scanned-out time, not the scanned-in time. Example: scannedOutOn "" gives
        // transparent, and scannedOutOn set with problemType non-empty gives red.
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

        return v;

    }


}
