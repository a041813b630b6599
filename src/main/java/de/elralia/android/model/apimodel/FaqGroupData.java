/*
 * Gson model for one FAQ group inside a topic, holding its headline, its id and the
 * ServiceEntryData items from "entries". Any key missing from the JSON leaves its field null.
 */
package de.elralia.android.model.apimodel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class FaqGroupData {

    @SerializedName("headline")
    private String mHeadline;

    @SerializedName("entries")
    private ArrayList<ServiceEntryData> mEntries;

    @SerializedName("id")
	private String mId;

    public ArrayList<ServiceEntryData> getEntries() {
        return mEntries;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getId() {
        return mId;
    }
}
