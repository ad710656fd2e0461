/*
 * Turns each ScanManifestItem into a scan_manifest_item_row view for a list. Optional fields such
 * as description, reference, storage space, load carrier, retour marker and problem type are shown
 * only when present. The row background reflects scan state: transparent when the item is not
 * scanned, orange-red when it is scanned with a problem type, and light green when it is scanned
 * without one.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.util.ArrayList;

public class ScanManifestItemInAdapter extends ArrayAdapter<ScanManifestItem> {

	private static final String TAG = "ManifestItemInAdapter";

	LinearLayout layout;

	/**
	 * getView reads its items by position from this list.
	 */
	private ArrayList<ScanManifestItem> objects;

	private Context context;

	TextView barcode_item;

	ImageView imageView;

	public ScanManifestItemInAdapter(Context context, int textViewResourceId, ArrayList<ScanManifestItem> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated only when there is no recycled view. A reused view keeps its previous
		// visibility settings, so each optional field below is explicitly set both visible and
		// gone.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.scan_manifest_item_row, null);
		}

		final ScanManifestItem si = objects.get(position);
		String descritpion = si.getDescription();
		String reference = si.getReference();
		if (descritpion != null && !descritpion.isEmpty()) {
			((TextView) convertView.findViewById(R.id.item_description)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.item_description)).setText(descritpion);
		} else {
			((TextView) convertView.findViewById(R.id.item_description)).setVisibility(View.GONE);
		}

		if (reference != null && !reference.isEmpty()) {
			((TextView) convertView.findViewById(R.id.item_reference)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.item_reference)).setText(reference);
		} else {
			((TextView) convertView.findViewById(R.id.item_reference)).setVisibility(View.GONE);
		}

		if (si.getStoragespace() != null && !si.getStoragespace().isEmpty()) {
			((LinearLayout) convertView.findViewById(R.id.item_storage_layout)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.item_storage)).setText(si.getStoragespace());
		} else {
			((LinearLayout) convertView.findViewById(R.id.item_storage_layout)).setVisibility(View.GONE);
		}

		// The load carrier number and its separator are shown or hidden together, so no lone
		// separator is left behind.
		if (si.getLoadCarrierNumber() != null && !si.getLoadCarrierNumber().isEmpty()) {
			((TextView) convertView.findViewById(R.id.item_load_carrier)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.item_load_carrier_backslash)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.item_load_carrier)).setText(si.getLoadCarrierNumber());
		} else {
			((TextView) convertView.findViewById(R.id.item_load_carrier)).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.item_load_carrier_backslash)).setVisibility(View.GONE);
		}

		// Retour items get an "(R)" marker; for other items the marker is hidden.
		if (si.isRetour() == false) {
			((TextView) convertView.findViewById(R.id.item_retour)).setVisibility(View.GONE);
		} else {
			((TextView) convertView.findViewById(R.id.item_retour)).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.item_retour)).setText("(R)");
		}
		((TextView) convertView.findViewById(R.id.item_barcode)).setText(si.getBarcode());
		((TextView) convertView.findViewById(R.id.item_pieces)).setText(si.getPieces());
		((TextView) convertView.findViewById(R.id.item_unit)).setText(si.getUnit());
		((TextView) convertView.findViewById(R.id.item_scannedOn)).setText(si.getScannedInOn());

		if (si.getProblemType() != null && si.getProblemType().length() > 0) {
			((TextView) convertView.findViewById(R.id.item_damage)).setText(si.getProblemType());
			((LinearLayout) convertView.findViewById(R.id.item_damage_view)).setVisibility(View.VISIBLE);
		} else {
			((LinearLayout) convertView.findViewById(R.id.item_damage_view)).setVisibility(View.GONE);
		}

		// The background is chosen from two tests. No scan date gives transparent. A scan date
		// with a problem type such as "damage" gives orange-red. A scan date with no problem type
		// gives light green.
		if (si.getScannedInOn() == null || si.getScannedInOn().isEmpty()) {
			((LinearLayout) convertView.findViewById(R.id.scan_manifest_item)).setBackgroundColor(Color.TRANSPARENT);
		} else {
			if (si.getProblemType() != null && si.getProblemType().length() > 0) {
				((LinearLayout) convertView.findViewById(R.id.scan_manifest_item)).setBackgroundColor(Color.parseColor("#FF4500")); //orange red
			} else {
				((LinearLayout) convertView.findViewById(R.id.scan_manifest_item)).setBackgroundColor(Color.parseColor("#90EE90"));// light green
			}

		}

		return convertView;
	}

}
