/*
 * Holds a display text and a link string for a FAQ entry, both final.
 */
package de.elralia.android.model.viewmodels;

public class FaqLinkVM extends FaqViewItem {

  private final String mText;
  private final String mLink;

  public FaqLinkVM(String text, String link) {
    mText = text;
    mLink = link;
  }

  public String getText() {
    return mText;
  }

  public String getLink() {
    return mLink;
  }
}
