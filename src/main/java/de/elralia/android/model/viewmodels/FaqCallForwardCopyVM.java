/*
 * Holds one text string, fixed at construction, as a FAQ list entry.
 */
package de.elralia.android.model.viewmodels;

public class FaqCallForwardCopyVM extends FaqViewItem {

    private String mText;

    public FaqCallForwardCopyVM(String text) {
        this.mText = text;
    }

    public String getText() {
        return mText;
    }
}
