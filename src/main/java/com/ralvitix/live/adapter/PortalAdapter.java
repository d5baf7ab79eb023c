/*
 * Fills a plain list view with saved playlists, showing each one's name and its expiry date, found
 * by matching URL in a second list. A connected marker appears on the row whose index equals the
 * last playlist position kept in shared preferences. Rows reuse convertView when given, but the
 * text views are looked up again on every call and held in shared fields.
 */
package com.ralvitix.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitix.live.R;
import com.ralvitix.live.helper.SharedPreferenceHelper;
import com.ralvitix.live.models.UserInfoModel;
import com.ralvitix.live.models.UserModel;

import java.util.List;

public class PortalAdapter extends BaseAdapter {
    List<UserModel> userModels;
    List<UserInfoModel> userInfoModels;
    Context context;
    private LayoutInflater inflater;
    SharedPreferenceHelper sharedPreferenceHelper;

    public PortalAdapter(Context context, List<UserModel> userModels, List<UserInfoModel> userInfoModels) {

        this.inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userModels = userModels;
        this.userInfoModels = userInfoModels;
        this.context = context;
    }

    TextView txt_name,txt_url,txt_connected;
    int last_position;

    @Override
    public int getCount() {
        // A null playlist list shows as empty; getItem has no such guard.
        return userModels == null ? 0 : userModels.size();
    }

    @Override
    public Object getItem(int i) {
        return userModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = inflater.inflate(R.layout.portal_item, parent,false);

        txt_name = convertView.findViewById(R.id.txt_name);
        txt_url = convertView.findViewById(R.id.txt_url);
        txt_connected = convertView.findViewById(R.id.txt_connected);

        // position indexes userModels only; userInfoModels is searched by URL, so the two lists
        // need not share order or size.
        UserModel userModel = userModels.get(position);

        txt_name.setText(userModel.getName());
        txt_url.setText(getExpiredDate(userModel));

        // The stored position is re-read for each row, so a changed preference shows on the next
        // redraw without resetting the adapter.
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        last_position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();

        if(position == last_position){
            txt_connected.setVisibility(View.VISIBLE);
        }else{
            txt_connected.setVisibility(View.GONE);
        }



        return convertView;
    }

    private String getExpiredDate(UserModel userModel) {
        // Linear search comparing URLs without regard to case. The first match wins, and when none
        // matches an empty string is returned, leaving the field blank.
        for (int i = 0; i < userInfoModels.size(); i++) {
            if (userModel.getUrl().equalsIgnoreCase(userInfoModels.get(i).getUrl())) {
                return userInfoModels.get(i).getExpired_date();
            }
        }
        return "";
    }
}
