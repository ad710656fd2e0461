/*
 * Renders each CheckboxDetail as a form row with a name and at most one input chosen by its type:
 * checkbox, yes/no radio pair, number field or text field. Row widgets are inflated once, kept in
 * a ViewHolder and rebound on reuse; each bind tags the widgets with the row's current object, so
 * listeners registered at inflation update whichever object the row shows. Every change made
 * through a listener is written to that object, after which the whole list is serialised to JSON
 * under settingsaction + "damage_report" in shared preferences, the key DamageReportActivity
 * restores from.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DamageReportAdapter extends ArrayAdapter<CheckboxDetail> {
    private static final String TAG = "DamageReportAdapter";

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    private ArrayList<CheckboxDetail> checkboxList;
    private String settingsaction;

    public DamageReportAdapter(Context context, int textViewResourceId, ArrayList<CheckboxDetail> checkboxList, String settingsaction) {
        super(context, textViewResourceId, checkboxList);
        // The adapter keeps its own list holding the same CheckboxDetail objects; edits to those
        // objects show in both lists, but adding or removing entries in the caller's list does not
        // reach this one.
        this.checkboxList = new ArrayList<CheckboxDetail>();
        this.checkboxList.addAll(checkboxList);
        this.settingsaction = settingsaction;

        // Same preferences file as the activity, so the saved form is what its restore step reads.
        settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    /**
     * Caches a row's child views so a recycled row skips the lookups.
     */
    private class ViewHolder {
        TextView name;
        CheckBox checkbox;
        RadioButton rb_yes;
        RadioButton rb_no;
        EditText number;
        EditText text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Log.v("ConvertView", String.valueOf(position));

        // Listeners are attached only when a row is first inflated; they find their target through
        // the view tag, which is reset on every bind below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = layoutInflater.inflate(R.layout.damage_report_row, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.damage_report_cb_name);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.damage_cb);
            viewHolder.rb_yes = (RadioButton) convertView.findViewById(R.id.rb_yes);
            viewHolder.rb_no = (RadioButton) convertView.findViewById(R.id.rb_no);
            viewHolder.number = (EditText) convertView.findViewById(R.id.damage_number);
            viewHolder.text = (EditText) convertView.findViewById(R.id.damage_text);

            convertView.setTag(viewHolder);

            viewHolder.checkbox.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    CheckboxDetail checkbox = (CheckboxDetail) cb.getTag();
                    // The checked state after the click is stored, so unchecking is saved as
                    // false.
                    checkbox.setSelected(cb.isChecked());
                    updateJson();
                }
            });

            viewHolder.rb_yes.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    CheckboxDetail checkbox = (CheckboxDetail) rb.getTag();
                    // Choosing Yes clears No in the model before saving.
                    checkbox.setSelectedYes(true);
                    checkbox.setSelectedNo(false);
                    updateJson();
                }
            });

            viewHolder.rb_no.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    CheckboxDetail checkbox = (CheckboxDetail) rb.getTag();
                    checkbox.setSelectedNo(true);
                    checkbox.setSelectedYes(false);
                    updateJson();
                }
            });

            // Runs on both gaining and losing focus; an empty field is skipped, so clearing the
            // box keeps the previous text in the model and in storage.
            viewHolder.text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText et = (EditText) v;

                    if(et.getText().toString().length() > 0){
                        CheckboxDetail checkbox = (CheckboxDetail) et.getTag();
                        checkbox.setText(et.getText().toString());
                        updateJson();
                    }
                }
            });

            viewHolder.number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText et = (EditText) v;

                    if(et.getText().toString().length() > 0){
                        CheckboxDetail checkbox = (CheckboxDetail) et.getTag();
                        // Input such as "12" is stored as 12; text that does not parse as an
                        // integer, such as "1.5", is only logged and the previous number stays.
                        try {
                            checkbox.setNumber(Integer.valueOf(et.getText().toString()));
                            updateJson();
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Number not stored: " + e.getMessage());
                        }
                    }
                }
            });

        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CheckboxDetail checkbox = checkboxList.get(position);
        viewHolder.name.setText( " (" + checkbox.getName() + ")" );

        // Only the control matching the type gets a value; the others keep whatever a recycled row
        // last showed but are hidden further down.
        switch(checkbox.getType()){
            case "CHECKBOX" :
                viewHolder.checkbox.setChecked(checkbox.isSelected());
                break;
            case "RADIOBUTTON" :
                if(checkbox.isSelectedYes()){
                    viewHolder.rb_yes.setChecked(true);
                    viewHolder.rb_no.setChecked(false);
                }else if(checkbox.isSelectedNo()){
                    viewHolder.rb_yes.setChecked(false);
                    viewHolder.rb_no.setChecked(true);
                }else{
                    viewHolder.rb_yes.setChecked(false);
                    viewHolder.rb_no.setChecked(false);
                }
                break;
            case "NUMBER" :
                if(checkbox.getNumber() != null) {
                    viewHolder.number.setText("" + checkbox.getNumber());
                } else {
                    viewHolder.number.setText("");
                }
                break;
            case "TEXT" :
                viewHolder.text.setText(checkbox.getText());
                break;
        }

        // Tags are refreshed on every bind, so listeners on a recycled row act on the object now
        // displayed, not the one it showed before.
        viewHolder.checkbox.setTag(checkbox);
        viewHolder.rb_yes.setTag(checkbox);
        viewHolder.rb_no.setTag(checkbox);
        viewHolder.number.setTag(checkbox);
        viewHolder.text.setTag(checkbox);

        CheckboxDetail cd = checkboxList.get(position);

        TextView detailTextview = (TextView) convertView.findViewById(R.id.damage_report_cb_name);
        RadioGroup rb = (RadioGroup) convertView.findViewById(R.id.damage_rbgroup);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.damage_cb);
        EditText number = (EditText) convertView.findViewById( R.id.damage_number );
        EditText text = (EditText) convertView.findViewById( R.id.damage_text );

        // reset visibility
        cb.setVisibility(View.GONE);
        rb.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        number.setVisibility(View.GONE);

        detailTextview.setText(""+cd.getName());

        switch(cd.getType()){
            case "RADIOBUTTON" :
                rb.setVisibility(View.VISIBLE);
                break;
            case "CHECKBOX" :
                cb.setVisibility(View.VISIBLE);
                break;
            case "EMPTYROW" :
                // nothing
                break;
            case "TEXT" :
                text.setVisibility(View.VISIBLE);
                break;
            case "NUMBER" :
                number.setVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

    /**
     * This is the adapter's own list, the one whose objects the listeners change.
     */
    public ArrayList<CheckboxDetail> getCheckboxList() {
        return checkboxList;
    }

    /**
     * Store the current checkbox values as JSON string in the settings
     *
     */
    private void updateJson() {

        try {
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();

            // Nulls are replaced so every entry has all keys: position and text become "" and
            // number becomes 0, which the activity's restore skips.
            ArrayList<CheckboxDetail> checkboxList = getCheckboxList();

            for (int i = 0; i < checkboxList.size(); i++) {

                CheckboxDetail cb = checkboxList.get(i);

                JSONObject nodes = new JSONObject();
                nodes.put("idapp", cb.getIdAppCheckbox());
                nodes.put("id", cb.getId());
                nodes.put("pos", cb.getPosition() != null ? cb.getPosition() : "");
                nodes.put("text", cb.getText() != null ? cb.getText() : "");
                nodes.put("number", cb.getNumber() != null ? cb.getNumber() : 0);
                nodes.put("selected", cb.isSelected());
                nodes.put("selectedYes", cb.isSelectedYes());
                nodes.put("selectedNo", cb.isSelectedNo());
                ja.put(nodes);

            }

            jo.put("nodes", ja);

            editor.putString(
                    settingsaction+"damage_report",
                    jo.toString()
            );
            // Commits synchronously on each change, so storage always matches the last edit.
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
