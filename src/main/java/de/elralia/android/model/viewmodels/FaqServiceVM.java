/*
 * Holds a text, tag, int content id and optional state string for a FAQ service entry.
 */
package de.elralia.android.model.viewmodels;

public class FaqServiceVM extends FaqViewItem {

    private String mText;
    private String mTag;
    private int mContentId;
    private String mState;

    /**
     * Delegates with a null state, so getState() returns null for entries built this way.
     */
    public FaqServiceVM(String text, String tag, int contentId) {
        this(text, tag, contentId, null);
    }

    public FaqServiceVM(String text, String tag, int contentId, String state) {
        mText = text;
        mTag = tag;
        mContentId = contentId;
        mState = state;
    }

    public String getText() {
        return mText;
    }

    public String getTag() {
        return mTag;
    }

    public int getContentId() {
        return mContentId;
    }

    public String getState() {
        return mState;
    }
}
