package io.card.payment;

import android.content.Intent;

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
        // Leaves fullscreen before the entry screen opens, so that screen shows the status bar.
        this.activity.getWindow().clearFlags(1024);
        this.activity.getWindow().addFlags(512);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.e != null)
        {
            this.activity.e.b();
            // The previous shared bitmap is recycled only if it is still live, since recycling
            // twice would fail.
            if ((CardIOActivity.a != null)
                    && (!CardIOActivity.a.isRecycled()))
                CardIOActivity.a.recycle();
            // The static slot now holds the new bitmap, which the next run will recycle before
            // replacing.
            CardIOActivity.a = this.activity.e.a();
        }
        if (this.activity.h != null)
        {
            intent.putExtra("io.card.payment.scanResult", this.activity.h);
            CardIOActivity.access$3900(this.activity);
        }
        // The launching intent's extras are copied after the scan result, so a same-named extra
        // there overwrites it.
        intent.putExtras(this.activity.getIntent());
        intent.addFlags(1082195968);
        this.activity.startActivityForResult(intent, CardIOActivity.access$4000());
    }
}
