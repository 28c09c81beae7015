/*
 * Declares an empty BaseFragment subclass that adds no members.
 */
package com.fensano.zainar.fragment;

public class PartyListHistoryFragment extends BaseFragment {
}
