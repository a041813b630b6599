/*
 * Feeds a spinner-style widget with provider names, using one layout for the closed view and
 * another for dropdown rows. Both paths share getItemView, which inflates a row once and caches
 * its TextView in the view's tag so recycled rows skip the lookup. The position set through
 * setSelected only changes dropdown row backgrounds, and its starting value of -1 highlights no
 * row.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.elralia.android.R;
import de.elralia.android.model.apimodel.ProviderData;

import java.util.ArrayList;
import java.util.List;

public class ProviderAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced as a whole by setProviders, which keeps the caller's list itself rather than a
     * copy.
     */
    private List<ProviderData.Provider> mProviders;
    private int mSelected = -1;

    public ProviderAdapter(Context context) {
        mContext = context;
        mProviders = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mProviders.size();
    }

    @Override
    public Object getItem(int position) {
        return mProviders.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent, R.layout.cancellation_dropdown_list_item);
        // The highlighted background marks the row chosen through setSelected. Every other row
        // gets the plain background, which also resets recycled rows that were highlighted
        // earlier.
        if (position == mSelected) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorFormularTextBackground));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorFormularBackground));
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent, R.layout.cancellation_dropdown_view_item);
    }

    @NonNull
    private View getItemView(int position, View convertView, ViewGroup parent, @LayoutRes int item) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(item, parent, false);
            TextView textView = convertView.findViewById(R.id.text);
            if (textView != null) {
                // Stored under the R.id.text key, so the findViewById lookup runs only when a row
                // is first inflated.
                convertView.setTag(R.id.text, textView);
            }
        }

        String title = ((ProviderData.Provider) getItem(position)).getName();
        ((TextView) convertView.getTag(R.id.text)).setText(title);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return mProviders.size() == 0;
    }

    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    public void setProviders(List<ProviderData.Provider> providers) {
        mProviders = providers;
        notifyDataSetChanged();
    }
}
