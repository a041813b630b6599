/*
 * Immutable row data: both fields are set once in the constructor and only read back through the
 * getters.
 */
package de.elralia.android.model.viewmodels;

/**
 * FAQ call-forwarding type row: the id indexes the call-forwarding options, the text is the row's
 * label and the title of the screen it opens.
 */
public class FaqCallForwardInfoVM extends FaqViewItem {

    private final int mId;
    private final String mText;

    public FaqCallForwardInfoVM(int id, String text) {
        mId = id;
        mText = text;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }
}
