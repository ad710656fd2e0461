/*
 * Binds AppProblemType items to problem_type_row views and shows each item's name in the row's
 * storage_space text view. The constructor keeps the caller's list, and getView reads from it
 * directly. Changes the owner makes to that list therefore show after notifyDataSetChanged.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.AppProblemType;

import java.util.ArrayList;

public class ProblemTypeAdapter extends ArrayAdapter<AppProblemType> {

    private ArrayList<AppProblemType> objects;

    public ProblemTypeAdapter(Context context, int textViewResourceId, ArrayList<AppProblemType> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // A recycled row is reused as is, and a new row is inflated only when none is offered.
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.problem_type_row, null);
        }

        // position indexes the shared list, so the list and the adapter's count must describe the
        // same items.
        AppProblemType p = objects.get(position);
        TextView storage_space = (TextView) v.findViewById(R.id.storage_space);
        storage_space.setText(p.getName());

        return v;
    }
}
