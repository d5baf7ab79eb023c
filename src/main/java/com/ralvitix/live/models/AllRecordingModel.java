/*
 * Holds a named group of recordings: a name string paired with a list of RecordingModel entries,
 * set and read through plain accessors.
 */
package com.ralvitix.live.models;

import java.io.Serializable;
import java.util.List;

public class AllRecordingModel implements Serializable {
    String name;
    /**
     * Null until setRecordingModels is called; the setter stores the given list reference itself.
     */
    List<RecordingModel> recordingModels;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RecordingModel> getRecordingModels() {
        return recordingModels;
    }

    public void setRecordingModels(List<RecordingModel> recordingModels) {
        this.recordingModels = recordingModels;
    }
}
