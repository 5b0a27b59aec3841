/*
 * Subclass of RestServiceFunction made through getInstance_, which builds a new instance holding
 * the given context on every call. rebind swaps that context, and init_ does nothing.
 */
package com.fennelia.client.andrioid.util;

import android.content.Context;

public final class RestServiceFunction_ extends RestServiceFunction {
    private Context context_;

    private RestServiceFunction_(Context context) {
        context_ = context;
        init_();
    }

    public static RestServiceFunction_ getInstance_(Context context) {
        return new RestServiceFunction_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
