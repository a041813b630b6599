/*
 * Feeds cancellation reasons to a Spinner-style widget, with one layout for the collapsed view and
 * another for dropdown rows. The row at the selected position gets a distinct background in the
 * dropdown. setReasons and setSelected both trigger a refresh, and showEditText tells the caller
 * whether the reason at a position needs free-text input.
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
import de.elralia.android.model.apimodel.CancellationReasonData;

import java.util.ArrayList;
import java.util.List;

public class CancellationReasonAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 means no row is highlighted, because no position equals it.
     */
    private int mSelected = -1;
    private List<CancellationReasonData> mReasons;

    public CancellationReasonAdapter(Context context) {
        mContext = context;
        mReasons = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mReasons.size();
    }

    @Override
    public Object getItem(int position) {
        return mReasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The same recycling helper serves both layouts; only the dropdown rows get the selection
        // background.
        convertView = getItemView(position, convertView, parent, R.layout.cancellation_dropdown_list_item);
        if (position == mSelected) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorFormularTextBackground));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorFormularBackground));
        }
        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent, R.layout.cancellation_dropdown_view_item);
    }

    @NonNull
    private View getItemView(int position, View convertView, ViewGroup parent, @LayoutRes int layoutResource) {
        // Inflates only when there is no recycled view and keeps its TextView in a tag keyed by
        // R.id.text, so reused rows skip the view lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutResource, parent, false);
            final TextView tv = convertView.findViewById(R.id.text);
            if (tv != null) {
                convertView.setTag(R.id.text, tv);
            }
        }
        final String reasonText = ((CancellationReasonData) getItem(position)).getDesc();
        ((TextView) convertView.getTag(R.id.text)).setText(reasonText);
        return convertView;
    }

    @Override
    public boolean isEmpty() {
        return mReasons.size() == 0;
    }

    /**
     * Triggers a refresh so the dropdown redraws the highlight at the new position.
     */
    public void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up after the
     * next notify.
     */
    public void setReasons(List<CancellationReasonData> reasons) {
        mReasons = reasons;
        notifyDataSetChanged();
    }

    /**
     * Only the reason key "SON" asks for a text field. A null key makes the String switch throw
     * NullPointerException, and an out-of-range position throws from the list.
     */
    public boolean showEditText(int position) {
        String key = mReasons.get(position).getReasonKey();
        switch (key) {
            case "SON":
                return true;
            default:
                return false;
        }
    }
}
