/*
 * Binds each ShipmentArticleItem to a shipment_article_row view, inflating a row only when no
 * recycled view is passed in. Each optional panel is hidden when its field is empty, or for weight
 * and content units when the value is the string "0". Because rows are recycled, every panel's
 * visibility is set on both branches each time, and all texts are set whether or not their panel
 * shows.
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

import java.util.ArrayList;

public class ShipmentArticleAdapter extends ArrayAdapter<ShipmentArticleItem> {


    private static final String TAG = "ShipmentArticleAdapter";

    LinearLayout layout;
    ImageView imageView;
    private Context context;
    /**
     * The same list handed to the superclass; getView reads items from it directly by position.
     */
    private ArrayList<ShipmentArticleItem> objects;

    public ShipmentArticleAdapter(Context context, int resourceId, ArrayList<ShipmentArticleItem> objects) {
        super(context, resourceId, objects);
        this.objects = objects;
        this.context = context;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View mView = convertView;
        // A recycled row is reused as is, so every visibility and text below must be set again to
        // clear values left by the item it showed before.
        if (mView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(R.layout.shipment_article_row, null);
        }

        // position indexes the backing list; ShipmentArticleActivity fills every string field with
        // optString, so the getters used below are not null for its items.
        ShipmentArticleItem obj = (ShipmentArticleItem) objects.get(position);
        View article_number_panel = (View) mView.findViewById(R.id.article_number_panel);
        View article_name_panel = (View) mView.findViewById(R.id.article_name_panel);
        View article_name_2_panel = (View) mView.findViewById(R.id.article_name_2_panel);
        View goods_name_panel = (View) mView.findViewById(R.id.goods_name_panel);
        View article_weight_layout = (View) mView.findViewById(R.id.article_weight_layout);
        View article_content_units_panel = (View) mView.findViewById(R.id.article_content_units_panel);
        View receiver_name_panel = (View) mView.findViewById(R.id.receiver_name_panel);
        View pallet_number_panel = (View) mView.findViewById(R.id.pallet_number_panel);
        TextView article_number = (TextView)mView.findViewById(R.id.article_number);
        TextView article_name = (TextView)mView.findViewById(R.id.article_name1);
        TextView article_name2 = (TextView)mView.findViewById(R.id.article_name2);
        TextView goods_name = (TextView)mView.findViewById(R.id.goods_name);
        TextView pallet_number = (TextView)mView.findViewById(R.id.pallet_number);
       	TextView article_weight = (TextView)mView.findViewById(R.id.article_weight);
       	TextView article_quantity = (TextView)mView.findViewById(R.id.article_quantity);
       	TextView article_unit = (TextView)mView.findViewById(R.id.article_unit);
        TextView article_content_units = (TextView)mView.findViewById(R.id.article_content_units);

        TextView receiver_name = (TextView)mView.findViewById(R.id.receiver_name);

        // Only the exact string "0" hides the weight; "12.5" shows it, and an empty weight string
        // is not equal to "0", so the panel stays visible with no text.
        if(obj.getWeight().equals("0")) {
            article_weight_layout.setVisibility(View.GONE);
        }else {
            // This branch is needed because a recycled row may still have the weight hidden from
            // an earlier item with weight "0".
            article_weight_layout.setVisibility(View.VISIBLE);
        }

        // An empty article number hides its panel; the same empty-string test is repeated for the
        // names, pallet and receiver below.
        if(obj.getArticleNumber().length() == 0) {
            article_number_panel.setVisibility(View.GONE);
        }else {
            article_number_panel.setVisibility(View.VISIBLE);
        }

        if(obj.getArticleName().length() == 0) {
            article_name_panel.setVisibility(View.GONE);
        }else {
            article_name_panel.setVisibility(View.VISIBLE);
        }

        if(obj.getArticleName2().length() == 0) {
            article_name_2_panel.setVisibility(View.GONE);

        }else {
            article_name_2_panel.setVisibility(View.VISIBLE);

        }

        if(obj.getName().length() == 0) {
            goods_name_panel.setVisibility(View.GONE);
        }else {
            goods_name_panel.setVisibility(View.VISIBLE);
        }


        if(obj.getPallet().length() == 0) {
            pallet_number_panel.setVisibility(View.GONE);
        }else {
            pallet_number_panel.setVisibility(View.VISIBLE);
        }

        if(obj.getReceiver().length() == 0) {
            receiver_name_panel.setVisibility(View.GONE);
        }else {
            receiver_name_panel.setVisibility(View.VISIBLE);
        }

        // Content units follow the weight rule: only the string "0" hides the panel, an empty
        // value leaves it shown.
        if(obj.getContentUnits().equals("0")) {
            article_content_units_panel.setVisibility(View.GONE);
        }else {
            article_content_units_panel.setVisibility(View.VISIBLE);
        }

        // Texts are set even for hidden panels; pieces and unit have no panel of their own here,
        // so they are always shown.
        goods_name.setText(obj.getName());
        article_number.setText(obj.getArticleNumber());
        article_name.setText(obj.getArticleName());
        article_name2.setText(obj.getArticleName2());
        pallet_number.setText(obj.getPallet());
        article_weight.setText(obj.getWeight());
        article_quantity.setText(obj.getPieces());
        article_unit.setText(obj.getUnit());
        article_content_units.setText(obj.getContentUnits());
        receiver_name.setText(obj.getReceiver());

        return mView;
    }
}
