package de.elralia.android.model.viewmodels;

/**
 * Immutable section heading text.
 */
public class FaqSectionVM extends FaqViewItem {

  private final String mText;

  public FaqSectionVM(String text) {
    mText = text;
  }

  public String getText() {
    return mText;
  }
}
