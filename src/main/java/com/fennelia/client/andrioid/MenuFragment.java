/*
 * Builds the side navigation menu: a header showing the user's name, SMS balance, account icon and
 * profile picture read from WOMApplication, and a four-row list that moves the main content to
 * other screens through MainActivity. onCreate keeps the host MainActivity. onCreateView inflates
 * the header, reads the application object and wires the header clicks. onActivityCreated then
 * fills the list, whose row index decides the target in menuClickedAction. updateUi refreshes the
 * header later from the same application state.
 */
package com.fennelia.client.andrioid;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RoundedTransformation;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.squareup.picasso.Picasso;

public class MenuFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "MenuFragment";
    private WOMApplication app;
    private TextView textUsername;

    private ImageView imageProfileAccount;

    private Button buttonUpgrade;
    private ImageView imageProfile;

    private TextView textSmsRemaining;
    private ListView listView;
    /**
     * Set in onCreate and used for navigation. `activity` below is the same host but is only set
     * in onCreateView; it serves as the context for typefaces and the list adapter.
     */
    private MainActivity mainActivity;

    private FragmentActivity activity;

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns non-null for fragments made
     * here.
     */
    public static MenuFragment create() {
        MenuFragment fragment = new MenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        activity = getActivity();
        app = (WOMApplication) getActivity().getApplication();
        // Records MENU as the application's current screen while the menu view is built.
        app.setScreen(ScreenEnum.MENU);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout._2_fragment_menu_content, container, false);
        textUsername = (TextView) view.findViewById(R.id.menu_user_name);

        Button buttonSetting = (Button) view.findViewById(R.id.menu_image_setting);
        imageProfile = (ImageView) view.findViewById(R.id.profile_image_user);
        imageProfileAccount = (ImageView) view.findViewById(R.id.profile_image_account);
        textSmsRemaining = (TextView)view.findViewById(R.id.menu_text_sms_balance);
        buttonUpgrade = (Button) view.findViewById(R.id.menu_button_upgrade);
        listView = (ListView) view.findViewById(R.id.menu_listview);

        if(app.getContactList() == null){
            Logger.log(TAG, "name is null");
        }else{
            Logger.log(TAG, app.getName());
        }

        textUsername.setText(app.getName());

        // Shows a balance of 0 until updateUi fills in the real value from the application.
        textSmsRemaining.setText(getString(R.string._2_menu_sms_balance_int, 0));
        // The constant is compared first, so a null package type counts as non-premium instead of
        // throwing. Here only premium accounts change the icon; the lite icon is set only in
        // updateUi.
        if ("PREMIUM".equalsIgnoreCase(app.getBillPkgType())) {
            buttonUpgrade.setVisibility(View.GONE);
            imageProfileAccount.setImageResource(R.drawable._2_icon_account_premium);
        } else {
            buttonUpgrade.setVisibility(View.GONE);
        }

        buttonSetting.setOnClickListener(this);
        buttonUpgrade.setOnClickListener(this);
        imageProfile.setOnClickListener(this);

        // Typefaces are looked up through the helper by asset file name.
        textSmsRemaining.setTypeface(TypeFaceHelper.getTypeface(activity, "ProximaNova-Regular.otf"));
        buttonUpgrade.setTypeface(TypeFaceHelper.getTypeface(activity, "ProximaNova-Regular.otf"));
        buttonSetting.setTypeface(TypeFaceHelper.getTypeface(activity, "ProximaNova-Regular.otf"));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so listView and activity are already set. The add order
        // fixes the row index used in menuClickedAction: 0 home, 1 contacts, 2 places, 3 share the
        // love.
        MenuAdapter adapter = new MenuAdapter(activity);
        adapter.add(new MenuItem(getString(R.string._2_menu_watch_over_me), R.drawable._2_icon_menu_home));
        adapter.add(new MenuItem(getString(R.string._2_menu_my_contacts), R.drawable._2_icon_menu_contact));
        adapter.add(new MenuItem(getString(R.string._2_menu_my_places), R.drawable._2_icon_menu_place));
        adapter.add(new MenuItem(getString(R.string._2_menu_share_the_love), R.drawable._2_icon_menu_love));

        listView.setAdapter(adapter);
        // Highlights the first row before any click.
        listView.setItemChecked(0, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Checks the clicked row first, so the highlight follows the selection before the
                // content changes.
                listView.setItemChecked(position, true);
                menuClickedAction(position);
            }
        });


    }

    /**
     * Toggles the menu before it switches content, so every call toggles the menu, including an
     * index outside 0 to 3, which only toggles and logs. For example, index 2 with an empty safe
     * zone list opens EmptyPlaceFragment under EMPTY_PLACE, and index 2 with places opens
     * PlaceListFragment.
     */
    public void menuClickedAction(int menuItemNumber) {
        mainActivity.toggle();
        Logger.log(TAG, "menuClickedAction. menuItemNumber: " + menuItemNumber);

        switch (menuItemNumber) {
            case 0:
                mainActivity.popToHomeScreenThenShowMenu();
                break;

            case 1:
                // getContactList() must be non-null here, because isEmpty() is called on it
                // directly.
                if (app.getContactList().isEmpty()) {
                    mainActivity.replaceFragment(new EmptyContactFragment(), ScreenEnum.EMPTY_CONTACT, null, getString(R.string.contact_my_safety_network));
                } else {
                    mainActivity.replaceFragment(new ContactListFragment(), ScreenEnum.CONTACT_LIST, null, getString(R.string.contact_my_safety_network));
                }
                break;

            case 2:
                if (app.getSafeZoneList().isEmpty()) {
                    mainActivity.replaceFragment(new EmptyPlaceFragment(), ScreenEnum.EMPTY_PLACE, null, getString(R.string._2_menu_my_places));
                } else {
                    mainActivity.replaceFragment(new PlaceListFragment(), ScreenEnum.PLACE_LIST, null, getString(R.string._2_menu_my_places));
                }
                break;

            case 3:
                mainActivity.goToShareTheLoveFragment();
                break;
        }
    }


    /**
     * Refreshes the header from application state. Before onCreateView there are no views (nor app)
     * yet, and it does nothing; onResumeFragments calls it again once the user is known.
     */
    public void updateUi() {
        if(textSmsRemaining != null){
            // A balance of -1 shows a text resource in the string format instead of a number. A
            // balance of 12 goes through the integer format as 12.
            if (app.getSmsBalance() == -1) {
                String unlimited = getString(R.string.activate_trial_detail_1_1);
                textSmsRemaining.setText(getString(R.string._2_menu_sms_balance_string, unlimited));
            } else {
                textSmsRemaining.setText(getString(R.string._2_menu_sms_balance_int, app.getSmsBalance()));
            }
        }

        if(textUsername != null){
            textUsername.setText(app.getName());
        }

        // buttonUpgrade is null until onCreateView runs. imageProfileAccount and imageProfile are
        // set in that same pass, so returning here also keeps the icon and picture code below away
        // from null views.
        if(buttonUpgrade == null){
            return;
        }

        if ("PREMIUM".equalsIgnoreCase(app.getBillPkgType())) {
            buttonUpgrade.setVisibility(View.GONE);

            imageProfileAccount.setImageResource(R.drawable._2_icon_account_premium);
        } else {
            buttonUpgrade.setVisibility(View.GONE);
            imageProfileAccount.setImageResource(R.drawable._2_icon_account_lite);
        }

        // Picasso loads the picture asynchronously. It scales the image to fit 100×100 with
        // centerInside, applies the rounded transformation, and sets the result into imageProfile
        // when ready.
        if (app.getProfilePictureUrl() != null) {
            Picasso.with(mainActivity)
                    .load(app.getProfilePictureUrl())
                    .resize(100, 100)
                    .centerInside()
                    .transform(new RoundedTransformation(50, 0))
                    .into(imageProfile);
        }
    }

    /**
     * Dispatches on the clicked view's id. Each branch replaces the main content and then calls
     * showContent to bring the content forward. The upgrade branch also sends an analytics event
     * first and passes MENU as the extra screen argument.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_image_setting) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.replaceFragment(new SettingListFragment(), ScreenEnum.SETTINGS, null, getString(R.string.menu_setting));
            mainActivity.showContent();

        } else if (v.getId() == R.id.menu_button_upgrade) {
            app.segmentIOTrack(getString(R.string.screen_menu), getString(R.string.track_upgrade_to_premium_from_menu));
            MainActivity mainActivity = (MainActivity) getActivity();
            UpgradeAccountFragment fragment = new UpgradeAccountFragment();
            mainActivity.replaceFragment(fragment, ScreenEnum.UPGRADE_ACCOUNT, ScreenEnum.MENU, getString(R.string.upgrade_account_title));
            mainActivity.showContent();
        } else if (v.getId() == R.id.profile_image_user) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.replaceFragment(new ProfileDetailFragment(), ScreenEnum.PROFILE, null, getString(R.string._2_menu_my_profile));
            mainActivity.showContent();
        }
    }


    /**
     * One menu row: its label text and the drawable resource id for its icon.
     */
    private class MenuItem {
        public String menuText;
        public int menuImageResourceId;

        public MenuItem(String menuText, int menuImageResourceId) {
            this.menuText = menuText;
            this.menuImageResourceId = menuImageResourceId;
        }
    }

    /**
     * Passes resource id 0 to the superclass because getView inflates row_menu itself. Recycled
     * rows are rebound on every call, so the image, title and typeface always match the current
     * position.
     */
    public class MenuAdapter extends ArrayAdapter<MenuItem> {

        public MenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu, null);
            ImageView image = (ImageView) convertView.findViewById(R.id.row_image);
            image.setImageResource(getItem(position).menuImageResourceId);

            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).menuText);

            title.setTypeface(TypeFaceHelper.getTypeface(activity, "ProximaNova-Light.otf"));

            return convertView;
        }

    }
}
