/*
 * Lists categories and reports both focus and clicks to one callback, whose Boolean argument is
 * false for focus and true for a click. Focus shows a row's top and bottom bars, while a separate
 * selected_pos marks the chosen row with a highlight text color. When is_live is set, clicks do
 * not move that mark, so it then changes only through setData or setSelectedItem.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryHolder> {
    Context context;
    List<CategoryModel> categoryModels;
    Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction;
    /**
     * -1 means no row is marked; setSelectedItem skips redrawing the old row in that case.
     */
    int selected_pos = -1;
    boolean is_live;

    public CategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModels, boolean is_live, Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListenerFunction;
        this.is_live = is_live;
    }

    /**
     * Replaces the list and the marked row together and redraws everything, so the new mark is
     * read against the new list.
     */
    public void setData(List<CategoryModel> categoryModels, int selected_pos) {
        this.categoryModels = categoryModels;
        this.selected_pos = selected_pos;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the old and new rows. Since binding calls setBackgroundColor, the old row loses
     * the highlight color and the new one gains it.
     */
    public void setSelectedItem(int position) {
        int prev_selected = selected_pos;
        selected_pos = position;

        if (prev_selected != -1)
            notifyItemChanged(prev_selected);
        notifyItemChanged(selected_pos);

    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new CategoryHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoryHolder viewHolder, final int i) {

        final CategoryModel categoryModel = categoryModels.get(i);
        viewHolder.category_name.setText(categoryModel.getName());
        // Binding also applies the current focus state directly, so a row that already has focus
        // when it is rebound (for instance after setSelectedItem) keeps its bars.
        viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> setBackgroundColor(viewHolder, i, hasFocus));
        setBackgroundColor(viewHolder, i, viewHolder.itemView.isFocused());
        viewHolder.itemView.setOnClickListener(v -> {
            if (!is_live) {
                setSelectedItem(i);
            }
            clickListenerFunction.invoke(categoryModel, i, true);
        });
    }

    private void setBackgroundColor(CategoryHolder viewHolder, int i, boolean hasFocus) {
        // Gaining focus fires the callback with false, so moving through the list reports each
        // focused category. This also fires again whenever a focused row is rebound.
        if (hasFocus) {
            CategoryModel categoryModel = categoryModels.get(i);
            clickListenerFunction.invoke(categoryModel, i, false);
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            viewHolder.category_name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.top_view.setVisibility(View.VISIBLE);
            viewHolder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            viewHolder.category_name.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.top_view.setVisibility(View.GONE);
            viewHolder.bottom_view.setVisibility(View.GONE);
        }
        // Applied after the focus branch, so the selected row's text color overrides the one set
        // above, whether or not the row has focus.
        if (i == selected_pos) {
            viewHolder.category_name.setTextColor(Color.parseColor("#028BF8"));
        }

    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class CategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        View top_view;
        View bottom_view;

        public CategoryHolder(View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.txt_category_name);
            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);
        }
    }
}
