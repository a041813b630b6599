/*
 * Builds a flat-rate headline and subline from localized wording. The default constructor leaves
 * both as empty strings, and updateFromApiModel fills them from a SingleFlatrateData by inserting
 * the type or target into a resource template, looking that id up in WordingManager and then
 * inserting the value. The getters return whatever the last update produced.
 */
package de.elralia.android.model.viewmodels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.SingleFlatrateData;
import de.elralia.android.model.singleton.WordingManager;

public class FlatrateVM extends ViewItem {

    private String mHeadline = "";
    private String mSubline = "";

    public FlatrateVM() {

    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getSubline() {
        return mSubline;
    }

    /**
     * A null apiModel is ignored, so the fields keep their earlier values, empty strings on a
     * fresh instance; the update can be repeated.
     */
    public void updateFromApiModel(Context context, SingleFlatrateData apiModel) {
        if (apiModel != null) {
            // Builds the wording id by substituting the type into the resource template;
            // String.replace throws on a null getType().
            String wordIdHeadline = context.getString(R.string.dashboard_flat_headline).replace("{TYPE}", apiModel.getType());
            // The id is passed again as the second argument to lookup.
            mHeadline = WordingManager.getInstance().lookup(wordIdHeadline, wordIdHeadline);
            // Fills the looked-up text: for a text "Up to {VALUE} min" and a value of 100, the
            // headline becomes "Up to 100 min".
            mHeadline = mHeadline.replace("{VALUE}", "" + apiModel.getValue());

            // The subline follows the same steps but inserts getTarget() into its own template;
            // the value is substituted the same way.
            String wordIdSubline = context.getString(R.string.dashboard_flat_subline).replace("{TARGET}", apiModel.getTarget());
            mSubline = WordingManager.getInstance().lookup(wordIdSubline, wordIdSubline);
            mSubline = mSubline.replace("{VALUE}", "" + apiModel.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {

    }

    private FlatrateVM(Parcel in) {

    }

    public static final Parcelable.Creator<FlatrateVM> CREATOR = new Parcelable.Creator<FlatrateVM>() {
        public FlatrateVM createFromParcel(Parcel in) {
            return new FlatrateVM(in);
        }

        public FlatrateVM[] newArray(int size) {
            return new FlatrateVM[size];
        }
    };
}
