/*
 * Gson-mapped root of the FAQ response, holding the list read from the "topics" key. The list is
 * null if that key is absent.
 */
package de.elralia.android.model.apimodel;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class FaqData {

	@SerializedName("topics")
	private ArrayList<FaqTopicData> mTopics;

	public ArrayList<FaqTopicData> getTopics() {
		return mTopics;
	}
}
