/*
 * Holds four strings, text, title, copy and button, for a FAQ dialog entry; all are set once in
 * the constructor.
 */
package de.elralia.android.model.viewmodels;

public class FaqDialogVM extends FaqViewItem {

  private String mText;
  private String mTitle;
  private String mCopy;
  private String mButton;

  public FaqDialogVM(String text, String title, String copy, String button) {
    mText = text;
    mTitle = title;
    mCopy = copy;
    mButton = button;
  }

  public String getText() {
    return mText;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getCopy() {
    return mCopy;
  }

  public String getButton() {
    return mButton;
  }
}
