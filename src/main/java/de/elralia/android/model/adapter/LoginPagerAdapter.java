/*
 * Supplies the two pages of a fragment pager, a BenefitsFragment first and an
 * EmptyPlaceholderFragment second, creating a new fragment whenever the pager asks for a page.
 */
package de.elralia.android.model.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import de.elralia.android.ui.fragment.EmptyPlaceholderFragment;
import de.elralia.android.ui.fragment.start.BenefitsFragment;

public class LoginPagerAdapter extends FragmentStatePagerAdapter {

    private static final int NUM_ITEMS = 2;
    private final Context mContext;

    public LoginPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BenefitsFragment.newInstance();
            case 1:
                return EmptyPlaceholderFragment.newInstance(mContext);
            // getCount is fixed at two, so the pager only requests positions 0 and 1.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

}
