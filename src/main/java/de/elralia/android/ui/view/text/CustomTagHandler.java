/*
 * Turns HTML into styled spans through Html.TagHandler. escapeString renames ol, ul, li, em and
 * strong to custom_ names so the framework hands them to handleTag, and addBoldTags renames b tags
 * with a style suffix such as b0 or b1. handleTag keeps a stack of open lists in mListParents and
 * records in mStartTagIndex where a styled run begins. On closing tags it applies bullet,
 * numbered-margin, accent-color or bold spans over the text appended since.
 */
package de.elralia.android.ui.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

import de.elralia.android.ElraliaApplication;
import de.elralia.android.R;
import android.text.style.TypefaceSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler {
    public static final int STYLE_BOLD_COLOR = 0;
    public static final int STYLE_BOLD = 1;


    private Context mContext;
    /**
     * Reset on every list open or close, so numbering restarts at 1 for each list.
     */
    private int mListItemCount = 0;
    private final Vector<String> mListParents = new Vector<String>();
    /**
     * A single value, so an inner styled tag's opening overwrites the start recorded by an outer
     * one.
     */
    private int mStartTagIndex = 0;
    private Typeface mBold;
    private float mLineSpacing;
    private int mBulletSpanGapWidth;
    private int mBulletSpanDotDistance;

    public CustomTagHandler(Context context, float lineSpacing) {
        mContext = context;
        // The application context must be an ElraliaApplication.
        mBold = ((ElraliaApplication) mContext.getApplicationContext()).getTypeface();
        // Half the given line spacing becomes the bullet's upward shift.
        mLineSpacing = lineSpacing / 2;
        mBulletSpanGapWidth = context.getResources().getDimensionPixelSize(R.dimen.bullet_span_gap_width);
        mBulletSpanDotDistance = context.getResources().getDimensionPixelSize(R.dimen.bullet_span_dot_distance);
    }

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
        if (tag.equalsIgnoreCase(customTag("ul")) || tag.equalsIgnoreCase(customTag("ol"))) {
            if (opening) {
                // Only list tags are ever pushed, so this pushes only when the stack is empty; a
                // list opened inside another adds neither a newline nor a stack entry.
                if (mListParents.isEmpty() || (!mListParents.lastElement().equalsIgnoreCase(customTag("ul"))
                        && !mListParents.lastElement().equalsIgnoreCase(customTag("ol")))) {
                    output.append("\n");
                    mListParents.add(tag);
                }
            } else {
                // Vector.remove(Object) drops the first element that is equal, and that comparison
                // is case-sensitive.
                mListParents.remove(tag);
            }

            mListItemCount = 0;
        } else if (tag.equalsIgnoreCase(customTag("li")) && !opening) {
            handleListTag(output);
        } else if (tag.equalsIgnoreCase("b0")) {
            if (opening) {
                setStartTagIndex(output);
            } else if (output != null)
                handleBoldColorTag(output, mStartTagIndex, output.length());
        } else if (tag.equalsIgnoreCase("b1") || tag.equalsIgnoreCase("b")) {
            if (opening)
                setStartTagIndex(output);
            else if (output != null)
                handleBoldTag(output, mStartTagIndex, output.length());
        } else if (tag.equalsIgnoreCase(customTag("em"))) {
            if (opening)
                setStartTagIndex(output);
            else if (output != null)
                handleColorTag(output, mStartTagIndex, output.length());
        } else if (tag.equalsIgnoreCase(customTag("strong"))) {
            if (opening)
                setStartTagIndex(output);
            else if (output != null)
                handleBoldTag(output, mStartTagIndex, output.length());
        }
    }

    private void setStartTagIndex(Editable output) {
        if (output != null)
            mStartTagIndex = output.length();
    }

    private void handleBoldColorTag(Editable editable, int start, int end) {
        handleBoldTag(editable, start, end);
        handleColorTag(editable, start, end);
    }

    private void handleColorTag(Editable editable, int start, int end) {
        editable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void handleBoldTag(Editable editable, int start, int end) {
        // TypefaceSpan takes a Typeface only from P on; earlier versions get a plain bold style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            editable.setSpan(new TypefaceSpan(mBold), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        else
            editable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void handleListTag(Editable output) {
        if (mListParents.size() > 0) {
            if (mListParents.lastElement().equalsIgnoreCase(customTag("ul"))) {
                output.append("\n");
                String[] split = output.toString().split("\n");
                int lastIndex = split.length - 1;
                // Example: "Intro\nItem\n" splits to ["Intro","Item"] because trailing empty
                // strings are dropped, so start = 11 - 4 - 1 = 6, the first character of "Item".
                int start = output.length() - split[lastIndex].length() - 1;
                // From P on the platform BulletSpan is used with only the depth-scaled gap;
                // earlier versions use CustomBulletSpan with the line spacing and dot distance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    output.setSpan(new BulletSpan(mBulletSpanGapWidth * mListParents.size()), start, output.length(), 0);
                else
                    output.setSpan(new CustomBulletSpan(mBulletSpanGapWidth * mListParents.size(), mLineSpacing, mBulletSpanDotDistance), start, output.length(), 0);
            } else if (mListParents.lastElement().equalsIgnoreCase(customTag("ol"))) {
                mListItemCount++;
                output.append("\n");
                String[] split = output.toString().split("\n");
                int lastIndex = split.length - 1;
                int start = output.length() - split[lastIndex].length() - 1;
                // Inserts the number, e.g. "3. " for the third item, before the item text, so the
                // span covers both.
                output.insert(start, mListItemCount + ". ");
                // Indents the numbered item by the gap width times the list depth.
                output.setSpan(new LeadingMarginSpan.Standard(mBulletSpanGapWidth * mListParents.size()), start, output.length(), 0);
            }
        }
    }

    private static String customTag(String tag) {
        return "custom_" + tag;
    }

    private static String replaceTag(String source, String tag) {
        if (source != null) {
            // (?i) makes both replacements case-insensitive; the first matches only "<tag>"
            // without attributes, and the second matches "/tag>", which covers closing tags.
            source = source.replaceAll("(?i)" + "<" + tag + ">", "<" + customTag(tag) + ">");
            source = source.replaceAll("(?i)" + "/" + tag + ">", "/" + customTag(tag) + ">");
        }
        return source;
    }

    private static String replaceBoldTag(String source, String tag, int count) {
        if (source != null) {
            // The lookahead requires whitespace or ">" after the name, so "<br>" is untouched
            // while "<b class=x>" becomes "<b1 class=x>"; the match is case-sensitive, hence
            // separate calls for b and B.
            source = source.replaceAll("<" + tag + "(?=[\\s>])", "<" + tag + count);
            source = source.replaceAll("/" + tag + ">", "/" + tag + count + ">");
        }
        return source;
    }

    public static String escapeString(@NonNull String source) {
        source = "<b></b>" + source;
        source = replaceTag(source, "ol");
        source = replaceTag(source, "ul");
        source = replaceTag(source, "li");
        source = replaceTag(source, "em");
        source = replaceTag(source, "strong");
        return source;
    }

    /**
     * style is appended as the suffix; STYLE_BOLD_COLOR gives b0 and STYLE_BOLD gives b1, the
     * names handleTag recognises.
     */
    public static String addBoldTags(@NonNull String source, int style) {
        source = replaceBoldTag(source, "b", style);
        source = replaceBoldTag(source, "B", style);
        return source;
    }
}
