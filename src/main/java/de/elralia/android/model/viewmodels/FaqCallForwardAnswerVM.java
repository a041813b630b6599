/*
 * Holds a fixed set of values for a call-forward answer entry: an int id, copy text, a label, a
 * URI string and a number.
 */
package de.elralia.android.model.viewmodels;

public class FaqCallForwardAnswerVM extends FaqViewItem {

    private int mId;
    private String mCopyText;
    private String mLabel;
    private String mUri;
    private String mNumber;

    /**
     * Stores each argument as given, nulls included, and nothing can change them afterwards.
     */
    public FaqCallForwardAnswerVM(int id, String copyText, String label, String uri, String number) {
        mId = id;
        mCopyText = copyText;
        mLabel = label;
        mUri = uri;
        mNumber = number;
    }

    public int getId() {
        return mId;
    }

    public String getCopyText() {
        return mCopyText;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getUri() {
        return mUri;
    }

    public String getNumber() {
        return mNumber;
    }
}
