/*
 * Lists categories by name with a check mark on the chosen row. Focusing a row reports it to the
 * callback with false and shows its top and bottom bars. Clicking marks the row as chosen, rebinds
 * the old and new rows, then reports it with true. new_pos starts at 0, so the first row is
 * checked before any click.
 */
package com.ralvitix.live.adapter;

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
import com.ralvitix.live.models.CategoryModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ManualCategoryRecyclerAdapter extends RecyclerView.Adapter<ManualCategoryRecyclerAdapter.ManualCategoryHolder> {

    Context context;
    List<CategoryModel> categoryModels;
    Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction;
    /**
     * Previously checked row, used only to rebind it when the check moves.
     */
    int old_pos = -1;
    /**
     * Checked row; the starting value 0 marks the first category.
     */
    int new_pos = 0;

    public ManualCategoryRecyclerAdapter(Context context, List<CategoryModel> categoryModels, Function3<CategoryModel, Integer, Boolean, Unit> clickListenerFunction) {
        this.context = context;
        this.categoryModels = categoryModels;
        this.clickListenerFunction = clickListenerFunction;
    }

    @NonNull
    @Override
    public ManualCategoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new ManualCategoryHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_manual_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ManualCategoryHolder viewHolder, final int i) {

        final CategoryModel categoryModel = categoryModels.get(i);

            viewHolder.category_name.setText(categoryModel.getName());

            viewHolder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus){
                    // false tells the callback that the row was only focused, not clicked.
                    clickListenerFunction.invoke(categoryModel,i,false);
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    viewHolder.top_view.setVisibility(View.VISIBLE);
                    viewHolder.bottom_view.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    viewHolder.top_view.setVisibility(View.GONE);
                    viewHolder.bottom_view.setVisibility(View.GONE);
                }
            });

            viewHolder.itemView.setOnClickListener(
                    (View v) -> {
                        // Example: with new_pos 0, a click on row 3 sets old_pos to 0 and new_pos
                        // to 3 and rebinds rows 0 and 3. Clicking the checked row again rebinds
                        // that one row twice.
                        old_pos = new_pos;
                        new_pos = i;
                        notifyItemChanged(old_pos);
                        notifyItemChanged(new_pos);
                        clickListenerFunction.invoke(categoryModel, i, true);
                    }
            );

            // Set on every bind because views are recycled and may carry another row's check.
            if (new_pos == i) {
                viewHolder.image_check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.image_check.setVisibility(View.GONE);
            }



        }


    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    public class ManualCategoryHolder extends RecyclerView.ViewHolder {
        TextView category_name;
        ImageView image_check;
        View top_view, bottom_view;

        public ManualCategoryHolder(@NonNull View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.txt_category_name);
            image_check = itemView.findViewById(R.id.image_check);
            top_view = itemView.findViewById(R.id.top_view);
            bottom_view = itemView.findViewById(R.id.bottom_view);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
