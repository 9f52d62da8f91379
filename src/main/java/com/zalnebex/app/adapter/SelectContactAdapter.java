/*
 * Shows a list of contacts, one row each with name, number, a tinted avatar and a checkbox, and
 * tracks which row positions are checked. Checked positions live in a SparseBooleanArray. Callers
 * change the selection with toggleSelection or selectView, read it with getSelectedIds and
 * getSelectedCount, and clear it with removeSelection. Every change calls notifyDataSetChanged, so
 * getView redraws each row's checkbox and background from the array. add and remove edit the same
 * list object that was passed to the constructor.
 */
package com.zalnebex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.datamodel.ContactItem;

import java.util.List;

public class SelectContactAdapter extends ArrayAdapter<ContactItem> {
    Activity context;
    List<ContactItem> contactList;
    /**
     * Holds only selected positions: deselecting deletes the key instead of storing false, so
     * size() is the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public SelectContactAdapter(Activity context, int resource, List<ContactItem> contactList) {
        super(context, resource, contactList);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.contactList = contactList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;

        // Views are inflated and looked up only for a new row. A recycled row brings its holder
        // back through its tag, so findViewById is not called again for it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_contact_select_item, null);
            holder = new ContactViewHolder();
            holder.tvName = convertView.findViewById(R.id.row_select_contact_tv_name);
            holder.tvNumber = convertView.findViewById(R.id.row_select_contact_tv_number);
            holder.ivAvatar = convertView.findViewById(R.id.row_select_contact_iv_avatar);
            holder.checkBox = convertView.findViewById(R.id.row_select_contact_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final ContactItem contactItem = contactList.get(position);

        holder.tvName.setText(contactItem.getName());
        holder.tvNumber.setText(contactItem.getNumber());

        // The MULTIPLY filter darkens the avatar's own pixels by the disabled-text colour. It is
        // set on every bind.
        holder.ivAvatar.setColorFilter(context.getResources().getColor(R.color.text_disable_light), PorterDuff.Mode.MULTIPLY);

        // get returns false for a position that was never stored. Both branches set the checkbox
        // and background so that a recycled row does not keep another position's state.
        if (mSelectedItemsIds.get(position)) {
            holder.checkBox.setChecked(true);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_selected));
        } else {
            holder.checkBox.setChecked(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    private class ContactViewHolder {
        TextView tvName;
        TextView tvNumber;
        ImageView ivAvatar;
        CheckBox checkBox;
    }

    @Override
    public void add(ContactItem contactItem) {
        contactList.add(contactItem);
        notifyDataSetChanged();
    }

    @Override
    public void remove(ContactItem contactItem) {
        // Removes the first element equal to the argument, if there is one.
        contactList.remove(contactItem);
        notifyDataSetChanged();
    }

    public List<ContactItem> getContactList() {
        return contactList;
    }

    public void toggleSelection(int position) {
        // For example, if position 3 is absent, get returns false and selectView(3, true) stores
        // it; a second call finds true and deletes it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Swaps in a new array instead of clearing the old one, so an array returned earlier by
        // getSelectedIds keeps its old contents.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Only true is stored; false removes the key, which keeps getSelectedCount equal to the
        // number of checked rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the adapter's current array itself, so selection changes made before the next
        // removeSelection show through it.
        return mSelectedItemsIds;
    }
}
