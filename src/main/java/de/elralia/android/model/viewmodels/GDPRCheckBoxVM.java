/*
 * Holds one consent checkbox: a hash, a key, a label, an optional sub text and a checked state
 * that can change through setChecked. Equality and hashing take in all five fields, so two
 * instances match only when the checked state also agrees. The parcel form writes the four strings
 * and then the flag as one byte, and the protected constructor reads them back in that same order.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;

public class GDPRCheckBoxVM extends ViewItem {

  private String mHash;
  private String mKey;
  private String mLabel;
  private String mSubText;
  private boolean mChecked;

  public GDPRCheckBoxVM(String hash, String key, String label, @Nullable String subtext, boolean checked) {
    mHash = hash;
    mKey = key;
    mLabel = label;
    mSubText = subtext;
    mChecked = checked;
  }

  public String getHash() {
    return mHash;
  }

  public String getKey() {
    return mKey;
  }

  public String getLabel() {
    return mLabel;
  }

  public String getSubText() {
    return mSubText;
  }

  public boolean isChecked() {
    return mChecked;
  }

  /**
   * Because mChecked takes part in equals and hashCode, toggling it changes both results; an
   * instance stored in a hash-based collection should not be toggled while it is there.
   */
  public void setChecked(boolean checked) {
    mChecked = checked;
  }

  /**
   * Each string is compared null-safely, so two nulls match, and the checked flags must be equal
   * too.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GDPRCheckBoxVM)) return false;

    GDPRCheckBoxVM that = (GDPRCheckBoxVM) o;

    if (mChecked != that.mChecked) return false;
    if (mHash != null ? !mHash.equals(that.mHash) : that.mHash != null) return false;
    if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) return false;
    if (mLabel != null ? !mLabel.equals(that.mLabel) : that.mLabel != null) return false;
    return mSubText != null ? mSubText.equals(that.mSubText) : that.mSubText == null;

  }

  /**
   * Folds the fields in order with the usual 31 multiplier, with null as 0 and checked as 1; with
   * every string null and checked true, the result is 1.
   */
  @Override
  public int hashCode() {
    int result = mHash != null ? mHash.hashCode() : 0;
    result = 31 * result + (mKey != null ? mKey.hashCode() : 0);
    result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
    result = 31 * result + (mSubText != null ? mSubText.hashCode() : 0);
    result = 31 * result + (mChecked ? 1 : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Order matters: the parcel constructor reads hash, key, label, sub text and then the flag byte,
   * 1 for checked and 0 otherwise.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mHash);
    dest.writeString(this.mKey);
    dest.writeString(this.mLabel);
    dest.writeString(this.mSubText);
    dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
  }

  /**
   * Any nonzero byte reads as checked; the strings may come back null when null was written.
   */
  protected GDPRCheckBoxVM(Parcel in) {
    this.mHash = in.readString();
    this.mKey = in.readString();
    this.mLabel = in.readString();
    this.mSubText = in.readString();
    this.mChecked = in.readByte() != 0;
  }

  public static final Parcelable.Creator<GDPRCheckBoxVM> CREATOR = new Parcelable.Creator<GDPRCheckBoxVM>() {
    @Override
    public GDPRCheckBoxVM createFromParcel(Parcel source) {
      return new GDPRCheckBoxVM(source);
    }

    @Override
    public GDPRCheckBoxVM[] newArray(int size) {
      return new GDPRCheckBoxVM[size];
    }
  };
}
