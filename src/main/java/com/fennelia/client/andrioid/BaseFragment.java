package com.fennelia.client.andrioid;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the app's screens: a Sherlock fragment whose progress dialog is the host activity's one.
 */
public class BaseFragment extends SherlockFragment {

	public void showProgressDialog() {
		if (getActivity() != null) {
			((BaseSherlockFragmentActivity) getActivity()).showProgressDialog();
		}
	}

	public void hideProgressDialog() {
		if (getActivity() != null) {
			((BaseSherlockFragmentActivity) getActivity()).hideProgressDialog();
		}
	}
}
