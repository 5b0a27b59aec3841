/*
 * Stand-in for card.io's scanning screen (no registry serves a card.io build that the first
 * commit's io/card/payment/J and K compile against): only the members J and K use. It does no
 * camera scanning; the found card's image and scan result are whatever was put in e and h.
 */
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;

public class CardIOActivity extends Activity {
	private static final int REQUEST_DATA_ENTRY = 100;

	/** The marked image of the last card found, handed to the entry screen. */
	static Bitmap a;

	/** The overlay over the camera view, holding the found card's image. */
	Overlay e;

	/** The result of the last scan, null when none is pending. */
	Parcelable h;

	/** The last orientation reading, in degrees. */
	int orientation;

	/** Takes a reading from the orientation listener (J). */
	static void access$3700(CardIOActivity activity, int orientation) {
		activity.orientation = orientation;
	}

	/** Drops the scan result once it is handed on (K). */
	static void access$3900(CardIOActivity activity) {
		activity.h = null;
	}

	/** The request code of the entry screen (K). */
	static int access$4000() {
		return REQUEST_DATA_ENTRY;
	}

	static class Overlay {
		private final Bitmap cardImage;

		Overlay(Bitmap cardImage) {
			this.cardImage = cardImage;
		}

		/** Marks the found card: a frame along the image's edges. */
		void b() {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			new Canvas(cardImage).drawRect(0, 0, cardImage.getWidth() - 1, cardImage.getHeight() - 1, paint);
		}

		Bitmap a() {
			return cardImage;
		}
	}
}
