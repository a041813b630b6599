/*
 * Holds a FAQ entry's id, question and answer, taken from a ServiceEntryData and fixed at
 * construction.
 */
package de.elralia.android.model.viewmodels;

import de.elralia.android.model.apimodel.ServiceEntryData;

public class FaqAnswerVM extends FaqViewItem {

  private final String mId;
  private final String mQuestion;
  private final String mAnswer;

  public FaqAnswerVM(ServiceEntryData faqEntry) {
    mId = faqEntry.getId();
    mQuestion = faqEntry.getQuestion();
    mAnswer = faqEntry.getAnswer().replace("href=\"#", "href=\"faq://");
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
}
