/*
 * Shows the signed-in user's events as a list that loads from a REST server ten rows at a time,
 * grouped under sticky month headers. The fragment builds an EventAdapter, an EndlessAdapter that
 * wraps a CustomArrayAdapter over the shared eventList. When the list reaches its end,
 * cacheInBackground sends the page request. onSuccessRestCall then parses the reply into eventList
 * and calls onDataReady so the rows redraw. currentRow, the offset of the next page, and eventList
 * are the state these steps share, and tapping a row opens that event's detail screen.
 */
package com.fennelia.client.andrioid;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.EventVO;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.RestServiceCallback;
import com.fennelia.client.andrioid.util.RestServiceFunction;
import com.fennelia.client.andrioid.util.ScreenEnum;
import com.fennelia.client.andrioid.util.TypeFaceHelper;
import com.fennelia.client.andrioid.view.AutoResizeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * <p>
 * This class is responsible for display user's event list
 * </p>
 */
public class EventListFragment extends BaseFragment {
	private static final String TAG = "EventListFragment";

	/**
	 * Page size, and also the amount currentRow grows by after each successful reply, whatever the
	 * number of events returned.
	 */
	private final static int ROW_FETCH = 10; // Number of records per request

	private StickyListHeadersListView listView;
	private EventAdapter adapter = null;
	private ArrayList<EventVO> eventList;
	/**
	 * Row date format; for example, an event at 2:05 PM on 3 March 2015 is shown as MAR 3, 2015
	 * 02:05 PM once upper-cased, in an English locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm a");
	private SimpleDateFormat sdfHeader = new SimpleDateFormat("MMMM yyyy");
	/**
	 * Offset sent with the next page request; it starts at 0 and only onSuccessRestCall advances
	 * it.
	 */
	private int currentRow = 0;
	private String currentMonth;
	private WOMApplication app;
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);

		// Get a reference to the Application Context Object
		app = (WOMApplication) getActivity().getApplication();
		mainActivity = (MainActivity) getActivity();
		
		app.setScreen(ScreenEnum.EVENT_LIST);

		// Retaining the instance lets adapter, eventList and currentRow survive a re-created
		// activity, so the else branch below reuses the pages already loaded instead of fetching
		// from row 0 again.
		setRetainInstance(true);

		// Without a user name, go back to the home screen
		if (app.getName() == null) {
			// In this branch the returned view gets no adapter and no click listener.
			mainActivity.popToHomeScreenThenShowMenu();
		} else {
			// Create the adapter once; the list is filled page by page
			// from the server
			if (adapter == null) {
				eventList = new ArrayList<EventVO>();
				adapter = new EventAdapter(getActivity(), eventList);
				// With background running off, the page is only complete once onSuccessRestCall
				// calls onDataReady, because cacheInBackground merely starts the request.
				adapter.setRunInBackground(false);
			} else {
				// Just call startProgressAnimation to re-draw
				// the animation handler
				adapter.startProgressAnimation();
			}

			// Set adapter
			listView = (StickyListHeadersListView) view.findViewById(R.id.setting_list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// when User open a list item, go to event detail
					// screen
					onListItemClick(position);
				}
			});
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title is set again each time the fragment comes back to the
		// front.
		changeTitle(getString(R.string.menu_history));
	}


	/**
	 * Maps the tapped position straight into eventList and passes the event id with
	 * ScreenEnum.EVENT_LIST to the activity.
	 */
	public void onListItemClick(int position) {
		// Open the detail screen of the selected event
		EventVO eventVO = eventList.get(position);

		mainActivity.goToEventDetailScreen(eventVO.eventId, null,
				ScreenEnum.EVENT_LIST);
	}

	/**
	 * 
	 * Endless adapter that loads events page by page from the server
	 * 
	 */
	private class EventAdapter extends EndlessAdapter implements
			RestServiceCallback, StickyListHeadersAdapter {
		private RotateAnimation rotate = null;
		/**
		 * Loading image of the last pending row, kept so startProgressAnimation can restart its
		 * spin.
		 */
		private View pendingView = null;
		/**
		 * Request id sent with the call and matched again in both callbacks.
		 */
		private static final int REST_REQ_GET_EVENT_LIST = 0;
		private RestServiceFunction restServiceFunctionAdapter;
		private LayoutInflater mInflater;

		public EventAdapter(Context context, ArrayList<EventVO> eventList) {
			super(
					new CustomArrayAdapter(context, R.layout.row_event_list, R.id.event_list_name,
							eventList));

			restServiceFunctionAdapter = new RestServiceFunction();
			// The adapter itself receives the REST replies, so the parsing in onSuccessRestCall
			// updates this fragment's eventList and currentRow.
			restServiceFunctionAdapter.setCallback(this);

			// One full turn about the view's centre every 600 ms, restarting forever; it is built
			// once and reused for every pending row.
			rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
					.5f, Animation.RELATIVE_TO_SELF, .5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);

			mInflater = LayoutInflater.from(context);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			// Reuses the event row layout with the name hidden and the loading image shown and
			// spinning, so the last row looks like a spinner while a page loads.
			View row = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_event_list, null);

			pendingView = row.findViewById(R.id.event_list_name);
			pendingView.setVisibility(View.GONE);
			// The field ends up holding the loading image, not the name view.
			pendingView = row.findViewById(R.id.event_list_image_loading);
			pendingView.setVisibility(View.VISIBLE);
			startProgressAnimation();

			return (row);
		}

		/**
		 * Only starts the request; the events arrive later in onSuccessRestCall. For example,
		 * currentRow 20 gives a URL ending in token/20/10. The return value tells the adapter
		 * whether more pages may follow and uses the offset before this reply is counted: with 25
		 * events registered, calls at offsets 0, 10 and 20 return true, and after the third reply
		 * currentRow is 30.
		 */
		protected boolean cacheInBackground() {
			// Start the server request
			Logger.log(TAG, "cacheInBackground " + currentRow);
			String eventListUrl = getString(R.string.wom_rest_base_url)
					+ getString(R.string.rest_event_list) + app.getAuthToken() + "/"
					+ currentRow + "/" + ROW_FETCH;

			// GET request
			restServiceFunctionAdapter.callRestService(
					mainActivity.getApplicationContext(),
					RestServiceFunction.HTTP_METHOD_GET, eventListUrl,
					null, REST_REQ_GET_EVENT_LIST);

			return currentRow < app.getTotalEventRegistered();
		}

		protected void appendCachedData() {
			Logger.log(TAG, "appendCachedData " + currentRow);

			// eventList and the wrapped adapter share the same list, so only items of eventList
			// that the adapter does not hold yet are added.
			if (currentRow < app.getTotalEventRegistered()) {
				@SuppressWarnings({ "unchecked" })
				ArrayAdapter<EventVO> eventAdapter = (ArrayAdapter<EventVO>) getWrappedAdapter();

				for (int i = eventAdapter.getCount(); i < eventList.size(); i++) {
					eventAdapter.add(eventList.get(i));
				}
			}
		}

		void startProgressAnimation() {
			// Null until the first pending row has been created.
			if (pendingView != null) {
				pendingView.startAnimation(rotate);
			}
		}

		// RestServiceCallback functions
		@Override
		public void onSuccessRestCall(String value, int requestId) {
			// Only REST_REQ_GET_EVENT_LIST is handled; any other request id is ignored.
			switch (requestId) {
			case REST_REQ_GET_EVENT_LIST:
				// A null body gets the generic error message; only the parsed-success path below
				// calls onDataReady.
				if (value == null) {
					// Show error message
					Toast.makeText(mainActivity, getString(R.string.error_common),
							Toast.LENGTH_LONG).show();
				} else {
					try {
						// A reply without an errorMessage key advances currentRow by ROW_FETCH
						// regardless of how many events it holds; for example, 7 events at offset
						// 20 still move it to 30.
						JSONObject jsonObject = new JSONObject(value);

						// A reply is treated as an error when it has an "errorMessage" key.
						if (jsonObject.has("errorMessage")) {

							// Show error message
							Toast.makeText(mainActivity,
									jsonObject.getString("errorMessage"),
									Toast.LENGTH_LONG).show();
						} else {
							//Increase currentRow to display when refresh Adapter
							currentRow = currentRow + ROW_FETCH;

							// Get JSON array
							JSONArray jsonArray = jsonObject
									.getJSONArray("eventList");

							// Go through it, create list of EventVO objects
							// and draw list
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each array element is turned back into a JSON string and handed
								// to EventVO's string constructor.
								EventVO eventVO = new EventVO(jsonArray.getJSONObject(i).toString());

								// Adding here also grows the wrapped ArrayAdapter's data, since
								// that adapter was built over this same list.
								eventList.add(eventVO);
							}

							// Refresh data

							adapter.onDataReady();
						}

					} catch (JSONException e) {
						// A malformed reply is logged and reported; events parsed before the
						// failing element stay in eventList.
						e.printStackTrace();

						// Show error message
						Toast.makeText(mainActivity,
								getString(R.string.error_common),
								Toast.LENGTH_LONG).show();
					}

				}
				break;
			}
		}

		@Override
		public void onFailedRestCall(String error, int requestId) {
			switch (requestId) {
			// Network or server failures only show the generic message, and currentRow stays
			// unchanged.
			case REST_REQ_GET_EVENT_LIST:
				// Show error message
				Toast.makeText(mainActivity, getString(R.string.error_common),
						Toast.LENGTH_LONG).show();
				break;
			}
		}

		// StickyListHeadersAdapter
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			// A new header view gets its font and holder set once; a recycled one reuses the
			// holder from its tag.
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(
						R.layout.row_setting_header_list, parent, false);
				holder.textName = (TextView) convertView
						.findViewById(R.id.setting_list_header_name);
				holder.textName.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			// set header text as the month of the event
			EventVO eventVO = (EventVO) getItem(position);
			// When getItem returns null, the header keeps whatever text the recycled view had.
			if (eventVO != null) {
				holder.textName.setText(sdfHeader.format(eventVO.eventStartTime)
						.toUpperCase());
			}

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			EventVO eventVO = (EventVO) getItem(position);
			// Date.getYear() counts from 1900 and getMonth() from 0, so March 2015 gives 115 * 100
			// + 2 = 11502. The factor 100 keeps each month distinct, and rows with equal ids share
			// one header, while -1 marks positions without an event.
			return eventVO != null ? eventVO.eventStartTime.getYear() * 100 + eventVO.eventStartTime.getMonth() : -1;
		}
		// End StickyListHeadersAdapter

		public class HeaderViewHolder {
			TextView textName;
		}

	}

	/**
	 * Draws one event row from eventList; every call sets colour and visibility on each child,
	 * because recycled views keep the previous row's state.
	 */
	private class CustomArrayAdapter extends ArrayAdapter<EventVO> {
		/**
		 * Millisecond units used by getView and setTime.
		 */
		private static final long SEC_IN_MILIS = 1000;
		private static final long MIN_IN_MILIS = 60 * SEC_IN_MILIS;
		private static final long HOUR_IN_MILIS = 60 * MIN_IN_MILIS;

		public CustomArrayAdapter(Context context, int layout,
				int textViewResourceId, List<EventVO> eventList) {
			super(context, layout, textViewResourceId, eventList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// If view isn't being recycled,
			// inflate layout & initialize its template
			if (convertView == null) {
				convertView = ((LayoutInflater) mainActivity.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.row_event_list, null);

				holder = new ViewHolder();
				holder.eventLayout = (RelativeLayout) convertView
						.findViewById(R.id.event_list_layout);
				holder.eventDate = (AutoResizeTextView) convertView
						.findViewById(R.id.event_list_date);
				holder.eventMessage = (AutoResizeTextView) convertView
						.findViewById(R.id.event_list_name);
				holder.eventDuration = (TextView) convertView
						.findViewById(R.id.event_list_duration);
				holder.eventImage = (ImageView) convertView
						.findViewById(R.id.event_list_image);
				
				holder.eventDate.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
				holder.eventMessage.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));
				holder.eventDuration.setTypeface(TypeFaceHelper.getTypeface(mainActivity, "ProximaNova-Regular.otf"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind template to data
			EventVO eventVO = eventList.get(position);

			holder.eventLayout.setBackgroundColor(getResources().getColor(R.color.white));
			holder.eventDate.setText(sdf.format(eventVO.eventStartTime)
					.toUpperCase());

			// A message equal to the app name, ignoring case, is hidden.
			if (eventVO.eventMsg.equalsIgnoreCase(getString(R.string.app_name))) {
				holder.eventMessage.setVisibility(View.GONE);
			} else {
				holder.eventMessage.setVisibility(View.VISIBLE);
				holder.eventMessage.setText(eventVO.eventMsg);
			}

			holder.eventDuration.setVisibility(View.VISIBLE);
			// EMERGENCY rows draw all three texts in the emergency colour and never show the
			// image.
			if ("EMERGENCY".equalsIgnoreCase(eventVO.eventType)) {
				holder.eventDate.setTextColor(getResources().getColor(
						R.color.event_list_emergency));
				holder.eventMessage.setTextColor(getResources().getColor(
						R.color.event_list_emergency));
				holder.eventDuration.setTextColor(getResources().getColor(
						R.color.event_list_emergency));

				holder.eventImage.setVisibility(View.GONE);
				setTime(eventVO, holder.eventDuration);
			} else {
				holder.eventDate.setTextColor(getResources().getColor(
						R.color.event_list_normal));
				holder.eventMessage.setTextColor(getResources().getColor(
						R.color.event_list_normal));
				holder.eventDuration.setTextColor(getResources().getColor(
						R.color.event_list_normal));
				holder.eventImage.setVisibility(View.GONE);

				// Safety confirmed only after the planned duration: highlight
				if (eventVO.confirmSafetyTime != null
						&& (((eventVO.confirmSafetyTime.getTime() - eventVO.eventStartTime
								.getTime()) / MIN_IN_MILIS) >= eventVO.eventDuration)) {
					holder.eventMessage.setTextColor(getResources().getColor(
							R.color.event_list_emergency));
					holder.eventDuration.setTextColor(getResources().getColor(
							R.color.event_list_emergency));
					holder.eventImage.setVisibility(View.VISIBLE);
				}

				setTime(eventVO, holder.eventDuration);
			}

			// Return view
			return convertView;
		}

		/**
		 * Without a confirmation time, shows the planned eventDuration in minutes: 90 gives 1 hour
		 * and 30 minutes, 60 gives 1 hour and 0 minutes, 45 gives minutes only and 0 leaves the
		 * text empty. With one, the time since start is split into hours, minutes and seconds with
		 * zero parts left out; for example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
		 */
		private void setTime(EventVO eventVO, TextView tv) {
			String durationStr = "";
			if (eventVO.confirmSafetyTime == null) {

				if (eventVO.eventDuration != 0) {
					if ((eventVO.eventDuration / 60) > 0) {
						durationStr += (eventVO.eventDuration / 60) + " "
								+ getString(R.string.event_list_hour) + " ";
					}
					durationStr += (eventVO.eventDuration % 60) + " "
							+ getString(R.string.event_list_min);
				}

			} else {
				long timeDiff = eventVO.confirmSafetyTime.getTime()
						- eventVO.eventStartTime.getTime();

				long h = timeDiff / HOUR_IN_MILIS;
				if (h > 0) {
					durationStr += h + " " + getString(R.string.event_list_hour);
					timeDiff -= h * HOUR_IN_MILIS;
				}

				long m = timeDiff / MIN_IN_MILIS;
				if (m > 0) {
					durationStr += " " + (timeDiff / MIN_IN_MILIS) + " "
							+ getString(R.string.event_list_min);
					timeDiff -= m * MIN_IN_MILIS;
				}

				long s = timeDiff / SEC_IN_MILIS;
				if (s > 0) {
					durationStr += " " + (timeDiff / SEC_IN_MILIS) + " "
							+ getString(R.string.event_list_sec);
				}

				// Less than one second, or a confirmation before the start, leaves every part at
				// zero or below, so one second is shown instead of an empty text.
				if (durationStr.length() == 0) {
					durationStr = "1 " + getString(R.string.event_list_sec);
				}

			}

			tv.setText(durationStr);
		}

		public class ViewHolder {
			public RelativeLayout eventLayout;
			public AutoResizeTextView eventDate;
			public AutoResizeTextView eventMessage;
			public TextView eventDuration;
			public ImageView eventImage;
		}
	}

}
