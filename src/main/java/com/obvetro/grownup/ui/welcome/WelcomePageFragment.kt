/*
 * Builds one onboarding page per fragment instance. The position argument picks one of five
 * builders, and each builder sets the title and subtitle, hides the image, and fills
 * llContentContainer with views created in code plus animations that restart themselves.
 * onCreateView runs the builder once and onViewCreated plays the entrance fade and slide. Each
 * later setUserVisibleHint(true) cancels the current content, clears it and rebuilds it, so the
 * page animations start over whenever the page is shown again. Each loop checks isAdded before it
 * continues. dp is public so RadarChartView can size itself.
 */
package com.obvetro.grownup.ui.welcome

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityExampleRepository

/**
 * 欢迎页面Fragment
 * 根据position显示对应欢迎页面的标题、副标题和动画内容
 */
class WelcomePageFragment : Fragment() {
    
    /**
     * Mutable per-row state for the record page. It pairs a row's progress fill and level label
     * with its colour resource. Level and experience are changed in place by the award loop. Ten
     * experience points are needed for each level.
     */
    data class 维度数据(
        val 进度条: View,
        val 等级文本: TextView,
        val 颜色: Int,
        var 当前等级: Int = 1,  // 使用var，可以直接修改
        var 当前经验: Int = 0,  // 使用var，可以直接修改
        val 升级所需经验: Int = 10
    )
    
    /**
     * Read once in onCreate from the arguments. Values 0 to 4 select a page builder, and any other
     * value leaves the content container empty.
     */
    private var position: Int = 0
    /**
     * Set in onViewCreated and never reset. It lets setUserVisibleHint rebuild the page only after
     * a view exists.
     */
    private var hasViewCreated = false
    /**
     * Only the cross-discipline page adds to this list. setUserVisibleHint resets and empties it
     * before that page's text views are rebuilt.
     */
    private val animatedViews = mutableListOf<View>() // 保存所有动画视图，用于清理
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle falls back to position 0, the radar page.
        position = arguments?.getInt(ARG_POSITION) ?: 0
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The builders below only find these four views by id, so the layout must provide all
        // four.
        val view = inflater.inflate(R.layout.fragment_welcome_page, container, false)
        
        val ivImage = view.findViewById<ImageView>(R.id.ivPageImage)
        val tvTitle = view.findViewById<TextView>(R.id.tvPageTitle)
        val tvSubtitle = view.findViewById<TextView>(R.id.tvPageSubtitle)
        val llContentContainer = view.findViewById<LinearLayout>(R.id.llContentContainer)
        
        // 如果重新创建视图，需要清理容器
        if (hasViewCreated) {
            llContentContainer.removeAllViews()
        }
        
        // 按位置设置不同的页面内容
        when (position) {
            0 -> setupPage1(ivImage, tvTitle, tvSubtitle, llContentContainer)
            1 -> setupCrossDisciplinePage(ivImage, tvTitle, tvSubtitle, llContentContainer)
            2 -> setupPage4(ivImage, tvTitle, tvSubtitle, llContentContainer)
            3 -> setupRecordPage(ivImage, tvTitle, tvSubtitle, llContentContainer)
            4 -> setupEvolutionPage(ivImage, tvTitle, tvSubtitle, llContentContainer)
        }
        
        return view
    }
    
    /**
     * Marking the view as created here lets later visibility changes rebuild the content.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hasViewCreated = true
        
        // 设置页面切换时的过渡动画
        view.alpha = 0f
        // The whole page fades in over 560ms. The title follows after 300ms and the subtitle after
        // 600ms, so the three elements appear in sequence.
        view.animate()
            .alpha(1f)
            .setDuration(560)
            .start()
        
        // 标题出现动画（从上往下淡入）
        view.findViewById<TextView>(R.id.tvPageTitle)?.apply {
            // The title starts 200px above its place and overshoots slightly as it drops in.
            translationY = -200f
            alpha = 0f
            animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(700)
                .setStartDelay(300)
                .setInterpolator(OvershootInterpolator(0.8f))
                .start()
        }
        
        // 副标题出现动画（从下往上淡入）
        view.findViewById<TextView>(R.id.tvPageSubtitle)?.apply {
            // The subtitle starts 200px below its place and slides up without overshoot.
            translationY = 200f
            alpha = 0f
            animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(560)
                .setStartDelay(600)
                .start()
        }
    }
    
    /**
     * 当Fragment变为可见时，重置已有的弹幕视图并重新创建当前页面的内容和动画
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // The framework calls this again on every visibility change. Only the true case after the
        // view exists leads to a rebuild.
        super.setUserVisibleHint(isVisibleToUser)
        
        val view = view ?: return
        
        // The rebuild also runs the first time the page becomes visible, after onCreateView has
        // already built it once. Each showing therefore replays the page's animations from the
        // start.
        if (isVisibleToUser && hasViewCreated) {
            view.let { 
                // 彻底清理现有动画（在重新创建之前）
                animatedViews.forEach { animView ->
                    animView.animate().cancel()
                    animView.alpha = 0f
                    animView.translationX = 0f
                    animView.translationY = 0f
                    animView.scaleX = 1f
                    animView.scaleY = 1f
                }
                animatedViews.clear()
                
                val page = position
                val ivImage = it.findViewById<ImageView>(R.id.ivPageImage)
                val tvTitle = it.findViewById<TextView>(R.id.tvPageTitle)
                val tvSubtitle = it.findViewById<TextView>(R.id.tvPageSubtitle)
                val llContentContainer = it.findViewById<LinearLayout>(R.id.llContentContainer)
                
                // 主动取消所有现有动画并清空容器
                fun cancelAnimations(parent: ViewGroup) {
                    for (i in 0 until parent.childCount) {
                        val child = parent.getChildAt(i)
                        child?.animate()?.cancel()
                        child?.removeCallbacks(null)
                        if (child is ViewGroup) {
                            cancelAnimations(child)
                        }
                    }
                }
                // The container is emptied before the builder runs, because every builder only
                // appends children.
                cancelAnimations(llContentContainer)
                llContentContainer.removeAllViews()
                
                // 直接调用setupXxx方法，这些方法会创建并启动动画循环
                when (page) {
                    0 -> setupPage1(ivImage, tvTitle, tvSubtitle, llContentContainer)
                    1 -> setupCrossDisciplinePage(ivImage, tvTitle, tvSubtitle, llContentContainer)
                    2 -> setupPage4(ivImage, tvTitle, tvSubtitle, llContentContainer)
                    // Page 3 runs the cancel and clear a second time before building, so the
                    // record page always starts from an empty container.
                    3 -> {
                        // 页码3：主动取消所有现有动画，然后重新创建
                        // 1. 主动取消所有现有动画
                        cancelAnimations(llContentContainer)
                        // 2. 清空llContentContainer
                        llContentContainer.removeAllViews()
                        // 3. 重新创建所有内容
                        setupRecordPage(ivImage, tvTitle, tvSubtitle, llContentContainer)
                    }
                    4 -> setupEvolutionPage(ivImage, tvTitle, tvSubtitle, llContentContainer)
                    else -> {
                        // 未知页码，不处理
                    }
                }
            }
        }
    }
    
    /**
     * dp转px；Fragment未attach时使用默认density
     */
    fun dp(value: Int): Int {
        // Worked example: at density 2.75, dp(80) returns (80 * 2.75).toInt() = 220.
        val density = if (isAdded && context != null) {
            resources.displayMetrics.density
        } else {
            println("⚠️ [WelcomePageFragment] Fragment未attach，使用默认density值")
            // When the fragment is not attached, a fixed density of 3 is used. RadarChartView
            // calls dp during drawing and still gets a value in that case.
            3.0f
        }
        // The product is truncated toward zero, not rounded.
        return (value * density).toInt()
    }
    
    /**
     * 设置五大维度展示页面
     * 展示五个维度的雷达图
     */
    private fun setupPage1(
        ivImage: ImageView,
        tvTitle: TextView,
        tvSubtitle: TextView,
        llContentContainer: LinearLayout
    ) {
        // 显示文字标题和描述
        ivImage.visibility = View.GONE
        tvTitle.text = "五个维度"
        tvTitle.textSize = 42f
        tvTitle.setTypeface(null, Typeface.BOLD)
        
        // 标题渐变效果（视图测量完成后应用）
        tvTitle.post {
            if (isAdded && context != null) {
                tvTitle.paint.shader = LinearGradient(
                    0f, 0f, tvTitle.width.toFloat(), 0f,
                    Color.WHITE, requireContext().getColor(R.color.gold),
                    Shader.TileMode.CLAMP
                )
                tvTitle.invalidate()
            }
        }
        tvSubtitle.text = "看见自己的全方位成长"
        tvSubtitle.textSize = 18f
        tvSubtitle.setTextColor(requireContext().getColor(R.color.white_80))
        
        // 创建雷达图容器（占满父容器的剩余空间，避免挤压标题和文字）
        val chartContainer = FrameLayout(requireContext())
        // A height of 0 with weight 1 gives the chart whatever vertical space the text below
        // leaves over.
        val chartParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1f
        )
        chartParams.setMargins(0, 0, 0, 0)
        chartContainer.layoutParams = chartParams
        
        // 创建雷达图自定义View
        val radarChart = RadarChartView(this@WelcomePageFragment, requireContext())
        radarChart.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        radarChart.alpha = 0f
        
        chartContainer.addView(radarChart)
        
        // 创建属性图标列表
        val dimensions = listOf("智力", "体魄", "敏捷", "魅力", "心境")
        val colors = listOf(
            R.color.intelligence_primary,
            R.color.physique_primary,
            R.color.agility_primary,
            R.color.charisma_primary,
            R.color.mentality_primary
        )
        val iconIds = listOf(
            R.drawable.ic_intelligence,  // 智力
            R.drawable.ic_physique,  // 体魄
            R.drawable.ic_agility,  // 敏捷
            R.drawable.ic_charisma,  // 魅力
            R.drawable.ic_mentality   // 心境
        )
        
        // 动画显示雷达图
        radarChart.animate()
            .alpha(1f)
            .setDuration(500)
            .setStartDelay(200)
            .setInterpolator(DecelerateInterpolator())
            .start()
        
        // 在雷达图各顶点外侧依次显示维度图标
        radarChart.post {
            if (!isAdded || context == null) return@post
            val centerX = radarChart.width / 2f
            val centerY = radarChart.height / 2f
            // The icons sit dp(40) inside half of the chart's shorter side. Example: a 1080x1200
            // chart at density 3 gives an icon radius of 540 - 120 = 420.
            val iconRadius = Math.min(radarChart.width, radarChart.height) / 2f - dp(40)
            val iconSize = dp(32)
            dimensions.forEachIndexed { index, name ->
                val angle = Math.toRadians(index * 72.0 - 90.0)
                val iconX = centerX + (iconRadius * Math.cos(angle)).toFloat()
                val iconY = centerY + (iconRadius * Math.sin(angle)).toFloat()
                val iconView = ImageView(requireContext()).apply {
                    setImageResource(iconIds[index])
                    contentDescription = name
                    layoutParams = FrameLayout.LayoutParams(iconSize, iconSize)
                    translationX = iconX - iconSize / 2f
                    translationY = iconY - iconSize / 2f
                    alpha = 0f
                }
                chartContainer.addView(iconView)
                iconView.animate()
                    .alpha(1f)
                    .setDuration(400)
                    .setStartDelay(1500L + (dimensions.size - 1 - index) * 200L)
                    .start()
            }
        }
        
        llContentContainer.gravity = Gravity.CENTER_HORIZONTAL
        llContentContainer.addView(chartContainer)
        
        // 添加文字说明
        val descTextView = TextView(context).apply {
            text = "五大维度全面发展"
            textSize = 18f
            setTextColor(requireContext().getColor(R.color.white_80))
            gravity = Gravity.CENTER
            alpha = 0f
            setPadding(0, dp(20), 0, 0)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        // The chart container takes the leftover height, so this caption stays at the bottom of
        // the page.
        llContentContainer.addView(descTextView)
        
        // 4秒后淡入文字说明（0.56秒）
        descTextView.animate()
            .alpha(1f)
            .setDuration(560)
            .setStartDelay(4000)
            .start()
    }
    
    /**
     * 设置跨学科页面（分类标题弹幕）
     */
    private fun setupCrossDisciplinePage(
        ivImage: ImageView,
        tvTitle: TextView,
        tvSubtitle: TextView,
        llContentContainer: LinearLayout
    ) {
        ivImage.visibility = View.GONE
        tvTitle.text = "跨学科的智慧"
        tvTitle.textSize = 42f
        tvTitle.setTypeface(null, Typeface.BOLD)
        
        // 标题渐变效果（视图测量完成后应用）
        tvTitle.post {
            if (isAdded && context != null) {
                tvTitle.paint.shader = LinearGradient(
                    0f, 0f, tvTitle.width.toFloat(), 0f,
                    Color.WHITE, requireContext().getColor(R.color.gold),
                    Shader.TileMode.CLAMP
                )
                tvTitle.invalidate()
            }
        }
        
        tvSubtitle.text = "100+ 知识分类，覆盖五大维度"
        tvSubtitle.textSize = 18f
        tvSubtitle.setTextColor(requireContext().getColor(R.color.white_80))
        
        // 添加弹幕展示
        llContentContainer.gravity = Gravity.CENTER_HORIZONTAL
        val danmakuContainer = FrameLayout(requireContext())
        val danmakuParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        danmakuParams.setMargins(0, 0, 0, 0)
        danmakuContainer.layoutParams = danmakuParams
        
        // 收集所有维度的分类标题
        val repository = ActivityExampleRepository()
        val allTitles = mutableListOf<String>()
        
        for (attribute in AttributeType.values()) {
            val categories = repository.getCategorizedExamplesByAttribute(attribute)
            for ((_, generalCategories) in categories) {
                allTitles.addAll(generalCategories.keys)
            }
        }
        
        System.out.println("🔍 [弹幕] 共收集到 ${allTitles.size} 个分类标题")
        
        // 屏幕宽度和高度
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val screenHeight = resources.displayMetrics.heightPixels
        
        // 去重后打乱顺序，全部显示
        val shuffledTitles = allTitles.distinct().shuffled()
        
        System.out.println("🔍 [弹幕] 去重后共 ${shuffledTitles.size} 个分类，全部显示")
        
        shuffledTitles.forEachIndexed { index, title ->
            // 根据索引决定字体大小
            val textSize = when (index % 3) {
                0 -> 36f   // 大字体
                1 -> 32f   // 中字体
                else -> 28f // 小字体
            }
            
            val textView = TextView(context).apply {
                text = title
                this.textSize = textSize
                setTextColor(requireContext().getColor(R.color.white))
                setTypeface(null, Typeface.BOLD)
                alpha = 0.3f
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                // 从右侧屏幕外开始（完全看不到）
                translationX = screenWidth + 200f
            }
            danmakuContainer.addView(textView)
            // These views are tracked so a later rebuild can stop and reset them.
            animatedViews.add(textView)
        }
        
        llContentContainer.addView(danmakuContainer)
        
        // 容器测量完成后分行排布弹幕并启动滚动
        danmakuContainer.post {
            // 单条弹幕：从起点向左匀速飘过，同时透明度在0.3~1之间变化，结束后重新开始
            fun startDanmaku(textView: TextView, startX: Float, duration: Long) {
                // A page whose fragment is gone (dropped by the pager, or the welcome finished) stops its loop
                if (!isAdded) return
                textView.translationX = startX + 100f
                textView.alpha = 0.3f
                val alphaAnimator = ValueAnimator.ofFloat(0.3f, 1f, 0.3f)
                alphaAnimator.duration = duration
                alphaAnimator.interpolator = AccelerateDecelerateInterpolator()
                alphaAnimator.addUpdateListener { animation ->
                    textView.alpha = animation.animatedValue as Float
                }
                alphaAnimator.start()
                textView.animate()
                    .translationX(-textView.width.toFloat() - 100f)
                    .setDuration(duration)
                    .setInterpolator(LinearInterpolator())
                    .withEndAction {
                        alphaAnimator.cancel()
                        startDanmaku(textView, startX, duration)
                    }
                    .start()
            }
            
            if (!isAdded || context == null) return@post
            // The row height is the first title's height plus dp(8), and never below 1, so the
            // division below cannot divide by zero. Example: a 100px title at density 3 gives 124.
            val rowHeight = ((danmakuContainer.getChildAt(0)?.height ?: 0) + dp(8)).coerceAtLeast(1)
            // Example: a 1240px container with 124px rows gives 10 rows. A container shorter than
            // one row still gets 1 row.
            val rowCount = (danmakuContainer.height / rowHeight).coerceAtLeast(1)
            shuffledTitles.forEachIndexed { index, _ ->
                val textView = danmakuContainer.getChildAt(index) as? TextView ?: return@forEachIndexed
                // Titles fill rows in turn: index 13 goes to row 3 when there are 10 rows.
                textView.translationY = (index % rowCount) * rowHeight.toFloat()
                // The durations cycle 8000, 9500 and 11000ms. The largest text therefore moves
                // fastest.
                val duration = 8000L + (index % 3) * 1500L
                // Each wave of rowCount titles starts 2000ms after the previous wave. With 10
                // rows, index 23 starts after (23 / 10) * 2000 = 4000ms.
                textView.postDelayed({ startDanmaku(textView, screenWidth, duration) }, (index / rowCount) * 2000L)
            }
        }
        
    }
    
    /**
     * 设置丰富工具介绍页面
     */
    private fun setupPage4(
        ivImage: ImageView,
        tvTitle: TextView,
        tvSubtitle: TextView,
        llContentContainer: LinearLayout
    ) {
        // 隐藏图片
        ivImage.visibility = View.GONE
        
        tvTitle.text = "丰富训练工具"
        tvTitle.textSize = 42f  // 增大标题字体（与主标题一致）
        tvTitle.setTypeface(null, Typeface.BOLD)  // 加粗
        
        // 标题渐变效果（视图测量完成后应用）
        tvTitle.post {
            if (isAdded && context != null) {
                tvTitle.paint.shader = LinearGradient(
                    0f, 0f, tvTitle.width.toFloat(), 0f,
                    Color.WHITE, requireContext().getColor(R.color.gold),
                    Shader.TileMode.CLAMP
                )
                tvTitle.invalidate()
            }
        }
        
        tvSubtitle.text = "助力高效成长"
        tvSubtitle.textSize = 18f
        tvSubtitle.setTextColor(requireContext().getColor(R.color.white_80))  // 80%透明度
        
        // 创建tools浮动容器（占满整个页面）
        val toolsContainer = FrameLayout(requireContext())
        val containerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        containerParams.setMargins(0, 10, 0, 10)
        toolsContainer.layoutParams = containerParams
        llContentContainer.addView(toolsContainer)
        
        // 工具数据：名称、大小比例、位置X（比例）、位置Y（比例）
        data class 工具数据(
            val 名称: String,
            val 大小比例: Float,
            val x比例: Float,
            val y比例: Float
        )
        
        // Each entry gives a name, a size ratio that drives font size, alpha, and nothing else,
        // plus x and y fractions of the free space in the container.
        val toolsData = arrayOf(
            工具数据("数独", 1.0f, 0.15f, 0.05f),
            工具数据("24点", 0.6f, 0.5f, 0.02f),
            工具数据("2048", 0.9f, 0.72f, 0.12f),
            工具数据("记忆翻牌", 0.75f, 0.35f, 0.2f),
            工具数据("速算挑战", 0.95f, 0.12f, 0.3f),
            工具数据("成语学习", 0.62f, 0.65f, 0.35f),
            工具数据("英语学习", 0.8f, 0.4f, 0.45f),
            工具数据("反应测试", 1.0f, 0.2f, 0.55f),
            工具数据("颜色匹配", 0.7f, 0.58f, 0.62f),
            工具数据("眼手配练习", 0.78f, 0.75f, 0.5f),
            工具数据("呼吸训练", 0.88f, 0.1f, 0.7f),
            工具数据("运动计时器", 0.72f, 0.45f, 0.78f),
            工具数据("体能挑战", 0.58f, 0.7f, 0.75f),
            工具数据("冥想引导", 0.82f, 0.28f, 0.65f),
            工具数据("每日三省", 0.65f, 0.78f, 0.63f),
            工具数据("幽默训练", 0.92f, 0.52f, 0.25f),
            工具数据("绕口令", 0.74f, 0.3f, 0.85f),
            工具数据("对镜练习", 0.62f, 0.74f, 0.82f)
        )
        
        // 布局所有tools（使用post确保容器已测量）
        val toolsList = toolsData.toList()
        // The label positions need the container's measured width and height, so placement waits
        // until after layout.
        toolsContainer.post {
            // 工具标签依次闪烁，一轮结束后继续下一轮
            fun twinkleTools(toolViews: ArrayList<View>) {
                if (isAdded && context != null) {
                    toolViews.forEachIndexed { index, toolView ->
                        val alphaValue = (toolView.tag as Map<*, *>)["alphaValue"] as Float
                        toolView.postDelayed({
                            if (isAdded) {
                                toolView.animate()
                                    .alpha(1f)
                                    .setDuration(300L)
                                    .withEndAction {
                                        toolView.animate().alpha(alphaValue).setDuration(300L).start()
                                    }
                                    .start()
                            }
                        }, index * 60L)
                    }
                    toolViews[0].postDelayed({ twinkleTools(toolViews) }, toolViews.size * 60L + 1600L)
                }
            }
            
            if (!isAdded || context == null) return@post
            val containerWidth = toolsContainer.width
            val containerHeight = toolsContainer.height
            val toolViews = ArrayList<View>()
            toolsList.forEachIndexed { index, tool ->
                val alphaValue = 0.4f + tool.大小比例 * 0.5f
                val toolView = TextView(requireContext()).apply {
                    text = tool.名称
                    // Font size is 14sp plus 10sp times the ratio, so ratio 1.0 gives 24sp.
                    textSize = 14f + tool.大小比例 * 10f
                    setTextColor(requireContext().getColor(R.color.white))
                    setTypeface(null, Typeface.BOLD)
                    alpha = alphaValue
                    tag = mapOf("alphaValue" to alphaValue)
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                // The label is measured up front so its size can be subtracted from the container
                // size before placing it.
                toolView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                // The fraction applies to the space left after the label width, so the label stays
                // inside horizontally. Example: a 1000px container with a 200px label at x 0.5
                // gives 400.
                toolView.translationX = tool.x比例 * (containerWidth - toolView.measuredWidth).coerceAtLeast(0)
                (toolView.layoutParams as FrameLayout.LayoutParams).topMargin = (tool.y比例 * (containerHeight - toolView.measuredHeight).coerceAtLeast(0)).toInt()
                toolsContainer.addView(toolView)
                toolViews.add(toolView)
                // Each label starts its own float loop alongside the shared twinkle loop.
                startToolFloatAnimation(index, toolView, tool.名称)
            }
            twinkleTools(toolViews)
        }
    }
    
    /**
     * 工具标签上下浮动（浮动距离和时长随序号增加）
     */
    private fun startToolFloatAnimation(index: Int, toolView: TextView, name: String) {
        // The loop stops for good once the fragment is detached, because the next cycle begins
        // here.
        if (!isAdded) return
        val isTongueTwister = name == "绕口令"
        // Both distance and duration grow with index. Index 0 moves 10px over 1400ms and index 17
        // moves 95px over 9900ms per leg.
        val floatDistance = (index * 5 + 10).toFloat()
        val duration = (index * 500 + 1400).toLong()
        // The tongue-twister label swings between -distance and its resting place. Every other
        // label swings from -distance to +distance.
        if (isTongueTwister) {
            toolView.animate()
                .translationY(-floatDistance)
                .setDuration(duration)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    toolView.animate()
                        .translationY(0f)
                        .setDuration(duration)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .withEndAction { startToolFloatAnimation(index, toolView, name) }
                        .start()
                }
                .start()
            return
        }
        toolView.animate()
            .translationY(-floatDistance)
            .setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction {
                toolView.animate()
                    .translationY(floatDistance)
                    .setDuration(duration)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction { startToolFloatAnimation(index, toolView, name) }
                    .start()
            }
            .start()
    }
    
    /**
     * Builds a mock progress screen with five coloured rows and a gold plus button. Pressing that
     * button is simulated in a loop that sends floating activity names into random rows and fills
     * their progress bars.
     */
    private fun setupRecordPage(
        ivImage: ImageView,
        tvTitle: TextView,
        tvSubtitle: TextView,
        llContentContainer: LinearLayout
    ) {
        // 隐藏图片
        ivImage.visibility = View.GONE
        
        tvTitle.text = "记录即成长"
        tvTitle.textSize = 42f  // 增大标题字体（与主标题一致）
        tvTitle.setTypeface(null, Typeface.BOLD)  // 加粗
        
        // 标题渐变效果（视图测量完成后应用）
        tvTitle.post {
            if (isAdded && context != null) {
                tvTitle.paint.shader = LinearGradient(
                    0f, 0f, tvTitle.width.toFloat(), 0f,
                    Color.WHITE, requireContext().getColor(R.color.gold),
                    Shader.TileMode.CLAMP
                )
                tvTitle.invalidate()
            }
        }
        
        tvSubtitle.text = "每个行动都有回报"
        tvSubtitle.textSize = 18f
        tvSubtitle.setTextColor(requireContext().getColor(R.color.white_80))  // 80%透明度
        
        llContentContainer.gravity = Gravity.CENTER_HORIZONTAL
        
        // 创建统计卡片布局容器
        val menuInfoLayout = FrameLayout(requireContext())
        val menuInfoParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        menuInfoLayout.layoutParams = menuInfoParams
        
        // 创建统计卡片（包含维度列表、间隔和加号按钮）
        val statsCardContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            setPadding(dp(40), dp(20), dp(40), 0)
        }
        
        // 维度列表容器（每个分类的进度条和等级）
        val dimensionListContainer = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        
        // 五个分类名称和对应的颜色
        val categories = listOf(
            Pair("智力", R.color.intelligence_primary),
            Pair("体魄", R.color.physique_primary),
            Pair("敏捷", R.color.agility_primary),
            Pair("魅力", R.color.charisma_primary),
            Pair("心境", R.color.mentality_primary)
        )
        
        // 存储进度条视图引用
        val dimensionProgressList = mutableListOf<维度数据>()
        
        // 创建每个分类对应的行
        categories.forEachIndexed { index, (categoryName, colorResId) ->
            // 横向排列的行
            val cellLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, dp(8), 0, dp(8))
                }
                // Rows start invisible and fade in on a stagger from the loop below.
                alpha = 0f  // 初始透明，用于动画
            }
            
            // 1. 显示分类
            val categoryLabel = TextView(requireContext()).apply {
                text = categoryName
                textSize = 16f
                setTextColor(requireContext().getColor(colorResId))
                setTypeface(null, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    dp(50),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            cellLayout.addView(categoryLabel)
            
            // 2. 进度条容器
            val progressContainer = FrameLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    dp(24),
                    1f  // weight = 1，填满中间空间
                ).apply {
                    setMargins(dp(10), 0, dp(10), 0)
                }
                // 背景（半透明白色）
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.parseColor("#33FFFFFF"))  // 20%透明度白色
                    cornerRadius = dp(12).toFloat()
                }
            }
            
            // 进度条填充（初始宽度为0，用于动画）
            val progressFill = View(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    0,  // 初始宽度为0，用于动画
                    FrameLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    // The 2dp margin on each side is why the award loop subtracts dp(4) from the
                    // track width.
                    setMargins(dp(2), dp(2), dp(2), dp(2))
                }
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(requireContext().getColor(colorResId))
                    cornerRadius = dp(10).toFloat()
                }
            }
            progressContainer.addView(progressFill)
            cellLayout.addView(progressContainer)
            
            // 3. 显示Lv
            val levelLabel = TextView(requireContext()).apply {
                text = "Lv.1"
                textSize = 16f
                setTextColor(requireContext().getColor(colorResId))
                setTypeface(null, Typeface.BOLD)
                layoutParams = LinearLayout.LayoutParams(
                    dp(55),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.END
            }
            cellLayout.addView(levelLabel)
            
            // 添加到维度列表容器
            dimensionListContainer.addView(cellLayout)
            
            // 保存进度条视图引用
            dimensionProgressList.add(
                维度数据(
                    进度条 = progressFill,
                    等级文本 = levelLabel,
                    颜色 = colorResId
                )
            )
            
            // 依次淡入：从0.2秒开始，每个间隔80ms
            val delay = 200L + (index * 80L)
            cellLayout.postDelayed({
                cellLayout.animate().alpha(1f).setDuration(560L).start()
            }, delay)
        }
        
        statsCardContainer.addView(dimensionListContainer)
        
        // 中间空间：80dp
        val menuListSpacerTop = View(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(80)
            )
        }
        statsCardContainer.addView(menuListSpacerTop)
        
        // 加号按钮：水平居中
        val centerIconSize = dp(100)
        val centerIconContainer = FrameLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(centerIconSize, centerIconSize).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            alpha = 0f  // 初始透明，用于动画
        }
        
        // 圆形背景（金色）
        val centerIconBg = View(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(requireContext().getColor(R.color.gold))
            }
        }
        centerIconContainer.addView(centerIconBg)
        
        // 加号文字
        val plusText = TextView(requireContext()).apply {
            text = "+"
            textSize = 64f
            setTextColor(Color.WHITE)
            setTypeface(null, Typeface.BOLD)  // 加粗
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The plus sign is decoration only. The simulated press is driven entirely by the
            // award loop.
            isClickable = false  // 仅作为视觉展示，不响应点击
            isFocusable = false
        }
        centerIconContainer.addView(plusText)
        statsCardContainer.addView(centerIconContainer)  // 加号按钮
        
        // 底部空间：20dp
        val menuListSpacerBottom = View(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(20)
            )
        }
        statsCardContainer.addView(menuListSpacerBottom)
        
        menuInfoLayout.addView(statsCardContainer)
        llContentContainer.addView(menuInfoLayout)
        
        // 模拟一次记录：按下加号，随机选择未满级的维度，飘出活动名称和获得的经验，200ms后继续下一次
        fun awardExperience(
            iconView: View,
            plusButtonText: TextView,
            progressList: List<维度数据>,
            container: FrameLayout
        ) {
            iconView.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(100L)
                .withEndAction { iconView.animate().scaleX(1f).scaleY(1f).setDuration(100L).start() }
                .start()
            plusButtonText.animate()
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(100L)
                .withEndAction { plusButtonText.animate().scaleX(1f).scaleY(1f).setDuration(100L).start() }
                .start()
            val candidates = progressList.filter { it.当前等级 < 99 }
            // When every dimension has reached level 99, nothing more is posted and the loop ends.
            if (candidates.isEmpty()) {
                return
            }
            val target = candidates.random()
            val targetIndex = progressList.indexOf(target)
            val gainedExp = (1..5).random()
            // The index follows the order of the categories list: intelligence, physique, agility,
            // charisma, mentality.
            val attributeType = when (targetIndex) {
                0 -> AttributeType.INTELLIGENCE
                1 -> AttributeType.PHYSIQUE
                2 -> AttributeType.AGILITY
                3 -> AttributeType.CHARISMA
                else -> AttributeType.MENTALITY
            }
            val repository = ActivityExampleRepository()
            val examples = mutableListOf<String>()
            for (generalCategories in repository.getCategorizedExamplesByAttribute(attributeType).values) {
                for (items in generalCategories.values) {
                    examples.addAll(items)
                }
            }
            // A fixed label is shown when the repository returns no examples for this attribute.
            val activityName = if (examples.isNotEmpty()) examples.random() else "活动"
            
            // 飘字从加号按钮上方出现
            val iconLocation = IntArray(2)
            iconView.getLocationInWindow(iconLocation)
            val containerLocation = IntArray(2)
            container.getLocationInWindow(containerLocation)
            // The offset is measured in window coordinates relative to the container, so the text
            // appears dp(55) above the button whatever lies above it.
            val floatTopMargin = iconLocation[1] - containerLocation[1] - dp(55)
            val floatText = TextView(container.context).apply {
                text = "$activityName\n+$gainedExp Exp"
                textSize = 16f
                setTextColor(container.context.getColor(target.颜色))
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    topMargin = floatTopMargin
                }
                alpha = 0.9f
            }
            container.addView(floatText)
            
            // 飘向对应维度所在的行
            val riseDistance = dp(60) * (progressList.size - 1 - targetIndex) + dp(40)
            floatText.animate()
                .translationY(-riseDistance.toFloat())
                .alpha(0f)
                .setDuration(400L)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    container.removeView(floatText)
                    if (isAdded && context != null) {
                        // Experience is applied only after the float ends and only if still
                        // attached. Because a gain is at most 5 against a need of 10, one award
                        // can raise the level by one at most. Example: 8 + 5 = 13 gives 3 left
                        // over and one more level.
                        target.当前经验 += gainedExp
                        if (target.当前经验 >= target.升级所需经验) {
                            target.当前经验 -= target.升级所需经验
                            target.当前等级 += 1
                            target.等级文本.text = "Lv.${target.当前等级}"
                        }
                        val trackWidth = (target.进度条.parent as View).width - dp(4)
                        val barParams = target.进度条.layoutParams
                        // Integer maths gives the bar width. Example: a 600px parent at density 3
                        // gives a 588px track, and 3 experience gives 588 * 3 / 10 = 176px.
                        barParams.width = trackWidth * target.当前经验 / target.升级所需经验
                        target.进度条.layoutParams = barParams
                    }
                }
                .start()
            container.postDelayed({
                awardExperience(iconView, plusButtonText, progressList, container)
            }, 200L)
        }
        
        // 1秒后加号按钮淡入，随后开始模拟记录的动画循环
        centerIconContainer.postDelayed({
            if (isAdded && context != null) {
                centerIconContainer.animate()
                    .alpha(1f)
                    .setDuration(700)
                    .setInterpolator(DecelerateInterpolator())
                    .withEndAction {
                        awardExperience(centerIconBg, plusText, dimensionProgressList, menuInfoLayout)
                    }
                    .start()
            }
        }, 1000L)
    }
    
    /**
     * Builds a vertical path of gold nodes down the centre that fade in one after another, then
     * types a slogan below them one character at a time.
     */
    private fun setupEvolutionPage(
        ivImage: ImageView,
        tvTitle: TextView,
        tvSubtitle: TextView,
        llContentContainer: LinearLayout
    ) {
        // 隐藏图片
        ivImage.visibility = View.GONE
        
        tvTitle.text = "你的进化之路"
        tvTitle.textSize = 42f  // 增大标题字体（与主标题一致）
        tvTitle.setTypeface(null, Typeface.BOLD)  // 加粗
        
        // 标题渐变效果（视图测量完成后应用）
        tvTitle.post {
            if (isAdded && context != null) {
                tvTitle.paint.shader = LinearGradient(
                    0f, 0f, tvTitle.width.toFloat(), 0f,
                    Color.WHITE, requireContext().getColor(R.color.gold),
                    Shader.TileMode.CLAMP
                )
                tvTitle.invalidate()
            }
        }
        
        tvSubtitle.text = "始于这一刻"
        tvSubtitle.textSize = 20f
        tvSubtitle.setTextColor(requireContext().getColor(R.color.white))
        
        llContentContainer.gravity = Gravity.CENTER_HORIZONTAL
        
        // 创建FrameLayout，直接占满容器
        val tagContainer = FrameLayout(requireContext())
        val tagContainerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            setMargins(0, dp(40), 0, dp(40))  // 上下留一点空间
        }
        tagContainer.layoutParams = tagContainerParams
        
        llContentContainer.addView(tagContainer)
        
        // 进化路径尺寸：节点间距、节点半径、含描边的节点半径、底部口号高度
        val nodeSpacing = dp(80)
        val nodeRadius = dp(18)
        // The node stroke width is nodeOuterRadius - nodeRadius, which is dp(2).
        val nodeOuterRadius = nodeRadius + dp(2)
        val sloganHeight = dp(32)
        
        // 使用post确保FrameLayout的高度已经确定
        tagContainer.post {
            // The counter is created fresh inside each posted block, so a rebuild types the slogan
            // from its first character again.
            var typedCount = 0
            // 逐字显示口号
            fun typeNextChar(sloganView: TextView) {
                // Each step shows one more character of the 7-character slogan, 150ms apart, and
                // stops after the seventh.
                if (typedCount < 7 && isAdded && context != null) {
                    sloganView.text = "每一步都是突破".substring(0, typedCount + 1)
                    typedCount++
                    sloganView.postDelayed({ typeNextChar(sloganView) }, 150L)
                }
            }
            
            if (!isAdded || context == null) return@post
            val centerX = tagContainer.width / 2f
            // Example at density 3: a 1500px container minus 96px for the slogan, divided by a
            // 240px spacing, gives 5 nodes. A short container still gets 1 node.
            val nodeCount = ((tagContainer.height - sloganHeight) / nodeSpacing).coerceAtLeast(1)
            for (i in 0 until nodeCount) {
                val nodeView = View(requireContext()).apply {
                    layoutParams = FrameLayout.LayoutParams(nodeOuterRadius * 2, nodeOuterRadius * 2)
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(requireContext().getColor(R.color.gold))
                        setStroke(nodeOuterRadius - nodeRadius, Color.WHITE)
                    }
                    // Subtracting the outer radius centres each node horizontally. Node i sits i *
                    // nodeSpacing from the top.
                    translationX = centerX - nodeOuterRadius
                    translationY = (i * nodeSpacing).toFloat()
                    alpha = 0f
                }
                tagContainer.addView(nodeView)
                nodeView.animate()
                    .alpha(1f)
                    .setDuration(400L)
                    .setStartDelay(i * 300L)
                    .start()
            }
            
            val sloganView = TextView(requireContext()).apply {
                textSize = 24f
                setTextColor(requireContext().getColor(R.color.gold))
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.CENTER
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    sloganHeight
                )
                // The slogan sits in the slot just below the last node.
                translationY = (nodeCount * nodeSpacing).toFloat()
            }
            tagContainer.addView(sloganView)
            // Typing starts at nodeCount * 300ms, the point at which the node after the last one
            // would have started fading.
            sloganView.postDelayed({ typeNextChar(sloganView) }, nodeCount * 300L)
        }
    }
    
    companion object {
        private const val ARG_POSITION = "position"

        /**
         * The position is stored under ARG_POSITION and read back in onCreate.
         */
        fun newInstance(position: Int) = WelcomePageFragment().apply { arguments = Bundle().apply { putInt(ARG_POSITION, position) } }
    }
}
