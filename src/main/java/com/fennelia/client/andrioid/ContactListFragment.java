/*
 * Shows the contacts held by the application object in a list with an add-contact footer, and lets
 * the user delete contacts in edit mode. Tapping a row or the footer button opens a
 * `ContactFragment` whose "position" argument is the contact's index in the app's list, or -1 to
 * add a new contact. `editContact` switches the rows between showing an arrow and showing a delete
 * button. Each delete tap removes the row from the adapter and from `contactListCopy`, and queues
 * the contact's id in `contactIds`. `deleteContact` posts all queued ids in one REST request.
 * `onSuccessRestCall` then stores the returned list in the app, and opens `EmptyContactFragment`
 * when no contacts remain.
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
import com.fennelia.client.andrioid.model.ContactVO;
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

public class ContactListFragment extends BaseFragment implements
        RestServiceCallback {

    private static final String TAG = "ContactListFragment";
    /**
     * Ids of contacts removed in edit mode that have not yet been sent to the server; they are
     * sent and cleared by `deleteContact`.
     */
    private ArrayList<Long> contactIds;
    private List<ContactVO> contactList;
    /**
     * Row-for-row mirror of the adapter's items, so an adapter position maps to its `ContactVO`;
     * every removal must happen in both lists at the same index or later positions point at the
     * wrong contact.
     */
    private List<ContactVO> contactListCopy;
    /**
     * One `ContactFragment` instance serves both row taps and the add button; only its argument
     * bundle changes between uses.
     */
    private ContactFragment fragment;
    private MainActivity mainActivity;
    private ContactAdapter adapter;
    private RestServiceFunction restServiceFunction = new RestServiceFunction();
    private boolean editItem;
    /**
     * Request id passed to `callRestService` and matched in `onSuccessRestCall`'s switch to
     * recognise the delete response.
     */
    private final int DELETE_CONTACTS_REQUEST = 0;
    private Bundle b;
    WOMApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");
        app = (WOMApplication) getActivity().getApplication();
        app.setScreen(ScreenEnum.CONTACT_LIST);
        // Pending deletions start empty each time the view is built, so ids queued in an earlier
        // view are not carried over.
        contactIds = new ArrayList<Long>();
        LinearLayout layout = (LinearLayout) inflater
                .inflate(R.layout.fragment_contact_or_place_list, null);
        mainActivity = (MainActivity) getActivity();
        contactList = app.getContactList();
        // A separate copy lets edit-mode removals change the rows without touching the app's list,
        // which is only replaced from the server response.
        contactListCopy = new ArrayList<ContactVO>(contactList);
        restServiceFunction.setCallback(this);
        fragment = new ContactFragment();
        ListView listView = (ListView) layout
                .findViewById(R.id.contact_or_place_list_view);
        View footerView = inflater.inflate(
                R.layout.contact_or_place_list_view_footer, null, false);
        // The footer is attached before `setAdapter`, the order older Android versions require for
        // footer views.
        listView.addFooterView(footerView);
        Button addContactBtn = (Button) footerView
                .findViewById(R.id.add_emergency_btn);

        addContactBtn.setText(getString(R.string.contact_add_contact_btn));
        addContactBtn.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                "ProximaNova-Semibold.otf"));
        adapter = new ContactAdapter(mainActivity);

        // show contact list
        if (contactList.size() > 0) {
            // Each contact becomes one row in the same order as `contactList`, which keeps row
            // positions equal to indexes in `contactListCopy`; `networkContact` decides whether
            // the "app not installed" label shows.
            for (ContactVO contact : contactList) {
                adapter.add(new ContactItem(contact.name, contact.networkContact));
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A fresh bundle per tap, so the single shared fragment gets only this tap's
                // position.
                b = new Bundle();
                // Position is the list index of the tapped row; the footer with the add button
                // sits after the last contact. Rows removed in edit mode are still in the app's
                // contact list, so the row's contact is looked up there.
                b.putInt("position", app.getContactList().indexOf(contactListCopy.get(position)));

                // go to single contact info fragment
                String title = getString(R.string.contact_my_contact);

                fragment.setArguments(b);

                mainActivity.replaceFragment(fragment, ScreenEnum.CONTACT, null, title);
            }

        });

        addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to add contact fragment
                b = new Bundle();
                // -1 is the position of adding contact
                b.putInt("position", -1);
                String title = getString(R.string.contact_add_safety_network);

                fragment.setArguments(b);
                mainActivity.replaceFragment(fragment, ScreenEnum.CONTACT, null, title);
            }
        });

        return layout;

    }

    // handle edit menu
    public void editContact(boolean editItem) {
        Logger.log(TAG, "editContact");
        // `notifyDataSetChanged` makes the list call `getView` again for the visible rows, which
        // reads `editItem` and switches delete buttons and arrows on every row at once.
        this.editItem = editItem;
        adapter.notifyDataSetChanged();

    }

    /**
     * Sends the queued ids and then clears the queue; clearing afterwards does not empty the
     * request, because the ids were already copied into the `JSONArray` when
     * `deleteContactRequest` returned.
     */
    public void deleteContact() {
        deleteContactRequest(contactIds);
        contactIds.clear();
    }

    private void deleteContactRequest(ArrayList<Long> contactIds) {
        try {
            showProgressDialog();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Builds the body as {"contactIdList":[id, ...]}; with no queued ids the array is
            // simply empty.
            for (int i = 0; i < contactIds.size(); i++) {
                jsonArray.put(contactIds.get(i));
            }
            jsonObject.put("contactIdList", jsonArray);
            Logger.log(TAG, jsonObject.toString());
            // The URL is base address + contact path + delete path, with the auth token appended
            // last.
            String url = getString(R.string.wom_rest_base_url)
                    + getString(R.string.rest_contact)
                    + getString(R.string.rest_delete) + app.getAuthToken();
            // The response arrives through `onSuccessRestCall` or `onFailedRestCall`, tagged with
            // `DELETE_CONTACTS_REQUEST`.
            restServiceFunction.callRestService(app.getApplicationContext(),
                    RestServiceFunction.HTTP_METHOD_POST, url, jsonObject,
                    DELETE_CONTACTS_REQUEST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Display data for one row: the contact's name and whether the contact uses the app.
     */
    private class ContactItem {
        public String contactName;
        public boolean appInstalled;

        public ContactItem(String contactName, boolean appInstalled) {
            this.contactName = contactName;
            this.appInstalled = appInstalled;
        }
    }

    private class ContactAdapter extends ArrayAdapter<ContactItem> {

        public ContactAdapter(Context context) {
            // Resource id 0 is passed because `getView` inflates its own row layout and never uses
            // the adapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the list has no recycled view to reuse; a recycled view
            // gets all its fields and listeners reset below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_contact_or_place_list_item, null);
            }
            if (getItem(position) != null) {
                TextView contactName = (TextView) convertView
                        .findViewById(R.id.contact_or_place_list_name);
                Button deleteButton = (Button) convertView
                        .findViewById(R.id.contact_or_place_list_delete_btn);
                ImageView contactDetail = (ImageView) convertView
                        .findViewById(R.id.contact_or_place_list_item_detail);
                TextView appNotInstalled = (TextView) convertView
                        .findViewById(R.id.contact_or_place_list_app_not_install);
                contactName.setText(getItem(position).contactName);

                // handle edit function
                // if edit mode -> show delete button and hide arrow icon
                // else -> hide delete button and show arrow icon
                if (editItem) {
                    deleteButton.setVisibility(View.VISIBLE);
                    contactDetail.setVisibility(View.GONE);

                } else {
                    // hide delete button
                    deleteButton.setVisibility(View.GONE);
                    // show arrow icon
                    contactDetail.setVisibility(View.VISIBLE);
                }

                // apply font custom for text view
                contactName.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                        "ProximaNova-Light.otf"));

                // handle app contact
                if (!getItem(position).appInstalled) {
                    appNotInstalled.setVisibility(View.VISIBLE);
                    appNotInstalled.setTypeface(TypeFaceHelper.getTypeface(mainActivity,
                            "ProximaNova-Light.otf"));
                } else {
                    appNotInstalled.setVisibility(View.GONE);
                }

                // The listener is set again on every bind so it captures this row's current
                // position rather than the one from a recycled view.
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The id is read before the removals, and `getItem` runs before
                        // `adapter.remove`; reversing the order would act on the next row. For
                        // rows A, B, C, deleting position 2 queues C's id, leaves the copy as A, B
                        // and removes C from the adapter.
                        contactIds.add(contactListCopy.get(position).contactId);
                        contactListCopy.remove(position);

                        adapter.remove(getItem(position));
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void onSuccessRestCall(String result, int requestId) {
        hideProgressDialog();
        switch (requestId) {
            case DELETE_CONTACTS_REQUEST:
                try {
                    // The body is parsed before the error check, so a response that is not JSON
                    // goes to the catch block and shows the common error toast.
                    JSONObject jsonObject = new JSONObject(result);

                    // An error response is recognised by the text "errorMessage" anywhere in the
                    // raw body, and its message is shown as a toast.
                    if (result.contains("errorMessage")) {
                        Toast.makeText(mainActivity,
                                jsonObject.getString("errorMessage"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The success body replaces the app's stored contact list; when that list
                        // ends up empty, the empty-contact screen is shown.
                        app.storeAndSortContactListByContactId(jsonObject);
                        if (app.getContactList().isEmpty()) {
                            mainActivity.replaceFragment(new EmptyContactFragment(),ScreenEnum.EMPTY_CONTACT,null,this.getResources().getString(R.string.contact_my_contact));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mainActivity, getString(R.string.error_common),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onFailedRestCall(String result, int requestId) {
        // showCommonErrorDialog also hides the progress dialog.
        mainActivity.showCommonErrorDialog();
    }
}
