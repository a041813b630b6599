/*
 * Tells DiffUtil how two ViewItem lists differ, so a RecyclerView adapter updates only the changed
 * rows. A null list counts as empty, and both checks rely on ViewItem.equals.
 */
package de.elralia.android.model.adapter.diffutil;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class ViewItemDiffUtil extends DiffUtil.Callback {
    private List<ViewItem> mOldList;
    private List<ViewItem> mNewList;

    public ViewItemDiffUtil(@Nullable List<ViewItem> oldList, @Nullable List<ViewItem> newList) {
        this.mOldList = oldList;
        this.mNewList = newList;

    }

    @Override
    public int getOldListSize() {
        // A null list reports size 0, so DiffUtil never asks for a position in it.
        return mOldList != null ? mOldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewList != null ? mNewList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is also decided by equals, so an item whose fields changed is treated as
        // removed and reinserted rather than updated in place.
        return mOldList.get(oldItemPosition).equals(mNewList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldList.get(oldItemPosition).equals(mNewList.get(newItemPosition));
    }
}
