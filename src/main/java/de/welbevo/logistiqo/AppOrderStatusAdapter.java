package de.welbevo.logistiqo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.ArrayList;

/**
 * Adapter that renders one row per order status with its name and code. The code cell is tinted
 * with a colour taken from the status description.
 */
public class AppOrderStatusAdapter extends ArrayAdapter<AppOrderStatus> {

	private ArrayList<AppOrderStatus> objects;

	public AppOrderStatusAdapter(Context context, int textViewResourceId,
			ArrayList<AppOrderStatus> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.app_order_status_row, null);

		}

		// Reads from the list passed to the constructor, the same list the superclass holds, so
		// positions match.
		AppOrderStatus appOrderStatus = objects.get(position);

		TextView statusName = (TextView) v
				.findViewById(R.id.app_order_status_name);

		TextView statusCode = (TextView) v
				.findViewById(R.id.app_order_status_code);

		statusName.setText(appOrderStatus.getName());
		statusCode.setText(appOrderStatus.getCode());
		String sBkg = StaticMethods.extractBackgroundColor(appOrderStatus
				.getDescription());
		// Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
		if (sBkg != null) {
			statusCode.setBackgroundColor(Color.parseColor(sBkg));
		} else {
			statusCode.setBackgroundColor(Color.TRANSPARENT);
		}

		return v;

	}

}
