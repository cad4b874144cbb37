/* Stand-in for the StartApp ad service's Ad: the service can't be had here, so an ad holds nothing. */
package com.startapp.android.publish;

public class Ad {
}
