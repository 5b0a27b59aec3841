/*
 * Placeholder screen shown when the contact list is empty, for example after `ContactListFragment`
 * deletes the last contact. It marks the app's current screen as `EMPTY_CONTACT`, inflates the
 * layout and sets custom fonts on the message and the button. The button opens `ContactFragment`
 * in add mode. In that call the empty-contact screen is passed as the third argument to
 * `replaceFragment`, where the contact list passes null.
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
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

/**
 * this fragment show when there is no contact in contact list
 */
public class EmptyContactFragment extends BaseFragment implements
        View.OnClickListener {

    private static final String TAG = "ShareFragment";
    private MainActivity mainActivity;
    private Button buttonAddAContact;
    private WOMApplication app;
    private TextView emptyContactContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(TAG, "oncreateview");
        app = (WOMApplication) getActivity().getApplication();
        mainActivity = (MainActivity) getActivity();
        // Records the current screen in the application object before the view is built.
        app.setScreen(ScreenEnum.EMPTY_CONTACT);

        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.fragment_empty_contact, null);

        emptyContactContent = (TextView) layout
                .findViewById(R.id.contact_empty_contact_content);

        buttonAddAContact = (Button) layout
                .findViewById(R.id.contact_add_a_contact_button);

        // The fragment itself is the click listener, and `onClick` tells buttons apart by view id.
        buttonAddAContact.setOnClickListener(this);

        // apply font custom for content and button
        emptyContactContent.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                "ProximaNova-Regular.otf"));
        buttonAddAContact.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                "ProximaNova-Semibold.otf"));

        return layout;
    }

    /**
     * This and the following lifecycle overrides only call the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the add-a-contact button is handled; clicks from any other view are ignored.
        if (v.getId() == R.id.contact_add_a_contact_button) {
            // open the add contact screen
            ContactFragment fragment = new ContactFragment();
            Bundle b = new Bundle();
            // -1 is the same add-new value that `ContactListFragment` passes, so `ContactFragment`
            // opens an empty form.
            b.putInt("position", -1);
            fragment.setArguments(b);
            // `EMPTY_CONTACT` goes where `ContactListFragment` passes null.
            mainActivity.replaceFragment(fragment, ScreenEnum.CONTACT, ScreenEnum.EMPTY_CONTACT, getString(R.string.contact_my_safety_network));
        }
    }
}
