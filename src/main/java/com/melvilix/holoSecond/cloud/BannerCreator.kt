package com.melvilix.holoSecond.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

/**
 * Sets up the banner in root: banner_title shows titleRes, and banner_pager pages through one
 * fragment per banner image.
 */
class BannerCreator {
    private val images = intArrayOf(R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3)

    fun setUpBanner(fragmentManager: FragmentManager, root: View, lifecycle: Lifecycle, titleRes: Int) {
        root.findViewById<TextView>(R.id.banner_title).setText(titleRes)
        root.findViewById<ViewPager2>(R.id.banner_pager).adapter =
            object : FragmentStateAdapter(fragmentManager, lifecycle) {
                override fun getItemCount() = images.size

                override fun createFragment(position: Int) = BannerPage().apply {
                    arguments = Bundle().apply { putInt("image", images[position]) }
                }
            }
    }

    /**
     * One page of the banner: the image given as "image", filling the page.
     */
    class BannerPage : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            ImageView(requireContext()).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(requireArguments().getInt("image"))
            }
    }
}
