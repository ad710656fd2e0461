/*
 * Binds a list of CheckboxDetail records to rows that show each record's position, name and type
 * as plain text, reusing a recycled row view when the list passes one in.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;

import java.util.ArrayList;

/**
 * The Adapter for the list of CheckboxDetails
 */
public class CheckboxDetailAdapter extends ArrayAdapter<CheckboxDetail> {
    private ArrayList<CheckboxDetail> objects;

    public CheckboxDetailAdapter(Context context, int textViewResourceId, ArrayList<CheckboxDetail> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the same list instance handed to the parent adapter, so getView reads the same
        // rows the parent counts.
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.checkbox_detail_row, null);

        }

        CheckboxDetail p = objects.get(position);

        TextView positionTextview = (TextView) v.findViewById(R.id.checkbox_detail_position);
        TextView nameTextview = (TextView) v.findViewById(R.id.checkbox_detail_name);
        TextView typeTextview = (TextView) v.findViewById(R.id.checkbox_detail_type);
        // Concatenating with an empty string turns any value into text, so a null field shows as
        // "null" rather than failing.
        positionTextview.setText(""+p.getPosition());
        nameTextview.setText(""+p.getName());
        typeTextview.setText(""+p.getType());

        return v;

    }
}
