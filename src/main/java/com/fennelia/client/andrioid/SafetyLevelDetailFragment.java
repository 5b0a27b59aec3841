/*
 * Shows the user's safety level as a progress wheel with a colour band, above a list of criteria
 * sorted in a fixed order. Each row has an icon and a marker showing whether the criterion is met.
 * On creation the screen is first drawn from values cached in the application. A Retrofit user
 * refresh is then posted, and the screen is redrawn when it succeeds. Tapping an unmet criterion
 * opens the screen that completes it. Both the list rows and tap handling index the same sorted
 * `safetyLevelList`, so a row position maps directly to its item.
 */
package com.fennelia.client.andrioid;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.SafetyLevelItem;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.fennelia.client.andrioid.view.ProgressWheel;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

@SuppressWarnings("deprecation")
public class SafetyLevelDetailFragment extends BaseFragment {

    /**
     * Each constant is compared with `SafetyLevelItem.getSafetyLevelName()` to choose the row
     * label, icon, sort rank and tap action; a name matching none gets rank 0, its raw name as
     * label, no icons and no tap action.
     */
    public static final String SAFETY_LVL_CONTACT = "safetyLevelThreeContacts";
    public static final String SAFETY_LVL_PLACE = "safetyLevelAddPlace";
    public static final String SAFETY_LVL_SMS = "safetyLevelSmsCredit";
    public static final String SAFETY_LVL_NETWORKS = "safetyLevelThreeNetworks";
    public static final String SAFETY_LVL_MOBILE_NO = "safetyLevelMobileNo";

    private static final String TAG = "SafetyLvlDetailFragment";
    private WOMApplication app;
    private MainActivity mainActivity;
    private ListView listView;
    private List<SafetyLevelItem> safetyLevelList;
    private List<ContactVO> contactList;
    private Dialog upgradeAccountDialog;
    private ProgressWheel progressWheel;
    private TextView progressWheelPercentageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        app = ((WOMApplication) getActivity().getApplication());
        app.setScreen(ScreenEnum.SAFETY_LVL);
        // Records a screen-view tracking event under the screen name resource.
        app.segmentIOTrack(getString(R.string.screen_safety_level), null);

        RelativeLayout viewLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_safety_level_detail, null);
        mainActivity = (MainActivity) getActivity();
        listView = (ListView) viewLayout.findViewById(R.id.safety_lvl_listview);

        progressWheel = (ProgressWheel) viewLayout.findViewById(R.id.progress_wheel_safety_level);
        TextView progressWheelText = (TextView) viewLayout.findViewById(R.id.progress_wheel_text);
        TextView progressWheelLevel = (TextView) viewLayout.findViewById(R.id.progress_wheel_lvl);
        progressWheelPercentageText = (TextView) viewLayout.findViewById(R.id.progress_wheel_percentage);
        TextView percent = (TextView) viewLayout.findViewById(R.id.percent);
        progressWheelText.setText(R.string.progress_wheel_text);
        progressWheelLevel.setText(R.string.safety_lvl);
        percent.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Semibold.otf"));
        progressWheelPercentageText.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Semibold.otf"));
        progressWheelLevel.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
        progressWheelText.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // `pos` is used directly as an index into `safetyLevelList`; this holds because
                // `updateUiValues` adds exactly one adapter row per list entry, in list order.
                showSafetyLevelDetailsDialog(pos);
            }
        });

        // The cached values are drawn immediately so the screen is filled before the refresh;
        // `updateUiValues` runs again once the refresh succeeds.
        updateUiValues();
        updateUserInformation();
        return viewLayout;
    }

    private void updateUserInformation() {
        Map<String, Object> user = RESTRequestBodyFactory.getUserDetailsRequestBody(app.getLastKnownLocation());
        // The token is sent as a bearer `Authorization` header value, with the user details body
        // built from the last known location.
        Call<UserResponse> userCall = app.getRetrofitService().postUser("Bearer " + app.getAuthToken(), user);
        // Shown before enqueueing and hidden at the end of both callbacks, so it closes whichever
        // way the call ends.
        showProgressDialog();
        userCall.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Response<UserResponse> response) {
                // An error body means the server rejected the user, so its message is shown and
                // the user is logged out; if the body is not JSON or lacks `errorMessage`, the
                // exception is only printed and the user stays signed in.
                if (response.errorBody() != null) {
                    try {
                        JSONObject errorObj = new JSONObject(response.errorBody().string());
                        Toast.makeText(mainActivity, errorObj.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        mainActivity.logout();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UserResponse user = response.body();
                    // The response goes to `processLoginResult` before the redraws, because
                    // `updateUiValues` and the menu and activity updates read their values from
                    // `app`.
                    app.processLoginResult(user);
                    updateUiValues();
                    mainActivity.menuFragment.updateUi();
                    mainActivity.updateUi();
                }
                // Placed after the if/else so the dialog is hidden on both the error and the
                // success path.
                hideProgressDialog();
            }

            @Override
            public void onFailure(Throwable t) {
                // Network or conversion failures are reported to Crashlytics and shown as a
                // generic toast, and the screen keeps the cached values.
                Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                t.printStackTrace();
                Crashlytics.logException(t);
                hideProgressDialog();
            }
        });
    }


    private void updateUiValues() {
        // `Collections.sort` reorders the returned list itself, so `showSafetyLevelDetailsDialog`
        // later sees the same order as the rows.
        safetyLevelList = app.getSafetyLevel().getSafetyLevelList();
        Collections.sort(safetyLevelList, new SafetyLevelMenuComparator());

        contactList = app.getContactList();

        double safetyLevelPercentage = app.getSafetyLevel().getSafetyLevelPercentage();
        // The cast truncates, so 74.9 is shown as 74.
        progressWheelPercentageText.setText(String.valueOf((int) safetyLevelPercentage));

        // Maps the percentage onto a 360-degree wheel, for example 50 gives 180 and 62.5 gives 225
        // after truncation.
        int progressWheelProgress = (int) ((safetyLevelPercentage / 100) * 360);
        progressWheel.setProgress(progressWheelProgress);
        // Bands are below 45 red, 45 up to but not including 75 yellow, and 75 or more green; so
        // 44.9 is red and 75 is green.
        if (safetyLevelPercentage < 45) {
            progressWheel.setBarColor(getResources().getColor(R.color.progress_wheel_bar_red));
        } else if ((safetyLevelPercentage >= 45) && (safetyLevelPercentage < 75)) {
            progressWheel.setBarColor(getResources().getColor(R.color.progress_wheel_bar_yellow));
        } else {
            progressWheel.setBarColor(getResources().getColor(R.color.progress_wheel_bar_green));
        }

        MenuAdapter adapter = new MenuAdapter(mainActivity);
        for (int i = 0; i < safetyLevelList.size(); i++) {
            int safetyEnable;
            // A criterion counts as met when its enabled value reaches its weight; for example,
            // enable 2 with weight 2 gives the tick marker.
            if (safetyLevelList.get(i).getSafetyLevelEnable() >= safetyLevelList.get(i).getSafetyLevelWeight()) {
                safetyEnable = R.drawable.safety_lvl_enable;
            } else {
                safetyEnable = R.drawable.safety_lvl_goto;
            }
            // For contacts, the local contact count can override the met marker. Three or more
            // contacts always show met with the count 3. Exactly two always show to-do with the
            // singular "one left" text. With zero or one contact the enable/weight marker is kept
            // and the plural shows 3 minus the count, so one contact gives 2.
            if (SAFETY_LVL_CONTACT.equals(safetyLevelList.get(i).getSafetyLevelName())) {
                if (contactList.size() >= 3) {
                    safetyEnable = R.drawable.safety_lvl_enable;
                    adapter.add(new MenuItem(getResources().getString(R.string.safety_list_contact_plural, 3), R.drawable.safety_lvl_contacts, safetyEnable));
                } else if (contactList.size() == 2) {
                    safetyEnable = R.drawable.safety_lvl_goto;
                    adapter.add(new MenuItem(getResources().getString(R.string.safety_list_contact_singular), R.drawable.safety_lvl_contacts, safetyEnable));
                } else {
                    adapter.add(new MenuItem(getResources().getString(R.string.safety_list_contact_plural, 3 - contactList.size()), R.drawable.safety_lvl_contacts, safetyEnable));
                }
            } else if (SAFETY_LVL_NETWORKS.equals(safetyLevelList.get(i).getSafetyLevelName())) {
                adapter.add(new MenuItem(getResources().getString(R.string.safety_list_network), R.drawable.safety_lvl_network, safetyEnable));
            } else if (SAFETY_LVL_SMS.equals(safetyLevelList.get(i).getSafetyLevelName())) {
                adapter.add(new MenuItem(getResources().getString(R.string.safety_list_sms), R.drawable.safety_lvl_sms, safetyEnable));
            } else if (SAFETY_LVL_PLACE.equals(safetyLevelList.get(i).getSafetyLevelName())) {
                adapter.add(new MenuItem(getResources().getString(R.string.safety_list_place), R.drawable.safety_lvl_places, safetyEnable));
            } else if (SAFETY_LVL_MOBILE_NO.equals(safetyLevelList.get(i).getSafetyLevelName())) {
                adapter.add(new MenuItem(getResources().getString(R.string.safety_list_phone_number), R.drawable.safety_lvl_phone_number, safetyEnable));
            } else {
                // Unknown names show their raw name, and 0 for both images tells the adapter to
                // leave those image views unset.
                adapter.add(new MenuItem(safetyLevelList.get(i).getSafetyLevelName(), 0, 0));
            }
        }
        listView.setAdapter(adapter);
    }

    private void showSafetyLevelDetailsDialog(int pos) {
        SafetyLevelItem safetyLevelItem = safetyLevelList.get(pos);

        if (SAFETY_LVL_CONTACT.equals(safetyLevelItem.getSafetyLevelName())) {
            // Navigation depends only on enable versus weight, not on the contact count used for
            // the row marker, so a met item does nothing on tap.
            if (safetyLevelItem.getSafetyLevelEnable() < safetyLevelItem.getSafetyLevelWeight()) {
                ContactFragment displayFragment = new ContactFragment();
                Bundle b = new Bundle();
                b.putInt("position", -1);
                displayFragment.setArguments(b);

                mainActivity.replaceFragment(displayFragment, ScreenEnum.CONTACT, ScreenEnum.SAFETY_LVL, getResources().getString(R.string.contact_my_safety_network));
                app.segmentIOTrack(null, getString(R.string.track_tap_add_contact));
                // Switches the activity to its content view after the fragment swap so the new
                // screen is shown.
                mainActivity.showContent();
            }
        } else if (SAFETY_LVL_NETWORKS.equals(safetyLevelItem.getSafetyLevelName())) {
            // The networks item opens the invite dialog on every tap, whether or not it is already
            // met.
            mainActivity.showInviteSafetyContactToInstallWOMDialog();
        } else if (SAFETY_LVL_SMS.equals(safetyLevelItem.getSafetyLevelName())) {
            // no action for the SMS credit item
        } else if (SAFETY_LVL_PLACE.equals(safetyLevelItem.getSafetyLevelName())) {
            if (safetyLevelItem.getSafetyLevelEnable() < safetyLevelItem.getSafetyLevelWeight()) {
                SafeZoneFragment displayFragment = new SafeZoneFragment();
                Bundle b = new Bundle();
                b.putInt("position", -1);
                displayFragment.setArguments(b);

                mainActivity.replaceFragment(displayFragment, ScreenEnum.SAFEZONE, ScreenEnum.SAFETY_LVL, getResources().getString(R.string.place_add_my_place));
                app.segmentIOTrack(null, getString(R.string.track_tap_add_place));
                mainActivity.showContent();
            }
        } else if (SAFETY_LVL_MOBILE_NO.equals(safetyLevelItem.getSafetyLevelName())) {
            if (safetyLevelItem.getSafetyLevelEnable() < safetyLevelItem.getSafetyLevelWeight()) {
                // Opens the add-phone screen with a null argument, and only while the phone
                // criterion is unmet.
                mainActivity.replaceFragment(AddPhoneNumberDialogFragment.newInstance(null), ScreenEnum.ADD_PHONE_NUMBER, ScreenEnum.SAFETY_LVL, getResources().getString(R.string.add_phone_number_screen_title));
            }
        }
    }

    /**
     * The dialog is built once and kept in the field, so the SMS balance text is filled only on
     * the first call and later calls reuse it. Because it is not cancelable, it closes only
     * through the close image or the upgrade button.
     */
    private void showUpgradeAccountDialog() {
        if (upgradeAccountDialog == null) {
            upgradeAccountDialog = new Dialog(mainActivity, R.style.MyDialog);
            upgradeAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            upgradeAccountDialog.setCancelable(false);
            upgradeAccountDialog.setContentView(R.layout.dialog_upgrade_account);

            TextView textContent = (TextView) upgradeAccountDialog.findViewById(R.id.dialog_upgrade_account_content);
            textContent.setText(getString(R.string.dialog_upgrade_account_msg, app.getSmsBalance()));
            ImageView closeButton = (ImageView) upgradeAccountDialog.findViewById(R.id.dialog_upgrade_account_button_close);
            Button button = (Button) upgradeAccountDialog.findViewById(R.id.dialog_upgrade_account_button);

            //SETTING TYPEFACE
            button.setTypeface(TypeFaceHelper.getTypeface(getActivity(), "ProximaNova-Regular.otf"));
            textContent.setTypeface(TypeFaceHelper.getTypeface(getActivity(), "ProximaNova-Regular.otf"));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeAccountDialog.dismiss();
                }
            });
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UpgradeAccountFragment fragment = new UpgradeAccountFragment();
                    // The dialog is dismissed after the fragment swap so it does not stay over the
                    // upgrade screen.
                    mainActivity.replaceFragment(fragment, ScreenEnum.UPGRADE_ACCOUNT, ScreenEnum.SAFETY_LVL, getString(R.string.upgrade_account_title));
                    upgradeAccountDialog.dismiss();
                }
            });
        }
        upgradeAccountDialog.show();
    }

    /**
     * Orders items by a fixed rank: contacts 1, networks 2, SMS 3, place 4, phone 5, and 0 for any
     * other name, so unknown items sort first. The ranks are small, so subtracting them yields the
     * comparison sign directly.
     */
    private class SafetyLevelMenuComparator implements Comparator<SafetyLevelItem> {
        @Override
        public int compare(SafetyLevelItem lhs, SafetyLevelItem rhs) {
            return getOrder(lhs) - getOrder(rhs);
        }

        private int getOrder(SafetyLevelItem sItem) {
            switch (sItem.getSafetyLevelName()) {
                case SAFETY_LVL_CONTACT:
                    return 1;
                case SAFETY_LVL_NETWORKS:
                    return 2;
                case SAFETY_LVL_SMS:
                    return 3;
                case SAFETY_LVL_PLACE:
                    return 4;
                case SAFETY_LVL_MOBILE_NO:
                    return 5;
                default:
                    return 0;
            }
        }
    }

    /**
     * Row data for the adapter; both image fields hold drawable resource ids, and 0 means the row
     * has no such image.
     */
    private class MenuItem {
        public int safetyImage;
        public int safetyEnable;
        public String safetyText;

        public MenuItem(String menuText, int safetyImage, int safetyEnable) {
            safetyText = menuText;
            this.safetyImage = safetyImage;
            this.safetyEnable = safetyEnable;
        }
    }

    /**
     * Passes 0 as the layout resource to `ArrayAdapter` because `getView` inflates its own row
     * layout.
     */
    private class MenuAdapter extends ArrayAdapter<MenuItem> {

        public MenuAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and only new rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_safety_lvl_item, null);
            }
            // A 0 resource id skips setting that image, which is the case for unknown criteria.
            if (getItem(position).safetyImage != 0) {
                ImageView image = (ImageView) convertView.findViewById(R.id.safety_item_image);
                image.setImageDrawable(ContextCompat.getDrawable(getContext(), getItem(position).safetyImage));
            }
            if (getItem(position).safetyEnable != 0) {
                ImageView imageEnable = (ImageView) convertView.findViewById(R.id.safety_enable);
                imageEnable.setImageDrawable(ContextCompat.getDrawable(getContext(), getItem(position).safetyEnable));
            }

            TextView title = (TextView) convertView.findViewById(R.id.safety_item_descrip);
            title.setText(getItem(position).safetyText);
            // Text, gravity and typeface are set on every bind, so recycled rows always show the
            // current item's label.
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));
            return convertView;
        }
    }
}
