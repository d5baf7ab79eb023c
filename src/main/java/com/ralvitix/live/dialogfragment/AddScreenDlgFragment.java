/*
 * Shows a full-screen list of strings in a dialog and reports the tapped row's position to a
 * listener. The list arrives through newInstance and the listener through
 * setSelectPositionListener. Neither is checked for null, so both must be set before the view is
 * created or a row is clicked. Moving focus with the remote only updates the adapter's highlighted
 * row, while a click sends the position out.
 */
package com.ralvitix.live.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvitix.live.R;
import com.ralvitix.live.adapter.AddChannelAdapter;

import java.util.List;

public class AddScreenDlgFragment extends DialogFragment {
    ListView add_list;
    AddChannelAdapter addChannelAdapter;
    List<String> stringList;
    SelectPositionListener selectPositionListener;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }
    /**
     * The list is kept in a field rather than in fragment arguments, so it is not restored if the
     * system recreates the fragment.
     */
    public static AddScreenDlgFragment newInstance(List<String> list){
        AddScreenDlgFragment addScreenDlgFragment = new AddScreenDlgFragment();
        addScreenDlgFragment.stringList = list;
        return addScreenDlgFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_screen, container);
        add_list = view.findViewById(R.id.add_list);

        addChannelAdapter = new AddChannelAdapter(getContext(), stringList);
        add_list.setAdapter(addChannelAdapter);

        // The position is the row index in stringList; for example, tapping the third row sends 2.
        add_list.setOnItemClickListener((adapterView, view1, i, l) -> selectPositionListener.onSelectPosition(i));
        add_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Focus movement only changes the highlight and never reports a position; only a
                // click calls the listener.
                addChannelAdapter.setSelected_pos(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }
    public interface SelectPositionListener{
        void onSelectPosition(int pos);
    }
    public void setSelectPositionListener(SelectPositionListener selectPositionListener){
        this.selectPositionListener = selectPositionListener;
    }
}
