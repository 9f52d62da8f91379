/*
 * Backs a single-choice popup list in which each SparseArray entry becomes a radio button row, in
 * key order. The row whose key equals selectedPosition is drawn checked. A click on a row passes
 * that row's key, not its position, to the OnPopupSelectedListener, together with the
 * idViewClicked given at construction.
 */
package com.zalnebex.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.free.callrecorder.R;

/**
 * Adapter for showing popup with list of choices for one setting.
 */
public class PopupSingleChoiceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Passed back unchanged in every onSelected call.
     */
    private int idViewClicked;

    private SparseArray<String> dataList;
    private int selectedPosition;
    private OnPopupSelectedListener popupSelectedListener;

    /**
     * Callback for a selected popup item.
     */
    public interface OnPopupSelectedListener {
        /**
         * index is a key of dataList, not a row position.
         */
        void onSelected(int index, int idViewClicked);

    }

    public PopupSingleChoiceAdapter(Context context, int idViewClicked, SparseArray<String> dataList, int selectedPosition,
                                    OnPopupSelectedListener popupSelectedListener) {
        this.context = context;
        this.idViewClicked = idViewClicked;
        this.dataList = dataList;
        this.selectedPosition = selectedPosition;
        this.popupSelectedListener = popupSelectedListener;
    }

    @Override
    public int getCount() {
        // One row per key in the SparseArray.
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values; getView reads rows straight from dataList
        // instead.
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
        // valueAt takes an index, and SparseArray keeps its keys in ascending order, so rows
        // appear in key order.
        radioBtn.setText(dataList.valueAt(position));
        // selectedPosition is a key, not a row index. Example: keys {1, 5, 9} with selected
        // key 5 checks row 1. A key that is absent gives -1, so no row is checked.
        if (position == dataList.indexOfKey(selectedPosition)) {
            radioBtn.setChecked(true);
        } else {
            radioBtn.setChecked(false);
        }

        // A new listener replaces any one a recycled row had, so a click reports the key of the
        // row as bound now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelected sets the view's selected state, which is separate from the checked
                // state set above.
                radioBtn.setSelected(true);
                popupSelectedListener.onSelected(dataList.keyAt(position), idViewClicked);
            }
        });

        return view;
    }
}
