/*
 * Backs a popup list of languages from a LinkedHashMap: values are the radio button labels, and
 * keys are handed back on click. Rows follow the map's insertion order. getView copies values and
 * keys into two lists so that one row position points at the same entry in both. The row whose key
 * equals selectedLanguageKey is checked, and a click calls OnLanguageSelectedListener with that
 * row's key and the idViewClicked given at construction.
 */
package com.zalnebex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.free.callrecorder.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Adapter for showing popup with list of available languages.
 */
public class PopupSingleChoiceAdapterHashMap extends BaseAdapter {
    private Context context;
    private int idViewClicked;

    private LinkedHashMap<String, String> dataList;
    /**
     * Must equal one of the map's keys for a row to be checked; otherwise indexOf gives -1 and
     * every row stays unchecked.
     */
    private String selectedLanguageKey;
    private OnLanguageSelectedListener onLanguageSelectedListener;

    /**
     * Callback for a selected language key.
     */
    public interface OnLanguageSelectedListener {
        /**
         * language is the map key, not the label shown on the button.
         */
        void onSelected(String language, int idViewClicked);

    }

    public PopupSingleChoiceAdapterHashMap(Context context, int idViewClicked,
                                           LinkedHashMap<String, String> dataList, String selectedLanguageKey,
                                           OnLanguageSelectedListener onLanguageSelectedListener) {
        this.context = context;
        this.idViewClicked = idViewClicked;
        this.dataList = dataList;
        this.selectedLanguageKey = selectedLanguageKey;
        this.onLanguageSelectedListener = onLanguageSelectedListener;
    }

    @Override
    public int getCount() {
        // One row per map entry.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.popup_single_choice_list_item, null);
        }

        final RadioButton radioBtn = (RadioButton) view.findViewById(R.id.country_name_radio_btn);

        // Both lists are rebuilt on each getView call, one pass over the map per row. Both pass
        // over the map in the same insertion order, so index i in each belongs to one entry.
        final ArrayList<String> arrayListValue = new ArrayList<>(dataList.values());
        final ArrayList<String> arrayListKey = new ArrayList<>(dataList.keySet());

        radioBtn.setText(arrayListValue.get(position));
        Log.d("TEST", "Selected: " + selectedLanguageKey + " index: " + arrayListKey.indexOf(selectedLanguageKey));
        // Example: keys [en, fr, de] with selected key fr give index 1, so only row 1 is checked.
        if (position == arrayListKey.indexOf(selectedLanguageKey)) {
            radioBtn.setChecked(true);
        } else {
            radioBtn.setChecked(false);
        }

        // The listener captures this call's key list and position, so it sends the key that was
        // bound to this row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioBtn.setSelected(true);
                onLanguageSelectedListener.onSelected(arrayListKey.get(position), idViewClicked);
            }
        });

        return view;
    }
}
