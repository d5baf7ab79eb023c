/*
 * Lists language names with a check mark on the chosen one. new_pos holds the checked row and
 * starts at the position given to the constructor. A click reports the row to the callback and
 * moves the check by rebinding the old and new rows.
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

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.LanguageViewHolder>{

    List<String> language_data;
    Function1<Integer, Unit> clickFunctionListener;
    /**
     * -1 means no language is checked. In that state clicks still reach the callback, but no row
     * gets a check.
     */
    int new_pos = -1;
    /**
     * Previously checked row, kept only so it can be rebound when the check moves.
     */
    int old_pos = -1;

    public LanguageRecyclerAdapter(List<String> data, int set_lang_pos, Function1<Integer, Unit> clickFunctionListener) {
        this.language_data = data;
        this.clickFunctionListener = clickFunctionListener;
        this.new_pos = set_lang_pos;
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        return new LanguageViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_language, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LanguageViewHolder holder, final int position) {

        holder.txt_language.setText(language_data.get(position));

        // A row shows the check only when its position equals new_pos, and every other case hides
        // it so recycled views lose stale marks.
        if (new_pos == -1) {
            holder.image_check.setVisibility(View.GONE);
        }else if (new_pos == position) {
            holder.image_check.setVisibility(View.VISIBLE);
        }else{
            holder.image_check.setVisibility(View.GONE);
        }

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                // Focus gives the row dark text on a white rounded background, and losing focus
                // restores the dark style.
                holder.txt_language.setTextColor(Color.parseColor("#000000"));
                holder.itemView.setBackgroundResource(R.drawable.round_white_bg);
            }else{
                holder.txt_language.setTextColor(Color.parseColor("#ffffff"));
                holder.itemView.setBackgroundResource(R.drawable.dark_round);
            }
        });


        holder.itemView.setOnClickListener((View v) -> {
            // The callback runs before the check moves.
            clickFunctionListener.invoke(position);
            if (new_pos != -1) {
                // Example: with new_pos 1, a click on row 4 sets old_pos to 1 and new_pos to 4,
                // and both rows are redrawn.
                old_pos = new_pos;
                new_pos = position;
                notifyItemChanged(old_pos);
                notifyItemChanged(new_pos);

            }

        });



    }

    @Override
    public int getItemCount() {
        return language_data.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView txt_language;
        ImageView image_check;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_language = itemView.findViewById(R.id.txt_language);
            image_check = itemView.findViewById(R.id.image_check);

        }
    }



}
