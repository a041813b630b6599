/*
 * Gson model for one FAQ topic, the middle level of FaqData, then FaqTopicData, then FaqGroupData,
 * then ServiceEntryData. Missing JSON keys leave the matching fields null.
 */
package de.elralia.android.model.apimodel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class FaqTopicData {

	@SerializedName("headline")
	private String mHeadline;

	@SerializedName("id")
	private String mId;

	@SerializedName("groups")
	private ArrayList<FaqGroupData> mGroups;

	public String getHeadline() {
		return mHeadline;
	}

	public ArrayList<FaqGroupData> getGroups() {
		return mGroups;
	}

	public String getId() {
		return mId;
	}
}
