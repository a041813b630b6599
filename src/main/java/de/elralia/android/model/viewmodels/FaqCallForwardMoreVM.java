/*
 * Holds one text string, fixed at construction, as a FAQ list entry.
 */
package de.elralia.android.model.viewmodels;

public class FaqCallForwardMoreVM extends FaqViewItem {

    private String mText;

    public FaqCallForwardMoreVM(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
