/*
 * Leaves fullscreen, then starts DataEntryActivity for a result, carrying any scan result plus
 * every extra of the activity's own launching intent.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class K
        implements Runnable
{
    private CardIOActivity activity;

    K(CardIOActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.e != null)
        {
            this.activity.e.b();
            if ((CardIOActivity.a != null)
                    && (!CardIOActivity.a.isRecycled()))
                CardIOActivity.a.recycle();
            CardIOActivity.a = this.activity.e.a();
        }
        if (this.activity.h != null)
        {
            intent.putExtra("io.card.payment.scanResult", this.activity.h);
            CardIOActivity.access$3900(this.activity);
        }
        // Runs after the scan result is put, so a caller extra with the key
        // io.card.payment.scanResult would overwrite it.
        intent.putExtras(this.activity.getIntent());
        // NO_HISTORY keeps the new screen off the back stack once left; the other two flags keep
        // it out of recents and skip the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request code from access$4000 lets the activity match the result when it comes back.
        this.activity.startActivityForResult(intent, CardIOActivity.access$4000());
    }
}
