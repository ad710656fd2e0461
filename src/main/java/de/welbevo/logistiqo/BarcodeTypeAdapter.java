/*
 * Shows each BarcodeType as a row of text cells: code, type and shipment type name as text, the
 * numeric left, right and field config values converted to strings, and each boolean flag as a
 * single letter or "-". getView inflates barcode_type_row only when no recycled view is given and
 * writes every cell on each call, so a reused row keeps no old values.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.BarcodeType;

import java.util.ArrayList;

public class BarcodeTypeAdapter extends ArrayAdapter<BarcodeType> {

	/**
	 * The list given to the constructor; getView reads rows by position from it.
	 */
	private ArrayList<BarcodeType> objects;

	public BarcodeTypeAdapter(Context context, int textViewResourceId,
			ArrayList<BarcodeType> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflates a new row only when there is no recycled view.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.barcode_type_row, null);

		}

		BarcodeType it = (BarcodeType) objects.get(position);

		TextView tv_code = (TextView) v.findViewById(R.id.barcode_type_code);
		TextView tv_type = (TextView) v.findViewById(R.id.barcode_type_type);
		TextView tv_shipment_type = (TextView) v.findViewById(R.id.barcode_type_shipment_type);
		TextView tv_cb_left = (TextView) v.findViewById(R.id.barcode_type_cbleft);
		TextView tv_cb_right = (TextView) v.findViewById(R.id.barcode_type_cbright);
		TextView tv_qty = (TextView) v.findViewById(R.id.barcode_type_qty);
		TextView tv_slc = (TextView) v.findViewById(R.id.barcode_type_slc);
		TextView tv_llc = (TextView) v.findViewById(R.id.barcode_type_llc);
		TextView tv_plbc = (TextView) v.findViewById(R.id.barcode_type_plbc);
        TextView tv_clearall = (TextView) v.findViewById(R.id.barcode_type_cleara);
        TextView tv_weight = (TextView) v.findViewById(R.id.barcode_type_weight);
        TextView tv_qty_unit = (TextView) v.findViewById(R.id.barcode_type_qty_unit);
        TextView tv_date = (TextView) v.findViewById(R.id.barcode_type_date);
        TextView tv_id_file_config = (TextView) v.findViewById(R.id.barcode_type_idfiledconfig);


		tv_type.setText(it.getType());
		tv_code.setText(it.getCode());
		tv_shipment_type.setText(it.getShipmentTypeName());
		// Appending "" turns the number into text. TextView.setText with an int would instead look
		// it up as a resource id.
		tv_cb_left.setText(it.getCbleft() + "");
		tv_cb_right.setText(it.getCbright() + "");
		// Each flag is shown as its letter when true and "-" when false; for example isQty true
		// shows "q" and false shows "-".
		tv_qty.setText(it.isQty() ? "q":"-");
		tv_slc.setText(it.isSlc() ? "s":"-");
		tv_llc.setText(it.isLlc() ? "l":"-");
		tv_weight.setText(it.isWeight() ? "w":"-");
		tv_qty_unit.setText(it.isQtyUnit() ? "u":"-");
		tv_date.setText(it.isDate() ? "d":"-");
		tv_plbc.setText(it.isPlbc() ? "b":"-");
		tv_clearall.setText(it.isClearall() ? "c":"-");
        // Converted to text the same way as the left and right values, for the same reason.
        tv_id_file_config.setText(it.getIdFieldConfig() + "");

		return v;

	}

}
