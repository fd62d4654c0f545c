/*
 * Shows a finished photo whose file path arrives in the launching intent, and offers buttons that
 * send it to particular apps or to a general chooser. onCreate turns the path into one content URI
 * through FileProvider, and every share click handler captures that same URI. onResume decodes the
 * file into the preview each time and shows an interstitial ad once it has loaded. Back presses go
 * through a rating dialog until a preference flag says the user has already answered. The sp field
 * is set in onBackPressed before the dialog buttons write that flag through it.
 */
package apps.bucket.com.twincamera.free

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.text.ClipboardManager
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import java.io.File

class FinalActivity : AppCompatActivity() {
    private var mPrefs: SharedPreferences? = null
    private var sp: SharedPreferences? = null
    /**
     * Built in onCreate and sent as the text of the shareOnTwitter intent.
     */
    private var TWEET_INFO: String? = null
    /**
     * Read again in onResume to decode the preview, so it must stay the same path that photoURI
     * was built from.
     */
    private var file: String? = null
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * MIME type used only by shareOnInstagram; the other share methods set their own literal.
     */
    internal var type = "image/*"
    internal var filename = "/myPhoto.jpg"

    /**
     * Callers must check appInstalledOrNot first, because the package is pinned and the chooser
     * then has only that one app to offer.
     */
    private fun shareOnInstagram(uri: Uri) {
        val share = Intent(android.content.Intent.ACTION_SEND)
        share.type = type
        share.`package` = "com.instagram.android"
        share.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(share, "Share to"))
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception is the false result.
     */
    private fun appInstalledOrNot(): Boolean {
        val instagramPackage = "com.instagram.android"
        var app_installed: Boolean
        try {
            packageManager.getApplicationInfo(instagramPackage, 0)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_final)
        mPrefs = getSharedPreferences("twin", Context.MODE_PRIVATE)
        TWEET_INFO = " Hi, It is awesome Twin Camera App.You can also download it! : \n\n https://play.google.com/store/apps/details?id=$packageName"
        // The launching intent must carry FILE_PATH, because File(null) throws
        // NullPointerException on the next line.
        file = intent.getStringExtra(FILE_PATH)
        // The authority must match a FileProvider declared for this app, and the file must lie in
        // its configured paths, or getUriForFile throws IllegalArgumentException.
        val photoURI = FileProvider.getUriForFile(this,
                "apps.bucket.com.twincamera.free.provider",
                File(file))

        // All five buttons share this one URI, so the photo is resolved once no matter how many
        // times the user shares.
        findViewById<ImageView>(R.id.fbIV).setOnClickListener { shareonFb(photoURI) }

        findViewById<ImageView>(R.id.twIV).setOnClickListener { shareOnTwitter(photoURI) }

        findViewById<ImageView>(R.id.waIV).setOnClickListener { shareOnWhatsApp(photoURI) }

        // The install check runs on each click, so an app installed after this screen opened is
        // still found.
        findViewById<ImageView>(R.id.igIV).setOnClickListener {
            if (!appInstalledOrNot()) {
                Toast.makeText(this@FinalActivity,
                        "Instagram Application is not installed", Toast.LENGTH_LONG).show()
            } else
                shareOnInstagram(photoURI)
        }

        findViewById<ImageView>(R.id.othIV).setOnClickListener{ shareOnOthers(photoURI) }

        MobileAds.initialize(this, getString(R.string.interstitial_id))
        val adRequest = AdRequest.Builder().build()
        val adView = findViewById<AdView>(R.id.adView)
        adView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId(getString(R.string.banner_id))
        // Create ad request.
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun onResume() {
        super.onResume()
        // decodeFile returns null for a missing or undecodable file, which leaves the preview
        // empty without an error.
        findViewById<ImageView>(R.id.finalImage).setImageBitmap(BitmapFactory.decodeFile(file))
        // isLoaded stays false until the asynchronous load started in onCreate finishes, so a
        // later resume shows the ad when an earlier one could not.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }
    }

    override fun onBackPressed() {
        // The dialog buttons dereference sp with !!, so showRateDialoge depends on this assignment
        // happening first.
        sp = getSharedPreferences("add", Context.MODE_PRIVATE)
        val rated = sp!!.getBoolean("rate_app", false)
        // "Later" does not set the flag, so the dialog comes back on every back press until one of
        // the other two buttons is chosen.
        if (!rated) {
            showRateDialoge()
        } else {
            super.onBackPressed()
        }
    }

    private fun shareonFb(uri: Uri) {
        // Uses a full scan of installed applications rather than the getApplicationInfo lookup in
        // appInstalledOrNot; both answer whether the package is present.
        val existing = isPackageExists("com.facebook.katana")
        if (existing) {

            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.type = "image/*"
            intent.`package` = "com.facebook.katana"
            intent.putExtra(Intent.EXTRA_TEXT, "I created this awesome image using " + getString(R.string.app_name) + ".\nYou can download this app from Google Play: https://play.google.com/store/apps/details?id=" + packageName)
            startActivity(intent)

        } else {
            // When the app is missing, offers its store page instead of a chooser.
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Please Install the Facebook Application to use this option.").setPositiveButton("Install Now", object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"))
                startActivity(intent)
                dialog.cancel()
            }
            })
                    .setNegativeButton("Later", object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.cancel()
                    }
                    })
            val alert = builder.create()
            alert.show()
        }
    }

    @SuppressLint("NewApi")
    private fun shareOnWhatsApp(uri: Uri) {
        // Below Honeycomb only the text ClipboardManager exists; newer versions use the content
        // one with a labeled ClipData. Either way, the same message also goes into EXTRA_TEXT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setText("Hey, Hope You are doing Great.This is awesome image for you. I am sure you will love it.Download more from :https://play.google.com/store/apps/details?id=$packageName")
        } else {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText(getString(R.string.app_name),"Hey, Hope You are doing Great.This is awesome image for you. I am sure you will love it.Download more from :https://play.google.com/store/apps/details?id=$packageName")
            clipboard.primaryClip = clip

        }
        Toast.makeText(baseContext, " Select contact to send", Toast.LENGTH_SHORT).show()
        val whatsAppIntent = Intent(Intent.ACTION_SEND)
        whatsAppIntent.type = "image/*"
        whatsAppIntent.putExtra(Intent.EXTRA_STREAM, uri)
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, "Hey, Hope You are doing Great.This is awesome image for you. I am sure you will love it.Download more from :https://play.google.com/store/apps/details?id=$packageName")
        // With the package set, the chooser offers only that one app.
        whatsAppIntent.`package` = "com.whatsapp"
        startActivity(Intent.createChooser(whatsAppIntent, "Share with"))
    }

    /**
     * A null URI does nothing at all.
     */
    private fun shareOnOthers(uri: Uri?) {
        if (uri != null) {
            val share = Intent(android.content.Intent.ACTION_SEND)
            share.type = "image/*"
            share.putExtra(Intent.EXTRA_STREAM, uri)
            share.putExtra(Intent.EXTRA_SUBJECT, "Check out this wonderful image created using: " + getString(R.string.app_name))
            share.putExtra(Intent.EXTRA_TEXT, "I created this awesome image using " + getString(R.string.app_name) + ".\nYou can download this app from Google Play: https://play.google.com/store/apps/details?id=" + packageName)
            startActivity(Intent.createChooser(share, "Choose"))
        }
    }
    private fun shareOnTwitter(uri: Uri) {
        // A null result means no listed client handles an image send, which gives the toast.
        val tweetIntent = findTwitterClient()

        if (tweetIntent != null) {
            tweetIntent.putExtra(Intent.EXTRA_TEXT, TWEET_INFO)
            tweetIntent.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(tweetIntent)
        } else {
            Toast.makeText(this, "Twitter not Installed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The outer loop follows the order of twitterApps, so that order sets the preference. If
     * entries 0 and 2 are both installed, entry 0 is returned whatever order the query lists them
     * in. startsWith also matches packages that only extend a listed name.
     */
    private fun findTwitterClient(): Intent? {
        val twitterApps = arrayOf("com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android")
        val tweetIntent = Intent(Intent.ACTION_SEND)
        tweetIntent.type = "image/*"

        // Only activities that accept an image send are candidates, so an installed client without
        // that action is skipped.
        val list = packageManager
                .queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (i in twitterApps.indices) {
            for (match in list) {
                val p = match.activityInfo.packageName
                if (p != null && p.startsWith(twitterApps[i])) {
                    tweetIntent.`package` = p
                    return tweetIntent
                }
            }
        }
        return null
    }

    /**
     * Linear search over every installed application; stops at the first exact package name match.
     */
    private fun isPackageExists(targetPackage: String): Boolean {
        var found = false
        val pm = packageManager
        val packages = pm.getInstalledApplications(0)

        for (packageInfo in packages) {
            if (packageInfo.packageName == targetPackage) {
                found = true
                break
            }
        }

        return found
    }

    /**
     * Builds a dialog with three outcomes. "Later" closes the activity without setting rate_app.
     * "Needs work" sets it, opens an email chooser with blank body text and finishes. "Love it"
     * sets it and opens the store page, but does not finish, so the activity stays. Any exception
     * while building or showing the dialog is caught and ignored, and back then does nothing
     * visible.
     */
    @SuppressLint("NewApi")
    fun showRateDialoge() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setIcon(R.drawable.ic_launcher)
            builder.setTitle(R.string.app_name)
            // Not cancelable, so back or an outside tap cannot dismiss it; one of the buttons must
            // be chosen.
            builder.setMessage(getString(R.string.improvement_msg)).setCancelable(
                    false).setNegativeButton(getString(R.string.later), object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, id: Int) {
                        dialog.cancel()
                        finish()
                    }
                    }).setNeutralButton(getString(R.string.needs_work), object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {
                        // apply writes the flag asynchronously, while the "Love it" branch uses a
                        // synchronous commit; both leave the same value in the "add" preferences.
                        sp!!.edit().putBoolean("rate_app", true).apply()
                        val emailIntent = Intent(Intent.ACTION_SEND)
                        emailIntent.type = "message/rfc822"
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.dev_email)))
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title))
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.choose)))
                        dialog.cancel()
                        finish()
                    }
                    }).setPositiveButton(getString(R.string.love_it), object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, id: Int) {
                        sp!!.edit().putBoolean("rate_app", true).commit()
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                        startActivity(intent)
                        dialog.cancel()
                    }
                    })
            val alert = builder.create()
            alert.show()

        } catch (e: Exception) {

        }

    }

    companion object {
        /**
         * Extra key under which the launching code must put the photo path; it is a var, so it can
         * be reassigned from anywhere.
         */
        var FILE_PATH = "file"
    }
}
