package com.fennelia.client.andrioid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.readystatesoftware.viewbadger.BadgeView;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactEventVO;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.model.Place;
import com.fennelia.client.andrioid.model.UserResponse;
import com.fennelia.client.andrioid.util.CustomActionBarHelper;
import com.fennelia.client.andrioid.util.RESTRequestBodyFactory;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit.Callback;
import retrofit.Response;

/**
 * The signed-in user's main screen: the home (HomeFragment) in the content frame, the side menu in
 * a drawer, and the screens the menu and the home open, each replacing the content on the back
 * stack. The action bar carries the save / edit / done actions of the screen in front.
 */
public class MainActivity extends BaseSherlockFragmentActivity {
	private static final String TAG = "MainActivity";
	/** The "action" of a push about a contact's journey (WOMParseReceiver). */
	private static final String UPDATE_STATUS = "com.fennelia.client.andrioid.UPDATE_STATUS";

	private WOMApplication app;
	private DrawerLayout drawerLayout;
	private View menuFrame;
	private BadgeView badge;
	/** The side menu, in the drawer. */
	MenuFragment menuFragment;
	/** Whether the list in front (contacts, places) shows its delete buttons. */
	private boolean editingList;
	private boolean hasUserRequestedSaferStreets;
	private int saferStreetsUserCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		CustomActionBarHelper.setupCustomActionBar(this);
		app = (WOMApplication) getApplication();
		WOMApplication.applicationStarted();
		View title = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
		badge = new BadgeView(this, title);
		// The badge's frame takes the title's weighted place; the title fills the frame.
		title.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuFrame = findViewById(R.id.menu_frame);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Any push or pop leaves edit mode, shows the new front screen's title and rebuilds its
		// action items.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				editingList = false;
				showTitleOfScreenInFront();
				supportInvalidateOptionsMenu();
			}
		});
		// Only a fresh start adds the home and the menu. After a recreation the fragment manager
		// restores them, so the menu is looked up instead.
		if (savedInstanceState == null) {
			menuFragment = MenuFragment.create();
			fragmentManager.beginTransaction()
					.replace(R.id.fragment_content, new HomeFragment(), ScreenEnum.MAIN.toString())
					.replace(R.id.menu_frame, menuFragment).commit();
		} else {
			menuFragment = (MenuFragment) fragmentManager.findFragmentById(R.id.menu_frame);
		}
		// Also right after a recreation with a restored back stack.
		showTitleOfScreenInFront();

		// After a log in (or a restart of the app) only the token is known: load the user.
		if (app.getName() == null) {
			loadUser();
		} else {
			// With the user already known, the countdown can open now. Otherwise loadUser opens it
			// once the user has arrived.
			openEmergencyCountdown();
		}
		// A push about a contact's journey, opened (WOMParseReceiver, TransparentDialogActivity): watch it.
		if (savedInstanceState == null && UPDATE_STATUS.equals(getIntent().getStringExtra("action"))) {
			goToEventDetailScreen(getIntent().getLongExtra("eventId", -1), getIntent().getStringExtra("name"),
					ScreenEnum.CONTACT_EVENT);
		}
	}

	/**
	 * A shake on a screen other than a journey's (EmergencyEventService's extra emergencyVideo) opens
	 * the emergency countdown.
	 */
	private void openEmergencyCountdown() {
		if (getIntent().getBooleanExtra("emergencyVideo", false)) {
			// The extra is removed so later calls with this intent do not open the countdown
			// again.
			getIntent().removeExtra("emergencyVideo");
			startActivity(new Intent(this, EventActivity.class).putExtra("emergencyVideo", true)
					.putExtra("emergency", true));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WOMApplication.activityResumed();
		refreshBadge();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WOMApplication.activityPaused();
	}

	/**
	 * The badge counts the contacts' journeys that have not ended safely; it is hidden at none.
	 */
	private void refreshBadge() {
		// A contact's journey counts while confirmSafety is false. For example, three journeys
		// with one confirmed show 2.
		int running = 0;
		for (ContactEventVO contactEvent : app.getContactEventList()) {
			if (!contactEvent.isConfirmSafety()) {
				running++;
			}
		}
		badge.setText(String.valueOf(running));
		if (running > 0) {
			badge.show();
		} else {
			badge.hide();
		}
	}

	private void loadUser() {
		showProgressDialog();
		// The stored token goes as a Bearer header. The body carries the last known location.
		app.getRetrofitService().postUser("Bearer " + app.getAuthToken(),
				RESTRequestBodyFactory.getUserDetailsRequestBody(app.getLastKnownLocation()))
				.enqueue(new Callback<UserResponse>() {
					@Override
					public void onResponse(Response<UserResponse> response) {
						hideProgressDialog();
						// A server error shows its errorMessage and logs out. If the error body
						// cannot be read or parsed, only the stack trace is printed and the user
						// stays here.
						if (response.errorBody() != null) {
							try {
								JSONObject errorObj = new JSONObject(response.errorBody().string());
								Toast.makeText(MainActivity.this, errorObj.getString("errorMessage"), Toast.LENGTH_LONG).show();
								logout();
							} catch (IOException | JSONException e) {
								e.printStackTrace();
							}
						} else {
							// The user is stored first, so the refreshes after it see the loaded
							// user.
							app.processLoginResult(response.body());
							menuFragment.updateUi();
							updateUi();
							resumeRunningEvent(response.body().getUserLatestEvent());
							refreshBadge();
							openEmergencyCountdown();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						hideProgressDialog();
						// Logged, then the generic error is shown. The user stays on this screen
						// with no name loaded.
						Crashlytics.logException(t);
						showCommonErrorDialog();
					}
				});
	}

	/**
	 * A user loaded before this screen (log in, sign up) fills the menu now; otherwise loadUser does.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (app.getName() != null) {
			menuFragment.updateUi();
		}
	}

	/**
	 * Shows the user's safety level on the home, when the home is in front.
	 */
	public void updateUi() {
		Button safetyLevel = (Button) findViewById(R.id.home_safety_level_button);
		if (safetyLevel != null && app.getSafetyLevel() != null) {
			// The (int) cast truncates, so 72.9 percent shows as 72.
			safetyLevel.setText(getString(R.string.home_safety_level_percent,
					(int) app.getSafetyLevel().getSafetyLevelPercentage()));
		}
	}

	/**
	 * A journey that was running when the app last stopped (user pref EVENT_ID) opens its screen
	 * again, counting from its start.
	 */
	private void resumeRunningEvent(EventVO latestEvent) {
		// -1 means no journey was stored. The journey resumes only when it is the server's latest
		// one and has no confirmSafetyTime.
		long eventId = app.getUserPrefs().getLong("EVENT_ID", -1);
		if (eventId != -1 && latestEvent != null && latestEvent.eventId == eventId
				&& latestEvent.confirmSafetyTime == null) {
			app.setEventVO(latestEvent);
			app.setEventRunning(true);
			// eventDuration is in minutes and the extra is in seconds, so 45 becomes 2700.
			startActivity(new Intent(this, EventActivity.class).putExtra("resumeEvent", true)
					.putExtra("durationInSecond", latestEvent.eventDuration * 60));
		}
	}

	/**
	 * Each back stack entry is named by its screen's title; the home is not on the stack.
	 */
	private void showTitleOfScreenInFront() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		int count = fragmentManager.getBackStackEntryCount();
		// An entry added with a null title has a null name here.
		setActionBarTitle(count == 0 ? getString(R.string.app_name)
				: fragmentManager.getBackStackEntryAt(count - 1).getName());
	}

	private void setActionBarTitle(String title) {
		TextView textView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
		textView.setText(title);
	}

	/**
	 * Shows the fragment in the content frame, tagged with its screen, on the back stack; prevScreen
	 * is what app.getPrevScreen() tells the fragment.
	 */
	public void replaceFragment(Fragment fragment, ScreenEnum screen, ScreenEnum prevScreen, String actionBarTitle) {
		// Stored before the commit, which runs later, so the new fragment finds it when it is
		// created.
		app.setPrevScreen(prevScreen);
		// Set at once. The back stack listener sets it again once the commit has run.
		setActionBarTitle(actionBarTitle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_content, fragment, screen.toString())
				.addToBackStack(actionBarTitle).commit();
	}

	/**
	 * Opens the side menu when it is closed, closes it when it is open.
	 */
	public void toggle() {
		if (drawerLayout.isDrawerOpen(menuFrame)) {
			drawerLayout.closeDrawer(menuFrame);
		} else {
			drawerLayout.openDrawer(menuFrame);
		}
	}

	/**
	 * Closes the side menu.
	 */
	public void showContent() {
		drawerLayout.closeDrawer(menuFrame);
	}

	public void popToHomeScreenThenShowMenu() {
		// A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack, leaving the
		// home.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		drawerLayout.openDrawer(menuFrame);
	}

	public void popToHomeScreenWithoutShowingMenu() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showContent();
	}

	/**
	 * The detail of a journey: one of the user's (origin EVENT_LIST) or a friend's, by name (origin
	 * CONTACT_EVENT).
	 */
	public void goToEventDetailScreen(long eventId, String name, ScreenEnum origin) {
		AfterEventFragment fragment = new AfterEventFragment();
		Bundle args = new Bundle();
		args.putLong("eventId", eventId);
		args.putString(AfterEventFragment.ORIGIN_SCREEN, origin.toString());
		args.putString("name", name);
		fragment.setArguments(args);
		// A friend's journey is tagged WATCHER and the user's own is tagged EVENT_LIST. Neither
		// sets a previous screen or a title.
		replaceFragment(fragment, origin == ScreenEnum.CONTACT_EVENT ? ScreenEnum.WATCHER : ScreenEnum.EVENT_LIST,
				null, null);
	}

	/**
	 * A journey needs a safety contact first: the add-contact screen, opened from the home (MAIN).
	 */
	public void showAddFirstEmergencyContact() {
		ContactFragment fragment = new ContactFragment();
		Bundle args = new Bundle();
		// -1 marks a new contact, and onCreateOptionsMenu hides Delete for it.
		args.putInt("position", -1);
		fragment.setArguments(args);
		replaceFragment(fragment, ScreenEnum.CONTACT, ScreenEnum.MAIN, getString(R.string.contact_my_safety_network));
	}

	/**
	 * The badge counting friends' journeys on the action bar; null while there is none.
	 */
	public BadgeView getBadge() {
		return badge;
	}

	/**
	 * Safer Streets, from the home: the map when Safer Streets covers the user's city, else the
	 * request to cover it, or the thanks once the user has asked. Without a place, the request
	 * screen tells the user so.
	 */
	public void goToSaferStreets() {
		final String title = getString(R.string._2_menu_safer_streets);
		Place place = app.getPlace();
		if (place == null) {
			replaceFragment(new SaferStreetsRequestFragment(), ScreenEnum.SAFER_STREETS_REQUEST, ScreenEnum.MAIN, title);
			return;
		}
		postToSaferStreets(R.string.rest_safer_streets_check_support_city,
				RESTRequestBodyFactory.getCheckSupportRequestJSON(app.getAuthToken(), app.getSignedInUserId(), place),
				new SaferStreetsReply() {
					@Override
					public void onReply(JSONObject reply) throws JSONException {
						if (reply.getBoolean("citySupported")) {
							SaferStreetsFragment fragment = new SaferStreetsFragment();
							fragment.setOnRestServiceCallFailedListener(new SaferStreetsFragment.OnRestServiceCallFailedListener() {
								@Override
								public void onRestServiceCallFailed() {
									showCommonErrorDialog();
								}
							});
							replaceFragment(fragment, ScreenEnum.SAFER_STREETS, ScreenEnum.MAIN, title);
						} else {
							// userCount and requested are read only when the city is not covered.
							saferStreetsUserCount = reply.getInt("userCount");
							hasUserRequestedSaferStreets = reply.getBoolean("requested");
							if (hasUserRequestedSaferStreets) {
								replaceFragment(new SaferStreetThanksFragment(), ScreenEnum.SAFER_STREETS_THANKS, ScreenEnum.MAIN, title);
							} else {
								replaceFragment(new SaferStreetsRequestFragment(), ScreenEnum.SAFER_STREETS_REQUEST, ScreenEnum.MAIN, title);
							}
						}
					}
				});
	}

	/** What to do with a Safer Streets reply that holds no errorMessage. */
	private interface SaferStreetsReply {
		void onReply(JSONObject reply) throws JSONException;
	}

	/**
	 * POSTs to the Safer Streets server behind the progress dialog; its errorMessage is shown, a
	 * failure gives the common error.
	 */
	private void postToSaferStreets(int urlPiece, JSONObject body, final SaferStreetsReply saferStreetsReply) {
		showProgressDialog();
		RestServiceFunction restServiceFunction = new RestServiceFunction();
		restServiceFunction.setCallback(new RestServiceCallback() {
			@Override
			public void onSuccessRestCall(String result, int requestId) {
				hideProgressDialog();
				try {
					JSONObject reply = new JSONObject(result);
					// A reply with errorMessage is shown and the callback is skipped. Unparsable
					// JSON, or a JSONException from the callback, gives the common error.
					if (reply.has("errorMessage")) {
						showMessage(reply.getString("errorMessage"));
					} else {
						saferStreetsReply.onReply(reply);
					}
				} catch (JSONException e) {
					showCommonErrorDialog();
				}
			}

			@Override
			public void onFailedRestCall(String result, int requestId) {
				// showCommonErrorDialog also closes the progress dialog.
				showCommonErrorDialog();
			}
		});
		// The URL is the Safer Streets base URL followed by the endpoint piece. The request id is
		// 0.
		restServiceFunction.callRestService(getApplicationContext(), RestServiceFunction.HTTP_METHOD_POST,
				getString(R.string.safer_streets_rest_base_url) + getString(urlPiece), body, 0);
	}

	/**
	 * Notes that the user asked Safer Streets to cover the city: the user now counts among those who
	 * asked.
	 */
	public void setHasUserRequestedSaferStreets(boolean hasUserRequestedSaferStreets) {
		// Counts the user once. Only a change from not requested to requested adds one, so 41
		// becomes 42. Repeating true, or setting false, leaves the count unchanged.
		if (hasUserRequestedSaferStreets && !this.hasUserRequestedSaferStreets) {
			saferStreetsUserCount++;
		}
		this.hasUserRequestedSaferStreets = hasUserRequestedSaferStreets;
	}

	/**
	 * How many users asked Safer Streets to cover the user's city.
	 */
	public int getSaferStreetsUserCount() {
		return saferStreetsUserCount;
	}

	/**
	 * Asks how safe the street at the place feels (1 to 5 stars) and sends the rating to Safer
	 * Streets.
	 */
	public void showStreetRatingDialog(final Place place) {
		final RatingBar ratingBar = new RatingBar(this);
		// Whole stars only. With step 1 and the (int) cast below, the rating sent is 0 to 5, and
		// it is 0 if no star is chosen.
		ratingBar.setNumStars(5);
		ratingBar.setStepSize(1);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		new AlertDialog.Builder(this).setTitle(R.string.safer_streets_rate_street_title)
				.setMessage(place.streetName).setView(frame)
				.setPositiveButton(R.string.safer_streets_rate_street_submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendStreetRating(place, (int) ratingBar.getRating());
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	private void sendStreetRating(Place place, int rating) {
		postToSaferStreets(R.string.rest_safer_streets_street_rating,
				RESTRequestBodyFactory.getSaferStreetsSafetyRatingJSON(app.getAuthToken(), app.getSignedInUserId(), place, rating),
				new SaferStreetsReply() {
					@Override
					public void onReply(JSONObject reply) {
						Toast.makeText(MainActivity.this, R.string.safer_streets_rate_street_thanks, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Suggests inviting the safety contacts to install the app; the invite opens the sharing screen.
	 */
	public void showInviteSafetyContactToInstallWOMDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.safety_invite_contacts_message)
				.setPositiveButton(R.string.safety_invite_contacts_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToShareTheLoveFragment();
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	public void goToShareTheLoveFragment() {
		replaceFragment(new ShareFragment(), ScreenEnum.SHARE, null, getString(R.string._2_menu_share_the_love));
	}

	public void navigateToShakeToCalibrate() {
		replaceFragment(new ShakeToCalibrateFragment(), ScreenEnum.SHAKE_TO_CALIBRATE, null,
				getString(R.string.setting_shake_to_trigger_strength));
	}

	/**
	 * Back to the screen that opened the calibration (settings).
	 */
	public void backFromShakeToCalibrate() {
		getSupportFragmentManager().popBackStack();
	}

	public void goToAppStore() {
		// Opens this package's store page through the market: scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	/**
	 * Ends the session here and on Facebook and returns to the landing screen.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
		app.clearUser();
		Intent intent = new Intent(this, LandingScreenActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot return to a
		// signed-in screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * The generic error, after a failed request (whose progress dialog it closes).
	 */
	public void showCommonErrorDialog() {
		hideProgressDialog();
		showMessage(getString(R.string.error_common));
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		Fragment front = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// Save shows only on the forms that handle it in onOptionsItemSelected.
		menu.findItem(R.id.main_save).setVisible(front instanceof ChangePasswordFragment
				|| front instanceof ContactFragment || front instanceof SafeZoneFragment);
		boolean list = front instanceof ContactListFragment || front instanceof PlaceListFragment;
		// Edit and Done take turns on the list screens, and editingList decides which one shows.
		menu.findItem(R.id.main_edit).setVisible(list && !editingList);
		menu.findItem(R.id.main_done).setVisible(list && editingList);
		// A saved contact (one opened from its row) can be deleted.
		menu.findItem(R.id.main_delete).setVisible(front instanceof ContactFragment
				&& front.getArguments().getInt("position", -1) != -1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment front = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// Each action goes only to the fragment type that showed it. Anything else falls through
		// to the superclass.
		if (item.getItemId() == R.id.main_save && front instanceof ChangePasswordFragment) {
			((ChangePasswordFragment) front).submitPasswordChange();
			return true;
		}
		if ((item.getItemId() == R.id.main_save || item.getItemId() == R.id.main_delete)
				&& front instanceof ContactFragment) {
			((ContactFragment) front).submitContactRequest(item.getItemId() == R.id.main_delete);
			return true;
		}
		if (item.getItemId() == R.id.main_save && front instanceof SafeZoneFragment) {
			((SafeZoneFragment) front).submitSafeZoneRequest();
			return true;
		}
		// Edit shows the rows' delete buttons; done sends the deletions.
		if (item.getItemId() == R.id.main_edit || item.getItemId() == R.id.main_done) {
			// Edit turns edit mode on. Done turns it off, then deletes the marked rows.
			editingList = item.getItemId() == R.id.main_edit;
			if (front instanceof ContactListFragment) {
				((ContactListFragment) front).editContact(editingList);
				if (!editingList) {
					((ContactListFragment) front).deleteContact();
				}
			} else if (front instanceof PlaceListFragment) {
				((PlaceListFragment) front).editPlace(editingList);
				if (!editingList) {
					((PlaceListFragment) front).deletePlace();
				}
			}
			// Rebuilt so Edit and Done swap.
			supportInvalidateOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
