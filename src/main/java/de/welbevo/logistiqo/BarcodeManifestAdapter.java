/*
 * Shows manifest scan rows. Each row shows its from and to depots in the normal layout when they
 * match the expected pair passed to the constructor, and in the error layout when they do not.
 * getView reuses or inflates a barcode_manifest_row view, fills in the barcode and timestamp, and
 * then picks one of the two depot layouts.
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

import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

import java.util.ArrayList;

public class BarcodeManifestAdapter extends ArrayAdapter<BarcodeItem> {

	private ArrayList<BarcodeItem> objects;
	private String actioncode;
	private Context context;
	ImageView iv;
	LinearLayout l;
	/**
	 * The expected from and to depots that each scanned row is checked against.
	 */
	String mfromdepot,mtodepot;

	public BarcodeManifestAdapter(Context context, int textViewResourceId,
			ArrayList<BarcodeItem> objects, String actioncode,String mfromdepot,String mtodepot) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.actioncode = actioncode;
		this.context = context;
		this.mfromdepot = mfromdepot;
		this.mtodepot = mtodepot;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// Inflates a new row only when no recycled view is given.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.barcode_manifest_row, null);
		}

// Fill in barcode layout 
		BarcodeItem i = objects.get(position);
		TextView tvtimestamp = (TextView) v.findViewById(R.id.scanned_timestamp);
		TextView tvbarcode = (TextView) v.findViewById(R.id.scanned_barcode);

		LinearLayout llfrom_to_depot = (LinearLayout) v.findViewById(R.id.depot_layout);
		LinearLayout llfrom_to_depot_err = (LinearLayout) v.findViewById(R.id.depot_layout_err);

		tvbarcode.setText(i.getBarcode());
		tvtimestamp.setText(i.getTimestamp());
		
		// check if depot is correct
		if ((i.getFromDepot()+i.getToDepot()).equals(mfromdepot+mtodepot)){
			TextView tvscannedfromdepot = (TextView) v.findViewById(R.id.scanned_from_depot);
			TextView tvscantodepot = (TextView) v.findViewById(R.id.scanned_to_depot);
			tvscannedfromdepot.setText(i.getFromDepot());
			tvscantodepot.setText(i.getToDepot());
			// Both layouts are set on every call so that a recycled view cannot keep showing the
			// layout of the previous row.
			llfrom_to_depot.setVisibility(View.VISIBLE);
			llfrom_to_depot_err.setVisibility(View.GONE);	
		} else {
			// there is an error in the depot -> it is shown in the error layout 
			TextView tvscannedfromdepot = (TextView) v.findViewById(R.id.scanned_from_depot_error);
			TextView tvscantodepot = (TextView) v.findViewById(R.id.scanned_to_depot_error);
			tvscannedfromdepot.setText(i.getFromDepot());
			tvscantodepot.setText(i.getToDepot());
			llfrom_to_depot.setVisibility(View.GONE);
			// The error layout has its own TextViews, so the depot values are written there rather
			// than into the normal ones.
			llfrom_to_depot_err.setVisibility(View.VISIBLE);	
		}

		return v;

	}

}
