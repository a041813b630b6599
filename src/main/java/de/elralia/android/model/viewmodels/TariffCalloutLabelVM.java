/*
 * Turns a Callout from the API into a headline, a subline and resolved colours for a callout label
 * view. A caller creates the object empty and then calls updateFromApiModel with a Context, which
 * is needed to resolve the colour resources. Until then both strings are empty and both colours
 * are 0.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.core.content.ContextCompat;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.Callout;

public class TariffCalloutLabelVM extends ViewItem {

    private String mHeadline = "";
    private String mSubline = "";
    private String mLink = "";
    private int mColor;
    private int mTextColor;


    private Callout mCallout;

    public TariffCalloutLabelVM() {
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getSubline() {
        return mSubline;
    }

    public Callout getCallout() {
        return mCallout;
    }

    public String getLink() {
        return mLink;
    }


    public int getColor() {
        return mColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void updateFromApiModel(Context context, Callout callout) {
        // A null callout leaves every field as it was, so a fresh object keeps its empty defaults.
        if (null == callout) {
            return;
        }
        mCallout = callout;
        // Copy and secondary copy are stored without a null check, unlike the empty-string
        // defaults.
        mHeadline = callout.getCopy();
        mSubline = callout.getSecondaryCopy();

        String colorSheme = callout.getColorScheme();

        // A null scheme is switched on as an empty string, which avoids a NullPointerException in
        // the string switch and lands in the default branch.
        switch (colorSheme == null ? "" : colorSheme) {
            case "primary":
                mColor = ContextCompat.getColor(context, R.color.colorCalloutPrimary);
                mTextColor = Color.WHITE;
                break;
            case "secondary":
                mColor = ContextCompat.getColor(context, R.color.colorCalloutSecondayLight);
                mTextColor = Color.BLACK;
                break;
            case "tertiary":
                mColor = ContextCompat.getColor(context, R.color.colorCalloutTertiary);
                mTextColor = Color.WHITE;
                break;
            // Unknown or missing schemes get the same background and white text as primary.
            default:
                mColor = ContextCompat.getColor(context, R.color.colorCalloutPrimary);
                mTextColor = Color.WHITE;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


    }

    public static final Parcelable.Creator<TariffCalloutLabelVM> CREATOR = new Parcelable.Creator<TariffCalloutLabelVM>() {
        @Override
        public TariffCalloutLabelVM createFromParcel(Parcel in) {
            return new TariffCalloutLabelVM(in);
        }

        @Override
        public TariffCalloutLabelVM[] newArray(int size) {
            return new TariffCalloutLabelVM[size];
        }
    };

    private TariffCalloutLabelVM(Parcel in) {

    }
}
