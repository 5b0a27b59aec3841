/*
 * Lists the user's safe zones by name and lets the user open one, add one, or remove several in an
 * edit mode that deletes them on the server in one request. onCreateView copies the application's
 * list into safeZoneListCopy and adds the names to the adapter in the same order, so a row index
 * is also a copy index. Row clicks and the footer button both open one shared SafeZoneFragment
 * with a "position" argument. editPlace switches rows between detail and delete buttons. Each
 * delete tap moves a zone's id and name into the pending lists and drops its row. deletePlace
 * posts the pending ids, and onSuccessRestCall stores the returned list, removes matching
 * geofences, and shows the empty screen when none remain.
 */
package com.fennelia.client.andrioid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.SafeZoneVO;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceListFragment extends BaseFragment implements RestServiceCallback {
    /**
     * Request id passed to callRestService and matched in onSuccessRestCall.
     */
    private static final int DELETE_PLACES_REQUEST = 0;
    private static final String TAG = "PlaceListFragment";
    private WOMApplication app;
    private MainActivity mainActivity;
    /**
     * Working copy kept index-aligned with the adapter rows. Removals in edit mode change only
     * this copy; the application's list changes only when the server's reply is stored.
     */
    private ArrayList<SafeZoneVO> safeZoneListCopy;
    /**
     * Ids and names of zones removed in edit mode, added in step at the same time. deletePlace
     * sends the ids, and the names drive geofence removal after success.
     */
    private ArrayList<Long> deletedSafeZoneIds;
    private List<String> deletedSafeZoneNames;

    private Bundle b;

    /**
     * One instance is reused for both add and edit; its arguments are replaced on each click
     * before it is shown.
     */
    private SafeZoneFragment safeZoneFragment;
    private PlaceAdapter adapter;
    private RestServiceFunction restServiceFunction = new RestServiceFunction();
    /**
     * Read by getView on every bind to choose between the delete button and the detail icon.
     */
    private boolean editItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        app = (WOMApplication) getActivity().getApplication();
        app.setScreen(ScreenEnum.PLACE_LIST);

        // Recreated on each view creation, so pending deletions do not survive a rebuilt view.
        deletedSafeZoneIds = new ArrayList<>();
        deletedSafeZoneNames = new ArrayList<>();

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_contact_or_place_list, null);

        mainActivity = (MainActivity) getActivity();

        List<SafeZoneVO> safeZoneList = app.getSafeZoneList();
        // The copy lets rows be removed without changing the application's own list.
        safeZoneListCopy = new ArrayList<>(safeZoneList);

        restServiceFunction.setCallback(this);
        safeZoneFragment = new SafeZoneFragment();

        ListView listView = (ListView) layout.findViewById(R.id.contact_or_place_list_view);
        View footerView = inflater.inflate(R.layout.contact_or_place_list_view_footer, null, false);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        Button addPlaceBtn = (Button) footerView.findViewById(R.id.add_emergency_btn);
        addPlaceBtn.setText(getString(R.string.place_add_place_btn));
        addPlaceBtn.setTypeface(TypeFaceHelper.getTypeface(getActivity(), "ProximaNova-Semibold.otf"));


        adapter = new PlaceAdapter(mainActivity);
        if (safeZoneList.size() > 0) {
            for (int i = 0; i < safeZoneList.size(); i++) {
                // Row i shows the name of safeZoneListCopy element i.
                adapter.add(new SafeZoneItem(safeZoneList.get(i).zoneName));
            }
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the list row index; rows removed in edit mode are still in the
                // app's safe zone list, so the row's place is looked up there.
                b = new Bundle();
                // Gives the SafeZoneFragment the zone's index in the application's list.
                b.putInt("position", app.getSafeZoneList().indexOf(safeZoneListCopy.get(position)));
                String title = getString(R.string.place_edit_my_place);
                safeZoneFragment.setArguments(b);
                mainActivity.replaceFragment(safeZoneFragment, ScreenEnum.SAFEZONE, null, title);
            }
        });

        addPlaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b = new Bundle();
                // Position -1 is passed for adding. Editing passes an index from the application's
                // list.
                b.putInt("position", -1);
                String title = getString(R.string.place_add_my_place);
                safeZoneFragment.setArguments(b);
                mainActivity.replaceFragment(safeZoneFragment, ScreenEnum.SAFEZONE, null, title);
            }
        });

        return layout;
    }

    /**
     * Entering edit mode clears any pending deletions. Leaving it keeps them so deletePlace can
     * send them. notifyDataSetChanged rebinds the visible rows so they switch between delete and
     * detail controls.
     */
    public void editPlace(boolean editItem) {
        Logger.log(TAG, "editContact");
        this.editItem = editItem;
        if (editItem) {
            deletedSafeZoneNames.clear();
            deletedSafeZoneIds.clear();
        }
        adapter.notifyDataSetChanged();
    }

    private class PlaceAdapter extends ArrayAdapter<SafeZoneItem> {

        public PlaceAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_contact_or_place_list_item, null);
            if (getItem(position) != null) {
                Button deleteButton = (Button) convertView.findViewById(R.id.contact_or_place_list_delete_btn);
                ImageView placeDetail = (ImageView) convertView.findViewById(R.id.contact_or_place_list_item_detail);
                TextView placeName = (TextView) convertView.findViewById(R.id.contact_or_place_list_name);
                placeName.setText(getItem(position).safeZoneName);

                if (editItem) {
                    deleteButton.setVisibility(View.VISIBLE);
                    placeDetail.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    placeDetail.setVisibility(View.VISIBLE);
                }

                placeName.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Light.otf"));

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is valid because notifyDataSetChanged
                        // rebinds the rows after each removal. Example: rows A, B, C and a delete
                        // on row 1 leaves the copy as [A, C] and queues B's id; C is then rebound
                        // at position 1.
                        deletedSafeZoneIds.add(safeZoneListCopy.get(position).zoneId);
                        deletedSafeZoneNames.add(safeZoneListCopy.get(position).zoneName);
                        safeZoneListCopy.remove(position);

                        adapter.remove(getItem(position));
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

    }


    /**
     * Sends {"safeZoneIdList": [ids]} as a POST to the base URL plus the safe zone and delete
     * paths with the auth token appended. With no pending deletions the array is empty. The
     * progress dialog is shown before the body is built.
     */
    public void deletePlace() {

        try {
            showProgressDialog();
            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < deletedSafeZoneIds.size(); i++) {
                jsonArray.put(deletedSafeZoneIds.get(i));
            }

            jsonObject.put("safeZoneIdList", jsonArray);
            Logger.log(TAG, jsonObject.toString());
            String url = getString(R.string.wom_rest_base_url) + getString(R.string.rest_safe_zone) + getString(R.string.rest_delete) + app.getAuthToken();
            Logger.log(TAG, url);
            restServiceFunction.callRestService(app.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST, url, jsonObject, DELETE_PLACES_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccessRestCall(String result, int requestId) {
        // The progress dialog is hidden before the reply is parsed, whatever its content.
        hideProgressDialog();
        switch (requestId) {
            case DELETE_PLACES_REQUEST:
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // The raw text is searched for "errorMessage" before the value is read. If
                    // that key is not at the top level, getString throws JSONException, which
                    // shows the common error toast below.
                    if (result.contains("errorMessage")) {
                        Toast.makeText(mainActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                    } else {
                        // The server's reply replaces the stored safe zone list. Geofences are
                        // then removed by the names collected in edit mode.
                        app.storeSafeZoneList(jsonObject);
                        app.removeGeofenceByZoneNameList(deletedSafeZoneNames);
                        // When the last place is gone, the list screen is replaced by the
                        // empty-places screen.
                        if (app.getSafeZoneList().isEmpty()) {
                            EmptyPlaceFragment emptyPlaceFragment = new EmptyPlaceFragment();
                            mainActivity.replaceFragment(emptyPlaceFragment, ScreenEnum.EMPTY_PLACE, null, getString(R.string._2_menu_my_places));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mainActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    public void onFailedRestCall(String result, int requestId) {
        // showCommonErrorDialog also hides the progress dialog.
        mainActivity.showCommonErrorDialog();
    }

    /**
     * Row model holding only the zone name shown in the list.
     */
    private class SafeZoneItem {
        public String safeZoneName;

        public SafeZoneItem(String name) {
            this.safeZoneName = name;
        }
    }


}
