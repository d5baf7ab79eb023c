/*
 * Pairs one EPGChannel with its list of EPGEvent entries and moves the pair between Android
 * components as a Parcelable. writeToParcel writes the channel and then the list, the Parcel
 * constructor reads them back in that order, and CREATOR hands Android that constructor.
 */
package com.ralvitix.live.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelWithEpgModel implements Parcelable {
    public static final Creator<LiveChannelWithEpgModel> CREATOR = new Creator<LiveChannelWithEpgModel>() {
        @Override
        public LiveChannelWithEpgModel createFromParcel(Parcel in) {
            return new LiveChannelWithEpgModel(in);
        }

        @Override
        public LiveChannelWithEpgModel[] newArray(int size) {
            return new LiveChannelWithEpgModel[size];
        }
    };
    public EPGChannel liveTVModel;
    /**
     * Starts empty for the no-argument constructor; a parcel copy instead gets a new list from
     * createTypedArrayList, or null if a null list was written.
     */
    public List<EPGEvent> epg_list = new ArrayList<>();

    public LiveChannelWithEpgModel() {
        super();
    }

    protected LiveChannelWithEpgModel(Parcel in) {
        liveTVModel = in.readParcelable(EPGChannel.class.getClassLoader());
        epg_list = in.createTypedArrayList(EPGEvent.CREATOR);
    }

    public EPGChannel getLiveTVModel() {
        return liveTVModel;
    }

    public void setLiveTVModel(EPGChannel liveTVModel) {
        this.liveTVModel = liveTVModel;
    }

    public List<EPGEvent> getEpg_list() {
        return epg_list;
    }

    public void setEpg_list(List<EPGEvent> epg_list) {
        this.epg_list = epg_list;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads
        dest.writeParcelable(this.liveTVModel, flags);
        dest.writeTypedList(this.epg_list);
    }
}
