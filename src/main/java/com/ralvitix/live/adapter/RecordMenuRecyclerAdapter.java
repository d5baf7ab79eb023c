/*
 * Shows text menu entries in focusable rows and reports them through a three-argument callback,
 * with false when a row gains focus and true when it is clicked. One row at a time can be marked
 * selected through setSelected. The mark is a solid background drawn only while the is_disable
 * flag holds, and any row gaining focus clears that flag. Focus changes and binding share one
 * styling method, so rebinding a focused row fires the focus callback again.
 */
package com.ralvitix.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class RecordMenuRecyclerAdapter extends RecyclerView.Adapter<RecordMenuRecyclerAdapter.MenuHolder> {
    List<String> menu_list;
    Context context;
    /**
     * -1 means no row is selected; setSelected skips rebinding the old row in that case.
     */
    int selected_pos = -1;
    Function3<String,Integer,Boolean,Unit> clickFunctionListener;
    boolean is_disable = false;


    public class MenuHolder extends RecyclerView.ViewHolder {
        TextView txt_menu;
        ImageView image_menu;
        View top_view,bottom_view;
        public MenuHolder(View view) {
            super(view);
            image_menu = view.findViewById(R.id.image_menu);
            txt_menu = view.findViewById(R.id.txt_menu);
            top_view = view.findViewById(R.id.top_view);
            bottom_view = view.findViewById(R.id.bottom_view);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public RecordMenuRecyclerAdapter(Context context, List<String> menu_list, Function3<String, Integer, Boolean, Unit> clickFunctionListener) {
        this.context = context;
        this.menu_list = menu_list;
        this.clickFunctionListener = clickFunctionListener;
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The icon is always hidden, so rows show text only.
        holder.image_menu.setVisibility(View.GONE);
        holder.txt_menu.setText(menu_list.get(position));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            setBackgroundColor(holder,position,hasFocus);
        });


        // Applies the style for the current focus state at bind time, since the focus listener
        // only reacts to later changes.
        setBackgroundColor(holder,position,holder.itemView.isFocused());


        holder.itemView.setOnClickListener(view -> {
            clickFunctionListener.invoke(menu_list.get(position),position,true);
        });

    }

    private void setBackgroundColor(MenuHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // Clearing the flag here means the selected background never appears on a focused row,
            // and later binds of the selected row show no highlight until setSelected sets the
            // flag again.
            is_disable = false;
            clickFunctionListener.invoke(menu_list.get(position),position,false);
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_menu.setTextColor(Color.parseColor("#ffffff"));
            holder.top_view.setVisibility(View.VISIBLE);
            holder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            holder.txt_menu.setTextColor(Color.parseColor("#ffffff"));
            holder.top_view.setVisibility(View.GONE);
            holder.bottom_view.setVisibility(View.GONE);

        }

        // The selected-row check runs after the focus styling so it can override the background;
        // its else branch repeats the focus styling unchanged.
        if (selected_pos == position && is_disable) {
            holder.itemView.setBackgroundColor(Color.parseColor("#2e2f2f"));
        }
        else {
            if (hasFocus) {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.top_view.setVisibility(View.VISIBLE);
                holder.bottom_view.setVisibility(View.VISIBLE);

            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.top_view.setVisibility(View.GONE);
                holder.bottom_view.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Example: with row 2 selected, setSelected(5, true) rebinds row 2, now plain, and row 5,
     * which gets the solid background unless it is focused.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelected(int pos,boolean flag) {
        is_disable = flag;
        int last_selected_pos = selected_pos;
        selected_pos = pos;
        if (last_selected_pos != -1) {
            notifyItemChanged(last_selected_pos);
        }
        notifyItemChanged(selected_pos);
    }

    @Override
    public int getItemCount() {
        return menu_list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
