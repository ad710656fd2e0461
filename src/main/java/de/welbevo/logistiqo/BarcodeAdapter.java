/*
 * Shows scanned barcodes in a list, with the fields each row displays chosen by the action code
 * given to the constructor. getView reuses or inflates a barcode_row view, fills in the timestamp
 * and barcode, and in "COLLECTED_SCAN_WAYBILL" mode calls setupBarcode to draw the barcode as a
 * CODE_39 image. setupBarcode works through the imageView and parentLayout fields, which getView
 * assigns just before the call. Row views are recycled, so both branches set the visibility of
 * every section they touch; a previous row's state cannot leak into the next one.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

import java.util.ArrayList;

public class BarcodeAdapter extends ArrayAdapter<BarcodeItem> {

	/**
	 * The list given to the constructor, which is also held by ArrayAdapter; getView reads its
	 * items by position.
	 */
	private ArrayList<BarcodeItem> objects;
	/**
	 * Chooses the row mode. "COLLECTED_SCAN_WAYBILL" shows a drawn barcode and hides the shipment
	 * details. "COLLECTED_SCAN" shows the plain barcode text and hides the details. Any other
	 * value shows the details. equals is called on it, so it must not be null.
	 */
	private String actioncode;
	private Context context;
	/**
	 * Working state for a single getView call: getView assigns both fields before setupBarcode
	 * reads them.
	 */
	ImageView imageView;
	LinearLayout parentLayout;

	public BarcodeAdapter(Context context, int textViewResourceId,
			ArrayList<BarcodeItem> objects, String actioncode) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		this.actioncode = actioncode;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		// A null convertView means no recycled row is available, so a new one is inflated;
		// otherwise the old row is refilled.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.barcode_row, null);

		}

		parentLayout = (LinearLayout)v.findViewById(R.id.barcode_parent);
		// A fresh ImageView is made for each call because setupBarcode clears parentLayout and
		// adds this view to it.
		imageView = new ImageView(context);
		
		BarcodeItem i = objects.get(position);

		TextView tvst_label = (TextView) v
				.findViewById(R.id.storage_space_label);
		// Both labels are made visible again because the empty-storage branch below may have
		// hidden them on this recycled view.
		tvst_label.setVisibility(View.VISIBLE);
		TextView tvst_label2 = (TextView) v
				.findViewById(R.id.storage_space_label2);
		tvst_label2.setVisibility(View.VISIBLE);

		TextView tvtimestamp = (TextView) v
				.findViewById(R.id.scanned_timestamp);
		TextView tvstorage_space = (TextView) v
				.findViewById(R.id.scanned_storage_space);
		TextView tvnumber = (TextView) v.findViewById(R.id.number);
		TextView tvsender = (TextView) v.findViewById(R.id.sender);
		TextView tvreceiver = (TextView) v.findViewById(R.id.receiver);
		TextView tvitem = (TextView) v.findViewById(R.id.barcodeitem);
		TextView tvbarcode = (TextView) v.findViewById(R.id.scanned_barcode);

		LinearLayout llnumber = (LinearLayout) v.findViewById(R.id.number_layout);
		LinearLayout llsender = (LinearLayout) v.findViewById(R.id.sender_layout);
		LinearLayout llreceiver = (LinearLayout) v.findViewById(R.id.receiver_layout);
		LinearLayout llst = (LinearLayout) v.findViewById(R.id.storage_space_layout);
		
		if (actioncode.equals("COLLECTED_SCAN_WAYBILL")){
			setupBarcode(i.getBarcode(),context);
			tvbarcode.setVisibility(View.GONE);
		} else {
			// Hides the image area, which a recycled row may still show from an earlier waybill
			// row.
			parentLayout.setVisibility(View.GONE);
			tvbarcode.setVisibility(View.VISIBLE);
		}
		
		tvtimestamp.setText(i.getTimestamp());
		tvbarcode.setText(i.getBarcode());

		// Both collected modes show only the timestamp and barcode, so every detail section is
		// hidden.
		if (actioncode.equals("COLLECTED_SCAN")||(actioncode.equals("COLLECTED_SCAN_WAYBILL"))){
			llnumber.setVisibility(View.GONE);
			llsender.setVisibility(View.GONE);
			llreceiver.setVisibility(View.GONE);
			tvitem.setVisibility(View.GONE);
			llst.setVisibility(View.GONE);

		} else {
			llnumber.setVisibility(View.VISIBLE);
			llsender.setVisibility(View.VISIBLE);
			llreceiver.setVisibility(View.VISIBLE);
			tvitem.setVisibility(View.VISIBLE);
			llst.setVisibility(View.VISIBLE);

			tvstorage_space.setText(i.getStorageLocation());
			tvnumber.setText(i.getShipmentNumber());
			// A null or empty sender hides the whole sender layout instead of showing a blank
			// line.
			if (i.getSender() == null || i.getSender().length() == 0) {
				llsender.setVisibility(View.GONE);
			} else	tvsender.setText(i.getSender());
			
			tvreceiver.setText(i.getReceiver());
			tvitem.setText(i.getItem());

			tvitem.setVisibility(View.VISIBLE);
			tvstorage_space.setVisibility(View.VISIBLE);

			// The item text is set above, then hidden here when it is null or empty.
			if (i.getItem() == null || i.getItem().length() == 0) {
				tvitem.setVisibility(View.GONE);
			} else	tvitem.setText(i.getItem());
			if (i.getStorageLocation() == null || i.getStorageLocation().length() == 0) {
				tvstorage_space.setVisibility(View.GONE);
				tvst_label = (TextView) v.findViewById(R.id.storage_space_label);
				tvst_label.setVisibility(View.GONE);
				tvst_label2 = (TextView) v.findViewById(R.id.storage_space_label2);
				tvst_label2.setVisibility(View.GONE);
			}
		}

		return v;

	}

    /**
     * Sizes the barcode from the screen. On a 1080x1920 screen the barcode is 540 wide and 96
     * high, and the text padding is 129 (0.12*1080 = 129.6, cut to 129).
     */
    private void setupBarcode(String barcode, Context context){
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //screen size
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int barcodewidth=(int) (0.5*width);
        int barcodeheight=(int) (0.05*height);
        int padding = (int) (0.12*width);
        // If encoding fails, the stack trace is printed and the image stays empty, but the text
        // below is still added.
        try {
            Bitmap bitmap = StaticMethods.encodeAsBitmap(barcode,BarcodeFormat.CODE_39,barcodewidth,barcodeheight);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Clearing first keeps repeated calls on a recycled row from stacking images and labels.
        parentLayout.removeAllViews();
        parentLayout.addView(imageView);
        TextView barcodeText = new TextView(context);
        barcodeText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The left padding shifts the barcode text to the right under the image.
        barcodeText.setPadding(padding,0,0,0);
        barcodeText.setText(barcode);
        parentLayout.addView(barcodeText);
        parentLayout.setVisibility(View.VISIBLE);
    }

}
