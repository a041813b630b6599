/*
 * Holds a label, a URL and a flag to hide the top line for a link row in a tariff detail list, all
 * set by callers through setters. Label and URL start as empty strings and the top line is shown
 * by default; the setters store whatever they are given, including null.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class TariffDetailRowLinkVM extends ViewItem {

	private String mLabel = "";
	private String mUrl = "";

	private boolean mHideTopLine = false;

	public TariffDetailRowLinkVM() {
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public boolean isHideTopLine() {
		return mHideTopLine;
	}

	public void setHideTopLine(boolean hideTopLine) {
		mHideTopLine = hideTopLine;
	}

	// Parcelling part
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	}

	private TariffDetailRowLinkVM(Parcel in) {
	}

	public static final Parcelable.Creator<TariffDetailRowLinkVM> CREATOR
			= new Parcelable.Creator<TariffDetailRowLinkVM>() {
		public TariffDetailRowLinkVM createFromParcel(Parcel in) {
			return new TariffDetailRowLinkVM(in);
		}

		public TariffDetailRowLinkVM[] newArray(int size) {
			return new TariffDetailRowLinkVM[size];
		}
	};
}
