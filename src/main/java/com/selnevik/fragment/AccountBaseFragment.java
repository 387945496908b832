package com.selnevik.fragment;

/**
 * Base of the account screens (the profile page and the password change), shown from the side
 * menu inside MainActivity.
 */
public class AccountBaseFragment extends SelnevikBaseFragment {
}
