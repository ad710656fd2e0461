/*
 * Supplies one list row per stored shipment barcode, showing its barcode text and its scan time.
 * The activity builds a new adapter over each freshly loaded list, and getView reads each row by
 * position from that list.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.ShipmentBarcode;

import java.util.ArrayList;

public class ShipmentBarcodeAdapter extends ArrayAdapter<ShipmentBarcode> {
    private static final String TAG = "ShipmentBarcodeAdapter";
    /**
     * The same list passed to the superclass; getView reads from it directly.
     */
    private ArrayList<ShipmentBarcode> objects;
    private Context context;
    ImageView iv;
    LinearLayout l;


    public ShipmentBarcodeAdapter(Context context, int textViewResourceId,
                                  ArrayList<ShipmentBarcode> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates shipment_barcode_row only when no recycled view is given. A recycled view is
        // reused and only its two texts are overwritten.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.shipment_barcode_row, null);

        }
        ShipmentBarcode p = objects.get(position);


        //Views
        TextView barcode = (TextView) v.findViewById(R.id.barcode);
        TextView scanned_on = (TextView) v.findViewById(R.id.scanned_on);


        //Values
        barcode.setText(p.getBarcode());
        scanned_on.setText(p.getScannedOn());


        return v;
    }


}
