/*
 * Shows each pallet exchange record as one list row. getView reuses a recycled row or inflates a
 * new one, takes the record at the given position from the list handed to the constructor, and
 * fills six text fields from it. Each field is hidden when its value is missing and made visible
 * with the value otherwise, so a recycled row never keeps a value or a visibility left over from
 * an earlier record.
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

import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;

import java.util.ArrayList;

public class PalletExchangeItemAdapter extends ArrayAdapter<PalletExchangeItem> {
    /**
     * Same list that is passed to the superclass, so the positions the adapter reports and the
     * records getView reads come from one list object.
     */
    private ArrayList<PalletExchangeItem> objects;
    private Context context;
    LinearLayout layout;
    TextView barcodeItem;
    ImageView imageView;

    public PalletExchangeItemAdapter(Context context, int textViewResourceId,
                                     ArrayList<PalletExchangeItem> objects) {
        super(context, textViewResourceId, objects);

        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's XML layout parameters are not
            // resolved against the list; a recycled convertView skips inflation entirely.
            v = vi.inflate(R.layout.pallet_exchange_item_row, null);
        }
        PalletExchangeItem i = objects.get(position);
        // The unit and the three quantities are hidden only when null, so a quantity of zero still
        // shows as "0".
        if (i.getUnit() == null) {
            ((TextView) v.findViewById(R.id.item_unit)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_unit)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_unit)).setText(i.getUnit());
        }
        if (i.getQtyIn() == null) {
            ((TextView) v.findViewById(R.id.item_obtained)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_obtained)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_obtained)).setText(i.getQtyIn().toString());
        }
        if (i.getQtyOut() == null) {
            ((TextView) v.findViewById(R.id.item_submitted)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_submitted)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_submitted)).setText(i.getQtyOut().toString());
        }
        if (i.getQtyDamaged() == null) {
            ((TextView) v.findViewById(R.id.item_damaged)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_damaged)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_damaged)).setText(i.getQtyDamaged().toString());
        }
        // The date and the remark are hidden when empty as well, unlike the fields above.
        if (i.getCreatedOn() == null || i.getCreatedOn().isEmpty()) {
            ((TextView) v.findViewById(R.id.item_date)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_date)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_date)).setText(i.getCreatedOn().toString());
        }
        if (i.getRemark() == null || i.getRemark().isEmpty()) {
            ((TextView) v.findViewById(R.id.item_remark)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.item_remark)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(R.id.item_remark)).setText(i.getRemark().toString());
        }
        return v;
    }

}
