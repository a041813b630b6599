/*
 * Holds the integer view types for the profile page delegates; the nine values 0 to 8 are
 * distinct, so each can key one delegate in a shared manager.
 */
package de.elralia.android.model.adapter.delegate;

/**
 * View types class for different pages
 */
public interface ViewTypes {
    int VIEW_TYPE_PROFILE_USER_BASE = 0;
    int VIEW_TYPE_PROFILE_USER_ADDRESS = 1;
    int VIEW_TYPE_PROFILE_USER_PAYMENT = 2;
    int VIEW_TYPE_PROFILE_USER_SINGLE_TEXT = 3;
    int VIEW_TYPE_PROFILE_USER_EMPTY_PLACEHOLDER = 4;
    int VIEW_TYPE_PROFILE_USER_FOOTER = 5;
    int VIEW_TYPE_PROFILE_USER_SWITCH = 6;
    int VIEW_TYPE_PROFILE_USER_AVATAR = 7;
    int VIEW_TYPE_PROFILE_USER_ELRALIA_SIM = 8;
}
