/*
 * Maps text ids to display strings. The dictionary starts empty and is filled from the
 * "textbook.json" asset, flattened into key-value pairs, the first time findWordingById runs while
 * it is empty. setDictionary can replace it at any time. Both share a lock on the map, so a lookup
 * never sees a half-replaced dictionary.
 */
package de.elralia.android.model.singleton;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.elralia.android.ElraliaApplication;
import de.elralia.android.R;
import de.elralia.android.model.utils.GsonUtils;
import de.elralia.android.model.utils.Utils;
import de.elralia.android.ui.view.textwatcher.IbanWatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton - main manager which manage textbook data
 */
public final class WordingManager {

    private static WordingManager sInstance;
    private final Map<String, String> mDictionary = new HashMap<>();

    private WordingManager() {
    }

    public synchronized static WordingManager getInstance() {
        if (sInstance == null) {
            sInstance = new WordingManager();
        }
        return sInstance;
    }

    /**
     * Looks up the view id by resource name at runtime; text is set only if the found view is a
     * TextView or subclass, and any other result is silently skipped.
     */
    public void setWordingById(Context context, View container, String idName, String content) {
        View view = container.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(content);
        }
    }

    /**
     * With no default given, a missing or empty entry returns the id itself.
     */
    public String findWordingById(String id) {
        return findWordingById(id, id);
    }

    public String findWordingById(String id, String defaultValue) {
        String wordingText;
        synchronized (mDictionary) {
            // The emptiness check repeats on every call, so if the asset yields no entries the
            // file is read and parsed again on each lookup.
            if (mDictionary.size() == 0) {
                // put textbook in singleton
                setDictionary(GsonUtils.flatObject(Utils.getAssetFileContent(ElraliaApplication.getApp(), "textbook.json")));
            }
            wordingText = mDictionary.get(id);
        }
        // An entry mapped to "" counts as missing and returns the default.
        return TextUtils.isEmpty(wordingText) ? defaultValue : wordingText;
    }

    /**
     * The watcher is added before the prefix is set, so setText already passes through
     * IbanWatcher.
     */
    public void setupIBANTextView(EditText editText) {
        editText.addTextChangedListener(new IbanWatcher(editText));
        editText.setText(editText.getContext().getString(R.string.iban_prefix));
    }

    public void setDictionary(HashMap<String, String> dictionary) {
        synchronized (mDictionary) {
            mDictionary.clear();
            mDictionary.putAll(dictionary);
        }
    }
}
