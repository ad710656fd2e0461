/*
 * Lists the articles placed on pallets. Each PalletArticle row resolves its pallet by id, then
 * uses that pallet's shipment id and the row's article id to look up shipment articles. The first
 * match supplies the number and name, and the quantity comes from the PalletArticle itself. Both
 * database helpers are created anew in every getView call from the stored context.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitehelper.ArticleShipmentHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletHelper;
import de.welbevo.logistiqo.sqllitetables.ArticleShipment;
import de.welbevo.logistiqo.sqllitetables.Pallet;
import de.welbevo.logistiqo.sqllitetables.PalletArticle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PalletArticleAdapter extends ArrayAdapter<PalletArticle> {

    private static final String TAG = "PalletArticleAdapter";
    private Context context;
    private ArrayList<PalletArticle> objects;

    public PalletArticleAdapter(Context context, int textViewResourceId,
                                ArrayList<PalletArticle> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list.
            view = inflater.inflate(R.layout.pallet_article_row, null);
        }
        PalletArticle palletArticle = objects.get(position);
        final TextView scannedArticleNumber = (TextView) view
                .findViewById(R.id.scanned_article_number);
        final TextView scannedArticleName = (TextView) view
                .findViewById(R.id.scanned_article_name);
        final TextView scannedArticleQuantity = (TextView) view
                .findViewById(R.id.scanned_quantity);
        // New helper instances are built for each row shown, so scrolling repeats both lookups.
        ArticleShipmentHelper articleShipmentHelper = new ArticleShipmentHelper(context);
        PalletHelper palletHelper = new PalletHelper(context);
        Pallet pallet = palletHelper.getPallet(palletArticle.getIdPallet());
        // Scoping the lookup by the pallet's shipment means an article id that appears under
        // another shipment is not matched.
        List<ArticleShipment> articles = articleShipmentHelper.getArticlesByShipmentAndIdArticle(pallet.getIdShipment(), palletArticle.getIdArticle());
        // only the first matching article is shown
        Iterator<ArticleShipment> iterator = articles.iterator();
        // With no matching article the number, name and quantity texts are cleared.
        if (iterator.hasNext()) {
            ArticleShipment article = iterator.next();
            String articleNumber = article.getNumber();
            String articleName = article.getName();
            scannedArticleNumber.setText(articleNumber);
            scannedArticleName.setText(articleName);
            // Appending "" makes the quantity text, so setText never treats it as a resource id.
            scannedArticleQuantity.setText(palletArticle.getQuantity() + "");
        } else {
            // A recycled convertView may still show another row's article, so the texts are set
            // even when nothing matches.
            scannedArticleNumber.setText("");
            scannedArticleName.setText("");
            scannedArticleQuantity.setText("");
        }

        return view;
    }
}
