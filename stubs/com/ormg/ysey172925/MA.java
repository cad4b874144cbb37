/* Stand-in for a third-party ad SDK's entry class, which can't be had here: it shows no ad. */
package com.ormg.ysey172925;

import android.app.Activity;

public class MA {
    public MA(Activity activity, Object listener, boolean caching) {
    }
}
