package com.fennelia.client.andrioid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;

/**
 * The account's package (the upgrade buttons and the safety list open it).
 */
public class UpgradeAccountFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WOMApplication app = (WOMApplication) getActivity().getApplication();
		// The screen is recorded before the view is built.
		app.setScreen(ScreenEnum.UPGRADE_ACCOUNT);
		View view = inflater.inflate(R.layout.fragment_upgrade_account, container, false);
		TextView packageText = (TextView) view.findViewById(R.id.upgrade_account_package);
		// The package is null while no user is loaded.
		packageText.setText(getString(R.string.upgrade_account_package, app.getBillPkgType()));
		return view;
	}
}
