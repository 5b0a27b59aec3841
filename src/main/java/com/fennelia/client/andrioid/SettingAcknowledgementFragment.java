package com.fennelia.client.andrioid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;

/**
 * Settings' acknowledgements: the open-source libraries the app is built with.
 */
public class SettingAcknowledgementFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((WOMApplication) getActivity().getApplication()).setScreen(ScreenEnum.SETTING_ACKNOWLEDGMENT);
		return inflater.inflate(R.layout.fragment_setting_acknowledgement, container, false);
	}
}
