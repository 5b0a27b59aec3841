/*
 * Shows the record of a single journey: start and end times, duration, notes, photo and video
 * thumbnails, and the tracked route on a map. It serves three entry points, chosen by the
 * ORIGIN_SCREEN argument, and offers sharing, calling or follow-up dialogs depending on the
 * screen. onCreate sends a GET with request id 0. onSuccessRestCall parses the reply into eventVO,
 * may show a message dialog, asks for the map asynchronously and, on the watcher screen, opens a
 * web socket. onMapReady and every socket text message both run setUpMapAndDetail, which redraws
 * the route and fills the views made in onCreateView, so eventVO and those views must exist before
 * either callback arrives. Dialogs are built once, cached in fields and reshown, and share
 * selections are posted as request id 7.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.readystatesoftware.viewbadger.BadgeView;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.CuteMessage;
import com.fennelia.client.andrioid.model.EventLogVO;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.model.TrackingLogVO;
import com.fennelia.client.andrioid.util.LayoutHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.StringHelper;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.segment.analytics.Properties;
import com.squareup.picasso.Picasso;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ollie.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays Event detail and map after a user completed their journey or when contact(friend) uses watch me. <br>
 * Depends on <code>EventVO.java</code> for it's data model holder and to parse JSON resource server <br>
 * Depends on <code>EventShareAdapter.java</code> for it's list view adapter <br>
 * Depends on <code>RESTRequestBodyFactory.java</code> for creating JSON object for REST API call<br>
 */
public class AfterEventFragment extends BaseFragment implements OnClickListener, RestServiceCallback, OnMapReadyCallback {

    // Declare variables
    private WOMApplication app;
    /**
     * Root view kept across onCreateView calls; it is detached from its old parent and then
     * replaced by a fresh inflation each time.
     */
    private RelativeLayout layout;
    /**
     * Receives the image and play-icon thumbnails built in setUpMapAndDetail; it is emptied at the
     * start of every redraw.
     */
    private LinearLayout layoutPhotoVideo;
    private TextView textStartValue, textEndValue, textDurationValue, textNotesValue, textContent,
            textPhotoVideoValue;
    /**
     * Single REST helper whose callback is this fragment; replies come back to onSuccessRestCall
     * or onFailedRestCall tagged with request id 0 (event detail) or 7 (share).
     */
    private RestServiceFunction restServiceFunction = new RestServiceFunction();
    /**
     * Null until onMapReady delivers the map; setUpMapIfNeeded checks it so only one async request
     * is made while a map is held.
     */
    private GoogleMap mMap;

    /**
     * Created with the first share dialog and refilled from the application's list on every
     * showing; the Done button reads the share flags of its entries.
     */
    private List<ContactVO> contactList;
    /**
     * Replaced on each successful detail fetch and on each web socket text payload; the map,
     * detail, call and share code all read the current instance.
     */
    private EventVO eventVO;
    /**
     * A 12-hour time with its AM/PM marker, e.g. 02:05 PM, Mar 3, 2015.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a, MMM d, yyyy", Locale.getDefault());
    /**
     * Each dialog is built on first use, cached here and shown again later without rebuilding its
     * views or listeners.
     */
    private Dialog shareEventDialog1, eventShareDialog2, eventNotesDialog, cuteMessageDialog, appRatingDialog;
    private ListView listViewContactList;
    private EventShareAdapter eventShareAdapter;
    /**
     * eventImageUrl holds the last media URL found in the event log; friendName is read from the
     * "name" argument only on the contact-event path.
     */
    private String eventImageUrl, friendName;
    /**
     * Refers to the VideoView of the most recently opened video dialog, which the prepared
     * listener starts.
     */
    private VideoView videoView;
    /**
     * Facebook message dialog whose result callback is wired through callbackManager, which
     * onActivityResult feeds.
     */
    private MessageDialog messageDialog;
    private CallbackManager callbackManager;
    /**
     * Created in connect(); the repeating sender and disconnect() both use it.
     */
    private WebSocketConnection mConnection;
    /**
     * Names of the contacts picked in the share dialog, listed in the success dialog once request
     * 7 succeeds.
     */
    private List<String> shareJourneyReceiver;
    /**
     * End-of-route marker kept across redraws, so later tracking updates move it instead of adding
     * another.
     */
    private Marker mEndMarker;
    /**
     * Activity captured in onCreate and used for contexts, toasts and the MainActivity checks.
     */
    private Activity mActivity;
    private static final String TAG = "AfterEventFragment";
    /**
     * Argument key whose value must be the exact name of a ScreenEnum constant, because onCreate
     * passes it to valueOf.
     */
    public static final String ORIGIN_SCREEN = "ORIGIN_SCREEN";

    //Constant for websocket send message interval
    public static final int WEB_SOCKET_SEND_MESSAGE_INTERVAL_IN_MILLIS = 10000;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be present: the bundle is dereferenced without a null check.
        super.onCreate(savedInstanceState);
        // The application object holds the shared screen state, user preferences, contact list and
        // analytics calls used throughout this fragment.
        app = (WOMApplication) getActivity().getApplication();
        mActivity = getActivity();
        // Must be set before any callRestService call below so that replies reach this fragment.
        restServiceFunction.setCallback(this);
        Bundle bundle = getArguments();

        // The spinner stays up until onSuccessRestCall or onFailedRestCall hides it.
        showProgressDialog();
        // Defaults to -1 when the caller passes no event id, and that value is still sent in the
        // request URL.
        long eventId = bundle.getLong("eventId", -1);
        String originScreenName = bundle.getString(AfterEventFragment.ORIGIN_SCREEN);
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException when the argument is missing.
        ScreenEnum originScreen = ScreenEnum.valueOf(originScreenName);
        // Only these three origins set the screen and fetch data; any other ScreenEnum value
        // leaves the screen unchanged and sends no request.
        switch (originScreen) {

            // Own finished journey: the screen becomes AFTER_EVENT, which enables the share
            // button, the message dialog and the "you are safe" title.
            case EVENT:
                app.setScreen(ScreenEnum.AFTER_EVENT);
                app.segmentIOTrack(getString(R.string.screen_after_event), null);
                getEventDetail(eventId);

                break;
            // A contact's live journey: the screen becomes WATCHER and friendName is read here,
            // because onCreateView and the title both use it.
            case CONTACT_EVENT:
                app.setScreen(ScreenEnum.WATCHER);
                friendName = bundle.getString("name");
                app.segmentIOTrack(getString(R.string.screen_watcher), null);
                getContactEventDetail(eventId);
                break;
            // Opened from the history list: no analytics call is made and the action button is
            // hidden later.
            case EVENT_LIST:
                app.setScreen(ScreenEnum.EVENT_LIST);
                getEventDetail(eventId);
                break;
        }

        // Setup sharing to Facebook
        callbackManager = CallbackManager.Factory.create();

        // The dialog reports back through the registered callback; results arrive only because
        // onActivityResult forwards them to callbackManager.
        messageDialog = new MessageDialog(this);
        messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.log("TAG", "share to Facebook Success!");
            }

            @Override
            public void onCancel() {
                Logger.log("TAG", "share to Facebook cancelled!");
            }

            @Override
            public void onError(FacebookException exception) {
                // Share errors are reported to Crashlytics as well as logged, while success and
                // cancel are only logged.
                Crashlytics.logException(exception);
                exception.printStackTrace();
                Logger.log("TAG", "facebook " + String.format("Error: %s", exception.getMessage()));

            }

        });
    }

    /**
     * Builds base URL + event path + stored auth token + "/" + id, for example
     * .../event/<token>/42, and tags the GET as request 0 so the reply reaches the detail branch
     * of onSuccessRestCall.
     */
    private void getEventDetail(long eventId) {

        restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_GET,
                getString(R.string.wom_rest_base_url)
                        + getString(R.string.rest_event) + app.getUserPrefs().getString(
                                "AUTH_TOKEN", null)
                        + "/" + eventId, null, 0);
    }

    /**
     * Same request id 0 as the user's own event fetch, but the path carries the app id and app
     * secret segments in place of a user token, so a watcher can load a friend's event.
     */
    private void getContactEventDetail(long eventId) {

        restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_GET,
                getString(R.string.wom_rest_base_url)
                        + getString(R.string.rest_event) + app.getString(R.string.rest_app_id)
                        + "/" + app.getString(R.string.rest_app_secret) + "/" + eventId, null, 0);
    }

    // facebook
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Forwarding to callbackManager is what delivers the Facebook share result to the callback
        // registered in onCreate.
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Can run more than once for the same fragment instance, for example when it is returned
        // from the back stack, which is why the previous layout is detached below.
        Logger.log(TAG, "oncreateview");
        // WARNING: Loading of MapView only allowed once with this inflater.inflate statement to
        // avoid "already has a parent error"
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null)
                parent.removeView(layout);
        }
        // Hides the host's notification badge only when the host is MainActivity; other hosts have
        // no badge to hide.
        if (mActivity instanceof MainActivity) {
            BadgeView bv = ((MainActivity) mActivity).getBadge();
            if (bv != null)
                bv.hide();
        }
        // Inflated without a parent; the fragment manager attaches the returned view, and the map
        // child fragment in this layout is what setUpMapIfNeeded later finds.
        layout = (RelativeLayout) inflater.inflate(
                R.layout.after_event_or_history_or_contact_event, null);
        // Findviewbyid
        LinearLayout watchingFriendBanner = (LinearLayout) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_watching_friend_banner);
        TextView textStart = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_start);
        textStartValue = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_start_value);
        TextView textEnd = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_end);
        textEndValue = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_end_value);
        TextView textDuration = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_duration);
        textDurationValue = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_duration_value);
        LinearLayout eventNotesLayout = (LinearLayout) layout
                .findViewById(R.id.event_notes_layout);
        TextView textNotes = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_notes);
        textNotesValue = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_notes_value);
        TextView textPhotoVideo = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_photo_video);
        textPhotoVideoValue = (TextView) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_text_photo_video_value);
        layoutPhotoVideo = (LinearLayout) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_layout_photo_video);
        Button buttonAction = (Button) layout
                .findViewById(R.id.after_event_or_history_or_contact_event_action_button);

        // Forced visible on every inflation; setUpMapAndDetail hides it again once at least one
        // thumbnail has been added.
        textPhotoVideoValue.setVisibility(View.VISIBLE);
        // Relies on the screen value set in onCreate; with any other screen the button and banner
        // keep their layout defaults.
        switch (app.getScreen()) {
            case EVENT_LIST:
                buttonAction.setVisibility(View.GONE);
                watchingFriendBanner.setVisibility(View.GONE);
                break;
            case AFTER_EVENT:
                buttonAction.setVisibility(View.VISIBLE);
                buttonAction.setOnClickListener(this);
                watchingFriendBanner.setVisibility(View.GONE);
                textPhotoVideo.setText(getText(R.string.after_event_text_photo_video));
                textPhotoVideoValue.setText(getText(R.string.after_event_no_photo_video));
                break;
            case WATCHER:
                buttonAction.setVisibility(View.VISIBLE);
                buttonAction.setOnClickListener(this);
                // Requires friendName, which is filled only on the contact-event path that also
                // sets WATCHER.
                buttonAction.setText(getString(R.string.event_notification_call_now,
                        friendName.toUpperCase()));
                watchingFriendBanner.setVisibility(View.VISIBLE);
                break;
        }

        // The notes row is clickable on every screen and opens the notes dialog with the text
        // currently shown.
        eventNotesLayout.setOnClickListener(this);

        // Set font type
        textStart.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        textEnd.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        textDuration.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        textNotes.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        textStartValue.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Regular.otf"));
        textEndValue.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Regular.otf"));
        textDurationValue.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Regular.otf"));
        textNotesValue.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Regular.otf"));
        textPhotoVideo.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));
        textPhotoVideoValue.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Regular.otf"));
        buttonAction.setTypeface(TypeFaceHelper.getTypeface(mActivity,
                "ProximaNova-Semibold.otf"));

        // Without this call onCreateOptionsMenu would not run, and the host's save, edit, done and
        // progress items would stay visible.
        setHasOptionsMenu(true);
        return layout;
    }

    /**
     * Set up the {@link GoogleMap} if possible.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(
                    R.id.after_event_or_history_or_contact_event_map)).getMapAsync(this);
        }

    }

    /**
     * The map arrives on the main thread after getMapAsync; details are filled only from here on
     * the first load, so eventVO must already be set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMapAndDetail();

    }

    /**
     * Draws the tracking line and fills in the event details, title and media.
     */
    private void setUpMapAndDetail() {

        // Turns off the map toolbar that would otherwise appear when a marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Route drawing comes first because it also positions the camera.
        drawTrackingLineFromServer();

        // Set textStart
        textStartValue.setText(sdf.format(this.eventVO.eventStartTime));
        // Set textEnd and textDuration
        if (this.eventVO.confirmSafetyTime != null) {
            // Duration is computed in whole seconds and then split into hours, minutes and
            // seconds; for example 3725 s gives 3725/3600 = 1 hour, (3725/60)%60 = 2 mins and
            // 3725%60 = 5 seconds.
            textEndValue.setText(sdf.format(this.eventVO.confirmSafetyTime));
            long duration = (this.eventVO.confirmSafetyTime.getTime() - this.eventVO.eventStartTime
                    .getTime()) / 1000;
            // Each part is appended only when non-zero and picks a singular or plural string:
            // exactly 1 uses the singular form, and larger values use the plural.
            String durationText = "";
            // hour
            if ((duration / 3600) == 1) {
                durationText += getString(R.string.event_notification_hour, duration / 3600);
            } else if ((duration / 3600) > 1) {
                durationText += getString(R.string.event_notification_hours, duration / 3600);
            }
            if (((duration / 60) % 60) == 1) {
                durationText += getString(R.string.event_history_min, (duration / 60) % 60);
            } else if (((duration / 60) % 60) > 1) {
                durationText += getString(R.string.event_history_mins, (duration / 60) % 60);
            }
            // Seconds are always appended: a count of 1 uses the singular string, and every other
            // count, 0 included, goes to the plural string.
            if ((duration % 60) == 1) {
                durationText += " " + getString(R.string.event_history_second, duration % 60);
            } else {
                durationText += " " + getString(R.string.event_history_seconds, duration % 60);
            }
            textDurationValue.setText(durationText);
        } else {
            // A missing safety-confirmation time means the journey is still in progress, so end
            // and duration both show the on-going text.
            textEndValue.setText(getString(R.string.event_notification_on_going));
            textDurationValue.setText(getString(R.string.event_notification_on_going));
        }
        String notes, screenTitle;
        // A message equal to the app name, ignoring case, counts as no user note: the notes row
        // shows the empty-notes text and the title falls back to the formatted start time.
        if (this.eventVO.eventMsg.equalsIgnoreCase(getString(R.string.app_name))) {
            notes = getString(R.string.event_history_empty_notes);
            screenTitle = sdf.format(this.eventVO.eventStartTime);
        } else {
            notes = this.eventVO.eventMsg;
            screenTitle = this.eventVO.eventMsg;
        }
        textNotesValue.setText(notes);
        // AFTER_EVENT and WATCHER override the title chosen above; EVENT_LIST keeps either the
        // note or the start time.
        switch (app.getScreen()) {
            case AFTER_EVENT:
                screenTitle = getString(R.string.menu_you_are_safe);
                break;
            case WATCHER:
                screenTitle = getString(R.string.event_notification_title, this.friendName);
                break;
        }
        changeTitle(screenTitle);

        // Cleared first because socket updates call this method repeatedly; without it the
        // thumbnails would stack up.
        layoutPhotoVideo.removeAllViews();
        // Set eventImageUrl
        if (this.eventVO.getEventLogArray() != null) {
            // Every non-null media URL overwrites the previous one, so only the last log entry
            // that has media is shown.
            for (EventLogVO eventLogVO : this.eventVO.getEventLogArray()) {
                if (eventLogVO.getEventMediaFileURL() != null) {
                    this.eventImageUrl = eventLogVO.getEventMediaFileURL();
                }
            }

            if (this.eventImageUrl != null) {
                ImageView imageview = new ImageView(mActivity);
                // The view box is 100 dp square, while Picasso decodes the image to 100 by 100
                // pixels and fits it inside that size without cropping.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutHelper.convertDPtoPX(mActivity, 100), LayoutHelper.convertDPtoPX(
                                mActivity, 100));
                imageview.setLayoutParams(params);
                Picasso.with(mActivity).load(this.eventImageUrl).resize(100, 100).centerInside()
                        .into(imageview);

                // On the after-event screen thumbnails are display-only; on the other screens a
                // tap opens the full-size viewer.
                if (!app.getScreen().equals(ScreenEnum.AFTER_EVENT)) {
                    imageview.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showImage(eventImageUrl);
                        }
                    });
                }
                layoutPhotoVideo.addView(imageview);
            }
        }

        // Set Video
        if (this.eventVO.getEmergencyVideoList() != null) {
            // One 50 dp play icon is added per emergency video URL, and each icon plays its own
            // URL.
            for (int i = 0; i < this.eventVO.getEmergencyVideoList().size(); i++) {
                // Declared final so the click listener below can capture the URL for this
                // iteration.
                final String videoUrl = this.eventVO.getEmergencyVideoList().get(i);
                ImageView imageview = new ImageView(mActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutHelper.convertDPtoPX(mActivity, 50), LayoutHelper.convertDPtoPX(
                                mActivity, 50));

                imageview.setLayoutParams(params);
                imageview.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.button_play_video));
                if (!app.getScreen().equals(ScreenEnum.AFTER_EVENT)) {
                    imageview.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showVideoView(videoUrl);
                        }
                    });
                }

                layoutPhotoVideo.addView(imageview);
            }
        }

        // The "no photo or video" placeholder is hidden only when at least one image or play icon
        // was added.
        if (layoutPhotoVideo.getChildCount() > 0) {
            textPhotoVideoValue.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a title-less video dialog and shows the progress spinner until the media player
     * reports it is prepared, then starts playback.
     */
    private void showVideoView(String url) {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video);
        dialog.show();
        showProgressDialog();

        // Assigned to the shared field so the prepared listener starts the VideoView of this
        // dialog.
        videoView = (VideoView) dialog.findViewById(R.id.video_webview);
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                hideProgressDialog();
                videoView.start();
            }
        });
    }

    /**
     * Shows the image in a title-less dialog that nearly fills the screen, loaded by Picasso from
     * the same URL as the thumbnail.
     */
    private void showImage(String url) {

        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The window is shrunk by convertDPtoPX(30) in each direction; if that returns 90, a 1080
        // by 1920 pixel screen gives a 990 by 1830 dialog.
        int height = displaymetrics.heightPixels - LayoutHelper.convertDPtoPX(mActivity, 30);
        int width = displaymetrics.widthPixels - LayoutHelper.convertDPtoPX(mActivity, 30);

        dialog.getWindow().setLayout(width, height);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.image_full);
        Picasso.with(mActivity).load(url).into(imageView);
        dialog.show();

    }

    /**
     * Does nothing when the tracking log is null or empty, so the camera stays where it was.
     */
    private void drawTrackingLineFromServer() {

        if ((this.eventVO.getTrackingLogArray() != null)
                && (this.eventVO.getTrackingLogArray().size() > 0)) {
            // latlngOld is the previous point and latlngNew the current one; after the loop
            // latlngNew holds the last point, which the watcher camera uses.
            LatLng latlngOld = null, latlngNew = null;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // n points give n-1 separate two-point polylines; for example 3 points produce
            // segments 0-1 and 1-2, and a single point produces no line.
            for (int i = 0; i < this.eventVO.getTrackingLogArray().size(); i++) {
                TrackingLogVO trackingLogVO = this.eventVO.getTrackingLogArray().get(i);

                // The first point only seeds latlngOld, since a segment needs two points.
                if (latlngOld == null) {
                    latlngOld = new LatLng(trackingLogVO.getLatitude(),
                            trackingLogVO.getLongitude());
                } else {

                    latlngNew = new LatLng(trackingLogVO.getLatitude(),
                            trackingLogVO.getLongitude());
                    // Draw line and add it into map
                    mMap.addPolyline(new PolylineOptions().add(latlngOld, latlngNew).color(
                            getResources().getColor(R.color.wom_text_top)));
                    // Prepare for next point
                    latlngOld = latlngNew;

                }
                // Add marker at start and end point
                LatLng latlng = new LatLng(trackingLogVO.getLatitude(),
                        trackingLogVO.getLongitude());

                // The start pin goes on point 0; with a single point, the start and end pins share
                // one position.
                if (i == 0) {
                    mMap.addMarker(new MarkerOptions()
                            .position(latlng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_start))
                            .title(getString(R.string.event_history_start_point)));

                }
                // The last point reuses mEndMarker when it exists, so repeated socket redraws move
                // one end pin instead of adding new ones.
                if (i == (this.eventVO.getTrackingLogArray().size() - 1)) {
                    latlngNew = latlng;
                    if (mEndMarker == null) {
                        mEndMarker = mMap
                                .addMarker(new MarkerOptions()
                                        .position(latlngNew)
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.icon_pin_end))
                                        .title(getString(R.string.event_history_end_point)));
                    }
                    else {
                        mEndMarker.setPosition(latlngNew);
                    }
                }
                // Every point widens the bounds used by the list and after-event cameras.
                builder.include(latlng);
            }
            // Finished journeys are framed to show the whole route, while the watcher follows the
            // latest point at a fixed zoom.
            switch (app.getScreen()) {
                case EVENT_LIST:
                case AFTER_EVENT:
                    LatLngBounds bound = builder.build();
                    // The 50 is padding in pixels between the route bounds and the map edges.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 50));
                    break;
                case WATCHER:
                    try {
                        // Zoom level 16 is centred on the newest tracked point.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlngNew, 16));
                    } catch (NullPointerException nullPointerException) {
                        Crashlytics.logException(new NullPointerException(
                                "lastLatLng is null. EventId: " + this.eventVO.eventId));
                    }
                    break;
            }
        }

    }

    /**
     * Called after share request 7 succeeds; lists the chosen contact names joined by
     * StringHelper.
     */
    public void showShareJourneySuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        // Not cancelable, so only the OK button dismisses it.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setMessage(getString(R.string.after_event_share_success,
                StringHelper.listToStringWithCommaSeparator(shareJourneyReceiver)));
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dg, int arg1) {
                        dg.dismiss();

                    }
                });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockFragment#onCreateOptionsMenu(com.actionbarsherlock.
     * view.Menu,
     * com.actionbarsherlock.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the host's four action items only when the host is MainActivity; the menu must
        // contain all four ids, because findItem results are used without null checks.
        if (mActivity instanceof MainActivity) {
            MenuItem menuItemSave = menu.findItem(R.id.main_save);
            MenuItem menuItemEdit = menu.findItem(R.id.main_edit);
            MenuItem menuItemDone = menu.findItem(R.id.main_done);
            MenuItem menuItemProgress = menu.findItem(R.id.main_progress);

            menuItemSave.setVisible(false);
            menuItemEdit.setVisible(false);
            menuItemDone.setVisible(false);
            menuItemProgress.setVisible(false);

            // The superclass hook is called only inside this branch, so other hosts skip it.
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onSuccessRestCall(String result, int requestId) {
        // The spinner is hidden first for every request id, including replies that return early
        // below.
        hideProgressDialog();
        JSONObject jsonData;
        // 0 is the event-detail fetch from getEventDetail or getContactEventDetail; 7 is the share
        // POST from the share dialog.
        switch (requestId) {
            // Retrieve event detail
            case 0:

                // A null body is treated as a failure: a generic toast is shown and no state
                // changes.
                if (result == null) {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Parsed once only to check for a server error; convertStringResultToJson has
                // already shown a toast when this returns null.
                jsonData = this.convertStringResultToJson(result);
                if (jsonData == null) {
                    return;
                }
                // A reply carrying errorMessage shows that text and stops, leaving eventVO
                // unchanged.
                if (jsonData.has("errorMessage")) {
                    try {
                        Toast.makeText(mActivity, jsonData.getString("errorMessage"),
                                Toast.LENGTH_LONG)
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Must be assigned before the map and socket steps, because onMapReady and connect
                // both read eventVO.
                this.eventVO = new EventVO(result);
                // Check whether this is 3rd event or 6th etc
                // and show cuteMessage when user is in AFTER_EVENT screen
                this.validateThenShowCuteMessage();
                // The map is requested after eventVO is set; its ready callback then draws the
                // route and fills the details.
                this.setUpMapIfNeeded();
                // Opens the live socket only on the watcher screen; connect needs the tracking pin
                // from the event just parsed.
                this.validateThenConnectWebSocket();

                break;
            // Any non-null reply to the share POST counts as success; its content is not
            // inspected.
            case 7:

                if (result == null) {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                this.showShareJourneySuccessDialog();
                break;
        }

    }

    /**
     * Returns null after a generic toast when the text is not a valid JSON object, so callers only
     * need a null check.
     */
    private JSONObject convertStringResultToJson(String result) {

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
        }

        return jsonData;
    }

    /**
     * Only the watcher screen follows live updates; finished or historical events are drawn once.
     */
    private void validateThenConnectWebSocket() {

        if (app.getScreen().equals(ScreenEnum.WATCHER)) {
            this.connect();
        }
    }

    /**
     * Connect to the "watch me web server"
     */
    public void connect() {

        // Assigned before the try block, so disconnect() and the repeating sender find a
        // connection object even if connecting throws.
        mConnection = new WebSocketConnection();
        try {
            // The socket URL is the configured base string with the event's tracking pin appended.
            URI uri = new URI(getString(R.string.wom_web_socket_url) + this.eventVO.getTrackingPin());
            mConnection.connect(uri, new WebSocket.WebSocketConnectionObserver() {

                @Override
                public void onTextMessage(String payload) {

                    // Payloads can arrive after the fragment is detached; the isAdded check skips
                    // those so no views or resources are touched.
                    if (isAdded() && (mActivity != null)) {
                        // Each text payload is a full event, parsed like the REST reply, and
                        // replaces eventVO before the map and details are redrawn.
                        eventVO = new EventVO(payload);
                        setUpMapAndDetail();
                    }
                }

                @Override
                public void onRawTextMessage(byte[] payload) {}

                @Override
                public void onBinaryMessage(byte[] payload) {}

                @Override
                public void onOpen() {
                    Logger.info(TAG, "Web Socket Opened");
                    // The handler is created on the socket's first open callback, and
                    // stopRepeatingTask does nothing until it exists. A reopen after reconnect()
                    // keeps the running task instead of starting one more.
                    if (mHandler == null) {
                        mHandler = new Handler();
                        startRepeatingTask();
                    }
                }

                @Override
                public void onClose(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code,
                        String reason) {
                    // Closing only logs; reconnection is left to the repeating sender, which calls
                    // reconnect() while disconnected.
                    Logger.info(TAG, "Web Socket Closed");
                }
            });
        } catch (URISyntaxException | WebSocketException e) {
            String message = e.getLocalizedMessage();
            Logger.error(TAG, message);
        }
    }

    /**
     * Created in onOpen with no arguments, so it binds to the Looper of the thread that delivers
     * onOpen; the sender posts to it every WEB_SOCKET_SEND_MESSAGE_INTERVAL_IN_MILLIS, which is 10
     * seconds.
     */
    private Handler mHandler;
    /**
     * Each run either sends an empty text message or, when disconnected, calls reconnect, and then
     * reposts itself, so it keeps running until stopRepeatingTask removes it.
     */
    private Runnable mEmptyMessageSender = new Runnable() {

        @Override
        public void run() {
            // Uses mConnection as it is when the task runs; connect() must have been called, which
            // is true whenever the handler exists.
            if (mConnection.isConnected()) {
                mConnection.sendTextMessage("");
            }
            else {
                mConnection.reconnect();
            }
            // Rescheduled unconditionally, even right after a reconnect attempt, so the next check
            // happens 10 seconds later.
            mHandler.postDelayed(mEmptyMessageSender, WEB_SOCKET_SEND_MESSAGE_INTERVAL_IN_MILLIS);
        }
    };

    /**
     * Runs the first iteration at once on the calling thread; that run posts all later ones.
     */
    private void startRepeatingTask() {
        mEmptyMessageSender.run();
    }

    /**
     * Without a handler nothing has been posted, so there is nothing to remove.
     */
    private void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mEmptyMessageSender);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending runs are removed before disconnecting so no later run finds the socket closed
        // and calls reconnect.
        this.stopRepeatingTask();
        this.disconnect();
    }

    /**
     * Disconnect from the "watch me web server"
     */
    public void disconnect() {

        // mConnection stays null on every screen except the watcher, where connect() creates it.
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /**
     * Show cute message everytime a user is on "after event" screen for 3rd journey, 6th, and so
     * on.
     */
    private void validateThenShowCuteMessage() {

        // Runs only on the after-event screen and when the registered-event total is a multiple of
        // 3, for example 3 or 6 but not 4; a total of 0 also passes.
        if (app.getScreen().equals(ScreenEnum.AFTER_EVENT)
                && ((app.getTotalEventRegistered() % 3) == 0)) {
            // Validate the date and time first
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE-HH", Locale.US);
            // Locale.US fixes English day names, for example "Tuesday-14" splits into "tuesday"
            // and 14; the hour comes from the default time zone.
            String[] dateComponents = sdf.format(new Date()).split("-");
            // The lower-cased day name is used as a column name and must match one of the message
            // table's day columns.
            String dayString = dateComponents[0].toLowerCase();
            int hour = Integer.parseInt(dateComponents[1]);
            CuteMessage selectedCuteMessage = null;

            List<CuteMessage> cuteMessages;

            // Once every message has been shown, any message flagged for today qualifies again and
            // the list is shuffled so the pick varies; otherwise only unshown messages for today
            // are candidates.
            if (this.isAllCuteMessagesHasBeenRead()) {

                cuteMessages = Select.from(CuteMessage.class).where(dayString + "= ?", 1).fetch();
                Collections.shuffle(cuteMessages, new Random(System.nanoTime()));
            }
            else {
                cuteMessages = Select.from(CuteMessage.class)
                        .where("showed = ? AND " + dayString + "= ?", 0, 1).fetch();
            }
            for (CuteMessage cuteMessage : cuteMessages) {
                // Start and end hours are read from the stored times in UTC, while the current
                // hour above uses the device's default zone.
                Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                startDate.setTime(cuteMessage.startTime);
                int startHour = startDate.get(Calendar.HOUR_OF_DAY);
                Calendar endDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                endDate.setTime(cuteMessage.endTime);
                int endHour = endDate.get(Calendar.HOUR_OF_DAY);
                // Check for cute message which ends in the day after the start hour. For example,
                // 9am - 5pm
                if (startHour < endHour) {
                    // Same-day window, start hour inclusive and end hour exclusive: with 9 and 17,
                    // hour 14 is chosen and hour 17 is not.
                    if ((hour >= startHour) && (hour < endHour)) {
                        selectedCuteMessage = cuteMessage;
                        break;
                    }
                }
                else { // Check for cute message which ends in the next day, for example 5pm - 9am
                    // Window crossing midnight: with start 17 and end 9, hour 20 passes the first
                    // test and hour 3 the second, while hour 12 fails both.
                    if (((hour >= startHour) && (hour > endHour))
                            || ((hour <= startHour) && (hour < endHour))) {
                        selectedCuteMessage = cuteMessage;
                        break;
                    }
                }
            }

            // The first message whose window fits is used; when none fits, nothing is marked or
            // shown.
            if (selectedCuteMessage != null) {

                // Mark cute message as showed
                selectedCuteMessage.showed = true;
                // Saving the showed flag removes the message from the unshown query, until every
                // message has been shown and the full pool is used again.
                selectedCuteMessage.save();
                // Show cute message
                this.showCuteMessageDialog(selectedCuteMessage.body, selectedCuteMessage.iconName);
            }
        }
    }

    /**
     * True if all cute message has been read, otherwise false
     * 
     * @return
     */
    private boolean isAllCuteMessagesHasBeenRead() {

        // One unshown row is enough to answer false; an empty table also returns true.
        CuteMessage unReadCuteMessage = Select.from(CuteMessage.class).where("showed = ?", 0)
                .fetchSingle();
        return unReadCuteMessage == null;
    }

    /**
     * Show cute message dialog with the given message and icon.
     * 
     * @param body
     * @param iconName
     */
    private void showCuteMessageDialog(String body, String iconName) {
        // Built once on first call and cached; later calls only show the cached dialog again.
        if (cuteMessageDialog == null) {
            cuteMessageDialog = new Dialog(getActivity(), R.style.MyDialog);
            cuteMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuteMessageDialog.setCancelable(false);
            cuteMessageDialog.setContentView(R.layout.dialog_cute_message);

            TextView textContent = (TextView) cuteMessageDialog
                    .findViewById(R.id.dialog_cute_message_content);
            ImageView icon = (ImageView) cuteMessageDialog
                    .findViewById(R.id.dialog_cute_message_icon);
            ImageView imageClose = (ImageView) cuteMessageDialog
                    .findViewById(R.id.dialog_cute_message_button_close);
            // Change content
            textContent.setText(body);

            textContent.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Light.otf"));
            // Change icon
            icon.setImageResource(LayoutHelper.convertImageNametoResourceId(iconName));

            // Closing is the only way out, since the dialog is not cancelable, and it always runs
            // the rating check before dismissing.
            imageClose.setOnClickListener(new OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View arg0) {

                    // show app rating dialog
                    validateThenShowAppRatingDialog();
                    cuteMessageDialog.dismiss();
                }
            });
        }

        cuteMessageDialog.show();
    }

    /**
     * Show app rating dialog the first time, and once more if it was last shown more than a week
     * ago.
     */

    private void validateThenShowAppRatingDialog() {

        // APP_RATING is a preference state: 0 never shown, 1 shown once, 2 finished; any other
        // value matches no case and nothing happens.
        int showAppRatingStatus = app.getUserPrefs().getInt("APP_RATING", 0);
        switch (showAppRatingStatus) {

            // The status and the timestamp are written in two separate commits before the dialog
            // is shown.
            case 0:
                // First time showing the app. Show dialog, set showAppRatingStatus to 1, set today's date
                app.getUserPrefs().edit().putInt("APP_RATING", 1).commit();
                app.getUserPrefs().edit().putLong("LAST_APP_RATING_APPEARANCE", new Date().getTime())
                        .commit();
                this.showAppRatingDialog();
                break;
            // With no stored timestamp the default is now, giving a difference of 0 days, so the
            // dialog is not shown.
            case 1:

                // Second time showing the dialog, only if more than 7 days have passed since the
                // first time. Not shown again afterwards
                long lastAppearance = app.getUserPrefs().getLong("LAST_APP_RATING_APPEARANCE",
                        new Date().getTime());

                // The status moves to 2 before showing, so this second appearance is the last one.
                if (isAppRatingAppearedMoreThanOneWeekAgo(lastAppearance)) {
                    app.getUserPrefs().edit().putInt("APP_RATING", 2).commit();
                    this.showAppRatingDialog();
                }
                break;
        }
    }

    /**
     * TimeUnit.DAYS.convert truncates, so 7 days and 23 hours counts as 7 and fails the > 7 test;
     * at least 8 full days are needed.
     */
    private boolean isAppRatingAppearedMoreThanOneWeekAgo(long lastAppearance) {

        Date now = new Date();
        long diffInMillies = now.getTime() - lastAppearance;
        Long diffInDays = TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
        return diffInDays > 7;
    }

    /**
     * Show app rating dialog. (Open in play store when rate option is chosen) <br>
     * The key of the showAppRatingStatus shared preference is "APP_RATING" <br>
     * 0 = normal(Do nothing) <br>
     * 1 = once <br>
     * 2 = done
     */
    @SuppressWarnings("deprecation")
    private void showAppRatingDialog() {
        // Built once and cached; the buttons decide whether the rating status becomes final.
        if (appRatingDialog == null) {
            appRatingDialog = new Dialog(getActivity(), R.style.MyDialog);
            appRatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            appRatingDialog.setCancelable(false);
            appRatingDialog.setContentView(R.layout.dialog_app_rating);

            TextView textTitle = (TextView) appRatingDialog.findViewById(R.id.app_rating_title);
            TextView textContent = (TextView) appRatingDialog
                    .findViewById(R.id.app_rating_description);

            ImageView imageClose = (ImageView) appRatingDialog.findViewById(R.id.app_rating_button_close);

            Button notNowButton = (Button) appRatingDialog
                    .findViewById(R.id.dialog_app_rating_button_not_now);

            Button rateButton = (Button) appRatingDialog.findViewById(R.id.dialog_app_rating_button_rate);

            Button neverAskAgainButton = (Button) appRatingDialog
                    .findViewById(R.id.app_rating_button_never_ask_again);

            textTitle.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Bold.otf"));
            textContent.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));
            rateButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Semibold.otf"));
            notNowButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Semibold.otf"));
            neverAskAgainButton.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Light.otf"));
            rateButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Set showAppRatingStatus to 2
                    app.getUserPrefs().edit().putInt("APP_RATING", 2).commit();
                    // Open in play store
                    getActivity()
                            .startActivity(
                                    new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + getActivity()
                                                            .getApplicationContext()
                                                            .getPackageName())));
                    appRatingDialog.dismiss();
                }

            });

            // Not now only dismisses and leaves the status unchanged, so from status 1 it can
            // still appear again once enough days pass.
            notNowButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    appRatingDialog.dismiss();
                }
            });
            // Never ask again sets status 2, the same final state as rating, so
            // validateThenShowAppRatingDialog shows nothing more.
            neverAskAgainButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    app.getUserPrefs().edit().putInt("APP_RATING", 2).commit();
                    appRatingDialog.dismiss();

                }
            });

            // The close icon acts like not now and leaves the status unchanged.
            imageClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    appRatingDialog.dismiss();
                }
            });
        }

        appRatingDialog.show();
    }

    @Override
    public void onFailedRestCall(String result, int requestId) {
        // Every failure hides the spinner; only the detail fetch also shows a toast and may leave
        // the screen.
        hideProgressDialog();
        switch (requestId) {
            case 0:
                Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG)
                        .show();
                // the after-event summary runs in EventActivity, where the cast would fail
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).popToHomeScreenThenShowMenu();
                }
                break;
        }

    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {

        // Both ids are wired in onCreateView; the action button has a listener only on the
        // after-event and watcher screens.
        switch (view.getId()) {
            case R.id.event_notes_layout:
                // Passes the text currently displayed, so the dialog shows either the user's note
                // or the empty-notes text.
                this.showEventNotesDialog(textNotesValue.getText().toString());
                break;
            case R.id.after_event_or_history_or_contact_event_action_button:
                switch (app.getScreen()) {
                    case AFTER_EVENT:
                        this.showShareDialog();
                        break;
                    case WATCHER:
                        // ACTION_CALL dials at once rather than opening the dialer, and Android
                        // allows it only when the app holds the call permission.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        Logger.log(TAG, "callnow2:" + this.eventVO.getMobileNumber());
                        // A plus sign is prefixed to the stored number, so a value such as
                        // 6512345678 is dialed as tel:+6512345678.
                        callIntent.setData(Uri.parse("tel:+" + this.eventVO.getMobileNumber()));
                        startActivity(callIntent);
                        break;
                }
                break;
        }
    }

    // Share event dialogs

    /**
     * Display share dialog (track fire 'Share Journey' event).
     */
    private void showShareDialog() {
        // The dialog, list and adapter are created on first use only; the code after this block
        // runs on every call to refresh the contacts.
        if (shareEventDialog1 == null) {
            contactList = new ArrayList<ContactVO>();
            shareEventDialog1 = new Dialog(getActivity(), R.style.MyDialog);
            shareEventDialog1.setContentView(R.layout.dialog_event_share_1);
            // Not cancelable, so it closes only through Done, More options or the close icon.
            shareEventDialog1.setCancelable(false);

            TextView textHeader = (TextView) shareEventDialog1
                    .findViewById(R.id.event_share_text_header);
            textHeader.setText(R.string.after_event_share_header);

            Button buttonDone = (Button) shareEventDialog1.findViewById(R.id.event_share_button_done);
            ImageView buttonClose = (ImageView) shareEventDialog1
                    .findViewById(R.id.dialog_event_share_button_close);
            buttonDone.setText(R.string.after_event_share_button);

            TextView buttonMoreOption = (TextView) shareEventDialog1
                    .findViewById(R.id.event_share_text_more_option);
            listViewContactList = (ListView) shareEventDialog1.findViewById(R.id.event_share_list);
            eventShareAdapter = new EventShareAdapter(getActivity().getApplicationContext());

            // Only contacts whose share flag is set are sent; nothing is posted when none is
            // selected, and the dialog closes either way.
            buttonDone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // if there are contacts,create JSON req and share journey
                    if (contactList.size() > 0) {
                        // A new list is made each time, so the success dialog names only the
                        // contacts chosen in this round.
                        shareJourneyReceiver = new ArrayList<String>();
                        List<Long> contactIdList = new ArrayList<Long>();
                        for (ContactVO contactVO : contactList) {

                            // If contactes are selected
                            if (contactVO.isShare()) {

                                contactIdList.add(contactVO.contactId);
                                shareJourneyReceiver.add(contactVO.name);
                            }
                        }
                        // Fire fennelia api if there are contact to share with
                        if (contactIdList.size() > 0) {
                            // The spinner is hidden in onSuccessRestCall or onFailedRestCall when
                            // request 7 returns.
                            showProgressDialog();
                            JSONObject json = RESTRequestBodyFactory.getShareEventJSON(
                                    app.getUserPrefs().getString("AUTH_TOKEN", null), eventVO.eventId,
                                    contactIdList);
                            // Tagged 7 so the reply reaches the share-success branch of
                            // onSuccessRestCall.
                            restServiceFunction.callRestService(getActivity(), RestServiceFunction.HTTP_METHOD_POST,
                                    getString(R.string.wom_rest_base_url)
                                            + getString(R.string.rest_share_event), json, 7);
                            // The analytics event records how many contacts were selected.
                            app.segmentIOTrack(getString(R.string.screen_after_event),
                                    getString(R.string.track_after_event_share_journey),
                                    new Properties().putValue(
                                            getString(R.string.param_after_event_share_journey),
                                            contactIdList.size()));
                        }
                    }
                    shareEventDialog1.dismiss();
                }
            });

            // Switches to the second dialog, which offers SMS, messaging app, email and Facebook.
            buttonMoreOption.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    shareEventDialog1.dismiss();
                    showShareDialog2();
                }
            });

            buttonClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    shareEventDialog1.dismiss();
                }
            });
            textHeader.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));
            buttonDone.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));
            buttonMoreOption.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));
        }

        // Refilled each time from the application's contacts; the entries are the objects that
        // list returns, so their share flags carry whatever state they already had.
        contactList.clear();
        contactList.addAll(app.getContactList());

        // The adapter is refilled from the same objects, so a tap toggles the flag that Done later
        // reads.
        eventShareAdapter.clear();
        for (ContactVO contactVO : contactList) {

            eventShareAdapter.add(contactVO);
        }
        eventShareAdapter.notifyDataSetChanged();
        listViewContactList.setAdapter(eventShareAdapter);

        // A tap flips the contact's share flag and refreshes the list so the row shows the new
        // state.
        listViewContactList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                ContactVO contactVO = eventShareAdapter.getItem(position);
                Logger.log("sdsf",
                        "contactvo " + contactVO.name + contactVO.networkContact);
                if (contactVO.isShare()) {

                    contactVO.setShare(false);
                }
                else {
                    contactVO.setShare(true);
                }

                eventShareAdapter.notifyDataSetChanged();
            }
        });

        shareEventDialog1.show();
    }

    /**
     * 
     * Display share dialog. Provide option to share event with another user
     */
    private void showShareDialog2() {
        // Built once and cached; the option list and its listeners stay the same between showings.
        if (eventShareDialog2 == null) {
            eventShareDialog2 = new Dialog(getActivity(), R.style.MyDialog);
            eventShareDialog2.setContentView(R.layout.dialog_event_share_2);

            TextView textHeader = (TextView) eventShareDialog2
                    .findViewById(R.id.event_share_text_header);
            textHeader.setText(getString(R.string.event_share_header_v2_2));

            ImageView buttonClose = (ImageView) eventShareDialog2
                    .findViewById(R.id.dialog_event_share_2_button_close);
            ListView listView = (ListView) eventShareDialog2.findViewById(R.id.event_share_list_2);

            // Item click option
            String[] values = new String[] { getString(R.string.event_share_sms),
                    getString(R.string.event_share_whatsapp),
                    getString(R.string.event_share_email),
                    getString(R.string.event_share_facebook) };
            // The order of values sets the positions handled in the click switch below: 0 SMS, 1
            // messaging app, 2 email, 3 Facebook.
            ArrayAdapter<String> adapter = new Dialog2Adapter(getActivity(), R.layout.row_share_2,
                    values);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    // Positions must stay aligned with the values array above.
                    switch (position) {
                        case 0:
                            // SMS
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                            // smsto: with no number leaves the recipient for the user to fill in;
                            // only the body is prefilled.
                            smsIntent.setData(Uri.parse("smsto:"));
                            smsIntent.putExtra("sms_body",
                                    getString(R.string.event_share_journey_arrived_safely));
                            startActivity(smsIntent);
                            break;
                        case 1:
                            // Whatsapp
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.event_share_journey_arrived_safely));
                            whatsappIntent.setType("text/plain");
                            // Setting the package sends the text only to that messaging app; when
                            // it is missing, the ActivityNotFoundException below shows a toast.
                            whatsappIntent.setPackage("com.whatsapp");
                            try {
                                startActivity(whatsappIntent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(),
                                        R.string.event_share_whatsapp_not_installed,
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            // Email
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // message/rfc822 limits the chooser to apps that handle email.
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                    getString(R.string.after_event_email_subject));
                            emailIntent.putExtra(Intent.EXTRA_TEXT,
                                    getString(R.string.event_share_journey_arrived_safely));
                            try {
                                // A chooser lets the user pick a mail client; the catch covers
                                // devices with none installed.
                                startActivity(Intent.createChooser(emailIntent,
                                        getString(R.string.event_share_choose_mail_client)));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), R.string.event_share_email_no_client,
                                        Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            // Facebook
                            if (MessageDialog.canShow(ShareLinkContent.class)) {
                                // The shared link is the event's tracking URL, with the app name
                                // as title and the arrived-safely text as description.
                                ShareLinkContent content = new ShareLinkContent.Builder()
                                        .setContentTitle(getString(R.string.app_name))
                                        .setContentDescription(
                                                getString(R.string.event_share_journey_arrived_safely))
                                        .setContentUrl(Uri.parse(eventVO.getTrackingURL())).build();
                                // The result is reported to the callback registered in onCreate,
                                // by way of onActivityResult.
                                messageDialog.show(content);

                            } else {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.event_share_facebook_not_installed), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            });

            buttonClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    eventShareDialog2.dismiss();
                }
            });
            textHeader.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));
        }
        eventShareDialog2.show();
    }

    /**
     * Show event note dialog
     */
    private void showEventNotesDialog(String notes) {
        // Built once; textContent is stored in a field so later calls can update the text without
        // rebuilding the dialog.
        if (eventNotesDialog == null) {
            eventNotesDialog = new Dialog(getActivity(), R.style.MyDialog);
            eventNotesDialog.setContentView(R.layout.dialog_event_notes);
            eventNotesDialog.setCancelable(false);

            TextView textHeader = (TextView) eventNotesDialog
                    .findViewById(R.id.dialog_event_notes_header);
            // Assigned only while building, and set again on every call below, so the dialog
            // always shows the latest notes.
            textContent = (TextView) eventNotesDialog.findViewById(R.id.dialog_event_notes_content);
            textHeader.setText(R.string.event_history_text_notes);

            ImageView buttonClose = (ImageView) eventNotesDialog
                    .findViewById(R.id.dialog_event_notes_button_close);
            buttonClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    eventNotesDialog.dismiss();
                }
            });
            textHeader.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Bold.otf"));
            textContent.setTypeface(TypeFaceHelper.getTypeface(getActivity(),
                    "ProximaNova-Regular.otf"));
        }
        textContent.setText(notes);
        eventNotesDialog.show();
    }

    /**
     * Array adapter for the share-option rows that applies the semibold font to each label.
     */
    public class Dialog2Adapter extends ArrayAdapter<String> {

        public Dialog2Adapter(Context context, int resource, String[] objects) {

            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates row_share_2 only when it is
            // null.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                view = inflater.inflate(R.layout.row_share_2, parent, false);
            }
            // The row layout must contain a TextView with the platform id text1.
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setTypeface(TypeFaceHelper.getTypeface(getContext(),
                    "ProximaNova-Semibold.otf"));

            tv.setText(getItem(position));

            // Returns the TextView found inside the row, which later calls receive back as
            // convertView.
            return tv;
        }
    }
}
