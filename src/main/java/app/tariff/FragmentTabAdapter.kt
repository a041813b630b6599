/*
 * Feeds a ViewPager2 from a fixed list of fragments: the page count is the list size, and page n
 * returns the nth fragment of that list.
 */
package app.tariff

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentTabAdapter(
    fa: FragmentActivity,
    val fragments: List<Fragment>,
) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
