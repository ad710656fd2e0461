/*
 * Adapts a list of StorageLocation objects to list rows, putting each location's name into the
 * storage_space TextView of the row layout.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.StorageLocation;

import java.util.ArrayList;

public class StorageLocationAdapter extends ArrayAdapter<StorageLocation> {
    private ArrayList<StorageLocation> objects;


    public StorageLocationAdapter(Context context, int textViewResourceId, ArrayList<StorageLocation> objects) {
        super(context, textViewResourceId, objects);
        // Holds the very list the caller passed, so in-place changes to it appear after
        // notifyDataSetChanged.
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row when the ListView passes one and inflates a new row only when
        // there is none.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.storage_space_row, null);
        }

        StorageLocation storage_space = objects.get(position);

        TextView tv = (TextView) v.findViewById(R.id.storage_space);
        tv.setText(storage_space.getName());

        return v;
    }
}
