package com.pelberel.appsio.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelberel.appsio.fragment.VideoListFragment
import com.pelberel.appsio.utils.Const

/**
 * Only the visible page's fragment is resumed.
 */
class DataListTabadapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var firstFragment: VideoListFragment = VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typeHome)
    private var secondFragment: VideoListFragment = VideoListFragment.FACTORY.newInstance(Const.getInstance()!!.typePopular)

    companion object
    {
        // typeFirst and typeSecond are both 0, so position 0 returns firstFragment (typeHome) and
        // position 1 returns secondFragment (typePopular).
        private var  typeFirst:Int = 0;
        private var  typeSecond:Int = 0;
        private var  typeDefault:Int = 1
        val homeTab: Int = typeFirst
        val popularTab: Int = typeDefault
        // The adapter has no category page, so no tab stands at this position.
        val categoryTab: Int = 2
        fun getFirstType():Int
        {
            return typeFirst
        }
        fun getSecondType():Int
        {
            return typeSecond
        }

        fun getDefaultType():Int
        {
            return typeDefault
        }
    }

    /**
     * The same two instances are returned each time, created once per adapter.
     */
    override fun getItem(position: Int): Fragment {

        if(position == typeSecond)
        {
            return firstFragment
        }
        return secondFragment
    }

    /**
     * After a recreation the pager shows the fragments it restored instead of the two made here, so
     * the ones it shows are kept for refreshFragment.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as VideoListFragment
        if (position == typeSecond) firstFragment = fragment else secondFragment = fragment
        return fragment
    }

    fun refreshFragment(type:Int)
    {
        if(type == typeSecond)
        {
            firstFragment.loadIfEmpty()
        }else{
            secondFragment.loadIfEmpty()
        }

    }

    override fun getCount(): Int {
        // This must match the two fragments that getItem can return.
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val title = ""

        return title
    }
}
