/*
 * Reformats an IBAN field as the user types by keeping a fixed prefix in front, uppercasing the
 * input, removing spaces and prefix matches, capping the rest at twenty characters and regrouping
 * it into blocks of four. The listener detaches while rewriting, moves the cursor by the length
 * change, greys the prefix, then reattaches.
 */
package de.elralia.android.ui.view.textwatcher;

import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import de.elralia.android.R;

public class IbanWatcher extends BaseWatcher {

    private final EditText mEditText;
    private final String mPrefix;
    private static final int BLOCK_SIZE = 4;
    private static final int MAX_LENGTH = 20;

    public IbanWatcher(EditText editText) {

        mPrefix = editText.getContext().getString(R.string.iban_prefix);
        this.mEditText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);

        // Detaching first stops the setText calls below from re-entering this method.
        mEditText.removeTextChangedListener(this);

        // Very short input resets the field to the bare prefix, with the cursor after it.
        if (editable.length() < 2) {
            mEditText.setText(mPrefix);
            mEditText.setSelection(mPrefix.length());
        } else {

            String content = editable.toString().toUpperCase();

            content = content.replaceAll(mPrefix, "").replaceAll(" ", "");

            StringBuilder accountNumber = new StringBuilder(mPrefix);

            int max = content.length() < MAX_LENGTH ? content.length() : MAX_LENGTH;

            // Groups the characters into blocks separated by spaces, counting the prefix as part of the first block
            for (int i = 0; i < max; i++) {

                accountNumber.append(content.charAt(i));

                // With a two-character prefix, spaces follow i = 1, 5, 9, since 1+1+2 = 4. The i <
                // max - 1 check prevents a trailing space.
                if (((i + 1 + mPrefix.length()) % BLOCK_SIZE) == 0 && i < max - 1) {
                    accountNumber.append(" ");
                }
            }

            // Shifts the cursor by the number of characters added or removed by the formatting
            int dif = (accountNumber.length() - mEditText.getText().length()) + mEditText.getSelectionStart();

            mEditText.setText(accountNumber.toString());
            mEditText.setSelection(dif);
        }

        // The grey span covers the prefix, clipped to the editable's length when that is shorter.
        mEditText.getText().setSpan(new ForegroundColorSpan(ContextCompat.getColor(mEditText.getContext(), R.color.colorFormularGrey)), 0, (editable.length() >= mPrefix.length() ? mPrefix.length() : editable.length()), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        mEditText.addTextChangedListener(this);
    }
}
