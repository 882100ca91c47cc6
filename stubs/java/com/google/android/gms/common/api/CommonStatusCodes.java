// Stand-in for Google Play services common.api (com.google.android.gms.common.api), called members only:
// the status codes the app checks.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
