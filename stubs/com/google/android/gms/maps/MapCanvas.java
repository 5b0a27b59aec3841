/*
 * Part of the Google Maps stand-in (Play services maps is not served by any registry): the map view
 * of SupportMapFragment. It draws no tiles, only a flat background with the GoogleMap's polylines,
 * my-location dot and markers projected from its camera (Web Mercator). A drag pans the camera,
 * a tap on a marker opens its info window, a tap on the window reports it; the my-location button and
 * zoom controls show as the map's settings say.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

final class MapCanvas extends FrameLayout {
	/** Width of the whole world at zoom 0, in dp. */
	static final double TILE_DP = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	private final GoogleMap map;
	final float density;
	private final int touchSlop;
	private final List<ImageView> markerViews = new ArrayList<ImageView>();
	private final TextView infoWindow;
	private final ImageButton myLocationButton;
	private final ZoomControls zoomControls;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker infoWindowMarker;
	private float lastX;
	private float lastY;
	private boolean dragging;

	MapCanvas(Context context, final GoogleMap map) {
		super(context);
		this.map = map;
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(0xffe8e4d8);
		setWillNotDraw(false);

		infoWindow = new TextView(context);
		infoWindow.setBackgroundColor(Color.WHITE);
		infoWindow.setTextColor(Color.BLACK);
		int pad = (int) (8 * density);
		infoWindow.setPadding(pad, pad, pad, pad);
		infoWindow.setVisibility(GONE);
		infoWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.clickInfoWindow(infoWindowMarker);
			}
		});
		addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		myLocationButton = new ImageButton(context);
		myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
		myLocationButton.setContentDescription("My Location");
		myLocationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.clickMyLocationButton();
			}
		});
		addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));

		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(1);
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomBy(-1);
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.END));

		map.attach(this);
	}

	/** Brings the child views in line with the map's state and redraws. */
	void refresh() {
		for (int i = markerViews.size(); i < map.markers.size(); i++) {
			final Marker marker = map.markers.get(i);
			BitmapDescriptor icon = map.markerIcons.get(i);
			ImageView view = new ImageView(getContext());
			if (icon != null) {
				view.setImageResource(icon.getResourceId());
			} else {
				GradientDrawable pin = new GradientDrawable();
				pin.setShape(GradientDrawable.OVAL);
				pin.setColor(Color.RED);
				pin.setSize((int) (16 * density), (int) (16 * density));
				view.setImageDrawable(pin);
			}
			view.setContentDescription(marker.getTitle());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Google Maps by default also moves the camera to a tapped marker; this stub
					// only opens its info window.
					marker.showInfoWindow();
				}
			});
			addView(view, markerViews.size(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			markerViews.add(view);
		}
		infoWindowMarker = null;
		for (Marker marker : map.markers) {
			if (marker.isInfoWindowShown()) {
				infoWindowMarker = marker;
			}
		}
		infoWindow.setText(infoWindowMarker == null ? null : infoWindowMarker.getTitle());
		infoWindow.setVisibility(infoWindowMarker == null ? GONE : VISIBLE);
		myLocationButton.setVisibility(map.isMyLocationEnabled() && map.getUiSettings().myLocationButtonEnabled ? VISIBLE : GONE);
		zoomControls.setVisibility(map.getUiSettings().zoomControlsEnabled ? VISIBLE : GONE);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.onSizeKnown();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A marker's icon stands on its point (bottom centre); the info window sits above the icon.
		for (int i = 0; i < markerViews.size(); i++) {
			ImageView view = markerViews.get(i);
			PointF point = toScreen(map.markers.get(i).getPosition());
			int x = (int) point.x - view.getMeasuredWidth() / 2;
			int y = (int) point.y - view.getMeasuredHeight();
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
			if (map.markers.get(i) == infoWindowMarker) {
				int windowX = (int) point.x - infoWindow.getMeasuredWidth() / 2;
				int windowY = y - infoWindow.getMeasuredHeight();
				infoWindow.layout(windowX, windowY, windowX + infoWindow.getMeasuredWidth(), y);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lines are always 10 px wide here, the Google Maps default, whatever width their options
		// set.
		paint.setStrokeWidth(10);
		for (PolylineOptions line : map.polylines) {
			paint.setColor(line.getColor());
			List<LatLng> points = line.getPoints();
			for (int i = 1; i < points.size(); i++) {
				PointF from = toScreen(points.get(i - 1));
				PointF to = toScreen(points.get(i));
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
		}
		Location myLocation = map.getMyLocation();
		if (myLocation != null) {
			PointF point = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			paint.setColor(0xff4285f4);
			canvas.drawCircle(point.x, point.y, 6 * density, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && movedPastSlop(event)) {
			dragging = true;
		}
		return dragging;
	}

	/**
	 * Google Maps also zooms by pinch and double tap by default; here a one-finger drag only pans,
	 * and the user can zoom only with the zoom controls.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging || movedPastSlop(event)) {
				dragging = true;
				panBy(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap on the bare map closes the open info window.
			if (!dragging && infoWindowMarker != null) {
				infoWindowMarker.hideInfoWindow();
			}
			break;
		}
		return true;
	}

	private boolean movedPastSlop(MotionEvent event) {
		return Math.hypot(event.getX() - lastX, event.getY() - lastY) > touchSlop;
	}

	/** Moves the map with the finger: the camera goes the other way. */
	private void panBy(float dx, float dy) {
		CameraPosition camera = map.getCameraPosition();
		double scale = worldSize(camera.zoom);
		double x = worldX(camera.target.longitude) - dx / scale;
		double y = Math.max(0, Math.min(1, worldY(camera.target.latitude) - dy / scale));
		map.setCamera(CameraPosition.fromLatLngZoom(new LatLng(latitude(y), longitude(x - Math.floor(x))), camera.zoom));
	}

	private void zoomBy(float amount) {
		CameraPosition camera = map.getCameraPosition();
		float zoom = Math.max(CameraUpdate.MIN_ZOOM, Math.min(CameraUpdate.MAX_ZOOM, camera.zoom + amount));
		map.setCamera(CameraPosition.fromLatLngZoom(camera.target, zoom));
	}

	private PointF toScreen(LatLng point) {
		CameraPosition camera = map.getCameraPosition();
		double scale = worldSize(camera.zoom);
		double dx = worldX(point.longitude) - worldX(camera.target.longitude);
		// The shorter way round the world.
		dx -= Math.round(dx);
		double dy = worldY(point.latitude) - worldY(camera.target.latitude);
		return new PointF((float) (getWidth() / 2.0 + dx * scale), (float) (getHeight() / 2.0 + dy * scale));
	}

	private double worldSize(float zoom) {
		return TILE_DP * density * Math.pow(2, zoom);
	}

	/** Longitude as a fraction of the world's width, 0 at 180° west. */
	static double worldX(double longitude) {
		return longitude / 360 + 0.5;
	}

	/** Latitude as a fraction of the Mercator world's height, 0 at the top. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitude(double worldX) {
		return (worldX - 0.5) * 360;
	}

	static double latitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}
}
