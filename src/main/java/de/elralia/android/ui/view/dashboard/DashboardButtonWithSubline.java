/*
 * A clickable LinearLayout that inflates its children from the dashboard_button_with_subline
 * layout into itself.
 */
package de.elralia.android.ui.view.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.elralia.android.R;

public class DashboardButtonWithSubline extends LinearLayout {
    public DashboardButtonWithSubline(Context context) {
        this(context, null);
    }

    public DashboardButtonWithSubline(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views directly to this layout.
        layoutInflater.inflate(R.layout.dashboard_button_with_subline, this);
    }

}
