/*
 * Supplies the dashboard's two pages: a state fragment at position 0 and a tariff fragment at
 * position 1. Both are built with the stored context, and FragmentStatePagerAdapter may drop and
 * rebuild them as the user swipes.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.elralia.android.ui.fragment.dashboard.DashboardStateFragment;
import de.elralia.android.ui.fragment.dashboard.DashboardTariffFragment;

public class DashboardPagerAdapter extends FragmentStatePagerAdapter {

    private static final int NUM_ITEMS = 2;
    private final Context mContext;

    public DashboardPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;

    }

    @Override
    public Fragment getItem(int position) {
        // getCount is fixed at 2, so only positions 0 and 1 are requested and the null default is
        // never returned to the pager.
        switch (position) {
            case 0: // Fragment # 0 - This will show DashboardStateFragment
                return DashboardStateFragment.newInstance(mContext);
            case 1: // Fragment # 1 - This will show DashboardTariffFragment
                return DashboardTariffFragment.newInstance(mContext);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }
}
