package de.elralia.android.model.viewmodels;

import de.elralia.android.model.apimodel.ServiceEntryData;

/**
 * Holds a FAQ question's id, question and answer from a ServiceEntryData, plus an open flag that
 * starts false.
 */
public class FaqQuestionVM extends FaqViewItem {

  private final String mId;
  private final String mQuestion;
  private final String mAnswer;
  /**
   * The only mutable field; setOpen toggles it, and every new instance starts closed.
   */
  private boolean mOpen;

  public FaqQuestionVM(ServiceEntryData faqEntry) {
    mId = faqEntry.getId();
    mQuestion = faqEntry.getQuestion();
    // The answer is stored unchanged here; only FaqAnswerVM rewrites anchor links.
    mAnswer = faqEntry.getAnswer();
    mOpen = false;
  }

  public String getId() {
    return mId;
  }

  public String getQuestion() {
    return mQuestion;
  }

  public String getAnswer() {
    return mAnswer;
  }

  public boolean isOpen() {
    return mOpen;
  }

  public void setOpen(boolean open) {
    mOpen = open;
  }
}
