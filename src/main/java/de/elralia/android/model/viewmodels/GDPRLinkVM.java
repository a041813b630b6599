/*
 * Holds a link text and URL, with equality, hashing and parcel support over both fields. Instances
 * with the same text and URL are equal, and the parcel form writes text then URL, which the
 * protected constructor reads back in that order.
 */
package de.elralia.android.model.viewmodels;

import android.os.Parcel;
import android.os.Parcelable;

public class GDPRLinkVM extends ViewItem {

  private String mText;
  private String mUrl;

  public GDPRLinkVM(String text, String url) {
    mText = text;
    mUrl = url;
  }

  public String getText() {
    return mText;
  }

  public String getUrl() {
    return mUrl;
  }

  /**
   * Compares text and then URL null-safely; two instances whose fields are both null are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GDPRLinkVM)) return false;

    GDPRLinkVM gdprLinkVM = (GDPRLinkVM) o;

    if (mText != null ? !mText.equals(gdprLinkVM.mText) : gdprLinkVM.mText != null) return false;
    return mUrl != null ? mUrl.equals(gdprLinkVM.mUrl) : gdprLinkVM.mUrl == null;

  }

  /**
   * Gives text's hash times 31 plus URL's hash, with null as 0, so two null fields yield 0.
   */
  @Override
  public int hashCode() {
    int result = mText != null ? mText.hashCode() : 0;
    result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Text first, then URL; the constructor below depends on this order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mText);
    dest.writeString(this.mUrl);
  }

  protected GDPRLinkVM(Parcel in) {
    this.mText = in.readString();
    this.mUrl = in.readString();
  }

  public static final Parcelable.Creator<GDPRLinkVM> CREATOR = new Parcelable.Creator<GDPRLinkVM>() {
    @Override
    public GDPRLinkVM createFromParcel(Parcel source) {
      return new GDPRLinkVM(source);
    }

    @Override
    public GDPRLinkVM[] newArray(int size) {
      return new GDPRLinkVM[size];
    }
  };
}
