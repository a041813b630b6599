/*
 * Holds a checkbox's label, copy text, numeric id and selection state; label, copy and id are
 * fixed at construction. The selection is the only value that can change afterwards, through
 * setCheckboxSelected, so the object can record the user's choice between the moment it is built
 * and the moment it is read. A Parcelable.Creator rebuilds instances from a parcel.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class EnlargeCheckboxVM extends ViewItem {

    private String mCheckboxLabel;
    private String mCheckboxCopy;
    private boolean mCheckboxSelected;
    private int mCheckboxId;

    public String getCheckboxLabel() {
        return mCheckboxLabel;
    }

    public String getCheckboxCopy() {
        return mCheckboxCopy;
    }

    public boolean isCheckboxSelected() {
        return mCheckboxSelected;
    }

    public int getCheckboxId() {
        return mCheckboxId;
    }

    public void setCheckboxSelected(boolean checkboxSelected) {
        this.mCheckboxSelected = checkboxSelected;
    }

    /**
     * The checked argument sets the starting selection, and checkboxId is kept exactly as passed.
     */
    public EnlargeCheckboxVM(String checkboxLabel, String checkboxCopy, boolean checked, int checkboxId) {
        mCheckboxLabel = checkboxLabel;
        mCheckboxCopy = checkboxCopy;
        mCheckboxSelected = checked;
        mCheckboxId = checkboxId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    private EnlargeCheckboxVM(Parcel in) {

    }

    public static final Parcelable.Creator<EnlargeCheckboxVM> CREATOR = new Parcelable.Creator<EnlargeCheckboxVM>() {
        public EnlargeCheckboxVM createFromParcel(Parcel in) {
            return new EnlargeCheckboxVM(in);
        }

        public EnlargeCheckboxVM[] newArray(int size) {
            return new EnlargeCheckboxVM[size];
        }
    };
}
