/*
 * Shared base for the catch-up and settings menus. Subclasses fill a row through bind, while this
 * class owns the list, the single callback and the highlight state. Every focus gain and click
 * goes through clickListenerFunction with the item and its position. disabled_pos and is_disable
 * decide the grey row each time a row is bound or changes focus.
 */
package com.ralvitix.live.adapter;

import android.annotation.SuppressLint;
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

/**
 * A one-column menu in item_record_menu rows: focus reports a row with false, a click with true.
 * setFocusDisable greys the row of the pane's chosen entry until a row gains focus again.
 */
public abstract class FocusMenuAdapter<T> extends RecyclerView.Adapter<FocusMenuAdapter.MenuHolder> {
    /**
     * Replaced whole by setItems; callback positions index this list.
     */
    List<T> items;
    Function3<T, Integer, Boolean, Unit> clickListenerFunction;
    /**
     * -1 matches no row, so nothing is greyed until a position is set.
     */
    int disabled_pos = -1;
    boolean is_disable = false;

    public static class MenuHolder extends RecyclerView.ViewHolder {
        TextView txt_menu, txt_sub;
        ImageView image_menu;
        /**
         * top_view and bottom_view show only on the focused row.
         */
        View top_view, bottom_view;

        public MenuHolder(View view) {
            super(view);
            image_menu = view.findViewById(R.id.image_menu);
            txt_menu = view.findViewById(R.id.txt_menu);
            txt_sub = view.findViewById(R.id.txt_sub);
            top_view = view.findViewById(R.id.top_view);
            bottom_view = view.findViewById(R.id.bottom_view);
        }
    }

    FocusMenuAdapter(List<T> items, Function3<T, Integer, Boolean, Unit> clickListenerFunction) {
        this.items = items;
        this.clickListenerFunction = clickListenerFunction;
    }

    /**
     * Fills the row's texts and icon; the base sets listeners and background after it.
     */
    abstract void bind(MenuHolder holder, T item);

    @SuppressLint("NotifyDataSetChanged")
    void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, @SuppressLint("RecyclerView") int position) {
        bind(holder, items.get(position));
        // position is fixed at bind time. It stays current because the list changes only through
        // setItems, which rebinds every row.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackgroundColor(holder, position, hasFocus));
        holder.itemView.setOnClickListener(v -> clickListenerFunction.invoke(items.get(position), position, true));
        // A row that still holds focus when rebound reports its focus to the callback again.
        setBackgroundColor(holder, position, holder.itemView.isFocused());
    }

    private void setBackgroundColor(MenuHolder holder, int position, boolean hasFocus) {
        if (hasFocus) {
            // Any focused row clears the grey mark, even a different row. The old row keeps its
            // colour until it is next bound or changes focus.
            is_disable = false;
            clickListenerFunction.invoke(items.get(position), position, false);
        }
        holder.top_view.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        holder.bottom_view.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        // Grey only when this row is disabled_pos and is_disable holds; every other row gets a
        // fully transparent background.
        holder.itemView.setBackgroundColor(Color.parseColor(disabled_pos == position && is_disable ? "#2e2f2f" : "#00FFFFFF"));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFocusDisable(int pos, boolean is_disable) {
        this.disabled_pos = pos;
        this.is_disable = is_disable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }
}
