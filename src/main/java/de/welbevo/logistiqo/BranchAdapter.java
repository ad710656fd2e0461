/*
 * Shows each Branch as a row with its matchcode, zip and city. getView inflates branch_row only
 * when no recycled view is given and sets all three texts on every call, so a reused row never
 * shows the previous branch's values.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.Branch;

import java.util.ArrayList;

public class BranchAdapter extends ArrayAdapter<Branch> {

    private ArrayList<Branch> objects;

    public BranchAdapter(Context context, int textViewResourceId,
                         ArrayList<Branch> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.branch_row, null);

        }

        // The position indexes the same list the activity refills in place after a reload.
        Branch it = (Branch) objects.get(position);

        TextView matchcode_textview = (TextView) v.findViewById(R.id.site_matchcode);
        TextView zip_textview = (TextView) v.findViewById(R.id.site_zip);
        TextView city_textview = (TextView) v.findViewById(R.id.site_city);
        matchcode_textview.setText(it.getRec_matchcode());
        zip_textview.setText(it.getRec_zip());
        city_textview.setText(it.getRec_city());

        return v;

    }

}
