/*
 * Spinner adapter over NavItem entries. The closed spinner shows the selected item's title above
 * its subtitle in the action-bar layout, while each drop-down row shows only the subtitle. Both
 * methods reuse convertView when given and inflate a layout otherwise.
 */
package ru.rennorio.pikabuclient.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.nav.NavItem;

public class SpinnerItemAdapter extends ArrayAdapter<NavItem> implements SpinnerAdapter {

    public SpinnerItemAdapter(Context context, List<NavItem> navItems) {
        // Resource id 0 is passed because both view methods inflate their own layouts.
        super(context, 0, navItems);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout
                    .spinner_actionbar, parent, false);
        }
        // задаем необходимые параметры
        if (position < getCount()) {
            NavItem item = getItem(position);
            TextView label = view.findViewById(android.R.id.text1);
            label.setText(item.title);
            label = view.findViewById(android.R.id.text2);
            label.setText(item.subTitle);
        }
        return view;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView label = view.findViewById(android.R.id.text1);
        final NavItem item = getItem(position);

        // Drop-down rows show the subtitle only, not the title.
        label.setText(item.subTitle);

        // Marked non-clickable so the row itself does not take the touch from the drop-down list's
        // own item selection.
        view.setClickable(false);
        return view;
    }

}
