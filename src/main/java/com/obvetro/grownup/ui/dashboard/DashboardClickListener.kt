/*
 * Handles two kinds of tap, chosen by which constructor built the listener: kind 0 is a tab's
 * search icon and kind 1 is an icon list item. For kind 0 the icon shrinks and springs back, and
 * the search box of tab 1 (skills) or tab 2 (tasks) is toggled. For kind 1 the item shrinks, and
 * the animators that restore it are handed to DeepStudyActionCallback. Each constructor sets kind,
 * target and host together, so the casts in onClick rely on those three matching.
 */
package com.obvetro.grownup.ui.dashboard

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.widget.ImageView

import com.obvetro.grownup.ui.record.DeepStudyActionCallback
import com.obvetro.grownup.ui.record.IconAdapter
import com.obvetro.grownup.ui.record.DoOnEndListener

/**
 * 点击监听器：kind 0 为搜索图标点击，kind 1 为图标列表项点击
 */
class DashboardClickListener : View.OnClickListener {
    /**
     * This is 0 or 1 and is set only by the constructors; onClick treats any value other than 0
     * the same as 1.
     */
    val kind: Int
    /**
     * For kind 0 this is the tab position. For kind 1 the second constructor stores the adapter
     * position here, and that value is passed on to DeepStudyActionCallback.
     */
    val tabIndex: Int
    /**
     * target is the ImageView or the view holder, and host is the DashboardFragment or the
     * IconAdapter. Both are typed Any, so onClick casts them back according to kind.
     */
    val target: Any
    val host: Any

    constructor(imageView: ImageView, tabIndex: Int, fragment: DashboardFragment) {
        this.kind = 0
        this.target = imageView
        this.tabIndex = tabIndex
        this.host = fragment
    }

    constructor(holder: IconAdapter.IconViewHolder, adapter: IconAdapter, position: Int) {
        this.kind = 1
        this.target = holder
        this.host = adapter
        this.tabIndex = position
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val imageView = target as ImageView
                val dashboard = host as DashboardFragment
                // Each property is given a single value, so it animates from its current scale to
                // 0.8. A second tap in the middle of an animation therefore starts from wherever
                // the icon happens to be.
                val scaleDown =
                    ObjectAnimator.ofPropertyValuesHolder(
                        imageView,
                        PropertyValuesHolder.ofFloat(
                            "scaleX",
                            *floatArrayOf(0.8f),
                        ),
                        PropertyValuesHolder.ofFloat("scaleY", 0.8f),
                    ).apply { duration = 100 }
                val scaleUp =
                    ObjectAnimator.ofPropertyValuesHolder(
                        imageView,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f),
                    ).apply { duration = 100 }
                scaleDown.start()
                // Both animators are started now, but the 100 ms delay makes scaleUp begin as
                // scaleDown ends: the scale goes from 1.0 to 0.8 over 0–100 ms and back to 1.0
                // over 100–200 ms.
                scaleUp.startDelay = 100
                scaleUp.start()

                // Only tabs 1 and 2 have a search box; for any other tabIndex, only the animation
                // and the final log line run.
                when (tabIndex) {
                    1 -> {
                        dashboard.skillsTabFragment?.let {
                            // On the skills tab, isReady serves as the visibility flag, and
                            // flipping it decides between show and hide. Hiding also empties the
                            // text and drops focus, so a reopened box starts blank.
                            it.isReady = !it.isReady
                            it.searchFilterContainer.visibility =
                                if (it.isReady) View.VISIBLE else View.GONE
                            if (it.isReady) {
                                it.searchEditText.requestFocus()
                            } else {
                                it.searchEditText.setText("")
                                it.searchEditText.clearFocus()
                            }
                            println("切换搜索框可见性: ${if (it.isReady) "显示" else "隐藏"}")
                        }
                    }

                    2 -> {
                        dashboard.tasksTabFragment?.let {
                            // The tasks tab uses loadedOnce as its visibility flag in the same
                            // way. Its container is read through ?., so if the container is null
                            // the visibility change is skipped, but the focus and text steps still
                            // run.
                            it.loadedOnce = !it.loadedOnce
                            it.searchFilterContainer?.visibility =
                                if (it.loadedOnce) View.VISIBLE else View.GONE
                            if (it.loadedOnce) {
                                it.searchEditText.requestFocus()
                            } else {
                                it.searchEditText.setText("")
                                it.searchEditText.clearFocus()
                            }
                            println("切换任务搜索框可见性: ${if (it.loadedOnce) "显示" else "隐藏"}")
                        }
                    }
                }
                println("点击搜索图标，标签位置: $tabIndex")
            }

            else -> {
                val iconViewHolder = target as IconAdapter.IconViewHolder
                val iconAdapter = host as IconAdapter
                // There are four separate animators. scaleX and v2 shrink the item to 95% on each
                // axis over 100 ms and start at once; v1 and v3 grow it back to 1 and are not
                // started here.
                val scaleX =
                    ObjectAnimator.ofFloat(iconViewHolder.itemView, "scaleX", *floatArrayOf(1f, 0.95f))
                        .apply { duration = 100 }
                val v1 =
                    ObjectAnimator.ofFloat(iconViewHolder.itemView, "scaleX", *floatArrayOf(0.95f, 1f))
                        .apply { duration = 100 }
                val v2 =
                    ObjectAnimator.ofFloat(iconViewHolder.itemView, "scaleY", *floatArrayOf(1f, 0.95f))
                        .apply { duration = 100 }
                val v3 =
                    ObjectAnimator.ofFloat(iconViewHolder.itemView, "scaleY", *floatArrayOf(0.95f, 1f))
                        .apply { duration = 100 }
                scaleX.start()
                v2.start()
                // Here tabIndex holds the adapter position. The restore animators v1 and v3 and
                // the adapter go into the callback, which is wrapped in DoOnEndListener and added
                // as a listener on the X-axis shrink animator.
                val deepStudyActionCallback =
                    DeepStudyActionCallback(tabIndex, 1, v1, v3, iconAdapter)
                scaleX.addListener(DoOnEndListener(deepStudyActionCallback))
            }
        }
    }
}
