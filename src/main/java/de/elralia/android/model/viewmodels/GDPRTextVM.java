/*
 * Holds a text plus optional styling: a Typeface, a font size and a margin, with boxed Integers so
 * that a missing size can be null. The constructors chain from one argument up to four, each
 * filling the next missing value with a default. Equality and hashing cover all four fields, while
 * the parcel form carries text, font size and margin, in that order.
 */
package de.elralia.android.model.viewmodels;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

public class GDPRTextVM extends ViewItem {

  private String mText;
  private Typeface mTypeface;
  private Integer mFontSize;
  private Integer mMargin;

  /**
   * Chains to the four-argument form, leaving typeface and font size null and setting the margin
   * to -1.
   */
  public GDPRTextVM(String text) {
    this(text, null);
  }

  public GDPRTextVM(String text, Typeface typeface) {
    this(text, typeface, null);
  }

  /**
   * Defaults the margin to -1 rather than null, so every constructor with fewer than four
   * arguments ends with getMargin() returning -1.
   */
  public GDPRTextVM(String text, Typeface typeface, Integer fontSize) {
    this(text, typeface, fontSize, -1);
  }

  /**
   * Only this form can set a null margin, and only when null is passed explicitly.
   */
  public GDPRTextVM(String text, Typeface typeface, Integer fontSize, Integer margin) {
    mText = text;
    mTypeface = typeface;
    mFontSize = fontSize;
    mMargin = margin;
  }

  public String getText() {
    return mText;
  }

  public Typeface getTypeface() {
    return mTypeface;
  }

  public Integer getFontSize() {
    return mFontSize;
  }

  public Integer getMargin() {
    return mMargin;
  }

  /**
   * Compares text, typeface, font size and margin null-safely, using each field's equals; Integers
   * with the same value match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GDPRTextVM)) return false;

    GDPRTextVM that = (GDPRTextVM) o;

    if (mText != null ? !mText.equals(that.mText) : that.mText != null) return false;
    if (mTypeface != null ? !mTypeface.equals(that.mTypeface) : that.mTypeface != null)
      return false;
    if (mFontSize != null ? !mFontSize.equals(that.mFontSize) : that.mFontSize != null)
      return false;
    return mMargin != null ? mMargin.equals(that.mMargin) : that.mMargin == null;

  }

  /**
   * Folds the four fields with the 31 multiplier and null as 0; for example, text and typeface
   * null, no font size and a margin of -1 give -1.
   */
  @Override
  public int hashCode() {
    int result = mText != null ? mText.hashCode() : 0;
    result = 31 * result + (mTypeface != null ? mTypeface.hashCode() : 0);
    result = 31 * result + (mFontSize != null ? mFontSize.hashCode() : 0);
    result = 31 * result + (mMargin != null ? mMargin.hashCode() : 0);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * writeValue is used for the Integers so that a null font size or margin survives the round
   * trip.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.mText);
    dest.writeValue(this.mFontSize);
    dest.writeValue(this.mMargin);
  }

  /**
   * Reads text, font size and margin in the order they were written; readValue returns null where
   * null was written, and nothing is read into the typeface.
   */
  protected GDPRTextVM(Parcel in) {
    this.mText = in.readString();
    this.mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
    this.mMargin = (Integer) in.readValue(Integer.class.getClassLoader());
  }

  public static final Parcelable.Creator<GDPRTextVM> CREATOR = new Parcelable.Creator<GDPRTextVM>() {
    @Override
    public GDPRTextVM createFromParcel(Parcel source) {
      return new GDPRTextVM(source);
    }

    @Override
    public GDPRTextVM[] newArray(int size) {
      return new GDPRTextVM[size];
    }
  };
}
