/*
 * Lets the user record how a shipment's personal contribution was settled. onCreate parses the
 * shipment JSON kept in shared preferences, adds a row with the contribution amount, and
 * preselects one of three radio buttons from the shipment's flags. The confirm button's listener
 * then turns the checked button into a payment code and hands a new unprocessed payment record to
 * the helper, with the shipment id, a timestamp and the phone number, for PaymentService's sending
 * rounds to pick up.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.PaymentItemHelper;
import de.welbevo.logistiqo.sqllitetables.PaymentItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    private static final String TAG = "PaymentActivity";
    Context context;
    JSONObject jsonObj = null;
    Integer idSurcharge = null;
    String phone = "";
    Button btnConfirm;
    RadioGroup radioGroup;
    SharedPreferences settings;
    static SharedPreferences.Editor editor;
    /**
     * One shared formatter serves both the createdOn text and parseDate; the pattern is day, month
     * and two-digit year, then 24-hour time.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getSupportActionBar().setTitle(getResources().getString(R.string.cash_payment));
        radioGroup = (RadioGroup) findViewById(R.id.radioPayStatus);
        btnConfirm = findViewById(R.id.btnConfirm);
        context = this;
        getIntent().getExtras();
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        // An empty or malformed string makes the JSONObject constructor throw, which skips the
        // whole setup below; jsonObj then stays null and the confirm button does nothing.
        String jsonShipment = settings.getString("jsonShipment", "");
        phone = settings.getString("phone", "");
        try {
            jsonObj = new JSONObject(jsonShipment);
            LinearLayout container = findViewById(R.id.payment_details);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);

            TextView label = new TextView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setLayoutParams(params);
            label.setPadding(0, 0, 20, 0);
            label.setText(getResources().getString(R.string.personal_contribution) + ":");
            int txtsize = 17;
            label.setTextSize(txtsize);
            label.setTypeface(null, Typeface.BOLD);

            TextView value = new TextView(context);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            value.setLayoutParams(params);
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
            // A missing contribAmount shows as 0.00. The pattern groups thousands and keeps two
            // decimals, so under US symbols 1234.5 becomes 1,234.50; the device locale decides the
            // separators.
            String qty = decimalFormat.format(jsonObj.optDouble("contribAmount", 0));
            value.setText(qty+" EUR");
            value.setTextSize(txtsize);

            row.addView(label);
            row.addView(value);
            container.addView(row);

            RadioButton radioUnpaid = (RadioButton) findViewById(R.id.radioUnpaid);
            radioUnpaid.setTextSize(txtsize);

            RadioButton radioPaid = (RadioButton) findViewById(R.id.radioPaid);
            radioPaid.setTextSize(txtsize);

            RadioButton radioExempt = (RadioButton) findViewById(R.id.radioExempt);
            radioExempt.setTextSize(txtsize);

            // Paid wins when both flags are set. An exempt shipment also locks all three buttons,
            // so confirming can only record EXEMPT.
            if(jsonObj.optBoolean("contribPaid",false)) {
                radioPaid.setChecked(true);
            }
            else
            if(jsonObj.optBoolean("contribExempt",false)) {
                radioExempt.setChecked(true);
                radioUnpaid.setEnabled(false);
                radioExempt.setEnabled(false);
                radioPaid.setEnabled(false);
            }
            else {
                radioUnpaid.setChecked(true);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        addListenerOnButton();

    }


    public void addListenerOnButton() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) findViewById(selectedId);
                if (radioButton == null || jsonObj == null) return;

                // position of the selected option decides the payment code
                int x = radioGroup.indexOfChild(radioButton);
                Toast.makeText(PaymentActivity.this, radioButton.getText(), Toast.LENGTH_SHORT).show();

                PaymentItemHelper pih = new PaymentItemHelper(context);
                PaymentItem pi = new PaymentItem();
                // A shipment JSON without "id" yields shipment id 0.
                pi.setIdShipment(jsonObj.optInt("id",0));
                pi.setProcessed(false);
                switch (x){
                    case 0 : pi.setCode("UNPAID"); break;
                    case 1 : pi.setCode("PAID"); break;
                    case 2 : pi.setCode("EXEMPT"); break;
                }
                pi.setCreatedOn(sdf.format(new Date()));
                pi.setCreatedBy(phone);
                Log.i(TAG,""+ pi.getId()+", "+
                        pi.getIdShipment()+", "+
                        pi.getCode()+", "+
                        pi.isProcessed()+", "+
                        pi.getCreatedOn()+", "+
                        pi.getCreatedBy());
                // Every click builds and hands over a fresh PaymentItem rather than changing an
                // earlier one.
                pih.addPayment(pi);
            }
        });
    }


    /**
     * Returns null instead of throwing for null, empty or unparseable text; otherwise returns the
     * date read with sdf's pattern.
     */
    private Date parseDate(String xx) {
        Date dateDelivery = null;
        if (xx == null || xx.isEmpty())
            dateDelivery = null;
        else{
            try{
                dateDelivery = sdf.parse(xx);
            } catch (Exception ex) {
                dateDelivery = null;
            }
        }
        return dateDelivery;
    }
}
