/*
 * Shows a list of plain text rows using item_add_screen and marks one row, the one at
 * selected_pos, by showing its top and bottom bars. Callers move the mark with setSelected_pos,
 * which redraws the whole list.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitix.live.R;

import java.util.List;

public class AddChannelAdapter extends BaseAdapter {

    Context context;
    TextView name;
    View top_view;
    View bottom_view;
    /**
     * Starts at 0, so the first row is marked before any call to setSelected_pos. A value outside
     * the list marks no row.
     */
    int selected_pos = 0;
    private LayoutInflater inflater;
    private List<String> list;

    public AddChannelAdapter(Context context, List<String> names) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = names;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_add_screen, parent, false);

        // These fields are rewritten on every call, so they only ever point at the views of the
        // row bound last.
        name = convertView.findViewById(R.id.txt_name);
        name.setText(list.get(position));
        top_view = convertView.findViewById(R.id.top_view);
        bottom_view = convertView.findViewById(R.id.bottom_view);

        if (selected_pos == position) {
            top_view.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);
        } else {
            top_view.setVisibility(View.GONE);
            bottom_view.setVisibility(View.GONE);

        }
        return convertView;
    }

    public void setSelected_pos(int pos) {
        selected_pos = pos;
        notifyDataSetChanged();
    }
}
