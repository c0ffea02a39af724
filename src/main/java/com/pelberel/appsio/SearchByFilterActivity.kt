/*
 * Shows a list of videos chosen by the kind of source that opened the screen, under a title.
 * onCreate reads the source kind and title from the launching extras on first creation, or from
 * the saved bundle after recreation, and onSaveInstanceState writes the same two keys so that
 * round trip works. The source kind decides which VideoListFragment is built and which filter
 * property it gets before it is placed in videosListFram. The filter value itself is read from the
 * launching extras on every creation, not from the saved bundle.
 */
package com.pelberel.appsio

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.pelberel.appsio.fragment.VideoListFragment
import com.pelberel.appsio.utils.Const
import com.pelberel.appsio.utils.Utils

class SearchByFilterActivity : BaseActitivy() {

    /**
     * Shown in txtTitle and saved under "extra_title" across recreation.
     */
    var title: String? = null
    /**
     * Stays 0 when no extras arrive; compared with the Const type values in onCreate to pick the
     * fragment.
     */
    var fromIdentifier: Int= 0
    /**
     * Not written by onSaveInstanceState, so it is read again from the extras on each creation.
     */
    var itemId:Int=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_by_filter)

        val intent = intent
        val extras = intent.extras

        try {
            // A null bundle means first creation, so the values come from the intent; otherwise
            // they come from onSaveInstanceState.
            if (savedInstanceState == null) {

                if (extras == null) {
                    // Stops onCreate after the layout is set, before the title, toolbar or list
                    // are set up.
                    return
                } else {
                    fromIdentifier = extras.getInt("extra_from_identofyer")
                    title = extras.getString("extra_title")
                }

            } else {
                // These casts match the putSerializable calls below; a missing or differently
                // typed entry throws and lands in the catch.
                fromIdentifier = savedInstanceState.getSerializable("extra_from_identofyer") as Int
                title = savedInstanceState.getSerializable("extra_title") as String
            }
        }catch (ex:Exception)
        {
            Utils.getInstance()!!.showToast(this, Const.getInstance()!!.networkErrorMessage)
            finish()

        }

        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = title

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The up arrow shown here is handled by onOptionsItemSelected.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("")
        // Each branch but typeSaved, which returns, must assign this before the replace below reads
        // it, because reading an unset lateinit throws.
        lateinit var fragment: VideoListFragment

        // The Const types are compared in turn, and the first match decides the fragment.
        if(fromIdentifier== Const.getInstance()!!.typeSortMode)
        {

            // The filter value is a sort mode for typeSortMode and a tab id for typeCategory and
            // typeFollowing. typeSaved and typeLiked take no filter value.
            itemId = extras!!.get(Const.getInstance()!!.extraFilterValueKey) as Int
            fragment = VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typeSortMode)
            // sortMode is set on the new instance before the transaction below attaches it.
            fragment.sortMode = itemId
        }else if(fromIdentifier ==Const.getInstance()!!.typeCategory)
        {
            itemId = extras!!.get(Const.getInstance()!!.extraFilterValueKey) as Int
            fragment = VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typeCategory)
            fragment.tabId = itemId
        }else if(fromIdentifier== Const.getInstance()!!.typeSaved)
        {

            // For typeSaved, the list is shown only when the permission callback reports a grant.
            checkStoragePermission(object :CheckPermissionDelegat
            {

                override fun onPermissionGranted() {
                    supportFragmentManager.beginTransaction().replace(R.id.videosListFram, VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typeSaved)).commit()
                }

            })
            // Leaves before the shared replace below, since the callback attaches the saved list
            // itself.
            return

        }else if(fromIdentifier== Const.getInstance()!!.typeLiked)
        {

            fragment = VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typeLiked)

        }else if(fromIdentifier== Const.getInstance()!!.typeFollowing)
        {

            itemId = extras!!.get(Const.getInstance()!!.extraFilterValueKey) as Int
            fragment = VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typeFollowing)
            fragment.tabId = itemId
        }
        // replace removes whatever fragment videosListFram already holds, so the new list takes
        // its place rather than stacking on it.
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.videosListFram, fragment)
        transaction.commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys match those read in onCreate.
        outState.putSerializable("extra_from_identofyer", fromIdentifier)
        outState.putSerializable("extra_title", title)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId

        if (id == android.R.id.home) {
            // The up arrow acts like the back key; the call still falls through to super and
            // returns its result.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
