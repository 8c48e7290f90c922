/*
 * Shows one quote full screen or pages through a list of quotes, with an optional source line
 * under each, and closes on a tap. onViewCreated reads the arguments "quote_list", "source_list"
 * and "current_index", falling back to a single "quote". currentIndex is the shared state: the
 * previous and next listeners change it, then call updateSourceLabel and updateNavigationButtons
 * to refresh the view. ThemeUtils' night-mode flag picks black or white colours for the
 * background, text, buttons and status bar, both here and again in onStart.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.theme.ThemeUtils

class QuoteFullscreenDialogFragment : DialogFragment() {

    /**
     * Read by index in step with sourceList; if sourceList is shorter, later quotes show no
     * source.
     */
    var quoteList: ArrayList<String>? = null
    var sourceList: ArrayList<String>? = null
    /**
     * Changed only by the navigation listeners, which keep it between 0 and quoteList.size - 1.
     */
    var currentIndex: Int = 0
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the dialog is built, so the full-screen, no-title theme applies to its
        // window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_quote_fullscreen, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so its size and bar flags can be set here; this
        // runs after onViewCreated and sets the same status bar colours again.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            // 让内容延伸到系统栏下方
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                setDecorFitsSystemWindows(false)
            } else {
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
            }
            
            // 根据用户偏好设置状态栏颜色
            val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
            // A white bar needs dark icons (light flag on), and a black bar needs light icons
            // (flag off), to keep them readable.
            if (isNightMode) {
                setStatusBarColor(Color.BLACK)
                setLightStatusBar(this, false)
            } else {
                setStatusBarColor(Color.WHITE)
                setLightStatusBar(this, true)
            }
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 从 arguments 中获取数据
        quoteList = arguments?.getStringArrayList("quote_list")
        sourceList = arguments?.getStringArrayList("source_list")
        // Falls back to 0 when the key is missing or there are no arguments.
        currentIndex = arguments?.getInt("current_index", 0) ?: 0
        
        val currentQuote = if (!quoteList.isNullOrEmpty()) {
            // The caller must pass a current_index within the list's bounds; nothing clamps it
            // here.
            quoteList!![currentIndex]
        } else {
            // Used only when no list is given; with neither key the text is empty.
            arguments?.getString("quote") ?: ""
        }
        
        val textView = view.findViewById<TextView>(R.id.tv_fullscreen_quote)
        val tvQuoteSource = view.findViewById<TextView>(R.id.tv_quote_source)
        val dialogLayout = view.findViewById<ConstraintLayout>(R.id.fullscreen_root)
        val scrollView = view.findViewById<ScrollView>(R.id.scroll_view_quote)
        val navigationContainer = view.findViewById<LinearLayout>(R.id.navigation_container)
        val btnPrevious = view.findViewById<ImageButton>(R.id.btn_previous)
        val btnNext = view.findViewById<ImageButton>(R.id.btn_next)
        
        // 设置名言内容
        textView.text = currentQuote
        
        // 更新来源标签显示
        updateSourceLabel(tvQuoteSource)
        
        // 设置导航按钮和显示/隐藏
        val hasMultipleQuotes = quoteList?.size ?: 0 > 1
        // The elvis binds before the comparison, so a null list counts as 0; for example, 3 quotes
        // show navigation, while 0 or 1 hide it.
        if (hasMultipleQuotes) {
            navigationContainer.visibility = View.VISIBLE
            updateNavigationButtons(btnPrevious, btnNext)
            
            btnPrevious.setOnClickListener {
                // Guarded even though the button is disabled at 0, so the index never goes
                // negative.
                if (currentIndex > 0) {
                    currentIndex--
                    val newQuote = quoteList?.get(currentIndex) ?: ""
                    textView.text = newQuote
                    // 更新来源标签
                    updateSourceLabel(tvQuoteSource)
                    // 日志
                    android.util.Log.d("QuoteFullscreen", "处于第 ${currentIndex + 1} 个名言")
                    // Refreshes the enabled state and dimming after each move, so the button at
                    // either end greys out.
                    updateNavigationButtons(btnPrevious, btnNext)
                }
            }
            
            btnNext.setOnClickListener {
                // For a list of 3, next works only from index 0 or 1 and stops at 2.
                if (currentIndex < (quoteList?.size ?: 0) - 1) {
                    currentIndex++
                    val newQuote = quoteList?.get(currentIndex) ?: ""
                    textView.text = newQuote
                    // 更新来源标签
                    updateSourceLabel(tvQuoteSource)
                    // 日志
                    android.util.Log.d("QuoteFullscreen", "处于第 ${currentIndex + 1} 个名言")
                    updateNavigationButtons(btnPrevious, btnNext)
                }
            }
        } else {
            // 只有一条或零条名言，隐藏导航栏
            navigationContainer.visibility = View.GONE
        }
        
        // 根据用户偏好设置颜色
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        if (isNightMode) {
            // 夜间模式：黑背景白字
            dialogLayout.setBackgroundColor(Color.BLACK)
            textView.setTextColor(Color.WHITE)
            // Sets the same status bar colours that onStart applies later, so the bar matches the
            // background from the first frame the window is styled.
            applyStatusBarStyle(Color.BLACK, isLight = false)
            btnPrevious.setColorFilter(Color.WHITE)
            btnNext.setColorFilter(Color.WHITE)
            // The source text is the same grey in both modes.
            tvQuoteSource.setTextColor(Color.parseColor("#999999"))
        } else {
            // 日间模式：白背景黑字
            dialogLayout.setBackgroundColor(Color.WHITE)
            textView.setTextColor(Color.BLACK)
            applyStatusBarStyle(Color.WHITE, isLight = true)
            btnPrevious.setColorFilter(Color.parseColor("#333333"))
            btnNext.setColorFilter(Color.parseColor("#333333"))
            tvQuoteSource.setTextColor(Color.parseColor("#999999"))
        }
        
        // 点击屏幕关闭对话框
        val closeListener = View.OnClickListener {
            dismiss()
        }
        
        // 设置所有可能的点击区域
        dialogLayout.setOnClickListener(closeListener)
        // The same listener is attached to the children too, so taps that land on the scroll view
        // or quote text also close the dialog.
        scrollView.setOnClickListener(closeListener)
        textView.setOnClickListener(closeListener)
        
        // 确保根布局可点击
        dialogLayout.isClickable = true
        dialogLayout.isFocusable = true
    }
    
    fun updateSourceLabel(tvQuoteSource: TextView) {
        // Checks the bounds separately from quoteList; for example, with 2 sources and
        // currentIndex 2, the label is empty.
        val sourceLabel = if (!sourceList.isNullOrEmpty() && currentIndex < sourceList!!.size) {
            sourceList!![currentIndex]
        } else {
            ""
        }
        
        // An empty source string hides the label (GONE), so it takes no space, just as when no
        // source exists.
        if (sourceLabel.isNotEmpty()) {
            tvQuoteSource.text = sourceLabel
            tvQuoteSource.visibility = View.VISIBLE
            println("📖 [来源标签] 显示来源: $sourceLabel")
        } else {
            tvQuoteSource.visibility = View.GONE
        }
    }
    
    fun updateNavigationButtons(btnPrevious: ImageButton, btnNext: ImageButton) {
        // Does nothing when the list is null or empty. For 3 quotes at index 0, previous is
        // disabled at 0.3 alpha and next is enabled at full alpha.
        quoteList?.takeIf { it.isNotEmpty() }?.let { list ->
            btnPrevious.isEnabled = currentIndex > 0
            btnPrevious.alpha = if (currentIndex > 0) 1.0f else 0.3f
            
            btnNext.isEnabled = currentIndex < list.size - 1
            btnNext.alpha = if (currentIndex < list.size - 1) 1.0f else 0.3f
        }
    }
    
    /**
     * Sets the bar colour and icon tone together. Below API 30 it only toggles the
     * light-status-bar bit and leaves other visibility flags as they are.
     */
    fun applyStatusBarStyle(bgColor: Int, isLight: Boolean) {
        dialog?.window?.apply {
            setStatusBarColor(bgColor)
            // 设置状态栏文字颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The mask limits the change to the light-status-bar appearance; passing 0 clears
                // it and passing the flag sets it.
                insetsController?.setSystemBarsAppearance(
                    if (isLight) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                decorView.apply {
                    if (isLight) {
                        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        systemUiVisibility = systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            }
        }
    }
    
    /**
     * Changes only the icon tone, not the colour. Below API 30 it also adds the layout-fullscreen
     * and layout-stable flags again, so content stays laid out behind the bars as set in onStart.
     */
    fun setLightStatusBar(window: Window, isLight: Boolean) {
        window.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.setSystemBarsAppearance(
                    if (isLight) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                decorView.apply {
                    if (isLight) {
                        systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    } else {
                        systemUiVisibility = (systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()) or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                }
            }
        }
    }

    companion object
}
