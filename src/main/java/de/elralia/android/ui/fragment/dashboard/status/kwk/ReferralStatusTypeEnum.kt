/*
 * Referral status states, each holding a fixed integer value from 0 to 2.
 */
package de.elralia.android.ui.fragment.dashboard.status.kwk

enum class ReferralStatusTypeEnum(val value: Int) {
    FREE(0),
    PENDING(1),
    ACTIVE(2);
}
