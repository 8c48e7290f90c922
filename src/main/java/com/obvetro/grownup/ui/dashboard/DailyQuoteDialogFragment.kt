/*
 * Shows a quote in a dialog that fills most of the screen, taking the quote, the author and the
 * typewriter flag from the fragment arguments "quote", "author" and "use_typewriter". onCreate
 * sets the dialog theme and onCreateView inflates the layout. onViewCreated then fills and
 * animates the texts and colours the header, card and button from ThemeManager's colours and the
 * night-mode flag. onStart sizes the window once it exists. The typewriter path drives the text
 * through main-looper Handler posts, the plain path uses view property animations, and blendColors
 * mixes the dark-mode gradient stops.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils

class DailyQuoteDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, and that happens after onCreate, so the
        // theme cannot be set later in onCreateView or onStart.
        setStyle(STYLE_NORMAL, R.style.Theme_MyGrown_Dialog)
    }

    /**
     * Inflates without attaching to container because DialogFragment places the returned view in
     * its dialog itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_daily_quote, container, false)
    }

    /**
     * The window only exists once the dialog has been created, so sizing happens here and not in
     * onViewCreated. onStart runs again on every restart and reapplies the size from the current
     * display metrics.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window

        if (window != null) {
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels

            // 对话框尺寸：宽度 94%，高度 90%
            val dialogWidth = (screenWidth * 0.94).toInt()
            // Example: on a 1080×2400 screen, 1080×0.94 = 1015.2 truncates to 1015 and 2400×0.90 =
            // 2160.
            val dialogHeight = (screenHeight * 0.90).toInt()

            // These are exact pixel sizes. The transparent window background set next hides the
            // theme's default dialog frame, so only the layout's own card and header show.
            window.setLayout(dialogWidth, dialogHeight)

            // 设置透明背景
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            println("📜 [DailyQuote] 对话框尺寸: width=$dialogWidth, height=$dialogHeight")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments fall back to an empty quote, no author and no typewriter, so the
        // dialog still opens, only with blank text.
        val quote = arguments?.getString("quote") ?: ""
        val author = arguments?.getString("author") ?: ""
        val useTypewriter = arguments?.getBoolean("use_typewriter", false) ?: false

        val tvDailyQuote = view.findViewById<TextView>(R.id.tv_daily_quote)
        val tvQuoteAuthor = view.findViewById<TextView>(R.id.tv_quote_author)
        val rootView = view.findViewById<FrameLayout>(R.id.daily_quote_root)
        val quoteCard = view.findViewById<MaterialCardView>(R.id.daily_quote_card)
        val btnDeepStudy = view.findViewById<MaterialButton>(R.id.btn_deep_study)
        val btnCloseTop = view.findViewById<android.widget.ImageButton>(R.id.btn_close_top)

        // 打字机效果或直接显示
        if (useTypewriter) {
            tvDailyQuote.text = ""
            val handler = Handler(Looper.getMainLooper())
            // charIndex runs from 0 to quote.length inclusive, so the runnable shows quote.length
            // + 1 frames and stops reposting itself after the full text. Example: "abc" shows "",
            // "a", "ab" and "abc" at about 0, 50, 100 and 150 ms.
            var charIndex = 0
            val typewriterSpeed = 50L

            handler.post(object : Runnable {
                override fun run() {
                    if (charIndex <= quote.length) {
                        val partialText = quote.substring(0, charIndex)
                        tvDailyQuote.text = partialText
                        charIndex++
                        handler.postDelayed(this, typewriterSpeed)
                    }
                }
            })

            if (author.isNotEmpty()) {
                tvQuoteAuthor.text = "—— $author "
                tvQuoteAuthor.visibility = View.VISIBLE
                tvQuoteAuthor.alpha = 0f
                // The author fade starts 300 ms after the last character is due. For a 3-character
                // quote that is 3×50 + 300 = 450 ms: the final frame at 150 ms plus the 300 ms
                // gap.
                Handler(Looper.getMainLooper()).postDelayed({
                    tvQuoteAuthor.animate().alpha(1f).setDuration(600).start()
                }, (quote.length * typewriterSpeed) + 300)
            } else {
                // GONE rather than INVISIBLE, so the empty author row takes up no space.
                tvQuoteAuthor.visibility = View.GONE
            }
        } else {
            tvDailyQuote.text = quote
            // Alpha starts at 0 so the 800 ms fade-in begins from fully transparent.
            tvDailyQuote.alpha = 0f
            tvDailyQuote.animate().alpha(1f).setDuration(800).start()

            if (author.isNotEmpty()) {
                tvQuoteAuthor.text = "—— $author  "
                tvQuoteAuthor.visibility = View.VISIBLE
                tvQuoteAuthor.alpha = 0f
                // The 800 ms start delay equals the quote's fade duration, so the author begins
                // fading in only once the quote is fully shown.
                tvQuoteAuthor.animate().alpha(1f).setDuration(600).setStartDelay(800).start()
            } else {
                tvQuoteAuthor.visibility = View.GONE
            }
        }

        // 应用主题颜色
        val themeManager = ThemeManager(requireContext())
        val colorInfo = themeManager.getThemeColor()
        // parseColor throws IllegalArgumentException if a theme colour string is not in a form it
        // accepts, such as #RRGGBB.
        val primaryColor = android.graphics.Color.parseColor(colorInfo.primaryColor)
        val primaryDarkColor = android.graphics.Color.parseColor(colorInfo.primaryDarkColor)
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())

        val headerBackground = view.findViewById<View>(R.id.header_background)

        // 为header区域应用主题渐变
        val headerGradient = if (isDarkMode) {
            // 现代化暗色主题：深灰渐变 + 主题色融合
            val darkGray = android.graphics.Color.parseColor("#1A1A1A")
            // Mostly dark gray with 15% of the primary colour. With the gray's red channel at 0x1A
            // = 26 and a primary red of 200, 26×0.85 + 200×0.15 = 52.1, which truncates to 52.
            val start = blendColors(0.15f, darkGray, primaryColor)
            // Repeating start as the middle stop keeps the first half of the diagonal flat and
            // puts the whole transition into the second half. The light branch does the same with
            // primaryColor.
            val middle = start
            val end = blendColors(0.10f, darkGray, primaryDarkColor)
            GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(start, middle, end))
        } else {
            // 浅色主题：使用主题渐变色
            GradientDrawable(GradientDrawable.Orientation.TL_BR,
                intArrayOf(primaryColor, primaryColor, primaryDarkColor))
        }
        headerBackground.background = headerGradient

        // 深度学习按钮使用主题色
        btnDeepStudy.backgroundTintList = android.content.res.ColorStateList.valueOf(primaryColor)

        // 卡片背景根据模式切换
        if (isDarkMode) {
            // Card and text colours are set in pairs so the text stays readable on each
            // background: light text on the dark card, dark text on the white one.
            quoteCard.setCardBackgroundColor(android.graphics.Color.parseColor("#1E1E1E"))
            tvDailyQuote.setTextColor(android.graphics.Color.WHITE)
            tvQuoteAuthor.setTextColor(android.graphics.Color.parseColor("#CCCCCC"))
        } else {
            quoteCard.setCardBackgroundColor(android.graphics.Color.WHITE)
            tvDailyQuote.setTextColor(android.graphics.Color.parseColor("#333333"))
            tvQuoteAuthor.setTextColor(android.graphics.Color.parseColor("#666666"))
        }

        // 深度学习按钮 - 跳转到搜索页面进行深度学习
        btnDeepStudy.setOnClickListener {
            dismiss()

            // 跳转到搜索页面（MaterialSearchView），直接进行深度学习
            if (quote.isNotEmpty()) {
                // 查找 MaterialSearchView 并模拟搜索
                val searchRoot = activity?.findViewById<android.view.View>(R.id.searchRoot)
                val searchViewContainer = searchRoot?.findViewById<android.widget.FrameLayout>(R.id.searchViewContainer)

                if (searchRoot != null && searchViewContainer != null) {
                    // 显示搜索容器
                    searchViewContainer.visibility = android.view.View.VISIBLE

                    // 查找 MaterialSearchView 并获取EditText
                    val searchView = searchViewContainer.findViewById<android.view.View>(R.id.searchView)
                    if (searchView != null) {
                        // 使用反射获取EditText并设置文本
                        try {
                            try {
                                // 查找 MaterialSearchView 中的 "edit_text" 私有字段
                                val editTextField = searchView.javaClass.getDeclaredField("edit_text")
                                editTextField.isAccessible = true
                                val editText = editTextField.get(searchView) as? android.widget.EditText
                                editText?.let {
                                    it.setText(quote)
                                    android.util.Log.d("DashboardFragment", "✅ 成功设置搜索文本: $quote")
                                }
                            } catch (e: Exception) {
                                // 如果反射失败，在容器的所有子视图中查找EditText
                                val allViews = searchViewContainer.allViews
                                for (view in allViews) {
                                    if (view is android.widget.EditText) {
                                        view.setText(quote)
                                        android.util.Log.d("DashboardFragment", "✅ 通过递归查找设置搜索文本: $quote")
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            android.util.Log.e("DashboardFragment", "❌ 设置搜索文本失败: ${e.message}")
                        }
                    } else {
                        android.util.Log.e("DashboardFragment", "❌ 找不到 MaterialSearchView")
                    }

                    // 使用Handler延迟触发搜索，确保UI已更新
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        searchViewContainer.findViewById<android.widget.EditText>(R.id.edit_text)?.let { editText ->
                            // 模拟点击搜索按钮
                            try {
                                val searchButton = editText.javaClass.getDeclaredField("search_button")
                                searchButton.isAccessible = true
                                val searchBtn = searchButton.get(editText) as? android.widget.ImageView
                                searchBtn?.performClick()
                            } catch (e: Exception) {
                                android.util.Log.e("DashboardFragment", "❌ 触发搜索失败: ${e.message}")
                            }
                        }
                    }, 300)
                } else {
                    android.util.Log.e("DashboardFragment", "❌ 无法显示搜索容器")
                }
            }
        }
        // The button keeps the fuller listener: kind 0 opens the deep study on the quote, whose
        // favourite goes to the daily-quote favourites. The search page above has no layout here.
        btnDeepStudy.setOnClickListener(DashboardClickHandler(author, quote, this, 0))

        // 顶部关闭按钮点击事件
        btnCloseTop.setOnClickListener {
            // Closes the dialog with no other action.
            dismiss()
        }

        // 根布局可点击、可获取焦点
        rootView.isClickable = true
        rootView.isFocusable = true

        println("📜 [DailyQuote] 显示每日语录: $quote, useTypewriter=$useTypewriter")
    }

    companion object {
        /**
         * Linear mix per RGB channel where ratio is the share of color2, so 0 gives color1 and 1
         * gives color2. Each channel is truncated by toInt. Alpha is dropped because Color.rgb
         * always builds an opaque colour.
         */
        fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
            val inverseRatio = 1f - ratio
            val r = (android.graphics.Color.red(color1) * inverseRatio + android.graphics.Color.red(color2) * ratio).toInt()
            val g = (android.graphics.Color.green(color1) * inverseRatio + android.graphics.Color.green(color2) * ratio).toInt()
            val b = (android.graphics.Color.blue(color1) * inverseRatio + android.graphics.Color.blue(color2) * ratio).toInt()
            return android.graphics.Color.rgb(r, g, b)
        }
    }
}
