/*
 * Runs the first-launch pages: a ViewPager2 of PAGE_COUNT WelcomePageFragment pages, a row of dots
 * updated on each page change, and skip and next buttons whose actions are in WelcomeCallback.
 * finishWelcome stores is_first_time = false in welcome_prefs, starts MainActivity and finishes
 * this activity, so Back does not return here.
 */
package com.obvetro.grownup.ui.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.welcome.WelcomeCallback
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.utils.TouchAnimationHelper

/**
 * 首次启动的欢迎页：WelcomePageFragment 的五页，跳过或最后一页进入主页
 */
class WelcomeActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager2
    lateinit var adapter: FragmentStateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars; the insets listener below adds the navigation
        // bar height back as bottom padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_welcome)

        viewPager = findViewById(R.id.viewPager)
        adapter = object : FragmentStateAdapter(this) {
            // FragmentStateAdapter creates page fragments on demand and may drop off-screen ones,
            // so each page is built only from its position.
            override fun getItemCount() = PAGE_COUNT
            override fun createFragment(position: Int): Fragment = WelcomePageFragment.newInstance(position)
        }
        viewPager.adapter = adapter

        val indicators = findViewById<LinearLayout>(R.id.pageIndicatorContainer)
        // One dot per page, each 8 dp square with 4 dp on both sides; onPageSelected sets their
        // images.
        val dots = (0 until PAGE_COUNT).map {
            ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(dpToPx(8), dpToPx(8)).apply { marginStart = dpToPx(4); marginEnd = dpToPx(4) }
                indicators.addView(this)
            }
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dots.forEachIndexed { i, dot ->
                    dot.setImageResource(if (i == position) R.drawable.indicator_selected else R.drawable.indicator_unselected)
                }
            }
        })

        TouchAnimationHelper.bindTouchListener(findViewById(R.id.btnSkip), WelcomeCallback(this, 0))
        TouchAnimationHelper.bindTouchListener(findViewById(R.id.btnNext), WelcomeCallback(this, 1))

        // 底部按钮避开导航栏：左右 24dp，底部为导航栏高度 + 16dp
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.bottomContainer)) { view, compat ->
            val bottom = compat.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Example: a 48 px navigation bar at density 2.0 gives 32 + 48 = 80 px of bottom
            // padding.
            val paddingBottom = dpToPx(16) + bottom
            view.setPadding(dpToPx(24), 0, dpToPx(24), paddingBottom)
            println("📏 [WelcomeActivity] 导航栏高度: ${bottom}px, 底部总内边距: ${paddingBottom}px")
            // The insets are returned unchanged, so they are not consumed here.
            compat
        }
    }

    /**
     * Truncates: 3 dp at density 1.5 gives 4 px, not 5.
     */
    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * 结束首次启动：记下欢迎页已看过，进入主页
     */
    fun finishWelcome() {
        getSharedPreferences("welcome_prefs", Context.MODE_PRIVATE).edit().putBoolean("is_first_time", false).apply()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        /**
         * Sets both the adapter's page count and the number of dots.
         */
        const val PAGE_COUNT = 5
    }
}
