/*
 * Renders each ArticleShipment as a row with its number, name, pallet numbers and a quantity cell
 * whose text and colors come from comparing the quantity with the planned quantity. getView reuses
 * a recycled row or inflates article_row, looks up the row views, and sets every field again for
 * the item at that position.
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

import de.welbevo.logistiqo.sqllitetables.ArticleShipment;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter<ArticleShipment> {

	private final static String TAG = "ArticleAdapter";
	private ArrayList<ArticleShipment> objects;
	ImageView imageView;
	LinearLayout layout;
	private Context context;

	public ArticleAdapter(Context context, int textViewResourceId,
			ArrayList<ArticleShipment> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.context = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.article_row, null);

		}
		ArticleShipment articleShipment = objects.get(position);

		TextView articleNumber = (TextView) v.findViewById(R.id.scanned_article_number);
		TextView articleName = (TextView) v.findViewById(R.id.scanned_article_name);
		TextView articlePalletNumbers = (TextView) v.findViewById(R.id.scanned_article_pallet_numbers);
		TextView quantity = (TextView) v.findViewById(R.id.scanned_article_quantity);

		TextView timestamp = (TextView) v.findViewById(R.id.scanned_article_timestamp);
		ImageView imageView = (ImageView) v.findViewById(R.id.ic_done_black);

		// The done icon is hidden on every row, including recycled ones.
		imageView.setVisibility(View.GONE);

		articleNumber.setText(articleShipment.getNumber());
		articlePalletNumbers.setText(articleShipment.getPalletNumbers());
		articleName.setText(articleShipment.getName());

		// Recycled rows keep the colors of the item they showed before, so black text on a
		// transparent background is restored before any color is chosen.
		quantity.setTextColor(Color.parseColor("#000000"));
		quantity.setBackgroundColor(Color.TRANSPARENT);
		// A planned quantity counts only when it is set and does not print as "0"; then the cell
		// shows quantity and plan, e.g. 3 of 5 gives "3/5".
		if (articleShipment.getPlannedQuantity() != null
				&& !articleShipment.getPlannedQuantity().toString().equals("0")) {
			quantity.setText(articleShipment.getQuantity() + "/"
					+ articleShipment.getPlannedQuantity());
			// Colors are applied only once something has been counted: 5 of 5 shows just "5" in
			// white on green, 3 of 5 keeps "3/5" in white on red, and 0 of 5 keeps "0/5"
			// uncolored.
			if (articleShipment.getQuantity() != null
					&& !articleShipment.getQuantity().toString().equals("0")) {
				if (articleShipment.getQuantity().equals(articleShipment.getPlannedQuantity()))
				{
					quantity.setText(articleShipment.getQuantity() + "");
					quantity.setBackgroundColor(Color.parseColor("#008000"));
					quantity.setTextColor(Color.parseColor("#ffffff"));
				} else {
					quantity.setBackgroundColor(Color.parseColor("#ff0000"));
					quantity.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		} else {
			// Without a usable plan only the quantity itself is shown, with the default colors set
			// above.
			quantity.setText(articleShipment.getQuantity() + "");
		}
		return v;
	}
}
