/*
 * Placeholder screen shown when the user has no saved places. It marks the app's current screen as
 * `EMPTY_PLACE`, inflates the layout and applies custom fonts. Its single button opens
 * `SafeZoneFragment` in add mode, using the same position -1 convention as the contact screens,
 * and then calls `showContent` on the main activity.
 */
package com.fennelia.client.andrioid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

public class EmptyPlaceFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "EmptyPlaceFragment";
    private WOMApplication app;
    private MainActivity mainActivity;

    private RestServiceFunction restServiceFunction = new RestServiceFunction();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {

        Logger.log(TAG, "oncreateview");
        app = (WOMApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        // Sets the current screen in the application object before building the view.
        app.setScreen(ScreenEnum.EMPTY_PLACE);

        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.fragment_empty_place, null);

        TextView emptyPlaceContent = (TextView) layout
                .findViewById(R.id.place_add_a_place_content);

        Button addAPlaceButton = (Button) layout
                .findViewById(R.id.place_add_a_place_button);

        // apply font custom for button
        addAPlaceButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                "ProximaNova-Semibold.otf"));
        emptyPlaceContent.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                "ProximaNova-Regular.otf"));
        // The fragment handles its own button clicks; `onClick` filters them by view id.
        addAPlaceButton.setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {
        // Only the add-a-place button is handled; other views are ignored.
        if (v.getId() == R.id.place_add_a_place_button) {
            SafeZoneFragment fragment = new SafeZoneFragment();
            Bundle b = new Bundle();
            // Position -1 tells `SafeZoneFragment` to create a new place rather than edit an
            // existing one.
            b.putInt("position", -1);
            fragment.setArguments(b);

            // Unlike `EmptyContactFragment`, null is passed as the third argument.
            mainActivity.replaceFragment(fragment, ScreenEnum.SAFEZONE, null,
                    getString(R.string.place_add_my_place));

            // `showContent` on `MainActivity` is called after the fragment replacement is
            // requested.
            mainActivity.showContent();
            
        }
    }
}
