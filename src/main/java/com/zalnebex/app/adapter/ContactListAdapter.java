/*
 * Binds ContactItem rows to row_contact_item views showing name, number and a one-letter avatar
 * circle. The circle's color comes from Constants.getColorList, indexed by contact id times a
 * factor chosen from the table name. Selection is a SparseBooleanArray keyed by row position.
 * toggleSelection, selectView and removeSelection change it and redraw the list, so getView can
 * paint selected rows with a check circle and a highlight. add and remove work straight on the
 * shared contactList, and getContactList and getSelectedIds return the live objects.
 */
package com.zalnebex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.datamodel.ContactItem;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter<ContactItem> {
    Activity context;
    /**
     * The list given to the constructor, also handed to the superclass; getView, add and remove
     * all read or change this same list.
     */
    List<ContactItem> contactList;
    // Multiplier that varies the avatar colors per contact table
    private float colorFactor;
    /**
     * Holds only true entries, because selectView deletes a key on deselect, so size() is the
     * number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    /**
     * Caches one row's four child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ContactViewHolder {
        TextView tvName;
        TextView tvNumber;
        ImageView ivAvatar;
        TextView tvAvatar;
    }

    /**
     * textViewResourceId goes only to the superclass; getView always inflates row_contact_item.
     */
    public ContactListAdapter(Activity context, int textViewResourceId, List<ContactItem> contactList, String tbl_name) {
        super(context, textViewResourceId, contactList);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.contactList = contactList;
        // A null tbl_name throws here. Any other table name leaves colorFactor at 0, so every
        // contact gets color index 0.
        if (tbl_name.equals("TB_CONTACT_RECORD")) {
            colorFactor = 1.5f;
        } else if (tbl_name.equals("TB_CONTACT_IGNORE")) {
            colorFactor = 2.5f;
        } else if (tbl_name.equals("TB_CONTACT_AUTO_SAVE")) {
            colorFactor = 3.5f;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        // A new row is inflated and tagged only when there is no view to recycle; a recycled view
        // already carries its holder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_contact_item, null);

            holder = new ContactViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.row_contact_tv_name);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.row_contact_tv_number);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.row_contact_iv_avatar);
            holder.tvAvatar = (TextView) convertView.findViewById(R.id.row_contact_tv_avatar);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final ContactItem contactItem = contactList.get(position);
        holder.tvName.setText(contactItem.getName());
        holder.tvNumber.setText(contactItem.getNumber());

        // getName must not be null here or equals throws; a row whose name equals the
        // contact_unsaved string hides the letter circle.
        if (contactItem.getName().equals(context.getString(R.string.contact_unsaved))) {
            holder.tvAvatar.setVisibility(View.GONE);
        } else {
            holder.tvAvatar.setVisibility(View.VISIBLE);
        }

        holder.ivAvatar.setColorFilter(context.getResources().getColor(R.color.text_hint_light), PorterDuff.Mode.MULTIPLY);
        // A selected row shows the check mark whatever the name; otherwise the unsaved-name check
        // above decides whether the letter shows.
        if (mSelectedItemsIds.get(position)) {
            holder.tvAvatar.setVisibility(View.VISIBLE);
            holder.tvAvatar.setBackgroundResource(R.drawable.avatar_check_circle_bg);
            // Cleared because a recycled row may still show another contact's letter, which would
            // sit on top of the check mark.
            holder.tvAvatar.setText("");
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_selected));
        } else {
            holder.tvAvatar.setBackgroundResource(R.drawable.avatar_circle_bg);
            if (contactItem.getName() != null && contactItem.getName().length() > 0) {
                // Takes the first character upper-cased, e.g. "anna" gives "A".
                holder.tvAvatar.setText(contactItem.getName().subSequence(0, 1).toString().toUpperCase());
            }
            // Reset because a recycled row may have been a selected one that still has the
            // highlight color.
            convertView.setBackgroundColor(Color.TRANSPARENT);

            // Relies on avatar_circle_bg, set just above, being a LayerDrawable with a
            // GradientDrawable layer of id avatar_oval_shape. Otherwise a cast fails. Mutated, so
            // that the colour is this row's alone.
            GradientDrawable shape = (GradientDrawable) ((LayerDrawable) holder.tvAvatar.getBackground().mutate()).findDrawableByLayerId(R.id.avatar_oval_shape);
            // Example: id 7 with factor 1.5 gives (int) 10.5 = 10, and 10 % 10 colors gives index
            // 0. A negative id gives a negative index.
            shape.setColor(Constants.getColorList(context)[(int) (contactItem.getId() * colorFactor) % Constants.getColorList(context).length]);
        }

        return convertView;
    }

    @Override
    public void add(ContactItem object) {
        // Selection keys are row positions, and they are not shifted when the list changes here or
        // in remove.
        contactList.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(ContactItem object) {
        contactList.remove(object);
        notifyDataSetChanged();
    }

    public List<ContactItem> getContactList() {
        return contactList;
    }

    /**
     * A missing key reads as false, so the first toggle of a position selects it and the second
     * deselects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Swaps in a new array rather than clearing it, so an array taken earlier from
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Only true is stored and false deletes the key, which keeps getSelectedCount equal to the
     * number of selected rows; each call redraws the list.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live array: later selectView calls show in it until removeSelection replaces it.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
