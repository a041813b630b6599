/*
 * Header for a single-line tariff detail. It holds a headline taken from TariffItemData and two
 * Callout values that callers set directly. Only the headline comes from updateFromApiModel, and
 * the callouts stay null until their setters run. Parcelling writes and reads nothing, so an
 * instance built by CREATOR has the empty headline and null callouts.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.model.apimodel.Callout;
import de.elralia.android.model.apimodel.TariffItemData;

public class TariffSingleLineDetailHeaderVM extends ViewItem  {

    private String mHeadline = "";
    /**
     * Null until setCallout is called; getCallout can return null.
     */
    private Callout mCallout;
    private Callout mContent;

    public TariffSingleLineDetailHeaderVM() {
    }

    private TariffSingleLineDetailHeaderVM(Parcel in) {
    }

    public static final Parcelable.Creator< TariffSingleLineDetailHeaderVM > CREATOR = new Parcelable.Creator< TariffSingleLineDetailHeaderVM >() {
        @Override
        public TariffSingleLineDetailHeaderVM createFromParcel(Parcel in) {
            return new TariffSingleLineDetailHeaderVM(in);
        }

        @Override
        public TariffSingleLineDetailHeaderVM[] newArray(int size) {
            return new TariffSingleLineDetailHeaderVM[size];
        }
    };

    public String getHeadline() {
        return mHeadline;
    }

    public Callout getCallout() {
        return mCallout;
    }

    public void setCallout(Callout callout) {
        mCallout = callout;
    }

    public Callout getContent() {
        return mContent;
    }

    public void setContent(Callout content) {
        mContent = content;
    }

    /**
     * A null tariffItemData leaves the current headline unchanged. A null headline in the data
     * becomes "", so getHeadline never returns null.
     */
    public void updateFromApiModel(Context context, TariffItemData tariffItemData) {
        if (tariffItemData != null) {
            mHeadline = tariffItemData.getHeadline() != null ? tariffItemData.getHeadline() : "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
