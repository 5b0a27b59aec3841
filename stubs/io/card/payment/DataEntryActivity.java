/*
 * Stand-in for card.io's card entry screen: K opens it by class; nothing else refers to it.
 */
package io.card.payment;

import android.app.Activity;

public class DataEntryActivity extends Activity {
}
