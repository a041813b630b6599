/*
 * Holds a topic's id and headline from a FaqTopicData, with the headline exposed as getText().
 */
package de.elralia.android.model.viewmodels;

import de.elralia.android.model.apimodel.FaqTopicData;

public class FaqTopicVM extends FaqViewItem {

  private final String mId;
  private final String mText;

  public FaqTopicVM(FaqTopicData topic) {
    mId = topic.getId();
    mText = topic.getHeadline();
  }

  public String getId() {
    return mId;
  }

  public String getText() {
    return mText;
  }
}
