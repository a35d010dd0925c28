/*
 * Renders navigation drawer rows from a list of menu labels and highlights the entry whose fixed
 * index equals selectedPosition. Each label is compared with four string resources (tasks,
 * history, contacts and settings), which map to indices 0 to 3 and to a plain or a selected icon.
 * Row views are reused through a holder kept in the view's tag.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenriro.sfcti.android.R;

import java.util.List;

public class MenuItemAdapter extends ArrayAdapter<String> {
    private List<String> menuItems;
    private Context context;
    /**
     * Index of the highlighted entry; a value outside 0 to 3 leaves all four rows with the plain
     * icon and white text.
     */
    private int selectedPosition;

    /**
     * Uses the position as the id, and hasStableIds reports these ids as fixed, which holds only
     * while the labels keep their order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MenuItemAdapter$ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_item, viewGroup, false);
            viewHolder = new MenuItemAdapter$ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MenuItemAdapter$ViewHolder) convertView.getTag();
        }

        String menuItem = menuItems.get(position);
        // Matching is by label, not by row position: with selectedPosition 2, the row labelled
        // with the contacts string gets contacts_selected and blue text wherever it sits. A label
        // that matches none of the four keeps the icon and color left on the recycled view.
        if (menuItem.equals(context.getString(R.string.menu_item_adapter_list_position_tasks))) {
            viewHolder.imageView.setImageResource((selectedPosition == 0) ? R.drawable.tasks_selected : R.drawable.tasks);
            viewHolder.nameView.setTextColor(context.getResources().getColor((selectedPosition == 0) ? R.color.zenriro_blue : R.color.white));
        }

        if (menuItem.equals(context.getString(R.string.menu_item_adapter_list_position_history))) {
            viewHolder.imageView.setImageResource((selectedPosition == 1) ? R.drawable.history_selected : R.drawable.history);
            viewHolder.nameView.setTextColor(context.getResources().getColor((selectedPosition == 1) ? R.color.zenriro_blue : R.color.white));
        }

        if (menuItem.equals(context.getString(R.string.menu_item_adapter_list_position_contacts))) {
            viewHolder.imageView.setImageResource((selectedPosition == 2) ? R.drawable.contacts_selected : R.drawable.contacts);
            viewHolder.nameView.setTextColor(context.getResources().getColor((selectedPosition == 2) ? R.color.zenriro_blue : R.color.white));
        }

        if (menuItem.equals(context.getString(R.string.menu_item_adapter_list_position_settings))) {
            viewHolder.imageView.setImageResource((selectedPosition == 3) ? R.drawable.settings_selected : R.drawable.settings);
            viewHolder.nameView.setTextColor(context.getResources().getColor((selectedPosition == 3) ? R.color.zenriro_blue : R.color.white));
        }

        viewHolder.nameView.setText(menuItem);

        return convertView;
    }

    protected MenuItemAdapter() {
        super(null, 0);
    }
}
