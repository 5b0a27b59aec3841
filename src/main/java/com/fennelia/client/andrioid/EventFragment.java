/*
 * Drives the screen of a running journey event: a countdown to the planned end time, a map of the
 * route, and actions to add a photo or note, share the journey, extend the time, end the event or
 * cancel an alert. Its inputs are the host activity's intent extras and the application object.
 * Every server call goes through one RestServiceFunction, and each reply comes back to
 * onSuccessRestCall or onFailedRestCall, told apart by the integer request id passed with the
 * call. EventCountDownHandler ticks once a second on the main thread. When the planned duration
 * runs out, it switches the screen to a failed check-in state and may start a background video
 * service. An emergency requested through the extras runs a per-second countdown with an alarm
 * sound while recording a short camera clip, then creates an emergency event and uploads the clip
 * as a multipart file.
 */
package com.fennelia.client.andrioid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.RequestParams;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactEventVO;
import com.fennelia.client.andrioid.model.ContactVO;
import com.fennelia.client.andrioid.model.CrimeType;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.model.TrackingLogVO;
import com.fennelia.client.andrioid.util.Base64;
import com.fennelia.client.andrioid.util.BitmapHelper;
import com.fennelia.client.andrioid.util.CameraUtil;
import com.fennelia.client.andrioid.util.CameraUtilSDK8;
import com.fennelia.client.andrioid.util.InternalStorageContentProvider;
import com.fennelia.client.andrioid.util.LayoutHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.StopWatch;
import com.fennelia.client.andrioid.util.StringHelper;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.segment.analytics.Properties;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, REST callback, camera surface callback, MediaRecorder info and
 * error listener, and map-ready callback, so all of those events land in methods of this one
 * object and share its fields.
 */
public class EventFragment extends Fragment implements View.OnClickListener,RestServiceCallback, SurfaceHolder.Callback,MediaRecorder.OnInfoListener,
MediaRecorder.OnErrorListener , OnMapReadyCallback {
    private static final String TAG = "EventFragment";

    /**
     * Name of the single scratch file that holds a photo from the camera or gallery; every photo
     * reuses it, so a new pick overwrites the previous one.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "wom_event_photo.jpg";
    /**
     * Request codes told apart in onActivityResult: the camera-or-gallery chooser returns with 2,
     * the crop screen with 3.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;

    /**
     * Id of the event that has just ended, kept after the application's event is cleared so the
     * crime report and a late video upload can still name it.
     */
    public long eventIdAfterEventEnded;

    /**
     * Delay in milliseconds between map redraws, also passed to the application when asking for
     * the next point to draw: 15000 ms gives at most one new segment every 15 seconds.
     */
    private static final int DRAW_INTERVAL = 15000;

    private Activity mActivity;
    private WOMApplication app;
    private TextView textDuration;
    private TextView textEmergency;
    private TextView textExtendTime;
    private TextView textArrivedSafely;
    private TextView textEmergencyCountdown;
    private TextView buttonSafe;
    private LinearLayout layoutEmergencyButton;
    private RelativeLayout layoutNormalButton;
    private TextView alertTriggeredText;
    private View alertTriggeredSeparator;
    private LinearLayout layoutNote;
    private LinearLayout layoutTop;
    private FrameLayout layoutMap;
    private FrameLayout cameraVideoFrame;
    private RelativeLayout eventLayout;
    private RelativeLayout layoutExtendDuration;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private ListView listViewContactList;
    private Dialog eventShareDialog1;
    private Dialog eventShareDialog2;
    private Dialog addNotesDialog;
    private Dialog tellUsWhatHappenDialog;
    private Dialog cancelAlertDialog;
    private Dialog eventAddPhotoSuccessDialog;
    private Button buttonCancelAlert;
    private RestServiceFunction restServiceFunction;
    private CallbackManager callbackManager;
    private MessageDialog messageDialog;
    private NotificationManager mNotificationManager;
    private Handler eventCountDownHandler;
    /**
     * Null until onMapReady; setUpMapIfNeeded asks for the map again on each resume while it stays
     * null.
     */
    private GoogleMap mMap;
    private List<ContactVO> contactList;
    private EventShareAdapter eventShareAdapter;
    private File mTempPhotoFile;
    private Handler locationDrawingHandler;
    private Handler emergencyHandler;
    /**
     * Last point drawn on the map; each redraw joins it to a newer point and then replaces it with
     * that point.
     */
    private Location currentLocation;
    /**
     * Names of the contacts picked in the last share request, shown by the success dialog after
     * the server replies.
     */
    private List<String> shareJourneyReceiver;
    private boolean isEmergencyEvent;
    /**
     * Planned event length in seconds, read from the intent extra; an accepted extension adds to
     * it, which moves both the displayed remainder and the expiry point.
     */
    private int eventDurationInSecond;
    /**
     * Seconds left in the emergency countdown; the countdown finishes on the tick that takes it
     * below zero.
     */
    private int emergencyCounter;
    /**
     * These hold wheel positions, not raw values: hourValue 0 to 2 is the number of hours, and
     * minuteValue counts steps of 5 minutes, so position 3 means 15 minutes.
     */
    private int hourValue;
    private int minuteValue;
    /**
     * Minutes asked for in the last extension request, read back when the server accepts it.
     */
    private int extendDurationInMinute;
    /**
     * True when the screen reopens an event that is already under way; the timer then counts from
     * the event's stored start time instead of from now.
     */
    private boolean resumeEvent;
    /**
     * Static, so one flag is shared by every instance of this fragment; it blocks setting up a
     * second recording and tells submitEmergencyRequest whether a clip file exists to encode.
     */
    private static boolean videoRecordingStarted = false;
    private SurfaceView cameraVideoView;
    private SurfaceHolder mHolder;
    /**
     * Static like videoRecordingStarted; initCamera does nothing while it is true, and
     * stopRecording resets it so the next emergency opens the camera again.
     */
    private static boolean cameraInitOK = false;

    private String journeyNote = null;
    private AlertDialog noGPSDialog = null;
    /**
     * emergencyCountDownRunning means an emergency countdown is wanted or under way and decides
     * what the cancel button does; emergencyCountDownStarted means startEmergencyVideo has already
     * run, so onResume does not start a second countdown.
     */
    private boolean emergencyCountDownRunning = false;
    private boolean emergencyCountDownStarted = false;

    private MediaRecorder mRecorder;
    private String videoFilePath = null;
    private Camera mCamera = null;
    /**
     * Music stream volume saved before the alarm raises the stream to maximum, put back by
     * resetAudioVolume.
     */
    private int currentAudioVolume =0;
    /**
     * Base64 text of the last emergency clip; it waits here until the emergency event exists and
     * is set back to null when the upload runs.
     */
    private String base64VideoStream=null;
    /**
     * False when external storage is mounted but has under 5 MB free; the emergency then runs
     * without video.
     */
    private boolean mIsCanRecordVideo = false;
    /**
     * Slot 1, 2 or 3 in the clip file name, kept in preferences and moved on after each upload so
     * consecutive clips use different files.
     */
    private int emergencyVideoRotation = 1;
    /**
     * Set for 10 seconds after the background video service is started; while it is set, onResume
     * does not turn shake listening back on.
     */
    private boolean backgroundVideoRunning = false;
    /**
     * Stays true for a resumed event until a tick finds time left, so a resumed event already past
     * its end on its first tick starts no background video.
     */
    private boolean resumeEventExpired = true;
    /**
     * Set once the duration runs out; it later decides whether cancelling a countdown returns to
     * the expired layout and whether ending the event shows the cancel-alert dialog.
     */
    private boolean isEventExpired;
    /**
     * Whether the soft keyboard looks open, kept up to date by the layout listener set in
     * onCreateView.
     */
    private boolean keyboardShown;

    /**
     * Redraws the route every DRAW_INTERVAL ms on locationDrawingHandler and reposts itself at the
     * end, so it keeps running until its callbacks are removed in onDestroy or when the event
     * ends. With no starting point yet, a run only fetches one and draws nothing; later runs draw
     * one segment from the last point to the newer point the application returns.
     */
    private Runnable mapDrawing = new Runnable()
    {
        public void run()
        {
            if(currentLocation != null)
            {
                // A null result means there is nothing newer to draw; the old point is kept and
                // the next run asks again.
                Location newLocation = app.getRecentLocationToDraw(currentLocation, DRAW_INTERVAL);
                if(newLocation != null)
                {
                    LatLng previousLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    LatLng nextLatLng = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                    Logger.log(TAG, "draw location " + previousLatLng + nextLatLng);
                    // Live segments use the wom_text_top color, while segments rebuilt from the
                    // server's tracking log use the map's default color.
                    mMap.addPolyline(new PolylineOptions().add(previousLatLng, nextLatLng).color(mActivity.getResources().getColor(R.color.wom_text_top)));
                    // Zoom 16 follows the latest point, the same zoom setUpMap uses for the first
                    // fix.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nextLatLng, 16));
                    currentLocation = newLocation;
                }
            }
            else
            {
                currentLocation = app.getBestLocationToUpdate(false);
            }
            // Reposting on every path keeps the loop alive even when no point was found this time.
            locationDrawingHandler.postDelayed(mapDrawing, DRAW_INTERVAL);
        }
    };

    /**
     * The arguments bundle stays empty; everything the screen needs is read from the host
     * activity's intent and the application object.
     */
    public static EventFragment create()
    {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Caches the activity and the application object that every later method uses, makes this
     * fragment the receiver of all REST replies, and marks the event screen as the current one.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        app = ((WOMApplication) mActivity.getApplication());

        app.segmentIOTrack(getString(R.string.screen_event_running), null);
        restServiceFunction = new RestServiceFunction();
        restServiceFunction.setCallback(this);
        mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        app.setScreen(ScreenEnum.EVENT);
    }

    /**
     * Builds the view and wires every control to onClick. It reads the host intent's extras to
     * choose normal, resumed or emergency mode and starts the countdown for non-emergency events.
     * It also decides where photos are stored and whether video can be recorded.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_event, null);

        textDuration = (TextView) layout.findViewById(R.id.event_text_duration);
        textEmergency = (TextView) layout.findViewById(R.id.event_text_emergency);
        textExtendTime = (TextView) layout.findViewById(R.id.event_text_extend_time);
        textArrivedSafely = (TextView) layout.findViewById(R.id.event_text_arrived_safely);
        textEmergencyCountdown = (TextView) layout.findViewById(R.id.event_text_emergency_countdown);
        alertTriggeredText = (TextView) layout.findViewById(R.id.event_alert_triggered);
        alertTriggeredSeparator = layout.findViewById(R.id.event_alert_triggered_separator);

        FrameLayout buttonPhoto = (FrameLayout) layout.findViewById(R.id.event_image_photo);
        TextView buttonPhotoText = (TextView) layout.findViewById(R.id.event_image_photo_txt);
        FrameLayout buttonNote = (FrameLayout) layout.findViewById(R.id.event_add_notes);
        TextView buttonNoteText = (TextView) layout.findViewById(R.id.event_add_notes_txt);
        FrameLayout buttonShare = (FrameLayout) layout.findViewById(R.id.event_share_journey_btn);
        TextView buttonShareText = (TextView) layout.findViewById(R.id.event_share_journey_txt);
        buttonSafe = (TextView) layout.findViewById(R.id.event_text_safe);
        buttonCancelAlert = (Button) layout.findViewById(R.id.event_button_cancel_alert);
        TextView textCancelAlert = (TextView) layout.findViewById(R.id.event_text_cancel_alert);

        eventLayout = (RelativeLayout) layout.findViewById(R.id.event_layout);
        layoutTop = (LinearLayout) layout.findViewById(R.id.event_layout_top);
        layoutMap = (FrameLayout) layout.findViewById(R.id.event_layout_map);
        layoutNote = (LinearLayout) layout.findViewById(R.id.event_layout_note);
        layoutNormalButton = (RelativeLayout) layout.findViewById(R.id.event_layout_normal_button);
        layoutEmergencyButton = (LinearLayout) layout.findViewById(R.id.event_layout_emergency_button);
        layoutExtendDuration = (RelativeLayout) layout.findViewById(R.id.event_layout_extend_duration);

        hourWheel = (WheelView) layout.findViewById(R.id.event_wheel_hour);
        minuteWheel = (WheelView) layout.findViewById(R.id.event_wheel_min);
        TextView textHour = (TextView) layout.findViewById(R.id.event_text_hour);
        TextView textMin = (TextView) layout.findViewById(R.id.event_text_min);
        Button buttonSubmit = (Button) layout.findViewById(R.id.event_button_submit);

        // One listener, onClick, handles all seven controls and tells them apart by view id.
        buttonSubmit.setOnClickListener(this);
        textExtendTime.setOnClickListener(this);
        buttonPhoto.setOnClickListener(this);
        buttonNote.setOnClickListener(this);
        buttonShare.setOnClickListener(this);
        buttonSafe.setOnClickListener(this);
        buttonCancelAlert.setOnClickListener(this);

        // The extend picker, status text and countdown start hidden; the branches below show what
        // the current mode needs.
        layoutExtendDuration.setVisibility(View.GONE);
        textArrivedSafely.setVisibility(View.GONE);
        textEmergencyCountdown.setVisibility(View.GONE);

        // These extras come from the host activity's intent, not from the fragment arguments. The
        // extendTime and endEvent extras are removed after use, so onResume, which handles them
        // too, does not run them again.
        Bundle extras = mActivity.getIntent().getExtras();
        if(extras != null)
        {
            // Missing keys read as 0 or false, so an intent without them gives a normal,
            // non-resumed event with a duration of 0 seconds.
            eventDurationInSecond = extras.getInt("durationInSecond");
            isEmergencyEvent = extras.getBoolean("emergency");
            resumeEvent = extras.getBoolean("resumeEvent");
            // When this is true, onResume, which runs after this view is created, starts the
            // emergency countdown.
            emergencyCountDownRunning = extras.getBoolean("emergencyVideo");

            if (extras.getBoolean("extendTime")) {
                Logger.log(TAG, "Extend Time - Extras");
                // Both values are wheel positions as in the picker, so extendEventRequest reads
                // minuteValue as a count of 5-minute steps.
                hourValue = extras.getInt("hourValue", 0);
                minuteValue = extras.getInt("minuteValue", 0);

                if(hourValue == 0 && minuteValue == 0)
                {
                    showZeroDurationDialog();
                }
                else
                {
                    extendEventRequest();
                }
                mActivity.getIntent().removeExtra("extendTime");
            }
            if (extras.getBoolean("endEvent")) {
                // Ending follows whichever button the current layout shows: the cancel-alert
                // button's click path when it is visible, otherwise a plain end request.
                if (buttonCancelAlert.getVisibility() == View.VISIBLE) {
                    Logger.log(TAG, "buttonCancelAlert - Trigger");
                    buttonCancelAlert.performClick();
                } else if (buttonSafe.getVisibility() == View.VISIBLE) {
                    Logger.log(TAG, "buttonSafe - Trigger");
                    endEvent();
                }
                mActivity.getIntent().removeExtra("endEvent");
            }
        }

        // Created on the main thread, so its messages, and with them every timer update, run on
        // the main looper.
        eventCountDownHandler = new EventCountDownHandler();
        // An emergency event shows the emergency layout and never starts the countdown timer; a
        // normal one starts counting, from the stored start time when it is being resumed.
        if(isEmergencyEvent)
        {
            emergencyEventUpdate();
        }
        else
        {
            layoutEmergencyButton.setVisibility(View.GONE);
            alertTriggeredSeparator.setVisibility(View.GONE);
            alertTriggeredText.setVisibility(View.GONE);
            textEmergency.setVisibility(View.GONE);

            if(resumeEvent)
            {
                eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_START_WITH_CUSTOM_TIMER);
            }
            else
            {
                eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_START_TIMER);
            }
        }

        initTimePickerComponent();

        // The temporary photo lives in app-specific external storage when that is mounted, and in
        // internal files otherwise; openImageIntent chooses the camera's target Uri by the same
        // test.
        String mediaState = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(mediaState))
        {
            mTempPhotoFile = new File(mActivity.getExternalFilesDir(null), TEMP_PHOTO_FILE_NAME);
        }
        else
        {
            mTempPhotoFile = new File(mActivity.getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }


        if(Environment.MEDIA_MOUNTED.equals(mediaState))
        {
            mIsCanRecordVideo = true;
            StatFs stat = new StatFs(mActivity.getExternalFilesDir(null).getAbsolutePath());
            // Free bytes are available blocks times block size, both widened to long before
            // multiplying so large volumes do not overflow; dividing by 1048576 gives whole
            // megabytes. For example, 1000 free blocks of 4096 bytes make 4096000 bytes, which is
            // 3 after integer division, under 5, so video is turned off.
            long availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            if(availableSpace / 1048576L < 5)
            {
                mIsCanRecordVideo = false;
            }
        }
        else
        {
            // Without mounted external storage no free-space check is made, and video stays
            // allowed.
            mIsCanRecordVideo = true;
        }


        // Main-thread handler that paces the emergency countdown at one tick per second.
        emergencyHandler = new Handler();
        cameraVideoFrame = (FrameLayout) layout.findViewById(R.id.event_video_frame);
        cameraVideoView = (SurfaceView) layout.findViewById(R.id.event_video_recorder);
        // The camera preview stays hidden until initComponent shows it at the start of an
        // emergency countdown.
        cameraVideoView.setVisibility(View.INVISIBLE);
        cameraVideoFrame.setVisibility(View.INVISIBLE);

        final View activityRootView = layout.findViewById(R.id.event_root_view);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view's height minus this view's height grows when the soft keyboard
                // pushes the layout up; a difference of more than 100 dp counts as the keyboard
                // being open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > LayoutHelper.convertDPtoPX(mActivity,100)) {
                    keyboardShown = true;
                }else{
                    if (keyboardShown) {
                        keyboardShown = false;
                    }
                }
            }
        });


        textDuration.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
        textEmergency.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
        textExtendTime.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        textArrivedSafely.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        textEmergencyCountdown.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        buttonShareText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        textCancelAlert.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        textHour.setTypeface(TypeFaceHelper.getTypeface(mActivity, "Avenir-Light.ttf"));
        textMin.setTypeface(TypeFaceHelper.getTypeface(mActivity, "Avenir-Light.ttf"));
        buttonSubmit.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        buttonSafe.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        alertTriggeredText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        buttonPhotoText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        buttonNoteText.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));

        // The callback manager must also receive activity results, which onActivityResult
        // forwards, for the Messenger share callback registered below to fire.
        callbackManager = CallbackManager.Factory.create();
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
            public void onError(FacebookException e) {
                // Share errors are reported to Crashlytics as well as printed and logged.
                Crashlytics.logException(e);
                e.printStackTrace();
                Logger.log("TAG", "facebook " + String.format("Error: %s", e.getMessage()));
            }
        });

        return layout;
    }

    /**
     * Handles the photo flow in two steps: request 2 brings a camera photo or gallery pick into
     * mTempPhotoFile and opens the crop screen, and request 3 reads the cropped file, encodes it
     * and uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled; a cancelled camera, gallery or crop screen changes
        // nothing, and the Facebook callback manager is not called for it either.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:

                    // No data, or data without a Uri, means a camera app wrote straight to the Uri
                    // given in EXTRA_OUTPUT; a Uri means a gallery pick that still has to be
                    // copied into mTempPhotoFile.
                    boolean isCamera;
                    if (data == null) {
                        isCamera = true;
                    } else {
                        final Uri imageUri = data.getData();
                        if (imageUri == null) {
                            isCamera = true;
                        } else {
                            isCamera = false;
                        }
                    }

                    if (!isCamera) {
                        // If opening or copying fails, the error is printed, both streams are
                        // closed and the photo is neither cropped nor sent.
                        try (InputStream inputStream = mActivity.getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mTempPhotoFile)) {
                            copyStream(inputStream, fileOutputStream);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Both paths end with the photo in mTempPhotoFile, whose path the crop screen
                    // receives.
                    startCropImage(mTempPhotoFile.getPath());

                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    // A missing crop path returns at once, which also skips the callback manager
                    // call after the switch.
                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
                    if (path == null) {
                        return;
                    }
                    // The image decoded here is mTempPhotoFile, the file whose path was handed to
                    // the crop screen.
                    Bitmap pictureInBitmap = BitmapHelper.decodeFile(mTempPhotoFile);

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 keeps JPEG loss to a minimum; the bytes then become Base64 text
                    // that updateEventDetail sends as request 1.
                    pictureInBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();

                    String base64PicStream = Base64.encodeBytes(b);
                    Logger.log(TAG, "file size " + base64PicStream.length());
                    updateEventDetail(base64PicStream, null);
                    break;
                default:
                    break;
            }

            // Passes results on to the Facebook SDK so the share callbacks registered in
            // onCreateView can complete.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles extras that can arrive while the screen already exists, starts a pending emergency
     * countdown, turns shake listening on or off, and asks for the map while it is still missing.
     */
    public void onResume()
    {
        super.onResume();

        // The emergencyVideoInEvent, extendTime and endEvent extras are removed after use, so they
        // do not run again on the next resume.
        Bundle extras = mActivity.getIntent().getExtras();
        if(extras!=null) {
            // An emergency raised during the event switches to the emergency layout, shows the
            // countdown text and stops shake listening while the countdown runs.
            if (extras.getBoolean("emergencyVideoInEvent")) {
                Logger.log(TAG,"onresume has extra " + extras.getBoolean("emergencyVideoInEvent"));
                emergencyCountDownRunning=true;
                emergencyEventUpdate();
                emergencyCountdownUpdate();
                app.stopListenOnShakingEvent();

                // clear the intent
                mActivity.getIntent().removeExtra("emergencyVideoInEvent");
            }

            if (extras.getBoolean("extendTime")) {
                Logger.log(TAG, "Extend Time - Extras");
                hourValue = extras.getInt("hourValue", 0);
                minuteValue = extras.getInt("minuteValue", 0);

                if(hourValue == 0 && minuteValue == 0)
                {
                    showZeroDurationDialog();
                }
                else
                {
                    extendEventRequest();
                }
                mActivity.getIntent().removeExtra("extendTime");
            }
            if (extras.getBoolean("endEvent")) {
                if (buttonCancelAlert.getVisibility() == View.VISIBLE) {
                    Logger.log(TAG, "buttonCancelAlert - Trigger");
                    buttonCancelAlert.performClick();
                } else if (buttonSafe.getVisibility() == View.VISIBLE) {
                    Logger.log(TAG, "buttonSafe - Trigger");
                    endEvent();
                }
                mActivity.getIntent().removeExtra("endEvent");
            }
        }
        // While the emergency countdown is running, shake listening is left off and a countdown
        // already started goes on where it was; otherwise shake listening is turned back on unless
        // a background video was started less than 10 s ago.
        if (emergencyCountDownRunning)
        {
            if (!emergencyCountDownStarted)
                startEmergencyVideo();
        }else{
            // Outside an emergency countdown the location provider is checked, with noGPSDialog
            // passed along, before shake listening is considered.
            WOMApplication.checkProvider(noGPSDialog,mActivity,true);
            if (!backgroundVideoRunning)
                app.startListenOnShakingEvent();
        }
        refreshNotificationNumber();

        setUpMapIfNeeded();
    }

    /**
     * Requests the map asynchronously if it has not been obtained yet; {@link #onMapReady(GoogleMap)}
     * receives it.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.event_map))
                    .getMapAsync(this);
        }
    }


    /**
     * Called by the map fragment once the map is ready; storing it stops setUpMapIfNeeded from
     * asking again and lets setUpMap draw on it.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        setUpMap();
    }

    /**
     * Draws the tracked route, moves the camera to the current location and starts periodic drawing.
     * <p/>
     * This should only be called when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap()
    {

        // The route already logged on the server is drawn first, then live drawing continues from
        // the current position.
        drawTrackingLineFromServer();

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        //set current location
        if(mMap.getMyLocation() != null)
        {
            currentLocation = mMap.getMyLocation();
        }
        else
        {
            currentLocation = app.getLastKnownLocation();
        }

        if(currentLocation != null)
        {
            LatLng current = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 16));
        }
        else
        {
            Toast.makeText(mActivity, "Location not found", Toast.LENGTH_LONG).show();
        }
        startDrawingLocation();
    }

    /**
     * Sets the enabled state of every descendant of vg, depth first, but not of vg itself; it
     * freezes the notes and button areas while the extend picker is open, and the whole event
     * layout behind the cancel-alert dialog.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg)
    {
        for (int i = 0; i < vg.getChildCount(); i++)
        {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    /**
     * A fresh handler on the main looper runs the first redraw at once, and mapDrawing then
     * reposts itself every DRAW_INTERVAL ms; its callbacks are removed from this handler in
     * onDestroy and when the event ends.
     */
    private void startDrawingLocation()
    {
        locationDrawingHandler = new Handler();
        locationDrawingHandler.post(mapDrawing);
    }

    /**
     * Rebuilds the route from the current event's tracking log by joining consecutive points: n
     * logged points give n - 1 segments, and a single point draws nothing. Does nothing when there
     * is no event or the log is empty.
     */
    private void drawTrackingLineFromServer()
    {
        if(app.getEventVO() != null && app.getEventVO().getTrackingLogArray() != null && app.getEventVO().getTrackingLogArray().size() > 0)
        {
            LatLng previousLatLng = null;

            for(TrackingLogVO trackingLogVO : app.getEventVO().getTrackingLogArray())
            {
                if (previousLatLng == null)
                {
                    previousLatLng = new LatLng(trackingLogVO.getLatitude(), trackingLogVO.getLongitude());
                }
                else
                {
                    LatLng nextLatLng = new LatLng(trackingLogVO.getLatitude(), trackingLogVO.getLongitude());
                    mMap.addPolyline(new PolylineOptions().add(previousLatLng, nextLatLng));
                    previousLatLng = nextLatLng;
                }
            }
        }
    }

    /**
     * Called with the stopwatch's elapsed milliseconds. While time is left it shows the remainder
     * as hours, minutes and seconds; once elapsed seconds reach the duration it stops the timer,
     * switches to the failed check-in layout and may start the background video service. A call
     * with eventFinished true, as MSG_STOP_TIMER makes, does nothing.
     */
    public void updateRunningEventTimer(boolean eventFinished, long time){
        if(!eventFinished)
        {
            if (time / 1000 < eventDurationInSecond) {
                if (resumeEvent) {
                    resumeEventExpired = false;
                }

                // Example: a duration of 3600 s with 125000 ms elapsed leaves 3475 s, shown as
                // 00:57:55, since 3475 / 3600 = 0, 3475 / 60 % 60 = 57 and 3475 % 60 = 55.
                textDuration.setText(String.format(Locale.US, "%02d:%02d:%02d", ((eventDurationInSecond - (time / 1000)) / 3600), ((eventDurationInSecond - (time / 1000)) / 60) % 60, (eventDurationInSecond - (time / 1000)) % 60));
            } else {
                // The stop message is queued, not run at once: the MSG_UPDATE_TIMER case that
                // called here posts its next tick first, and handling the stop then removes that
                // pending tick.
                eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_STOP_TIMER);
                expiredEventUpdate();
                // A newly started event always triggers the background video; a resumed one only
                // if an earlier tick saw time left, meaning the expiry happened while the screen
                // was open.
                boolean triggerBackgroundVideo = false;
                if (resumeEvent) {
                    if (!resumeEventExpired) {
                        triggerBackgroundVideo = true;
                    }
                } else {
                    triggerBackgroundVideo = true;
                }
                if (triggerBackgroundVideo && app.getEventVO()!=null) {
                    backgroundVideoRunning = true;
                    //start Background video
                    app.getUserPrefs().edit().putLong("BACKGROUND_VIDEO_EVENT_ID", app.getEventVO().eventId).commit();
                    app.startBackgroundVideoService();
                    // Clears backgroundVideoRunning after 10000 ms; until then onResume keeps
                    // shake listening off.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backgroundVideoRunning = false;
                        }
                    }, 10000);
                }

            }
        }
    }


    /**
     * Switches to the emergency layout: emergency top background, notes and extend hidden, map
     * bottom margin set to 63 dp above the emergency buttons, alert text shown, and the detail
     * text chosen by billing package.
     */
    private void emergencyEventUpdate()
    {
        app.segmentIOTrack(getString(R.string.screen_emergency_event_shake_to_trigger), null);
        layoutTop.setBackgroundResource(R.drawable.event_layout_top_emergency);
        layoutNote.setVisibility(View.GONE);
        textExtendTime.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMap.getLayoutParams();
        lp.bottomMargin = LayoutHelper.convertDPtoPX(mActivity, 63);
        layoutMap.setLayoutParams(lp);

        textDuration.setVisibility(View.GONE);
        alertTriggeredText.setVisibility(View.VISIBLE);
        alertTriggeredSeparator.setVisibility(View.VISIBLE);
        textEmergency.setVisibility(View.VISIBLE);
        // A FREE package, matched ignoring case, gets the lite wording; the other status methods
        // choose their text the same way.
        if ("FREE".equalsIgnoreCase(app.getBillPkgType())) {
            textArrivedSafely.setText(getString(R.string.event_emergency_detail_lite));
        }else {
            textArrivedSafely.setText(getString(R.string.event_emergency_detail));
        }
        textArrivedSafely.setVisibility(View.VISIBLE);

        textEmergencyCountdown.setVisibility(View.GONE);

        layoutNormalButton.setVisibility(View.GONE);
        layoutEmergencyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows emergencyCounter as 0: followed by two digits, so a counter of 7 reads 0:07.
     */
    private void emergencyCountdownUpdate(){
        if ("FREE".equalsIgnoreCase(app.getBillPkgType())) {
            textArrivedSafely.setText(getString(R.string.event_emergency_detail_lite));
        }else{
            textArrivedSafely.setText(getString(R.string.event_emergency_detail));
        }
        textEmergencyCountdown.setVisibility(View.VISIBLE);
        String textCountdown = "0:" + String.format(Locale.US, "%02d", emergencyCounter);
        textEmergencyCountdown.setText(textCountdown);
    }
    /**
     * Replaces the countdown with the sent-alert state: the alert marker and countdown are hidden,
     * and the emergency text is enlarged to 30 sp with a top margin of 16 given in raw pixels, not
     * converted from dp.
     */
    private void emergencyCountdownFinishUpdate(){
        if ("FREE".equalsIgnoreCase(app.getBillPkgType())) {
            textArrivedSafely.setText(getString(R.string.event_emergency_detail_lite));
        }else{
            textArrivedSafely.setText(getString(R.string.event_emergency_detail));
        }
        alertTriggeredSeparator.setVisibility(View.GONE);
        alertTriggeredText.setVisibility(View.GONE);
        textEmergencyCountdown.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textEmergency.getLayoutParams();
        params.topMargin = 16;
        textEmergency.setLayoutParams(params);
        textEmergency.setTextSize(30);
    }

    /**
     * Restores the running-event layout: notes, extend text, timer and normal buttons shown,
     * emergency items hidden, and the map's bottom margin set to 120 dp.
     */
    private void normalEventUpdate()
    {
        layoutTop.setBackgroundResource(R.color.fragment_wom_background);
        layoutNote.setVisibility(View.VISIBLE);
        textExtendTime.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMap.getLayoutParams();
        lp.bottomMargin = LayoutHelper.convertDPtoPX(mActivity, 120);
        layoutMap.setLayoutParams(lp);
        textEmergency.setVisibility(View.GONE);
        textDuration.setVisibility(View.VISIBLE);
        alertTriggeredText.setVisibility(View.GONE);
        alertTriggeredSeparator.setVisibility(View.GONE);
        textArrivedSafely.setVisibility(View.GONE);
        textEmergencyCountdown.setVisibility(View.GONE);

        layoutNormalButton.setVisibility(View.VISIBLE);
        layoutEmergencyButton.setVisibility(View.GONE);
    }

    /**
     * Switches to the failed check-in layout and sets isEventExpired, which later steers cancel
     * and end handling. The analytics call needs an attached fragment for getString, so it is
     * skipped when the fragment is not added; the view changes still run.
     */
    private void expiredEventUpdate()
    {
        if (isAdded() && mActivity!=null) {
            app.segmentIOTrack(getString(R.string.screen_emergency_event_failed_to_check_in), null);
        }
        isEventExpired = true;
        layoutTop.setBackgroundResource(R.drawable.event_layout_top_emergency);
        layoutNote.setVisibility(View.GONE);
        textExtendTime.setVisibility(View.GONE);
        layoutExtendDuration.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutMap.getLayoutParams();
        lp.bottomMargin = LayoutHelper.convertDPtoPX(mActivity, 63);
        layoutMap.setLayoutParams(lp);

        textDuration.setVisibility(View.GONE);
        alertTriggeredSeparator.setVisibility(View.GONE);
        alertTriggeredText.setVisibility(View.GONE);
        textEmergencyCountdown.setVisibility(View.GONE);
        textEmergency.setVisibility(View.VISIBLE);
        textEmergency.setText(R.string.event_failed_to_check_in);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textEmergency.getLayoutParams();
        // These margins are converted from 16 dp, so they scale with screen density.
        params.topMargin = LayoutHelper.convertDPtoPX(mActivity, 16);
        params.rightMargin = LayoutHelper.convertDPtoPX(mActivity, 16);
        params.leftMargin = LayoutHelper.convertDPtoPX(mActivity, 16);
        textEmergency.setLayoutParams(params);
        textEmergency.setTextSize(30);

        if ("FREE".equalsIgnoreCase(app.getBillPkgType())) {
            textArrivedSafely.setText(getString(R.string.event_contact_alerted_lite));
        } else {
            textArrivedSafely.setText(getString(R.string.event_contact_alerted));
        }
        textArrivedSafely.setVisibility(View.VISIBLE);

        layoutNormalButton.setVisibility(View.GONE);
        layoutEmergencyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a chooser with the gallery picker plus one entry per installed camera app. Each camera
     * intent is pinned to its activity and told to write to mImageCaptureUri, a file Uri when
     * external storage is mounted and a content Uri otherwise; onActivityResult sees request code
     * 2 in both cases.
     */
    private void openImageIntent() {
        // Determine Uri of camera image to save.
        final Uri mImageCaptureUri;

        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mImageCaptureUri = Uri.fromFile(mTempPhotoFile);
        } else {
            mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
        }

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every activity that can handle image capture gets its own copy of the intent, so the
        // chooser lists each camera beside the gallery.
        final List<ResolveInfo> listCam = mActivity.getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            intent.setPackage(packageName);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        final Intent chooserIntent = Intent.createChooser(galleryIntent, getText(R.string.event_add_photo_options));
        // Camera intents are passed as initial intents, which the chooser places ahead of the
        // gallery targets it finds itself.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Opens the crop screen on the given path with a 1:1 aspect ratio and scaling to 320 by 320
     * pixels; the result comes back with request code 3.
     */
    private void startCropImage(String path) {
        Intent intent = new Intent(mActivity, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, path);
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);
        intent.putExtra(CropImage.OUTPUT_X, 320);
        intent.putExtra(CropImage.OUTPUT_Y, 320);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Sends a photo or a note as a PUT on the current event, with the auth token and last known
     * location. A photo goes as request 1; a note only when there is no photo, as request 9.
     * Callers pass exactly one of the two, and a current EventVO must exist for its id.
     */
    private void updateEventDetail(String picStream, String notes) {
        ((EventActivity) mActivity).showProgressDialog();

        JSONObject jsonObject = RESTRequestBodyFactory.getUpdateEventJSON(app.getUserPrefs().getString("AUTH_TOKEN", null), notes, app.getLastKnownLocation(), picStream);
        if (picStream != null) {
            restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_PUT, getString(R.string.wom_rest_base_url) + getString(R.string.rest_event) + app.getEventVO().eventId, jsonObject, 1);
        } else if (notes != null) {
            restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_PUT, getString(R.string.wom_rest_base_url) + getString(R.string.rest_event) + app.getEventVO().eventId, jsonObject, 9);
        }
    }

    /**
     * Posts the end-event request with the auth token as request 0; the event's state is cleared
     * only when the reply arrives in onSuccessRestCall.
     */
    private void endEvent()
    {
        ((EventActivity) mActivity).showProgressDialog();

        JSONObject jsonObject = RESTRequestBodyFactory.getEndEventJSON(app.getUserPrefs().getString("AUTH_TOKEN", null));
        restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST, getString(R.string.wom_rest_base_url) + getString(R.string.rest_end_event), jsonObject, 0);
    }

    /**
     * Copies until read returns -1, 1024 bytes at a time, writing only the bytes actually read.
     * Neither stream is closed here; the caller's try-with-resources closes them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Fills the hour wheel with 00 to 02 and the minute wheel with 00 to 55 in steps of 5, twelve
     * items, and stores each wheel's selected position in hourValue or minuteValue. The position
     * is also handed to the adapter and the wheel redrawn so the selected item gets the middle
     * color.
     */
    public void initTimePickerComponent() {

        Logger.log(TAG, "time picker init");

        List<String> hourString = new ArrayList<String>();
        List<String> minuteString = new ArrayList<String>();

        for (int i = 0; i < 3; i++) {
            String hour = String.valueOf(i);
            hourString.add("0" + hour);
        }

        // i runs 0, 5, ..., 55, and the bound of 56 stops after 55. Values under 10 get a leading
        // zero, so 5 is shown as 05.
        for (int i = 0; i < 56; i += 5) {
            String minute = String.valueOf(i);
            if (i < 10) {
                minuteString.add("0" + minute);
            } else {
                minuteString.add(minute);
            }
        }

        final StringArrayAdapter hourArrayWheelAdapter = new StringArrayAdapter(mActivity, hourString.toArray(), 0);
        hourArrayWheelAdapter.setTextColor(getResources().getColor(R.color.wheel_top_bottom));
        hourArrayWheelAdapter.setTextSize(80);
        hourWheel.setViewAdapter(hourArrayWheelAdapter);

        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hourValue = newValue;
                hourArrayWheelAdapter.setCurrentValue(newValue);
                hourWheel.invalidateWheel(true);
            }
        });

        final StringArrayAdapter minuteArrayWheelAdapter = new StringArrayAdapter(mActivity, minuteString.toArray(), 0);
        minuteArrayWheelAdapter.setTextColor(getResources().getColor(R.color.wheel_top_bottom));
        minuteArrayWheelAdapter.setTextSize(80);
        minuteWheel.setViewAdapter(minuteArrayWheelAdapter);

        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minuteValue = newValue;
                minuteArrayWheelAdapter.setCurrentValue(newValue);
                minuteWheel.invalidateWheel(true);
            }
        });
    }

    /**
     * Wheel adapter that draws the selected item in its own color: currentValue is the selected
     * position and currentItem the position of the item being built.
     */
    private class StringArrayAdapter extends ArrayWheelAdapter<Object> {

        int currentItem;
        int currentValue;

        public StringArrayAdapter(Context context, Object[] objects, int current) {
            super(context, objects);
            currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(TypeFaceHelper.getTypeface(mActivity, "HelveticaNeue-Thin.otf"));
            // Only the item at the selected position gets the middle color; the others keep the
            // color set through setTextColor.
            if (currentItem == currentValue) {
                view.setTextColor(getResources().getColor(R.color.wheel_middle));
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // currentItem is set before the base adapter builds the view, so configureTextView,
            // when called during that build, compares the right index.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        public void setCurrentValue(int newValue) {
            currentValue = newValue;
        }
    }

    /**
     * Main-thread timer for the event countdown. A start message starts the stopwatch, from now or
     * from the event's stored start time, and MSG_UPDATE_TIMER then refreshes the display and
     * reposts itself every REFRESH_RATE ms until MSG_STOP_TIMER removes it. MSG_UPDATE_NOW
     * refreshes once without rescheduling, as after an extension.
     */
    public class EventCountDownHandler extends Handler {

        public static final int MSG_START_TIMER = 0;
        public static final int MSG_STOP_TIMER = 1;
        public static final int MSG_UPDATE_TIMER = 2;
        public static final int MSG_UPDATE_NOW = 3;
        public static final int MSG_START_WITH_CUSTOM_TIMER = 4;
        final int REFRESH_RATE = 1000;

        StopWatch timer = new StopWatch();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_TIMER:
                    timer.start();
                    sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;
                case MSG_START_WITH_CUSTOM_TIMER:
                    // Falls back to now when the application object or its event is missing,
                    // logging the gap to Crashlytics; the countdown then behaves like a fresh
                    // start.
                    long startTime = System.currentTimeMillis();
                    if (app == null) {
                        Crashlytics.logException(new NullPointerException("app is null"));
                    } else {
                        EventVO eventVO = app.getEventVO();
                        if (eventVO == null) {
                            Crashlytics.logException(new NullPointerException("eventVO is null"));
                        } else {
                            // Counting from the stored start time makes a resumed event show the
                            // time really left, and an event reopened after its end expires on the
                            // first tick.
                            startTime = eventVO.eventStartTime.getTime();
                        }
                    }
                    timer.startWithCustomTime(startTime);
                    sendEmptyMessage(MSG_UPDATE_TIMER);
                    break;
                case MSG_STOP_TIMER:
                    // Removing pending ticks before stopping ends the once-a-second loop.
                    removeMessages(MSG_UPDATE_TIMER);
                    timer.stop();
                    updateRunningEventTimer(true, 0);
                    break;
                case MSG_UPDATE_NOW:
                    updateRunningEventTimer(false, timer.getElapsedTime());
                    break;
                case MSG_UPDATE_TIMER:
                    updateRunningEventTimer(false, timer.getElapsedTime());
                    sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
                    break;
            }
        }
    }

    /**
     * Single click handler for the screen's controls, matched by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.event_image_photo) {
            openImageIntent();
        } else if (v.getId() == R.id.event_share_journey_btn) {
            // Without a tracking URL the event is reloaded first as request 6; that reply stores
            // the event and then opens the same dialog.
            if (app.getEventVO().getTrackingURL() != null) {
                showShareDialog1();
            } else {
                getEventDetail();
            }
        } else if (v.getId() == R.id.event_add_notes) {
            showAddNotesDialog();
        } else if (v.getId() == R.id.event_text_safe) {
            endEvent();
        } else if (v.getId() == R.id.event_button_cancel_alert) {
            Logger.log(TAG, "endevent " + emergencyCountDownRunning);
            // While an emergency countdown runs, this button aborts it: countdown and recording
            // stop, the alarm sound stops and volume is restored, shake listening resumes, and the
            // layout returns to the state the application reports. Otherwise the button ends the
            // event as the safe button does.
            if (emergencyCountDownRunning) {
                //emergency event
                stopEmergencyVideo();
                stopRecording();
                // The alarm's volume is restored as at the countdown's end.
                if(app.getSettingsPrefs().getBoolean("EMERGENCY_SOUND_ALARM", true)) {
                    app.stopSound(1);
                    resetAudioVolume();
                }
                app.startListenOnShakingEvent();
                emergencyCountDownRunning = false;

                // With no running event left there is no event layout to return to, so the main
                // page opens.
                if (app.isEventRunning()) {
                    if (app.isEventRunningEmergency()) {
                        emergencyEventUpdate();
                    } else {
                        if (isEventExpired) {
                            expiredEventUpdate();
                        } else {
                            normalEventUpdate();
                        }
                    }
                } else {
                    toMainPage();
                }
            } else {
                endEvent();
            }
        } else if (v.getId() == R.id.event_text_extend_time) {
            // The same text toggles the picker: with the picker open it cancels and restores the
            // timer view; otherwise it opens the picker, disables the notes and normal buttons
            // beneath it, and relabels itself as cancel.
            if (layoutExtendDuration.getVisibility() == View.VISIBLE) {
                showEventTimer();
            } else {
                disableEnableControls(false, layoutNote);
                disableEnableControls(false, layoutNormalButton);
                layoutExtendDuration.setVisibility(View.VISIBLE);
                alertTriggeredText.setVisibility(View.GONE);
                alertTriggeredSeparator.setVisibility(View.GONE);
                textArrivedSafely.setVisibility(View.GONE);

                textExtendTime.setText(getString(R.string.dialog_cancel));
            }
        } else if (v.getId() == R.id.event_button_submit) {
            // Both wheels at position 0 mean zero minutes, which is refused here without sending a
            // request.
            if(hourValue == 0 && minuteValue == 0)
            {
                showZeroDurationDialog();
            }
            else
            {
                extendEventRequest();
            }
        }
    }

    /**
     * Closes the extend picker and undoes what opening it did, re-enabling the controls and
     * restoring the label; it also runs after a successful extension.
     */
    private void showEventTimer()
    {
        disableEnableControls(true, layoutNormalButton);
        disableEnableControls(true, layoutNote);
        layoutExtendDuration.setVisibility(View.GONE);
        textExtendTime.setText(getString(R.string.event_extend_time));
    }

    /**
     * Turns wheel positions into minutes and posts them as request 2: hour 1 and minute position 3
     * give 60 + 15 = 75 minutes. The value is kept in extendDurationInMinute so the reply can add
     * 75 * 60 = 4500 s to the duration.
     */
    private void extendEventRequest()
    {
        ((EventActivity) mActivity).showProgressDialog();

        extendDurationInMinute = (hourValue * 60) + (minuteValue * 5);

        JSONObject jsonObject = RESTRequestBodyFactory.getExtendEventJSON(app.getAuthToken(), extendDurationInMinute);
        restServiceFunction.callRestService(mActivity, RestServiceFunction.HTTP_METHOD_POST, getString(R.string.wom_rest_base_url) + getString(R.string.rest_extend_event), jsonObject, 2);
    }

    /**
     * Fetches the current event by GET, with the auth token and event id in the path, as request
     * 6; the reply replaces the application's EventVO and opens the share dialog.
     */
    private void getEventDetail()
    {
        ((EventActivity) mActivity).showProgressDialog();

        String url = getString(R.string.wom_rest_base_url) + getString(R.string.rest_event) + app.getUserPrefs().getString("AUTH_TOKEN", null) + "/" + app.getEventVO().eventId;
        restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_GET, url, null, 6);
    }

    /**
     * Builds the contact share dialog the first time and reuses it afterwards; each show reloads
     * the contact list from the application. Tapping a row flips that contact's share flag, Done
     * sends the flagged contacts, and the more-options link swaps to the second dialog.
     */
    private void showShareDialog1()
    {
        if (eventShareDialog1 == null) {

            contactList = new ArrayList<ContactVO>();

            eventShareDialog1 = new Dialog(mActivity, R.style.MyDialog);
            eventShareDialog1.setContentView(R.layout.dialog_event_share_1);
            eventShareDialog1.setCancelable(false);

            TextView textHeader = (TextView) eventShareDialog1.findViewById(R.id.event_share_text_header);
            Button buttonDone = (Button) eventShareDialog1.findViewById(R.id.event_share_button_done);
            ImageView buttonClose = (ImageView) eventShareDialog1.findViewById(R.id.dialog_event_share_button_close);
            TextView buttonMoreOption = (TextView) eventShareDialog1.findViewById(R.id.event_share_text_more_option);
            listViewContactList = (ListView) eventShareDialog1.findViewById(R.id.event_share_list);
            eventShareAdapter = new EventShareAdapter(mActivity);

            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Only flagged contacts are sent; with none flagged no request is made and the
                    // dialog just closes. The names collected here feed the success dialog.
                    if(contactList.size() > 0)
                    {
                        shareJourneyReceiver = new ArrayList<String>();
                        List<Long> contactIdList = new ArrayList<Long>();

                        for(ContactVO contactVO : contactList) {
                            if (contactVO.isShare()) {
                                contactIdList.add(contactVO.contactId);
                                shareJourneyReceiver.add(contactVO.name);
                            }
                        }

                        if(contactIdList.size() > 0)
                        {
                            ((EventActivity) mActivity).showProgressDialog();

                            // The analytics event records how many contacts were picked.
                            app.segmentIOTrack(null, getString(R.string.track_share_journey), new Properties()
                                    .putValue(getString(R.string.param_share_journey), contactIdList.size()));
                            JSONObject jsonObject = RESTRequestBodyFactory.getShareEventJSON(app.getUserPrefs().getString("AUTH_TOKEN", null), app.getEventVO().eventId, contactIdList);
                            // Share request 7; its reply shows the success dialog built from
                            // shareJourneyReceiver.
                            restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST, getString(R.string.wom_rest_base_url) + getString(R.string.rest_share_event), jsonObject, 7);
                        }
                    }
                    eventShareDialog1.dismiss();
                }
            });

            buttonMoreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    eventShareDialog1.dismiss();
                    showShareDialog2();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    eventShareDialog1.dismiss();
                }
            });

            textHeader.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            buttonDone.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            buttonMoreOption.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        }

        contactList.clear();
        contactList.addAll(app.getContactList());
        eventShareAdapter.clear();

        for(ContactVO contactVO : contactList)
        {
            eventShareAdapter.add(contactVO);
        }

        eventShareAdapter.notifyDataSetChanged();
        listViewContactList.setAdapter(eventShareAdapter);
        // The item listener is set again on each show, replacing the one set before.
        listViewContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ContactVO contactVO = eventShareAdapter.getItem(position);
                Logger.log("sdsf", "contactvo " + contactVO.name + contactVO.networkContact);

                if (contactVO.isShare()) {
                    contactVO.setShare(false);
                } else {
                    contactVO.setShare(true);
                }

                eventShareAdapter.notifyDataSetChanged();
            }
        });
        eventShareDialog1.show();
    }

    /**
     * True while the extend picker is open; cancelExtending only closes the picker in that state.
     */
    public boolean isExtendLayoutDisplayed() {
        return layoutExtendDuration.getVisibility() == View.VISIBLE;
    }

    /**
     * Simulates a click on the extend text, which closes the picker when it is open but opens it
     * when it is closed, so it should be called only while isExtendLayoutDisplayed returns true.
     */
    public void cancelExtending()
    {
        textExtendTime.performClick();
    }

    /**
     * Lazily built dialog asking for details after an alert ends. Submitting posts a crime report
     * of type OTHER for eventIdAfterEventEnded as request 8, whose success opens the main page;
     * closing opens it at once. Both paths turn shake listening back on.
     */
    public void showTellUsWhatHappened()
    {
        if (tellUsWhatHappenDialog == null)
        {
            tellUsWhatHappenDialog = new Dialog(mActivity, R.style.MyDialog);
            tellUsWhatHappenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tellUsWhatHappenDialog.setCancelable(false);
            tellUsWhatHappenDialog.setContentView(R.layout.dialog_tell_us_what_happened);

            TextView textTitle = (TextView) tellUsWhatHappenDialog.findViewById(R.id.dialog_tell_us_what_happened_title);
            TextView editTextContent = (TextView) tellUsWhatHappenDialog.findViewById(R.id.dialog_tell_us_what_happened_content);
            final EditText editTextNotes = (EditText) tellUsWhatHappenDialog.findViewById(R.id.dialog_tell_us_what_happened_notes);
            Button tellUsWhatHappenedButton = (Button) tellUsWhatHappenDialog.findViewById(R.id.dialog_tell_us_what_happened_button);
            ImageView imageClose = (ImageView) tellUsWhatHappenDialog.findViewById(R.id.dialog_tell_us_what_happened_button_close);

            textTitle.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Bold.otf"));
            editTextNotes.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
            editTextContent.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
            tellUsWhatHappenedButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));

            tellUsWhatHappenedButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((EventActivity) mActivity).showProgressDialog();
                    JSONObject jsonObject = RESTRequestBodyFactory.getCrimeReportAfterEventJSON(eventIdAfterEventEnded,editTextNotes.getText().toString(), CrimeType.OTHER.toString());
                    restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST, getString(R.string.wom_rest_base_url) + getString(R.string.rest_crime_report) + app.getUserPrefs().getString("AUTH_TOKEN", null), jsonObject, 8);
                    app.startListenOnShakingEvent();
                    tellUsWhatHappenDialog.dismiss();
                }
            });

            imageClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    app.startListenOnShakingEvent();
                    tellUsWhatHappenDialog.dismiss();
                    toMainPage();
                }
            });
        }

        tellUsWhatHappenDialog.show();
    }


    /**
     * Shown when an emergency or expired event has just ended. Safe now leads to the details
     * dialog, while false alarm and close go straight to the main page. The dialog cannot be
     * cancelled with back or an outside tap, so one of these buttons must be used.
     */
    public void showcancelAlertDialog()
    {
        if(cancelAlertDialog == null)
        {
            cancelAlertDialog = new Dialog(mActivity, R.style.MyDialog);
            cancelAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cancelAlertDialog.setCancelable(false);
            cancelAlertDialog.setContentView(R.layout.dialog_cancel_alert);

            ImageView buttonCloseEmergencyReport = (ImageView) cancelAlertDialog.findViewById(R.id.event_overlay_button_close);
            TextView cancelAlertContent = (TextView) cancelAlertDialog.findViewById(R.id.cancel_alert_content);
            Button buttonSafeNow = (Button) cancelAlertDialog.findViewById(R.id.event_overlay_button_safe);
            Button buttonFalseAlarm = (Button) cancelAlertDialog.findViewById(R.id.event_overlay_button_false_alarm);

            cancelAlertContent.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            buttonSafeNow.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            buttonFalseAlarm.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));

            buttonSafeNow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTellUsWhatHappened();
                    cancelAlertDialog.dismiss();
                }
            });

            buttonFalseAlarm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toMainPage();
                    cancelAlertDialog.dismiss();
                }
            });

            buttonCloseEmergencyReport.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toMainPage();
                    cancelAlertDialog.dismiss();
                }
            });
        }

        cancelAlertDialog.show();
    }

    /**
     * Lazily built notes dialog; sending stores the text in journeyNote and sends it as request 9.
     * The field wraps and has no line limit, and closing it or tapping its background hides the
     * keyboard.
     */
    public void showAddNotesDialog() {
        if (addNotesDialog == null) {
            addNotesDialog = new Dialog(mActivity, R.style.MyDialog);
            addNotesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addNotesDialog.setCancelable(false);
            addNotesDialog.setContentView(R.layout.dialog_event_add_notes);

            LinearLayout layout = (LinearLayout) addNotesDialog.findViewById(R.id.dialog_event_add_notes_linear_layout);
            TextView textTitle = (TextView) addNotesDialog.findViewById(R.id.dialog_event_add_notes_title);
            final TextView editTextContent = (TextView) addNotesDialog.findViewById(R.id.dialog_event_add_notes_notes);
            editTextContent.setHorizontallyScrolling(false);
            editTextContent.setMaxLines(Integer.MAX_VALUE);
            Button addNotesButton = (Button) addNotesDialog.findViewById(R.id.dialog_event_add_notes_button);
            ImageView imageClose = (ImageView) addNotesDialog.findViewById(R.id.dialog_event_add_notes_button_close);

            textTitle.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            addNotesButton.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Semibold.otf"));
            editTextContent.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));

            addNotesButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    journeyNote = editTextContent.getText().toString();
                    updateEventDetail(null, journeyNote);

                    addNotesDialog.dismiss();
                }
            });

            imageClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The keyboard is hidden before dismissing, while the dialog still has a
                    // focused view to take the window token from.
                    hideKeyboard(addNotesDialog);
                    addNotesDialog.dismiss();
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideKeyboard(addNotesDialog);
                }
            });
        }
        addNotesDialog.show();
    }

    /**
     * Does nothing when no view in the dialog has focus, since the window token comes from the
     * focused view.
     */
    public void hideKeyboard(Dialog dialog) {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = dialog.getCurrentFocus();
        if (v == null) {
            return;
        } else {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Lazily built list of other share channels. Each entry sends the same text, built from the
     * event's tracking URL and the user's name, and the order of values must match the positions
     * in the switch below.
     */
    private void showShareDialog2()
    {
        if (eventShareDialog2 == null) {

            eventShareDialog2 = new Dialog(mActivity, R.style.MyDialog);
            eventShareDialog2.setContentView(R.layout.dialog_event_share_2);
            eventShareDialog2.setCancelable(false);

            TextView textHeader = (TextView) eventShareDialog2.findViewById(R.id.event_share_text_header);
            ImageView buttonClose = (ImageView) eventShareDialog2.findViewById(R.id.dialog_event_share_2_button_close);
            ListView listView = (ListView) eventShareDialog2.findViewById(R.id.event_share_list_2);

            String[] values = new String[] { getString(R.string.event_share_sms), getString(R.string.event_share_whatsapp), getString(R.string.event_share_email), getString(R.string.event_share_facebook) };
            ArrayAdapter<String> adapter = new Dialog2Adapter(mActivity, R.layout.row_share_2, values);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch(position)
                    {
                        case 0:
                            // Sending SMS
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                            // smsto: with no number opens a messaging app with the text filled in
                            // and leaves choosing recipients to the user.
                            smsIntent.setData(Uri.parse("smsto:"));
                            smsIntent.putExtra("sms_body", getString(R.string.event_share_prefix, app.getEventVO().getTrackingURL(), app.getName()));
                            startActivity(smsIntent);
                            break;
                        case 1:
                            // Sending to WhatsApp
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.event_share_prefix, app.getEventVO().getTrackingURL(), app.getName()));
                            whatsappIntent.setType("text/plain");
                            // Pinned to the WhatsApp package; when it is not installed,
                            // startActivity throws ActivityNotFoundException and a toast says so.
                            whatsappIntent.setPackage("com.whatsapp");
                            try {
                                startActivity(whatsappIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(mActivity, R.string.event_share_whatsapp_not_installed, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            // Sending to Email
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // The message/rfc822 type aims the chooser at mail apps; with none
                            // installed the catch below shows a toast.
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.event_share_email_subject));
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.event_share_prefix, app.getEventVO().getTrackingURL(), app.getName()));
                            try {
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.event_share_choose_mail_client)));
                            } catch (android.content.ActivityNotFoundException ex) {
                                Toast.makeText(mActivity, R.string.event_share_email_no_client, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            // Messenger sharing is offered only when the Facebook SDK reports it
                            // can show link content; its result arrives at the callback registered
                            // in onCreateView.
                            if (MessageDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(getString(R.string.app_name)).setContentDescription(getString(R.string.event_share_prefix, app.getEventVO().getTrackingURL(), app.getName())).setContentUrl(Uri.parse(app.getEventVO().getTrackingURL()))
                                        .build();
                                messageDialog.show(linkContent);
                            } else {
                                Toast.makeText(mActivity, getString(R.string.event_share_facebook_not_installed), Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    eventShareDialog2.dismiss();
                }
            });

            textHeader.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        }

        eventShareDialog2.show();
    }

    /**
     * Inflates row_share_2 for each row and fills its text1 view with the channel name and font.
     */
    public class Dialog2Adapter extends ArrayAdapter<String> {

        public Dialog2Adapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.row_share_2, parent, false);
            }

            TextView tv = (TextView) row.findViewById(android.R.id.text1);
            tv.setTypeface(TypeFaceHelper.getTypeface(getContext(), "ProximaNova-Semibold.otf"));
            tv.setText(getItem(position));
            return tv;
        }
    }

    /**
     * Contact rows: the name is colored by whether the contact is a network contact, and the
     * right-hand icon shows whether it is flagged for sharing. Rows are reused through
     * convertView.
     */
    public class EventShareAdapter extends ArrayAdapter<ContactVO>
    {
        public EventShareAdapter(Context context) {
            super(context, 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.row_contact, parent, false);
            }

            ContactVO contactVO = getItem(position);

            TextView name = (TextView) row.findViewById(R.id.row_name);
            ImageView icon = (ImageView) row.findViewById(R.id.row_image_right);

            name.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Light.otf"));
            name.setText(contactVO.name);

            if (contactVO.networkContact) {
                name.setTextColor(getResources().getColor(R.color.event_share_contact_enable));
            } else {
                name.setTextColor(getResources().getColor(R.color.event_share_contact_disable));
            }

            if (contactVO.isShare()) {
                icon.setImageResource(R.drawable.safety_lvl_enable);
            } else {
                icon.setImageResource(R.drawable.icon_contact_disable);
            }
            return row;
        }
    }

    /**
     * Every reply first hides the progress dialog and is then handled by request id: 0 end event,
     * 1 photo, 2 extend, 3 emergency event, 4 video upload, 6 event reload, 7 share, 8 crime
     * report, 9 note. A null result shows the common error toast, and most cases treat a JSON body
     * with errorMessage as a failure and show that message.
     */
    @Override
    public void onSuccessRestCall(String result, int requestId)
    {
        ((EventActivity) mActivity).hideProgressDialog();

        switch(requestId)
        {
            case 1:
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);

                        // An error is a reply with an errorMessage field; the message is read from it.
                        if(jsonObject.has("errorMessage"))
                        {
                            Toast.makeText(mActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            app.segmentIOTrack(getString(R.string.screen_event_running), getString(R.string.track_add_photo));
                            showAddPhotoSuccessDialog();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 9:
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);

                        if(jsonObject.has("errorMessage"))
                        {
                            Toast.makeText(mActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }
                        // Note sending is tracked even when the reply carries an errorMessage.
                        app.segmentIOTrack(getString(R.string.screen_event_running), getString(R.string.track_add_notes));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 0:
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);

                        if(jsonObject.has("errorMessage"))
                        {
                            Toast.makeText(mActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            EventVO currentEvent = app.getEventVO();

                            // When the event ends, its id is saved and app state is cleared before
                            // choosing the next screen; the emergency flag is cleared after that
                            // choice, which reads it.
                            if (currentEvent != null) {
                                app.stopLocationService();
                                app.cancelTrackingAlarm();
                                app.getUserPrefs().edit().putLong("EVENT_ID", -1).commit();
                                app.setTotalEventRegistered(app.getTotalEventRegistered() + 1);

                                // Stops the countdown and map redraws so nothing keeps ticking for
                                // the finished event.
                                eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_STOP_TIMER);
                                if (locationDrawingHandler != null)
                                    locationDrawingHandler.removeCallbacks(mapDrawing);
                                eventIdAfterEventEnded = currentEvent.eventId;
                                app.setEventRunning(false);
                                app.setEventVO(null);
                                app.cancelEventNotificationAlarm();

                                // Emergency or expired events lead to the cancel-alert dialog with
                                // the whole event layout disabled behind it; a normal end opens
                                // the after-event screen with the saved id.
                                if (app.isEventRunningEmergency() || isEventExpired) {
                                    // auto cancel alert
                                    disableEnableControls(false, eventLayout);
                                    showcancelAlertDialog();
                                } else {
                                    toAfterEventScreen(eventIdAfterEventEnded);
                                }
                                app.setEventRunningEmergency(false);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 2:
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);

                        if(jsonObject.has("errorMessage"))
                        {
                            Toast.makeText(mActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // Example: 3600 s plus a 75-minute extension becomes 3600 + 4500 =
                            // 8100 s, and MSG_UPDATE_NOW shows the new remainder at once.
                            eventDurationInSecond += extendDurationInMinute * 60;
                            eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_UPDATE_NOW);

                            long elapsedTime = System.currentTimeMillis() - app.getEventVO().eventStartTime.getTime();

                            // The first check keeps elapsed seconds within int range, and the
                            // second means the event has not yet ended, so the remaining seconds
                            // fit in the int cast. With 8100 s planned and 3000 s elapsed, the
                            // notification alarm is set for 5100 s.
                            if(elapsedTime / 1000 <= Integer.MAX_VALUE) {
                                if (elapsedTime / 1000 <= eventDurationInSecond) {
                                    Logger.log(TAG, "elapsedtime " + elapsedTime / 1000);
                                    app.scheduleEventNotificationAlarm((int) (eventDurationInSecond - (elapsedTime / 1000)));
                                }
                            }
                            showEventTimer();
                            mNotificationManager.cancel(0);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 3:
                // Re-enabled whether the emergency request worked or not, since
                // performEmergencyCountDown disabled it when the request went out.
                buttonCancelAlert.setEnabled(true);
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.has("errorMessage")) {
                            Toast.makeText(mActivity, jsonObject.getString("errorMessage"), Toast.LENGTH_LONG).show();
                        } else {
                            // The reply becomes the current event, marked running and in
                            // emergency; the event timer stops and the regular event notification
                            // alarm is cancelled.
                            app.setEventVO(new EventVO(result));
                            app.scheduleAlarm(true);
                            app.setEventRunning(true);
                            app.setEventRunningEmergency(true);
                            app.cancelEventNotificationAlarm();
                            eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_STOP_TIMER);
                            // A clip encoded by submitEmergencyRequest is uploaded now that the
                            // event exists, through sendDataToServer's non-null path.
                            if (mIsCanRecordVideo && base64VideoStream != null) {
                                Logger.log(TAG, "Submitting Video.. after emergency request");
                                sendDataToServer(base64VideoStream);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 4:
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        // The upload reply is only checked to be JSON; nothing in it is used.
                        new JSONObject(result);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 6:
                if(result == null)
                {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                }
                else
                {
                    try
                    {
                        // Parsing first sends a non-JSON body to the catch before EventVO is built
                        // from it.
                        new JSONObject(result);
                        app.setEventVO(new EventVO(result));
                        showShareDialog1();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 7:
                // Any non-null reply counts as success; the body is not parsed.
                if (result == null) {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                } else {
                    showShareJourneySuccessDialog();
                }
                break;
            case 8:
                if (result == null) {
                    Toast.makeText(mActivity, getString(R.string.error_common), Toast.LENGTH_LONG).show();
                    // Returns before the main page opens, so the screen stays put after a failed
                    // report.
                    return;
                }
                Toast.makeText(mActivity, getString(R.string.report_crime_thank_you), Toast.LENGTH_LONG).show();
                toMainPage();
                break;
        }
    }

    /**
     * Hides the progress dialog and shows the common error dialog for ids 0, 1, 2, 3, 4, 6 and 7.
     * Only the emergency request, id 3, passes true, which closes the activity and clears event
     * state if no event is running. Ids 8 and 9 only hide the progress dialog.
     */
    @Override
    public void onFailedRestCall(String result, int requestId)
    {
        ((EventActivity) mActivity).hideProgressDialog();

        switch(requestId)
        {
            case 1:
                Logger.log(TAG, "event update failed " + requestId);
                showCommonErrorDialog(false);
                break;
            case 0:
                Logger.log(TAG, "event end failed " + requestId);
                showCommonErrorDialog(false);
                break;
            case 2:
                Logger.log(TAG, "event extend failed " + requestId);
                showCommonErrorDialog(false);
                break;
            case 3:
                // Re-enabled as on success, since the finished countdown disabled it.
                buttonCancelAlert.setEnabled(true);
                Logger.log(TAG, "emergency event failed " + requestId);
                showCommonErrorDialog(true);
                break;
            case 4:
                Logger.log(TAG, "emergency video failed " + requestId);
                showCommonErrorDialog(false);
                break;
            case 6:
                Logger.log(TAG, "share failed " + requestId);
                showCommonErrorDialog(false);
                break;
            case 7:
                Logger.log(TAG, "share event failed " + requestId);
                showCommonErrorDialog(false);
                break;
        }
    }
    /**
     * Marks the main screen as current, stops location tracking and its alarm, then starts
     * MainActivity; this activity is not finished here.
     */
    public void toMainPage() {
        app.setScreen(ScreenEnum.MAIN);
        app.stopLocationService();
        app.cancelTrackingAlarm();

        Intent returnIntent = new Intent(mActivity, MainActivity.class);
        startActivity(returnIntent);
    }

    /**
     * Hands the ended event's id and the origin screen to a new after-event fragment, which the
     * host activity shows.
     */
    public void toAfterEventScreen(long eventId) {
        AfterEventFragment fragment = new AfterEventFragment();
        Bundle b = new Bundle();
        b.putString("ORIGIN_SCREEN", ScreenEnum.EVENT.toString());
        b.putLong("eventId", eventId);
        fragment.setArguments(b);
        ((EventActivity) mActivity).goToAfterEvent(fragment);
    }

    /**
     * Lazily built confirmation for an uploaded photo, with a preview of mTempPhotoFile.
     */
    private void showAddPhotoSuccessDialog() {
        if (eventAddPhotoSuccessDialog == null) {
            eventAddPhotoSuccessDialog = new Dialog(mActivity, R.style.MyDialog);
            eventAddPhotoSuccessDialog.setContentView(R.layout.dialog_event_add_photo_success);
            eventAddPhotoSuccessDialog.setCancelable(false);

            TextView textHeader = (TextView) eventAddPhotoSuccessDialog.findViewById(R.id.dialog_event_add_photo_header);
            ImageView buttonClose = (ImageView) eventAddPhotoSuccessDialog.findViewById(R.id.dialog_event_add_photo_button_close);
            Button button = (Button) eventAddPhotoSuccessDialog.findViewById(R.id.dialog_event_add_photo_button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    eventAddPhotoSuccessDialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    eventAddPhotoSuccessDialog.dismiss();
                }
            });

            button.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
            textHeader.setTypeface(TypeFaceHelper.getTypeface(mActivity, "ProximaNova-Regular.otf"));
        }

        ImageView imagePreview = (ImageView) eventAddPhotoSuccessDialog.findViewById(R.id.dialog_event_add_photo_preview);
        // ImageView skips setImageURI for the Uri it already shows, so clearing it first makes the
        // same file load again with the new photo.
        imagePreview.setImageDrawable(null);
        imagePreview.setImageURI(Uri.fromFile(mTempPhotoFile));
        eventAddPhotoSuccessDialog.show();
    }

    /**
     * Counts the contact events not yet confirmed safe, one per unconfirmed entry in the
     * application's list.
     */
    public void refreshNotificationNumber()
    {
        int notificationNumber = 0;

        for(ContactEventVO contactEventVO : app.getContactEventList())
        {
            if(!contactEventVO.isConfirmSafety())
            {
                notificationNumber++;
            }
        }
    }

    /**
     * Shows the common error message; with finishActivity set, pressing OK closes the activity and
     * clears the event flags, location service and tracking alarm, but only while the application
     * reports no running event.
     */
    public void showCommonErrorDialog(final boolean finishActivity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(R.string.error_common);
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int arg1) {
                if (finishActivity && !app.isEventRunning()) {
                    mActivity.finish();
                    app.setEventRunning(false);
                    app.setEventRunningEmergency(false);
                    app.stopLocationService();
                    app.cancelTrackingAlarm();
                }
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Lists the contacts just shared with, comma separated, from shareJourneyReceiver.
     */
    public void showShareJourneySuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getString(R.string.event_share_journey_success, StringHelper.listToStringWithCommaSeparator(shareJourneyReceiver)));
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int arg1) {
                dg.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Tells the user a zero extension was picked; the OK button only closes the dialog.
     */
    private void showZeroDurationDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(getString(R.string.dialog_zero_duration));
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dg, int arg1) {
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Saves the music stream volume and raises the stream to its maximum, showing the system
     * volume bar; resetAudioVolume puts the saved value back.
     */
    private void setAudioMaxVolume() {
        AudioManager mgr = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
        currentAudioVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
    }

    private void resetAudioVolume(){
        AudioManager mgr = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentAudioVolume,AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Takes one off the counter before the first display, so a length of 8 shows 0:07 first. It
     * shows the camera preview only when there is room to record, and otherwise a toast reports
     * low storage.
     */
    private void initComponent() {
        emergencyCounter--;
        if(mIsCanRecordVideo)
        {
            cameraVideoView.setVisibility(View.VISIBLE);
            cameraVideoFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(mActivity, getString(R.string.event_emergency_out_of_memory), Toast.LENGTH_LONG).show();
            cameraVideoView.setVisibility(View.INVISIBLE);
            cameraVideoFrame.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Starts an emergency countdown: it loads the length from preferences (8 by default) and
     * raises the volume if the alarm sound is on, then opens the camera. When video is possible
     * and the camera opened, it sets up the recorder and starts recording 1 s later. The first
     * tick is then shown and scheduled.
     */
    private void startEmergencyVideo(){
        emergencyCounter = app.getUserPrefs().getInt("EMERGENCY_VIDEO_LENGTH", 8);
        emergencyCountDownStarted = true;
        if(app.getSettingsPrefs().getBoolean("EMERGENCY_SOUND_ALARM", true)) {
            setAudioMaxVolume();
        }

        Logger.log(TAG, "initComponent");
        initComponent();
        Logger.log(TAG, "initCamera");
        initCamera();

        // videoRecordingStarted prevents a second recorder; recording itself begins in
        // emergencyVideoDelay, and only if the countdown is still running by then.
        if (mIsCanRecordVideo && !videoRecordingStarted && cameraInitOK) {
            videoRecordingStarted = true;
            Logger.log(TAG, "Preparing Video Recording, and Start Recording");
            initRecorder();
            new Handler().postDelayed(emergencyVideoDelay, 1000);
        }
        performEmergencyCountDown();
    }

    /**
     * Ends the countdown by clearing both flags and removing any pending tick; recording is
     * stopped separately by stopRecording.
     */
    private void stopEmergencyVideo(){
        if (emergencyHandler != null) {
            emergencyCountDownRunning = false;
            emergencyCountDownStarted = false;
            emergencyHandler.removeCallbacks(emergencyCountDownRunner);
        }
    }

    /**
     * Shows the counter and, while it is 0 or more, schedules the next tick in 1 s. With a length
     * of 8 the display runs from 0:07 down to 0:00, and the run after that, at -1, about 8 seconds
     * after the start, sends the alert.
     */
    private void performEmergencyCountDown(){
        emergencyCountdownUpdate();

        if (emergencyCounter >= 0){
            emergencyHandler.postDelayed(emergencyCountDownRunner, 1000);
        }else{
            ((EventActivity) mActivity).showProgressDialog();
            emergencyCountdownFinishUpdate();
            buttonCancelAlert.setEnabled(false);
            emergencyCountDownRunning = false;
            submitEmergencyRequest();
            if(app.getSettingsPrefs().getBoolean("EMERGENCY_SOUND_ALARM", true)) {
                app.stopSound(1);
                resetAudioVolume();
            }
            stopEmergencyVideo();
            stopRecording();
            emergencyHandler.removeCallbacks(emergencyCountDownRunner);
        }
    }

    /**
     * Nothing to do when the surface is created; the preview starts in surfaceChanged once the
     * surface has a size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        return;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,
                               int arg3) {
        // The preview starts only during an emergency countdown with an open camera; failing to
        // attach the display is printed and logged.
        try {
            if (emergencyCountDownRunning) {
                if (mCamera != null) {
                    Logger.log(TAG, "Surface Holder Type is ->" + holder.getSurface().toString());
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.log(TAG,"Could not start the preview");
        }
    }

    /**
     * Losing the surface unregisters this callback and releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        if(mHolder!=null)
            mHolder.removeCallback(this);

        releaseCamera();
    }

    /**
     * Opens the camera once per emergency while cameraInitOK is false. It picks the clip path from
     * the rotation slot (slot 2 gives wom_video2.mp4 in external storage), deletes any old file
     * there and registers for surface events. Being synchronized, it cannot run twice at once. On
     * a RuntimeException it releases recorder and camera and leaves cameraInitOK false, so
     * startEmergencyVideo skips recording.
     */
    private synchronized void initCamera() {
        if (!cameraInitOK) {
            Logger.log(TAG,"Initializing Camera..1 "+mCamera);
            try {
                Logger.log(TAG, "Initializing Camera..2 "+mCamera);
                emergencyVideoRotation = app.getUserPrefs().getInt("EMERGENCY_VIDEO_ROTATION", 1);
                videoFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wom_video"+emergencyVideoRotation+".mp4";
                File videoFile = new File(videoFilePath);
                boolean fileDeleted = videoFile.delete();
                Logger.log(TAG,"Video File Deleted->"+videoFilePath+","+fileDeleted);

                CameraUtil cameraUtil = new CameraUtilSDK8();
                mCamera = cameraUtil.prepareCamera();

                mHolder = cameraVideoView.getHolder();
                mHolder.addCallback(this);
                // Push-buffer type, which camera preview surfaces require on older platform
                // releases.
                mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                cameraInitOK = true;
            } catch (RuntimeException re) {
                Logger.log(TAG,"Could not initialize the Camera "+re.getMessage());
                cameraInitOK = false;
                releaseRecorder();
                releaseCamera();
            }
        }
    }

    /**
     * Resets, then releases the recorder and drops the reference, so a later stopRecording finds
     * no recorder to stop.
     */
    private void releaseRecorder()
    {
        Logger.log(TAG,"releasing Recorder..");
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
    }
    /**
     * Stops the preview and releases the camera, logging a RuntimeException instead of letting it
     * propagate.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            try {
                Logger.log(TAG,"Releasing Camera...");
                mCamera.stopPreview();
                mCamera.release();
            } catch (RuntimeException e) {
                Logger.log(TAG,e.getMessage());
            }
        }
    }

    /**
     * Registers this fragment for recorder info and error events, then prepares and starts the
     * recorder, which initRecorder must have configured; a failure is only printed.
     */
    private void beginRecording() {
        try {
            mRecorder.setOnInfoListener(this);
            mRecorder.setOnErrorListener(this);
            mRecorder.prepare(); // Prepare the Recorder.
            mRecorder.start(); // Start the Recording.
            Logger.log(TAG, "beginRecording");
        }
        catch(IllegalStateException ie)
        {
            ie.printStackTrace();
        }catch(IOException io)
        {
            io.printStackTrace();
        }
    }

    /**
     * The flags are cleared and the camera released even when no recorder exists. The surface is
     * released only if a recorder was created.
     */
    private void stopRecording()
    {
        videoRecordingStarted = false;
        cameraInitOK = false;
        if(mRecorder!=null)
        {
            mRecorder.setOnErrorListener(null);
            mRecorder.setOnInfoListener(null);
            try{
                mRecorder.stop();
                Logger.log(TAG, "Stoppig Video Recording");
            }catch(IllegalStateException e) {
                Logger.log(TAG,"Got IllegalStateException in stopRecording");
            }catch (RuntimeException e){
                Logger.log(TAG,"runtime exception "+e.getMessage());
            }
            releaseRecorder();
            mHolder.removeCallback(this);
            cameraVideoView.setVisibility(View.INVISIBLE);
            cameraVideoFrame.setVisibility(View.INVISIBLE);
        }
        releaseCamera();
    }

    /**
     * Reaching the maximum duration set in initRecorder ends the recording the same way a cancel
     * does.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
            stopRecording();
        }
    }

    /**
     * Any recorder error stops and releases the recording.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stopRecording();
    }

    /**
     * Configures a recorder on the camera, which must be unlocked before MediaRecorder can use it.
     * The setters follow the order MediaRecorder requires: sources, then output format, then size,
     * frame rate and encoders, then limits and output file. It records 320 by 240 H.264 video at
     * 15 fps with AMR narrowband audio into videoFilePath.
     */
    private void initRecorder() {
        try {
            if (mCamera == null) {
                mCamera = Camera.open();
                mCamera.unlock();
            } else {
                mCamera.stopPreview();
                mCamera.unlock();
            }

            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoSize(320, 240);

            mRecorder.setVideoFrameRate(15);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Set the video bit rate through reflection where the method is available.
            Method[] methods = mRecorder.getClass().getMethods();
            for (Method method : methods) {
                if (method.getName().equals("setVideoEncodingBitRate")) {
                    Logger.log(TAG,"setting the Encoding Bit Rate");
                    method.invoke(mRecorder, 256000);
                }
            }

            // The clip stops 500 ms short of the countdown length: 8 s gives 8 * 1000 - 500 = 7500
            // ms.
            int shakeEmergencyLength = (app.getUserPrefs().getInt("EMERGENCY_VIDEO_LENGTH", 8) * 1000) - 500;
            Logger.log(TAG, "Emergency Video Length is set to->" + shakeEmergencyLength);
            mRecorder.setMaxDuration(shakeEmergencyLength);
            // Uses mHolder, so initCamera must have run first to set it.
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.setOutputFile(videoFilePath);

        } catch (IllegalStateException ex) {
            Logger.log(TAG, "InitRecorder IllegalStateException->" + ex.getMessage());
        } catch (IllegalAccessException e) {
            Logger.log(TAG, "InitRecorder IllegalAccessException->" + e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.log(TAG, "InitRecorder InvocationTargetException->" + e.getMessage());
        } catch (RuntimeException re) {
            Logger.log(TAG, "Runtime Exception->" + re.getMessage());
        }
    }

    /**
     * Encodes the clip as Base64 if a recording was started, leaving base64VideoStream null when
     * none was or the file cannot be read, then decides how to notify the server.
     */
    private void submitEmergencyRequest(){
        Logger.log(TAG,"Encoding Video Stream ->" + videoRecordingStarted);
        base64VideoStream = null;

        if( videoRecordingStarted){
            try {
                base64VideoStream = Base64.encodeFromFile(videoFilePath);
            } catch (IOException e) {
            }
        }

        // Without a running emergency, a new emergency event is created first (id 3), and its
        // response sets the emergency flag and uploads the video. If an emergency is already
        // running, the video is uploaded directly.
        if(!app.isEventRunningEmergency())
        {
            sendDataToServer(null);
        }
        else if (mIsCanRecordVideo && base64VideoStream != null) {
            sendDataToServerMultipart();
        }
    }

    /**
     * Runs 1 s after the recorder is set up; if the countdown was cancelled in between, nothing is
     * recorded.
     */
    private Runnable emergencyVideoDelay = new Runnable() {
        @Override
        public void run() {
            Logger.log(TAG, "Delay Play video");
            if (emergencyCountDownRunning) {
                beginRecording();
            }
        }
    };

    /**
     * Uploads the clip file 1 s after being called, as multipart request 4 with notify set to 0,
     * using the current event's id or eventIdAfterEventEnded when the application has no event.
     * Afterwards it resumes shake listening and moves the clip slot on: 3 becomes 1, while 1 and 2
     * go up by one. The new slot is stored in preferences.
     */
    private void sendDataToServerMultipart(){
        Handler theHandler = new Handler();
        theHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the Base64 copy is dropped; the upload sends the file itself.
                base64VideoStream = null;
                File file = new File(videoFilePath);
                long eventId;
                try{
                    if (app.getEventVO() == null) {
                        eventId = eventIdAfterEventEnded;
                    } else {
                        eventId = app.getEventVO().eventId;
                    }
                    Logger.log(TAG,"About to submit emergency video filepath:"+videoFilePath);

                    String url =  getString(R.string.wom_rest_base_url) + getString(R.string.rest_emergency_video) + app.getUserPrefs().getString("AUTH_TOKEN", null) + "/" + eventId;
                    RequestParams params = new RequestParams();
                    try {
                        params.put("file", file);
                        params.put("notify","0");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    restServiceFunction.postMultipartFile(url, params, 4);

                }catch (Exception e){
                    e.printStackTrace();
                }
                app.startListenOnShakingEvent();

                //have 3 filepath for wom_video1.mp4/2/3
                if (emergencyVideoRotation == 3) {
                    emergencyVideoRotation = 1;
                } else {
                    emergencyVideoRotation++;
                }
                app.getUserPrefs().edit().putInt("EMERGENCY_VIDEO_ROTATION", emergencyVideoRotation).commit();
            }
        }, 1000);
    }

    /**
     * With no clip it creates an emergency event at the last known location as request 3; with a
     * clip it uploads the file instead.
     */
    private void sendDataToServer(String videoStream){
        if (videoStream == null) {
            JSONObject jsonObject = RESTRequestBodyFactory.getEmergencyEventJSON(app.getUserPrefs().getString("AUTH_TOKEN", null), app.getLastKnownLocation());
            restServiceFunction.callRestService(mActivity.getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST, getString(R.string.wom_rest_base_url) + getString(R.string.rest_event), jsonObject, 3);
        }else {
            sendDataToServerMultipart();
        }
    }

    /**
     * One tick: plays the alarm sound when it is enabled, takes one off the counter and lets
     * performEmergencyCountDown show it and decide whether to go on.
     */
    private Runnable emergencyCountDownRunner = new Runnable() {
        @Override
        public void run() {
            if(app.getSettingsPrefs().getBoolean("EMERGENCY_SOUND_ALARM",true)) {
                app.playSound(1);
            }
            Logger.log(TAG, "Play Alarm Sound");
            emergencyCounter--;
            performEmergencyCountDown();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map redraw and the event timer are stopped here. The emergency countdown is not touched.
        if(locationDrawingHandler != null)
        {
            locationDrawingHandler.removeCallbacks(mapDrawing);
        }
        eventCountDownHandler.sendEmptyMessage(EventCountDownHandler.MSG_STOP_TIMER);
    }
}
