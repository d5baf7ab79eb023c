/*
 * Shows the app's setting options as a full-screen, single-column list. Each row can be
 * highlighted as focus moves, and clicking a row reports its position and closes the dialog. The
 * options come from Utils.getSettingOption and are shown through LanguageRecyclerAdapter. The
 * caller supplies the click listener through setSelectItemClickListener, and it must be set before
 * any row can be clicked.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.LanguageRecyclerAdapter;
import com.ralvitix.live.apps.LiveVerticalGridView;
import com.ralvitix.live.utils.Utils;

import java.util.List;

public class SettingOptionDlgFragment extends DialogFragment {

    LiveVerticalGridView option_list;
    LanguageRecyclerAdapter adapter;
    public interface SelectItemClickListener {
        public void onItemClick(int index);
    }

    /**
     * The click lambda calls this without a null check, so it has to be set before the user can
     * pick a row.
     */
    SelectItemClickListener listener;

    List<String> setting_option;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog window is built, so it is applied when
        // the dialog is shown.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_option, container,false);
        option_list = view.findViewById(R.id.option_list);
        setting_option = Utils.getSettingOption(getContext());
        // The listener is called with the clicked adapter position before dismiss(), so the caller
        // learns the choice while the dialog is still attached.
        adapter = new LanguageRecyclerAdapter(setting_option,-1, position -> {
            listener.onItemClick(position);
            dismiss();
            return null;
        });
        option_list.setAdapter(adapter);
        option_list.setSelectedPosition(0);
        option_list.setNumColumns(1);
        option_list.setPreserveFocusAfterLayout(true);
        // A one-element array lets the anonymous listener replace the remembered view, because a
        // captured local must be effectively final.
        final View previousSelectedView[] = {null};
        option_list.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent,
                                                  RecyclerView.ViewHolder child,
                                                  int position,
                                                  int subposition) {
                super.onChildViewHolderSelected(parent, child, position, subposition);
                // The old row is cleared before the new one is marked, so at most one row shows as
                // selected; a null child leaves no row highlighted.
                if (previousSelectedView[0] != null){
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

    public void setSelectItemClickListener(SelectItemClickListener selectItemClickListener) {
        listener = selectItemClickListener;
    }
}
