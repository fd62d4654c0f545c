// Stand-in for the mobile ads SDK's MobileAds: ad services are not rebuilt here, and no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
