/*
 * Holds a consent switch's int id, title, hint, warning and checked state; only the checked state
 * can change after construction. The parcel form writes the id as an int, then the three strings,
 * then the flag as one byte, and the protected constructor reads them back in that same order.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class GDPRSwitchVM extends ViewItem {

  private int mId;
  private String mTitle;
  private String mHint;
  private String mWarning;
  private boolean mChecked;

  public GDPRSwitchVM(int id, String title, String hint, String warning, boolean checked) {
    mId = id;
    mTitle = title;
    mHint = hint;
    mWarning = warning;
    mChecked = checked;
  }

  public int getId() {
    return mId;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getHint() {
    return mHint;
  }

  public String getWarning() {
    return mWarning;
  }

  public boolean isChecked() {
    return mChecked;
  }

  /**
   * The only mutator; the id and texts stay as constructed.
   */
  public void setChecked(boolean checked) {
    mChecked = checked;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order is id, title, hint, warning and then the flag byte, 1 for checked and 0 otherwise,
   * and it must match the parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.mId);
    dest.writeString(this.mTitle);
    dest.writeString(this.mHint);
    dest.writeString(this.mWarning);
    dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
  }

  /**
   * Any nonzero byte reads as checked.
   */
  protected GDPRSwitchVM(Parcel in) {
    this.mId = in.readInt();
    this.mTitle = in.readString();
    this.mHint = in.readString();
    this.mWarning = in.readString();
    this.mChecked = in.readByte() != 0;
  }

  public static final Parcelable.Creator<GDPRSwitchVM> CREATOR = new Parcelable.Creator<GDPRSwitchVM>() {
    @Override
    public GDPRSwitchVM createFromParcel(Parcel source) {
      return new GDPRSwitchVM(source);
    }

    @Override
    public GDPRSwitchVM[] newArray(int size) {
      return new GDPRSwitchVM[size];
    }
  };
}
