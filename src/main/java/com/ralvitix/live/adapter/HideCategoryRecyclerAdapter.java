/*
 * Lists category names with a check mark on each row and lets the user toggle each one. The checks
 * array runs parallel to the names and is written in place, so the caller's array holds the
 * current state. A click flips the entry, rebinds the row, then reports the index and the new
 * value to the callback.
 */
package com.ralvitix.live.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class HideCategoryRecyclerAdapter extends RecyclerView.Adapter<HideCategoryRecyclerAdapter.CategoryViewHolder>{

    String[] category_data;
    Function2<Integer,Boolean, Unit> clickFunctionListener;
    /**
     * Must have at least as many entries as category_data, since each bound position indexes both
     * arrays.
     */
    boolean[] checks;


    public HideCategoryRecyclerAdapter(String[] categories_data,boolean[] checks, Function2<Integer,Boolean, Unit> clickFunctionListener) {
        this.category_data = categories_data;
        this.clickFunctionListener = clickFunctionListener;
        this.checks = checks;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_hide_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, final int position) {

        holder.txt_category.setText(category_data[position]);

        if (checks[position]) {
            holder.image_check.setVisibility(View.VISIBLE);
        }else {
            holder.image_check.setVisibility(View.GONE);
        }

        // Focus switches the row to dark text on a white rounded background and switches it back
        // when focus leaves.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                holder.txt_category.setTextColor(Color.parseColor("#000000"));
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            }else{
                holder.txt_category.setTextColor(Color.parseColor("#ffffff"));
                holder.itemView.setBackgroundResource(R.drawable.dark_round);
            }
        });


        holder.itemView.setOnClickListener((View v) -> {
            // Toggling first means the callback receives the new state. For example, if checks[2]
            // is false, a click makes it true and the callback gets (2, true).
            toggleChecked(position);
            clickFunctionListener.invoke(position, checks[position]);
        });


    }

    /**
     * Public so the host can flip a row itself. notifyItemChanged redraws the check mark through
     * onBindViewHolder.
     */
    public void toggleChecked(int position) {
        checks[position] = !checks[position];
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return category_data.length;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView txt_category;
        ImageView image_check;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_category = itemView.findViewById(R.id.txt_category);
            image_check = itemView.findViewById(R.id.image_check);

        }
    }



}
