package com.apps.loancalculatorapp.Activities

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.apps.loancalculatorapp.Adapter.DetailsPagerAdapter
import com.apps.loancalculatorapp.Core.AppContent
import com.apps.loancalculatorapp.Fragments.InputFragment
import com.apps.loancalculatorapp.Interface.ViewPagerListener
import com.apps.loancalculatorapp.R
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.apps.loancalculatorapp.Subscription.BillingManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class MainActivity : AppCompatActivity(), View.OnClickListener, ViewPagerListener, BillingManager.BillingUpdatesListener {

    private var _intent: Intent? = null
    private var mDetailsPagerAdapter: DetailsPagerAdapter? = null
    private var mViewPager: ViewPager? = null

    /***********/
    /** Ads  */
    /***********/
    private var mInterstitialAd: InterstitialAd? = null
    private var mBillingManager: BillingManager? = null

    val ICONS = intArrayOf(
        R.drawable.ic_action_input, R.drawable.ic_action_table,
        R.drawable.ic_action_graph, R.drawable.ic_action_chart
    )

    /**
     * The interstitial load starts before the layout is set and completes asynchronously. Until it
     * arrives, mInterstitialAd stays null and startAnotherActivity opens screens directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SetupInterstitialAd()
        setContentView(R.layout.activity_main)
        init()
    }

    override fun onResume() {
        super.onResume()
        /**
         * Billing init call
         */
        setBillingInfo()
    }

    /**
     * Runs on every resume, so each resume while online builds a new BillingManager. When offline,
     * the previous instance, or null, is kept.
     */
    private fun setBillingInfo() {  //if device is connected to internet, then  only need to set up billing interface
        if (isConnectedToInternet) mBillingManager = BillingManager(this, this)
    }

    /**
     * Check device is connected to internet or not
     *
     * @return true if device is connected, otherwise false
     */
    private val isConnectedToInternet: Boolean
        /**
         * Only mobile and Wi-Fi are checked, mobile first. Any other network type, or missing info
         * for a type, counts as not connected.
         */
        private get() {
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            return if (mNetworkInfo?.state != NetworkInfo.State.CONNECTED) {
                val mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                mWifi?.state == NetworkInfo.State.CONNECTED
            } else true
        }

    private fun init() {
        // The stored subscription flag is read once here. A subscription found later by
        // onQueryCurrentPurchases does not hide a banner that is already showing.
        if (!SettingsPreference.getInstance().subscription) addBanner()
        setUpToolBar()
        setUpViewPager()
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener(this)
        // Request code 10 is mapped to 1 inside verifyPermissions, so the system receives 1.
        verifyPermissions(this, 10)
    }

    private fun addBanner() {
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    private fun setUpToolBar() {
        /***************/
        /** Tool bar  */
        /***************/
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.overflowIcon =
            ResourcesCompat.getDrawable(resources, R.drawable.ic_action_overflow, null)
        toolbar.setTitle(R.string.app_name)
        setSupportActionBar(toolbar)
    }

    private fun setUpViewPager() {
        /****************/
        /** View pager  */
        /****************/
        mDetailsPagerAdapter = DetailsPagerAdapter(supportFragmentManager)
        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container_details)
        // The current page is restored from AppContent.currentPage, so the last tab survives
        // recreation in onRestart.
        mViewPager!!.adapter = mDetailsPagerAdapter
        mViewPager!!.currentItem = AppContent.currentPage
        val tabLayout = findViewById<TabLayout>(R.id.details_tabs)
        // No auto-refresh: the tabs never change, and rebuilding them on notifyDataSetChanged would
        // drop their icons.
        tabLayout.setupWithViewPager(mViewPager, false)
        // setupWithViewPager creates the tabs from the adapter, so icons can only be set after it.
        // The adapter must supply at least four pages, or getTabAt returns null and !! throws.
        tabLayout.getTabAt(0)!!.setIcon(ICONS[0])
        tabLayout.getTabAt(1)!!.setIcon(ICONS[1])
        tabLayout.getTabAt(2)!!.setIcon(ICONS[2])
        tabLayout.getTabAt(3)!!.setIcon(ICONS[3])
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                AppContent.currentPage = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean { // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.calculator_action) {
            // Clearing refreshStatus stops onRestart from recreating this screen when the user
            // returns from the calculator.
            AppContent.refreshStatus = false
            val mIntent = Intent()
            // The explicit calculator component is tried first. A missing activity falls back to
            // the calculator category intent, and any other failure shows a toast.
            mIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator")
            try {
                startActivity(mIntent)
            } catch (activityNotFoundException: ActivityNotFoundException) {
                startActivityAgain()
            } catch (e: Exception) {
                Toast.makeText(
                    this,
                    "You don't have any supported calculator application",
                    Toast.LENGTH_SHORT
                ).show()
            }
            true
        } else if (id == R.id.settings_action) {
            _intent = Intent(this, SettingsActivity::class.java)
            startAnotherActivity()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun startActivityAgain() {
        val i = Intent()
        i.action = Intent.ACTION_MAIN
        i.addCategory(Intent.CATEGORY_APP_CALCULATOR)
        // NEW_TASK launches the found calculator as its own task, separate from this one.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(i)
        } catch (e: Exception) {
            Toast.makeText(
                this,
                "You don't have any supported calculator application",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.fab) {
            // Returning from the summary screen must not trigger the recreate in onRestart.
            AppContent.refreshStatus = false
            _intent = Intent(this, SummaryActivity::class.java)
            startAnotherActivity()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Key-up events for D and Enter are consumed here and never reach the default handling.
        return if (keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_ENTER) {
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun updateViewPager(type: Int) {
        if (type == 0) {
            val mViewPagerFragment =
                mDetailsPagerAdapter!!.instantiateItem(mViewPager!!, 0) as InputFragment
            mViewPagerFragment.updateFragment()
            mDetailsPagerAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Recreates the screen only when the user comes back from somewhere that did not clear the
        // flag. The flag is then re-armed for the next restart.
        if (AppContent.refreshStatus) {
            finish()
            startActivity(intent)
        }
        AppContent.refreshStatus = true
    }

    /*****************************************/ //region Advs
    /** Interstitial adv  */
    /****************************************/
    private fun SetupInterstitialAd() {
        requestNewInterstitial()
    }

    /**
     * _intent must be set before calling. When an ad is shown, the pending screen opens only in
     * onAdDismissedFullScreenContent, or in onAdFailedToShowFullScreenContent, which read _intent
     * at that moment.
     */
    fun startAnotherActivity(showAd: Boolean = true) {
        // Subscribers, callers passing showAd = false, and the case where no ad has loaded all go
        // straight to the screen.
        if (SettingsPreference.getInstance().subscription || mInterstitialAd == null || !showAd) startActivity(
            _intent
        ) else {
            mInterstitialAd?.show(this)
        }

    }

    protected fun requestNewInterstitial() {

        // initialize the Mobile Ads SDK
        MobileAds.initialize(
            this@MainActivity
        ) { }

        val adRequest: AdRequest = AdRequest.Builder().build()
        val adLoadCallback: InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) { // Handle the error
                Log.d(TAG, "onAdFailedToLoad $adError")
                // Clearing the ad makes startAnotherActivity fall back to a direct start.
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
                Log.i(TAG, "onAdLoaded")
                mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // An ad shows only once; until the next one loads, screens open directly.
                        mInterstitialAd = null
                        // open the pending screen once the ad is closed
                        startActivity(_intent)
                        // A fresh ad is loaded after each dismissal, so later navigations can show
                        // another one.
                        requestNewInterstitial()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        startActivity(_intent)
                    }
                })
            }
        }
        InterstitialAd.load(
            this, getString(R.string.interstitial_app_id),
            adRequest, adLoadCallback
        )
    }

    //endregion adv
    /****************************************/ //region Billing interface
    /* Events while billing clients set up */
    /****************************************/
    override fun onBillingClientSetupFinished() { /**
     * Billing client setup is finish then need to call query info to get all information like
     * is user subscribed or not and if subscribed then get current active subscription id
     */
        Log.d(TAG, "onBillingClientSetupFinished: query purchase")
        // Purchases are queried only after the client is ready, and the result arrives in
        // onQueryCurrentPurchases.
        mBillingManager?.queryPurchases()
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated: ")
    }

    //endregion
    /*****************************************/ //region Billing interface
    /* Event while query current purchases  */
    /*****************************************/
    override fun onQueryCurrentPurchases(purchases: List<Purchase?>?) {
        /**
         * create current sub list  and add all sub id, it will be use to compare
         */
        val mCurrentPurchaseIds: MutableList<String> = ArrayList()
        mCurrentPurchaseIds.add("remove.advertisement.monthly")
        mCurrentPurchaseIds.add("remove.advertisement.yearly")
        /**
         * get purchase list and check for subscribed sku is match with current sub id list or not\
         * if yes then set it as subscribe by user
         */
        // get the result and update subscription live
        var isSubscribed = false
        if (purchases != null) {
            for (purchase in purchases) {
                val skus = purchase?.skus!!
                // A purchase counts if any of its SKUs matches either ID. For example, a purchase
                // with skus ["remove.advertisement.yearly"] sets isSubscribed to true.
                if (skus.contains(mCurrentPurchaseIds[0]) || skus.contains(mCurrentPurchaseIds[1])) {
                    isSubscribed = true
                }
            }
        }
        Log.d(TAG, "onQueryCurrentPurchases: isSubscribed $isSubscribed")
        // A null list, or no match, stores false. This overwrites any earlier true in the
        // preference.
        SettingsPreference.getInstance().subscription = isSubscribed
        // postValue allows this callback to run off the main thread. Observers receive only the
        // latest value.
        isSubscribedLive.postValue(isSubscribed)
    }

    override fun onSkuDetailsResponse(skuDetailsList: List<SkuDetails>?) {
    }

    //endregion
    fun verifyPermissions(context: Activity, requestCode: Int): Boolean {
        var requestCode = requestCode
        // Maps 10 to 1 and 11 to 2, and passes other codes through unchanged.
        requestCode = when (requestCode) {
            10 -> 1 // READ PERMISSION
            11 -> 2 // WRITE PERMISSION
            else -> requestCode
        }
        // Verify that all required storage permissions have been granted.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Storage permissions have not been granted.
            ActivityCompat.requestPermissions(
                context,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), requestCode
            )
        } else {
            // Storage permissions have been granted.
            return true
        }
        // Returns true only when both permissions are already granted. Otherwise both are
        // requested and the answer comes later in onRequestPermissionsResult.
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "onRequestPermissionsResult: request Code $requestCode == 10")
        if (requestCode == 10 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * These holders live in the companion, so they are shared by every MainActivity instance
         * and outlive a recreate. isSubscribedLive starts at false.
         */
        var isSubscribedLive : MutableLiveData<Boolean> = MutableLiveData(false)
        var isBillingClientSetupFinished :  MutableLiveData<Boolean> =  MutableLiveData(false)
        var isSkuDetailsResponse : MutableLiveData<List<SkuDetails>> =  MutableLiveData(emptyList())
    }
}
