/*
 * Renders each ShipmentType as one list row showing its id and name. It keeps the same list object
 * it passes to ArrayAdapter and reads rows from it by position. Changes made to that list
 * therefore appear after notifyDataSetChanged.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.ShipmentType;

import java.util.ArrayList;

public class ShipmentTypeAdapter extends ArrayAdapter<ShipmentType> {

    private ArrayList<ShipmentType> objects;
    public ShipmentTypeAdapter(Context context, int textViewResourceId,
                               ArrayList<ShipmentType> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row view is reused when given; a new one is inflated only when convertView is
        // null.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.shipment_type_row, null);
        }

        ShipmentType sh_type = objects.get(position);
        TextView text = (TextView) v.findViewById(R.id.shipment_type);
        // For example, a type with id 3 and name "Pallet" shows as "3 Pallet".
        text.setText(sh_type.getId() + " " + sh_type.getName());

        return v;
    }
}
