/*
 * Shows a full-screen dialog listing reflection history from DailySelfReflectionViewModel, loading
 * pages as the list nears its end. onCreate builds the view model, onCreateDialog strips the
 * window frame, onStart stretches the window, and onViewCreated wires the list, observers and
 * first loads, then colors the view for night or day mode. The companion's color helpers derive
 * the header gradient from the theme colors.
 */
package com.obvetro.grownup.ui.reflection

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvetro.grownup.R

class ReflectionHistoryDialogFragment : DialogFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider, so it outlives configuration changes and
     * stays shared by the list, scroll listener and observers.
     */
    private lateinit var viewModel: DailySelfReflectionViewModel
    /**
     * Set in onViewCreated; reading it before the view exists throws.
     */
    lateinit var adapter: ReflectionHistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogWithMargins)
        
        // 初始化 ViewModel
        val factory = DailySelfReflectionViewModelFactory(requireContext())
        // Built in onCreate so it exists before onViewCreated registers observers and starts
        // loading.
        viewModel = ViewModelProvider(this, factory).get(DailySelfReflectionViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        // The window feature must be requested before the dialog's content is set, which is why it
        // happens here and not in onStart.
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 去掉标题栏并设置透明背景
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // A transparent window lets the rounded corners of the root view's own background show
        // through.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_reflection_history, container, false)
        return view
    }

    override fun onStart() {
        // super.onStart shows the dialog, so the full-screen size is applied after that.
        super.onStart()
    // 自适应填充屏幕
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val closeIcon = view.findViewById<ImageView>(R.id.iv_close)
        val totalDaysText = view.findViewById<TextView>(R.id.tv_total_days)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_history)
        val emptyStateLayout = view.findViewById<LinearLayout>(R.id.layout_empty)

        // 设置 RecyclerView
        val onDeleteCallback = object : (com.obvetro.grownup.data.model.DailySelfReflection) -> Unit {
            // Deleting goes through the view model; the list updates only through the reflections
            // observer.
            override operator fun invoke(reflection: com.obvetro.grownup.data.model.DailySelfReflection) {
                viewModel.deleteReflection(reflection)
            }
        }
        
        // A tap opens the record (ReflectionDispatchListener kind 0), a long press deletes it.
        adapter = ReflectionHistoryAdapter(ReflectionDispatchListener(0, this), onDeleteCallback)
        // Kept in a local so the scroll listener can query item positions.
        val layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // 设置分页加载监听器
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are checked, so scrolling up never requests a page.
                if (dy > 0) { // 向下滚动
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                    // 当滚动到接近底部时加载下一页
                    if (visibleItemCount + pastVisibleItems >= totalItemCount - 5) {
                        println("📜 接近底部，尝试加载下一页...")
                        // onScrolled fires many times per gesture, so this guard stops overlapping
                        // requests and calls after the last page.
                        if (!viewModel.isLoading && viewModel.hasMore) {
                            viewModel.loadNextPage()
                        } else {
                            println("⏸️ 跳过加载：isLoading=${viewModel.isLoading}, hasMoreData=${viewModel.hasMore}")
                        }
                    }
                }
            }
        })

        // 关闭按钮
        closeIcon.setOnClickListener { dismiss() }

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not stack duplicates.
        viewModel.totalDays.observe(viewLifecycleOwner, 
            Observer { value ->
                totalDaysText.text = "共记录 $value 天"
            }
        )

        // 观察反思记录数据
        viewModel.reflections.observe(viewLifecycleOwner,
            Observer(ReflectionHistoryListHandler(emptyStateLayout, recyclerView, this)::invoke)
        )

        // Load total days after view is created
        viewModel.loadTotalDays()

        // 初始加载第一页数据
        viewModel.loadFirstPage()
        
        // 应用主题到历史记录对话框
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryDarkColor(requireContext())

        // 应用渐变色背景到对话框头部
        val dialogHeader = view.findViewById<View>(R.id.dialog_header)
        dialogHeader?.let { header ->
            val gradientDrawable = if (isNightMode) {
                // 夜间模式：使用深色背景的渐变
                val darkGradientColors = intArrayOf(
                    blendColors(0.15f, Color.parseColor("#1A1A1A"), primaryColor),
                    blendColors(0.15f, Color.parseColor("#1A1A1A"), primaryColor),
                    blendColors(0.1f, Color.parseColor("#1A1A1A"), primaryDarkColor)
                )
                // In night mode the gradient stays near the dark base, with at most 15% of the
                // theme color mixed in.
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    darkGradientColors
                )
            } else {
                // 日间模式：使用主题色渐变
                val gradientColors = intArrayOf(
                    lightenColor(primaryColor, 0.1f),
                    primaryColor,
                    primaryDarkColor
                )
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    gradientColors
                )
            }
            
            // The local drawable only carries the color stops; the header background comes from
            // DialogStyleUtils with a 24 radius, falling back to the plain primary color if the
            // stops read back null.
            header.background = com.obvetro.grownup.utils.DialogStyleUtils.createGradientDrawable(
                requireContext(),
                gradientDrawable.colors ?: intArrayOf(primaryColor),
                24f
            )
        }

        // 应用主题到对话框整体背景
        if (isNightMode) {
            val darkBackgroundColor = Color.parseColor("#121212")
            val darkTextColor = Color.parseColor("#E0E0E0")
            val darkSecondaryTextColor = Color.parseColor("#B0B0B0")

            // 设置夜间模式背景
            view.background = GradientDrawable().apply {
                setColor(darkBackgroundColor)
                // Converts 24 dp to pixels; at density 2 this gives 48 px.
                cornerRadius = 24f * requireContext().resources.displayMetrics.density
            }

            // 更新其他文本颜色
            totalDaysText?.setTextColor(Color.parseColor("#66BB6A"))
            // Only direct TextView children are recolored; nested text keeps its color.
            emptyStateLayout.let { layout ->
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    (child as? TextView)?.setTextColor(darkSecondaryTextColor)
                }
            }

            println("历史记录对话框：夜间模式已应用")
        } else {
            // 日间模式样式
            val lightBackgroundColor = resources.getColor(R.color.md_theme_light_primary, null)
            val lightSurfaceColor = resources.getColor(R.color.md_theme_light_onSurfaceVariant, null)
            
            // 设置日间模式背景 - 使用白色背景
            view.background = GradientDrawable().apply {
                // Day mode uses a white background, and the primary color is used for the
                // total-days text, not for the background.
                setColor(Color.WHITE)
                cornerRadius = 24f * requireContext().resources.displayMetrics.density
            }
            
            totalDaysText?.setTextColor(lightBackgroundColor)
            emptyStateLayout?.let { layout ->
                for (i in 0 until layout.childCount) {
                    val child = layout.getChildAt(i)
                    (child as? TextView)?.setTextColor(lightSurfaceColor)
                }
            }

            println("历史记录对话框：日间模式已应用")
        }
    }
    
    companion object {
        // 提高颜色亮度
        private fun lightenColor(color: Int, factor: Float): Int {
            // Each channel is scaled up by the factor and clamped; with factor 0.1, 200 becomes
            // 220 and 240 gives 264, clamped to 255. A zero channel stays zero, so black is
            // unchanged.
            val red = (Color.red(color) * (1.0f + factor)).toInt()
            val green = (Color.green(color) * (1.0f + factor)).toInt()
            val blue = (Color.blue(color) * (1.0f + factor)).toInt()
            return Color.rgb(
                red.coerceIn(0, 255),
                green.coerceIn(0, 255),
                blue.coerceIn(0, 255)
            )
        }

        /**
         * Linear mix in which f is c2's share; with f = 0.15, channels 20 and 200 give 20 * 0.85 +
         * 200 * 0.15 = 47 after truncation.
         */
        private fun blendColors(f: Float, c1: Int, c2: Int): Int {
            val inverse = 1f - f
            val r = (Color.red(c1) * inverse + Color.red(c2) * f).toInt()
            val g = (Color.green(c1) * inverse + Color.green(c2) * f).toInt()
            val b = (Color.blue(c1) * inverse + Color.blue(c2) * f).toInt()
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }
}
