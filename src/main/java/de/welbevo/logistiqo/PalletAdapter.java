/*
 * Fills a list with Pallet entries, inflating pallets_row once per recycled view and writing each
 * pallet's number, description and weight. The stored list is the same one handed to ArrayAdapter,
 * so positions index the entries the adapter holds.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.Pallet;

import java.util.ArrayList;

public class PalletAdapter extends ArrayAdapter<Pallet> {

    private static final String TAG = "PalletAdapter";
    private Context context;
    private ArrayList<Pallet> objects;

    public PalletAdapter(Context context, int textViewResourceId,
                         ArrayList<Pallet> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list.
            view = inflater.inflate(R.layout.pallets_row, null);
        }
        Pallet pallet = objects.get(position);
        final TextView scannedPalletNumber = (TextView) view
                .findViewById(R.id.scanned_pallet_number);
        final TextView scannedPalletDescription = (TextView) view
                .findViewById(R.id.scanned_pallet_description);
        final TextView scannedPalletWeight = (TextView) view
                .findViewById(R.id.scanned_pallet_weight);

        // Appending "" turns the number into text, so setText never treats it as a string resource
        // id.
        scannedPalletNumber.setText(pallet.getNumber() + "");
        scannedPalletDescription.setText(pallet.getDescription());
        // toString is called on the weight object, so a null weight throws NullPointerException.
        scannedPalletWeight.setText(pallet.getWeight().toString());


        return view;
    }
}
