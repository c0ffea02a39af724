/*
 * Hosts the main screen: a drawer of shortcut rows, a custom toolbar title and a tabbed ViewPager
 * whose pages come from DataListTabadapter. onCreate wires the drawer toggle, logs OneSignal push
 * ids, builds the pager once through setViewPager and starts checkForUpdate, then attaches click
 * handlers that open other activities, persist the auto-play switch, rate or share the app.
 * checkForUpdate parses a settings response into an UpdateModel and, when the server marks it
 * visible and its version code is above 11, hands it to showUpdateDialog. Selecting a tab both
 * recolours the tab icons and calls updateTitle.
 */
package com.pelberel.appsio

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.onesignal.OneSignal
import com.pelberel.appsio.adapter.DataListTabadapter
import com.pelberel.appsio.model.UpdateModel
import com.pelberel.appsio.serviceHalper.ServiceHelper
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.MyPreference
import kotlinx.android.synthetic.main.activity_main.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registered as the drawer's item listener in onCreate, so taps on drawer menu items arrive at
 * onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Position 0 shows "PelbeRel" and any other position shows "Popular".
     */
    fun updateTitle(currentTab: Int) {
        // The check is on the raw tab index, not DataListTabadapter.homeTab, so which tab gets
        // "PelbeRel" depends on the adapter's tab order.
        if (currentTab == 0) {
            txtTitle.text = "PelbeRel"
        } else {
            txtTitle.text = "Popular"
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drawer and only leaves the activity once the drawer is already
        // closed.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // The toolbar is made the support action bar before the toggle is built on it; syncState
        // then sets the toggle icon to match whether the drawer is open.
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        // Blanked so the action bar's own title does not appear alongside txtTitle, which
        // updateTitle sets.
        supportActionBar!!.title = ""
        // The callback only logs the push user id, and the registration id when one is present;
        // nothing is stored.
        OneSignal.idsAvailable { userId, registrationId ->
            Log.d("debug", "User:$userId")
            if (registrationId != null)
                Log.d("debug", "registrationId:$registrationId")
        }
        // The pager is built before the update check is enqueued, and the check's response arrives
        // later through its callback.
        setViewPager()
        checkForUpdate()

        // The Liked and Saved rows both open SearchByFilterActivity and differ only in the type
        // from Const and the title passed as extras; the key "extra_from_identofyer" must be read
        // back with exactly this spelling.
        clLiked.setOnClickListener {
            val activity = this
            val intent = Intent(activity, SearchByFilterActivity::class.java)
            intent.putExtra("extra_from_identofyer", Const.getInstance()!!.typeLiked)
            intent.putExtra("extra_title", "Likes")
            activity.startActivity(intent)
        }

        clDownloaded.setOnClickListener {
            val activity = this
            val intent = Intent(activity, SearchByFilterActivity::class.java)
            intent.putExtra("extra_from_identofyer", Const.getInstance()!!.typeSaved)
            intent.putExtra("extra_title", "Saved")
            activity.startActivity(intent)
        }

        val myPreference = MyPreference.getInstance()!!
        // The switch starts from the saved auto-play flag, defaulting to false when nothing is
        // stored; !! throws if getBoolean returns null.
        val isAutoPlay = myPreference.getBoolean(myPreference.autoPlayKey, false)!!
        if (isAutoPlay) {
            switchAutoPlay.isChecked = true
        }

        // Tapping anywhere on the row flips the switch and writes its new state at once, so the
        // stored flag follows each tap.
        clAutoPlay.setOnClickListener {
            switchAutoPlay.toggle()
            myPreference.saveBoolean(myPreference.autoPlayKey, switchAutoPlay.isChecked)
        }
        // Tries the Play Store app through the market: scheme first; if no activity can handle it,
        // the ActivityNotFoundException falls back to the same listing's web URL.
        clRateApp.setOnClickListener {
            try {
                startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + "com.tiktok.video.status")
                    )
                )
            } catch (unused: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.tiktok.video.status")
                    )
                )
            }

        }
        // Shares a plain-text message that ends with Const's store URL through the system chooser,
        // so the user picks the target app.
        clShare.setOnClickListener {
            val body = "Download amazing status songs for Whatsapp, Insta or Facebook \n${Const.getInstance()!!.playStoreUrl}"
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, "PelbeRel")
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(Intent.createChooser(intent, "Share app"))
        }
        clPolicy.setOnClickListener {
            val activity = this
            activity.startActivity(Intent(activity, PrivacyPolicy::class.java))
        }
        imgUpload.setOnClickListener {
            val activity = this
            activity.startActivity(Intent(activity, UploadActivity::class.java))
        }
    }

    override fun onPause() {
        super.onPause()
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Asynchronous: enqueue returns at once and onResponse runs later with the settings JSON; any
     * parse error is caught and printed, and onFailure does nothing, so in either case no dialog
     * appears.
     */
    fun checkForUpdate() {
        ServiceHelper.getInstance()!!.getPromoServices().settingApi().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Retrofit's body() is null for non-2xx responses, so those skip parsing
                    // entirely; string() reads the whole body.
                    val data = response.body()?.string()
                    if (data != null) {
                        val jResponse = JSONObject(data)
                        Log.e("Check : ", jResponse.toString())

                        val model = UpdateModel()
                        // The opt getters return 0, false or an empty string for absent keys, so a
                        // missing "vestion_code" gives 0, which never exceeds 11.
                        model.appVersionCode = jResponse.optInt("vestion_code")
                        model.isForceUpdate = jResponse.optBoolean("is_force")
                        model.updateUrl = jResponse.optString("app_link")
                        val newVersionMessage = jResponse.optString("messege")
                        // The literal "null" check catches a JSON null, which optString turns into
                        // the text "null"; empty or null text falls back to Const's default
                        // message.
                        if (newVersionMessage != null && newVersionMessage.length > 0 && !newVersionMessage.equals("null")) {
                            model.updateMessage = newVersionMessage
                        } else {
                            model.updateMessage = Const.getInstance()!!.newVersionMessage
                        }

                        // With is_visibility set, the dialog shows only for a version code newer
                        // than this build's, with or without a link.
                        if (jResponse.optBoolean("is_visibility")) {
                            // Example: with "vestion_code" 12 one of the two branches calls
                            // showUpdateDialog whether or not "app_link" is usable; with 11 or
                            // lower neither does.
                            if (11 < model.appVersionCode && model.updateUrl != null && model.updateUrl!!.length > 0 && !model.updateUrl.equals("null")) {
                                showUpdateDialog(model)
                            } else {
                                // the server reports a newer version code than this build's
                                if (11 < model.appVersionCode) {
                                    showUpdateDialog(model)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    }

    fun setTabIcons() {
        // Tab indexes come from DataListTabadapter's constants; ?. skips any index the TabLayout
        // does not have.
        tabs.getTabAt(DataListTabadapter.categoryTab)?.setIcon(R.drawable.ic_category)
        tabs.getTabAt(DataListTabadapter.homeTab)?.setIcon(R.drawable.ic_home)
        tabs.getTabAt(DataListTabadapter.popularTab)?.setIcon(R.drawable.ic_popular)
    }

    fun setViewPager() {
        try {
            // Setup runs only while the pager has no child views, so a repeat call after the pages
            // exist adds no second adapter or listeners.
            if ( videosPager.getChildCount() <= 0) {
                val adapter = DataListTabadapter(supportFragmentManager)
                videosPager.setAdapter(adapter)
                tabs.setupWithViewPager(videosPager)
                // A limit of 3 keeps up to three pages on each side of the current one alive, so
                // nearby tabs are not rebuilt when switching.
                videosPager.setOffscreenPageLimit(3)
                videosPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageSelected(position: Int) {

                        // Each newly selected page asks the adapter to refresh the fragment at
                        // that position.
                        adapter.refreshFragment(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
                setTabIcons()
                val selectedColor = ContextCompat.getColor(this, R.color.selected_tab)
                val unselectedColor = ContextCompat.getColor(this, R.color.unselected_tab)
                // The home icon is tinted by hand because setCurrentItem runs before
                // addOnTabSelectedListener, so onTabSelected, and with it updateTitle, does not
                // fire for this first selection.
                tabs.getTabAt(DataListTabadapter.homeTab)?.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
                videosPager.setCurrentItem(DataListTabadapter.homeTab)
                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        tab?.icon?.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN)
                    }

                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        try {
                            tab?.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
                            // If tab is null, !! throws and the catch prints it; the icon tint has
                            // already been skipped by ?. in that case.
                            updateTitle(tab!!.position)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })

                // Posted so the first refresh runs after the pager has handled its pending work;
                // onPageSelected was not yet listening when the starting page was set.
                videosPager.post { adapter.refreshFragment(DataListTabadapter.homeTab) }
            }
        }catch ( e : Exception){
            e.printStackTrace()
        }
    }

    fun showUpdateDialog(updateModel: UpdateModel) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Update")

        // Const's default message is used unless the model carries a non-empty message of its own.
        var message = Const.getInstance()!!.newVersionMessage
        val newMessage = updateModel.updateMessage
        if (newMessage != null && newMessage.length > 0) {
            message = newMessage
        }
        builder.setMessage(message)

        var action = "Ignore"
        // A forced update cannot be dismissed by back or an outside tap, leaving only Update or
        // Exit.
        if (updateModel.isForceUpdate) {
            builder.setCancelable(false)
            action = "Exit"
        } else {
            builder.setCancelable(true)
        }

        builder.setPositiveButton("Update", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // A non-empty link from the server opens with ACTION_VIEW; otherwise the Play
                // Store app listing is tried first and then its web URL.
                val myAppUrl = updateModel?.updateUrl
                if (myAppUrl != null && myAppUrl.length > 0) {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.setData(Uri.parse(myAppUrl))
                    startActivity(browserIntent)
                } else {
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + "com.tiktok.video.status")
                            )
                        )
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/apps/details?id="
                                            + "com.tiktok.video.status"
                                )
                            )
                        )
                    }
                }
            }
        })
        builder.setNegativeButton(action, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (updateModel.isForceUpdate) {
                    // finishAndRemoveTask needs API 21; older versions use finishAffinity, which
                    // finishes this activity and those below it in the task.
                    if (Build.VERSION.SDK_INT >= 21)
                        finishAndRemoveTask()
                    else
                        finishAffinity()

                } else {
                    dialog.dismiss()
                }
            }
        })

        val dialog = builder.create()
        dialog.show()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every drawer item only closes the drawer and reports the selection as handled; the item
        // id is read but not acted on.
        item.getItemId()
        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(GravityCompat.START)
        return true
    }
}
