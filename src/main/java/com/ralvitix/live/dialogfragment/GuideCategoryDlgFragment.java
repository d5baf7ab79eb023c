/*
 * Lets the user pick a channel category from a single-column focusable list and reports the chosen
 * position to a listener. Categories whose ids appear in Constants.xxx_category_id sit behind a
 * nested PIN dialog, and their position is reported only after the entered PIN matches the one
 * stored in shared preferences. The list and the starting position arrive through newInstance, and
 * category_pos records the last accepted choice.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.CategoryRecyclerAdapter;
import com.ralvitix.live.apps.Constants;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.CategoryModel;

import java.util.List;

public class GuideCategoryDlgFragment extends DialogFragment {
    List<CategoryModel> categoryModelList;
    LiveVerticalGridView category_list;
    /**
     * Index into categoryModelList of the current choice. It starts at the value passed to
     * newInstance and changes only when a category is accepted.
     */
    int category_pos = 0;
    SendCategoryPosListener listener;
    CategoryRecyclerAdapter adapter;
    LockDlgFragment lockDlgFragment;
    SharedPreferenceHelper sharedPreferenceHelper;
    public static GuideCategoryDlgFragment newInstance(List<CategoryModel> list, int pos){
        GuideCategoryDlgFragment guideCategoryDlgFragment = new GuideCategoryDlgFragment();
        guideCategoryDlgFragment.categoryModelList = list;
        guideCategoryDlgFragment.category_pos = pos;
        return guideCategoryDlgFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_category, container);
        category_list = view.findViewById(R.id.category_list);
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        // Only calls with is_clicked true do anything. The callback must return a value, so it
        // returns null.
        adapter = new CategoryRecyclerAdapter(getContext(), categoryModelList, true, (category, position, is_clicked) -> {
            if (is_clicked) {
                if (Constants.xxx_category_id.contains(categoryModelList.get(position).getId())) {
                    showPinDlgFragment(position);
                }else {
                    category_pos = position;
                    // The listener must be set before a click, since it is called without a null
                    // check.
                    listener.onSendCategoryPos(position);
                }
            }
            return null;
        });

        category_list.setAdapter(adapter);
        // Selecting the starting row makes the grid open on the category passed in; for example,
        // pos 3 focuses the fourth row.
        category_list.setSelectedPosition(category_pos);
        category_list.setNumColumns(1);
        category_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener keep and replace the last highlighted
        // row, because captured locals must be effectively final. Each focus change clears the old
        // row's selected state and sets it on the new row, so at most one row is marked selected.
        final View[] previousSelectedView = {null};
        category_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                if(previousSelectedView[0] != null){
                    previousSelectedView[0].setSelected(false);
                }
                if (child != null) {
                    previousSelectedView[0] = child.itemView;
                    previousSelectedView[0].setSelected(true);
                }
            }
        });

        return view;
    }

    /**
     * Opens the PIN prompt as a child dialog tagged fragment_lock. If a fragment with that tag is
     * already present, the method returns without opening another one.
     */
    private void showPinDlgFragment(int position) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prevFragment = fragmentManager.findFragmentByTag("fragment_lock");
        if (null != prevFragment) {
            ft.remove(prevFragment);
            ft.addToBackStack(null);
            return;
        }
        lockDlgFragment = LockDlgFragment.newInstance(getString(R.string.enter_parental_password));
        lockDlgFragment.setPinChangedListener(new_pin -> {
            // The PIN comparison ignores case. On a match, the prompt closes and the position is
            // accepted just as for an unlocked category. Otherwise a toast is shown and the prompt
            // stays open for another try.
            if (new_pin.equalsIgnoreCase(sharedPreferenceHelper.getSharedPreferencePinCode())){
                lockDlgFragment.dismiss();
                category_pos = position;
                listener.onSendCategoryPos(position);
            }else {
                Toast.makeText(getContext(), getString(R.string.pin_incorrect), Toast.LENGTH_SHORT).show();
            }
        });

        lockDlgFragment.show(fragmentManager, "fragment_lock");
    }

    public interface SendCategoryPosListener{
        void onSendCategoryPos(int position);
    }

    public void setSendCategoryPosListener(SendCategoryPosListener listener){
        this.listener = listener;
    }
}
