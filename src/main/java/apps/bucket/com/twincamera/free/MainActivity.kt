/*
 * Entry screen that loads a banner ad and an interstitial ad and routes two buttons through one
 * click handler. "start" opens CameraActivity, and "more" opens a store search built from this
 * app's package name. The interstitial is shown from onPause, so leaving this screen by either
 * button shows it once it has loaded.
 */
package apps.bucket.com.twincamera.free

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class MainActivity : Activity(), View.OnClickListener {
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this, getString(R.string.banner_id))
        val adRequest = AdRequest.Builder().build()
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id))
        // Create ad request.
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(AdRequest.Builder().build())


        // Both views use this activity as their listener, and onClick tells them apart by view id.
        findViewById<ImageView>(R.id.start).setOnClickListener(this)

        findViewById<ImageView>(R.id.more).setOnClickListener(this)
    }

    /**
     * onPause also runs when start or more launch another screen, so those transitions are where
     * the ad appears. Before loading finishes, only a log line is written.
     */
    override fun onPause() {
        super.onPause()
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }

    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.more -> {
                // The package name goes after "pub:" as the publisher term of the store search
                // query.
                val url = "market://search?q=pub:" + packageName
                val moreApps = Intent(Intent.ACTION_VIEW)
                moreApps.data = Uri.parse(url)
                startActivity(moreApps)
            }
            R.id.start -> startActivity(Intent(this, CameraActivity::class.java))
        }
    }
}
