/*
 * Draws a GDPRLineVM list item as a divider line whose vertical margin depends on the model. The
 * bind reads the shared form margin dimension in pixels. It puts that margin above the line, below
 * it, or on neither side, according to the model's margin setting. It then reassigns the layout
 * params so the change takes effect.
 */
package de.elralia.android.model.adapter.delegate.profile;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import de.elralia.android.R;
import de.elralia.android.model.viewmodels.GDPRLineVM;
import de.elralia.android.model.viewmodels.ViewItem;

import java.util.List;

public class GDPRLineDelegate extends AdapterDelegate<List<ViewItem>> {

    @Override
    protected boolean isForViewType(@NonNull List<ViewItem> items, int position) {
        return (Object) items.get(position) instanceof GDPRLineVM;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.gdpr_line,parent,false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<ViewItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        final ViewHolder vh = (ViewHolder) holder;
        final GDPRLineVM lineVM = (GDPRLineVM) (Object) items.get(position);

        // One dimension serves both sides; only the side that gets it changes.
        int margin = vh.mLine.getResources().getDimensionPixelSize(R.dimen.formular_general_top_bottom_margin);
        // The cast requires the line to sit directly inside a ConstraintLayout in gdpr_line.
        ConstraintLayout.LayoutParams toChange = (ConstraintLayout.LayoutParams) vh.mLine.getLayoutParams();
        // Every branch writes both margins, because a recycled holder still carries the margins of
        // its previous item. Example: with TOP and a 24px dimension, the line gets topMargin 24
        // and bottomMargin 0; any value other than TOP or BOTTOM gives 0 and 0.
        switch (lineVM.getMargin()) {
            case TOP:
                toChange.topMargin = margin;
                toChange.bottomMargin = 0;
                break;
            case BOTTOM:
                toChange.topMargin = 0;
                toChange.bottomMargin = margin;
                break;
            default:
                toChange.topMargin = 0;
                toChange.bottomMargin = 0;
                break;
        }
        // Setting the params back is what requests a new layout; changing the fields of the object
        // alone does not.
        vh.mLine.setLayoutParams(toChange);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private View mLine;

        public ViewHolder(View itemView) {
            super(itemView);
            mLine = itemView.findViewById(R.id.line);
        }
    }

}
