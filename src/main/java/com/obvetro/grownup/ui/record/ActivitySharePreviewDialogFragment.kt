/*
 * Builds a shareable image for one activity and shows it in a full-screen dialog with close,
 * cancel and share buttons. onCreate reads the text, attribute type, content and deep-study flag
 * back from the arguments. onViewCreated wires the buttons, colours the title bar and panels for
 * day or night mode, then starts a coroutine that makes the bitmap off the main thread. With a
 * stored TextView the bitmap comes from ActivityShareUtils; without one, text is drawn straight
 * onto a 1080-pixel-wide canvas. The result replaces the loading panel with the preview, or with
 * an error message, and onDestroyView recycles the bitmap.
 */
package com.obvetro.grownup.ui.record

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ActivityShareUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 活动分享预览弹窗
 * 显示生成的分享卡片，并提供分享和返回按钮
 */
class ActivitySharePreviewDialogFragment : DialogFragment() {

    /**
     * Public so code outside the class can read it; assigned by newInstance and again by onCreate
     * from the "activity_text" argument, falling back to an empty string.
     */
    lateinit var activityText: String
    /**
     * Must be set before the text renderer runs, because getAttributeColor and getAttributeName
     * are called on it unconditionally.
     */
    private lateinit var attributeType: AttributeType
    /**
     * Only the text renderer reads this. Both ways of filling it in the shown code leave it empty,
     * so the content card is drawn with a zero-height layout.
     */
    private lateinit var content: String
    /**
     * Chooses the right-hand header label in the text renderer and is forwarded nowhere else.
     */
    private var isDeepStudy: Boolean = false
    /**
     * Null until the coroutine in onViewCreated succeeds, and null again after onDestroyView
     * recycles it; public so other code can reach the finished image.
     */
    var shareBitmap: Bitmap? = null
    // ✅ 参考活动内容的TextView（用于生成截图）
    private var previewView: TextView? = null

    /**
     * DialogFragment shows its dialog inside super.onStart, so the window exists and its layout
     * parameters can be changed only after that call. onViewCreated has already run by then, so
     * the card background set here replaces the one set there.
     */
    override fun onStart() {
        super.onStart()
        
        // 设置对话框尺寸
        dialog?.window?.apply {
            // ✅ 设置为全屏尺寸
            val attributes = attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            // Reassigning the attributes object pushes the change to the window; editing the
            // fields alone would not resize it.
            this.attributes = attributes
            
            // ✅ 设置背景为透明
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        
        // ✅ 夜间模式：在 onStart() 中设置背景，确保在 view 创建后设置
        view?.let { dialogView ->
            val isDarkMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(requireContext())
            
            // ✅ 找到 MaterialCardView（在 DecorView 中）
            val decorView = dialog?.window?.decorView
            // The dialog's content frame holds the inflated layout, so its first child is taken as
            // the outer card. If that child is some other type, the safe cast yields null and no
            // background is set.
            val contentView = decorView?.findViewById<ViewGroup>(android.R.id.content)
            val materialCardView = contentView?.getChildAt(0) as? MaterialCardView
            
            // The two branches differ only in the colour passed to createCardDrawable; both use a
            // 20f corner radius.
            if (isDarkMode) {
                // ✅ 夜间模式：创建纯色圆角背景
                val darkBackgroundColor = Color.parseColor("#1E1E1E")
                // ✅ 使用 DialogStyleUtils.createCardDrawable 创建纯色背景
                val solidBackground = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(
                    requireContext(),
                    darkBackgroundColor,
                    20f // 圆角半径
                )
                materialCardView?.background = solidBackground
            } else {
                // ✅ 日间模式：创建纯色圆角背景
                val lightBackgroundColor = Color.WHITE
                // ✅ 使用 DialogStyleUtils.createCardDrawable 创建纯色背景
                val solidBackground = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(
                    requireContext(),
                    lightBackgroundColor,
                    20f // 圆角半径
                )
                materialCardView?.background = solidBackground
            }
        }
    }
    
    /**
     * setStyle has to run before the dialog is created, which is why it sits in onCreate ahead of
     * the argument reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // When the system recreates the fragment, this is the only source for the fields.
        // previewView is never restored here, so a recreated dialog always uses the text renderer.
        arguments?.let {
            activityText = it.getString("activity_text") ?: ""
            // The cast is unchecked at compile time, and a missing key makes the cast fail with an
            // exception during onCreate.
            attributeType = it.getSerializable("attribute_type") as AttributeType
            content = it.getString("content") ?: ""
            isDeepStudy = it.getBoolean("is_deep_study", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.dialog_activity_share_preview, container, false)
    }

    /**
     * The bitmap is recycled together with the view, so any later use of shareBitmap has to check
     * for null first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        shareBitmap?.recycle()
        shareBitmap = null
    }

    
    /**
     * Every view lookup happens once here; the coroutine below captures these locals and switches
     * their visibility when generation ends.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        val btnShare = view.findViewById<MaterialButton>(R.id.btn_share)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btn_cancel)
        val llLoading = view.findViewById<LinearLayout>(R.id.ll_loading)
        val cardPreview = view.findViewById<MaterialCardView>(R.id.card_preview)
        val ivPreview = view.findViewById<ImageView>(R.id.iv_preview)
        val llError = view.findViewById<LinearLayout>(R.id.ll_error)
        val tvErrorMessage = view.findViewById<TextView>(R.id.tv_error_message)
        val llBottomButtons = view.findViewById<LinearLayout>(R.id.ll_bottom_buttons)

        // The three buttons share one listener class, told apart by the codes 0, 1 and 2, and each
        // listener gets a reference to this fragment.
        btnClose.setOnClickListener(ShareImageClickListener(this, 0))

        btnCancel.setOnClickListener(ShareImageClickListener(this, 1))

        btnShare.setOnClickListener(ShareImageClickListener(this, 2))

        // ✅ 动态设置标题栏颜色和按钮颜色（根据主题模式）
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        // Both colours and the night flag are read once and used for the title bar, the share
        // button and the night-mode panels.
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        val isNightModeForTitle = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 设置标题栏渐变色
        val titleBar = view.findViewById<LinearLayout>(R.id.title_bar)
        
        // The drawable built here is never attached to a view; it only carries the three gradient
        // stops, which are read back at the `colors` line and handed to createGradientDrawable.
        val titleBarGradient = if (isNightModeForTitle) {
            // ✅ 夜间模式：在深色底上混入少量主题色
            val baseColor = Color.parseColor("#1A1A1A")
            // A weight of 0.15 keeps 85% of the base and takes 15% of the theme colour. For
            // example, a base channel of 20 and a theme channel of 220 give 20×0.85+220×0.15=50.
            val theme35 = blendColor(0.15f, baseColor, primaryColor)
            val theme35ToDark = blendColor(0.1f, baseColor, primaryDarkColor)
            
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(theme35, theme35, theme35ToDark)
            )
        } else {
            // 日间模式：微亮主题色在顶部（原色的110%亮度），中间为原色，底部为主题深色
            val topColorR = (Color.red(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
            val topColorG = (Color.green(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
            val topColorB = (Color.blue(primaryColor) * 1.1f).toInt().coerceIn(0, 255)
            // The theme colour's own alpha is kept, so a translucent theme colour stays
            // translucent at the top stop.
            val topColor = Color.argb(Color.alpha(primaryColor), topColorR, topColorG, topColorB)
            val middleColor = primaryColor // 原色
            val bottomColor = primaryDarkColor // 主题深色
            
            GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(topColor, middleColor, bottomColor)
            )
        }
        // 取出渐变的颜色，取不到时退回主题色
        val colors = titleBarGradient.colors ?: intArrayOf(primaryColor)
        
        // 为标题栏创建圆角渐变背景
        val titleBarBackground = com.obvetro.grownup.utils.DialogStyleUtils.createGradientDrawable(
            requireContext(),
            colors,
            20f  // 标题栏和弹窗边角使用相同圆角
        )
        // Replaces whatever background the layout gave the title bar with the rounded gradient.
        titleBar.background = titleBarBackground
        
        // 设置分享按钮主题色（实心按钮，图标为白色）
        view.findViewById<MaterialButton>(R.id.btn_share)?.let {
            // The tint is a single-state list, so pressed and disabled states show the same theme
            // colour.
            it.backgroundTintList = ColorStateList.valueOf(primaryColor)
            it.iconTint = ColorStateList.valueOf(Color.WHITE)
        }
        
        // 设置标题栏文字为白色
        view.findViewById<TextView>(R.id.tv_share_preview_title)?.setTextColor(Color.WHITE)
        // White text is used in both modes because the title bar always has a coloured or tinted
        // gradient behind it.
        view.findViewById<TextView>(R.id.tv_share_preview_subtitle)?.setTextColor(Color.WHITE)
        
        // 设置关闭按钮为白色（使用ImageButton的colorFilter）
        view.findViewById<ImageButton>(R.id.btn_close)?.setColorFilter(Color.WHITE)
        
        // ✅ 夜间模式下设置背景
        if (isNightModeForTitle) {
            // Each panel gets its own named colour, so one region can be retuned without touching
            // the others, even where the values are currently equal.
            val nightBackgroundColor = Color.parseColor("#1E1E1E")
            val nightContentColor = Color.parseColor("#1E1E1E")
            val nightLoadingBgColor = Color.parseColor("#1E1E1E") // 加载状态背景
            val nightErrorBgColor = Color.parseColor("#1E1E1E") // 错误状态背景
            val nightPreviewCardColor = Color.parseColor("#2A2A2A") // 预览卡片背景（比主背景浅）
            val nightBottomButtonBgColor = Color.parseColor("#2A2A2A") // 底部按钮区域背景
                // ✅ 夜间模式时，外层 MaterialCardView 使用纯色圆角背景
                val materialCardView = view.parent as? MaterialCardView
                val darkCardBackground = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(
                    requireContext(),
                    nightBackgroundColor,
                    20f // 圆角半径
                )
                // The onStart pass sets the same drawable again later, so both places need the
                // same colour to avoid a visible change.
                materialCardView?.background = darkCardBackground
            
            // ✅ 呈现区域：纯色背景

            val previewContainer = view.findViewById<ViewGroup>(R.id.card_preview)?.parent as? FrameLayout
            if (previewContainer != null) {
                // 使用纯色背景
                previewContainer.setBackgroundColor(nightContentColor)
            }

            // The loading and error panels share the preview area, so they are painted too, to
            // avoid a differently coloured flash while the image is being built.
            view.findViewById<LinearLayout>(R.id.ll_loading)?.setBackgroundColor(nightLoadingBgColor)
            view.findViewById<LinearLayout>(R.id.ll_error)?.setBackgroundColor(nightErrorBgColor)
            
            // ✅ 预览卡片：夜间模式下的样式
            view.findViewById<MaterialCardView>(R.id.card_preview)?.let {
                // 设置比呈现区域稍浅的背景色
                it.setCardBackgroundColor(nightPreviewCardColor)
                // 夜间模式下添加微弱白色边框
                it.strokeWidth = (2 * requireContext().resources.displayMetrics.density).toInt()
                // The stroke colour includes partial alpha, so the border blends with the card
                // behind it.
                it.setStrokeColor(Color.parseColor("#40FFFFFF")) // 微弱白色边框
            }
            
            // ✅ 底部按钮区域背景
            view.findViewById<LinearLayout>(R.id.ll_bottom_buttons)?.setBackgroundColor(nightBottomButtonBgColor)
        } else {
            // ✅ 日间模式：设置外层 MaterialCardView 的背景
            val materialCardView = view.parent as? MaterialCardView
            // Mirrors the night branch with a white card so day mode also has rounded corners from
            // createCardDrawable.
            val lightCardBackground = com.obvetro.grownup.utils.DialogStyleUtils.createCardDrawable(
                requireContext(),
                Color.WHITE,
                20f // 圆角半径
            )
            materialCardView?.background = lightCardBackground
            // ✅ 日间模式下，去掉预览卡片的边框
            view.findViewById<MaterialCardView>(R.id.card_preview)?.let {
                // A zero width removes the border that night mode adds, so the day-mode preview
                // has no stroke whatever the layout declares.
                it.strokeWidth = 0
            }
        }

        // ✅ 生成失败时在内容区域直接显示错误信息
        lifecycleScope.launch {
            // Every failure inside the coroutine, including requireContext throwing after the
            // fragment detaches, ends in the catch below and shows the error panel instead of
            // crashing.
            try {
                println("📸 [SharePreview] 开始生成分享图片...")
                val context = requireContext()
                
                // ✅ 检测当前主题模式和样式
                val primaryColor = ThemeUtils.getPrimaryColor(context)
                // The theme is read on the main thread before switching dispatchers; the IO block
                // only uses these captured values.
                val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
                println("🎨 [SharePreview] 主题模式: ${if (isNightMode) "夜间" else "日间"}")
                
                // ✅ 生成分享图片：有 previewView 时使用View截图方式，否则使用文本渲染
                val bitmap = withContext(Dispatchers.IO) {
                    // The View-capture path is taken only when newInstance was given a non-null
                    // TextView and this is not a recreated instance.
                    if (previewView != null) {
                        // 方式1：View截图
                        println("🖼️ [SharePreview] 使用View截图方式生成")
                        // The TextView, text, type and theme values are passed through as they
                        // are; how the image is produced is up to ActivityShareUtils.
                        ActivityShareUtils.generateShareBitmapFromView(
                            requireContext(),
                            previewView!!,
                            activityText,
                            attributeType,
                            primaryColor,
                            isNightMode
                        )
                    } else {
                        // 方式2：直接文本渲染
                        println("📝 [SharePreview] 使用文本渲染方式生成")
                        requireContext() // 确认仍附着在宿主上
                        val isDarkMode = isNightMode
                        // Fields are copied into locals once so every drawing step below uses the
                        // same mode and flag values.
                        val isDeepStudyMode = isDeepStudy
                        // ✅ 根据主题模式选择文字颜色
                        val activityTextColor = if (isDarkMode) Color.WHITE else Color.parseColor("#212121")
                        val contentTextColor = if (isDarkMode) Color.WHITE else Color.parseColor("#424242")
                        
                        // ✅ 画布宽度固定为1080
                        val width = 1080
                        val padding = 80
                        
                        // 计算各部分高度
                        val titleWidth = width - 2 * padding
                        // The title wraps inside 1080−2×80=920 pixels, and its laid-out height
                        // feeds straight into the image height below.
                        val titlePaint = TextPaint().apply {
                            color = activityTextColor
                            textSize = 56f
                            isAntiAlias = true
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        }
                        val titleLayout = StaticLayout.Builder.obtain(activityText, 0, activityText.length, titlePaint, titleWidth)
                            .build()
                        val titleHeight = titleLayout.height
                        
                        // The content wraps at 880 pixels, 40 narrower than the title, leaving 20
                        // pixels on each side inside the content card.
                        val contentWidth = width - 2 * padding - 40  // 内容卡片内边距
                        val contentPaint = TextPaint().apply {
                            color = contentTextColor
                            textSize = 42f
                            isAntiAlias = true
                            // alpha is set after color because assigning color also resets alpha
                            // to the colour's own value.
                            alpha = if (isDarkMode) 230 else 255
                        }
                        
                        // 限制内容长度，避免图片过长
                        var displayContent = content
                        val maxContentHeight = 2000
                        // The limit counts characters, not pixels. A 2,500-character text is cut
                        // to its first 2,000 characters plus "...", 2,003 in all, before layout.
                        if (content.length > maxContentHeight) {
                            displayContent = content.substring(0, maxContentHeight) + "..."
                        }
                        
                        // Line height is the font's natural height times 1.2 plus 10 pixels, so
                        // each wrapped line adds noticeably more than the 42-pixel text size.
                        val contentLayout = StaticLayout.Builder.obtain(displayContent, 0, displayContent.length, contentPaint, contentWidth)
                            .setLineSpacing(10f, 1.2f)
                            .build()
                        val contentHeight = contentLayout.height
                        
                        // 计算总高度（根据实际内容调整）
                        val topPadding = 60
                        val headerHeight = 160  // 头部标签区域
                        val contentTopMargin = 60
                        val contentCardPadding = 180  // 内容卡片上下内边距
                        val footerHeight = 200  // 底部信息区域
                        // The extra 40 and 20 match the spacing added after the title and the
                        // bottom margin under the footer. With a 140-pixel title and empty content
                        // this gives 60+160+140+60+40+0+180+200+20=860.
                        val totalHeight = topPadding + headerHeight +
                            titleHeight + contentTopMargin + 40 +
                            contentHeight + contentCardPadding +
                            footerHeight + 20
                        
                        // 限制总高度范围
                        val finalHeight = totalHeight.coerceIn(1200, 4000)
                        println("📐 [ActivityShare] 高度计算 - 标题:${titleHeight}px, 内容:${contentHeight}px, 总高度:${finalHeight}px")
                        
                        // 创建Bitmap
                        val bitmap = Bitmap.createBitmap(width, finalHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        
                        // ✅ 绘制背景（根据主题模式）
                        if (isDarkMode) {
                            // ✅ 夜间模式使用深色渐变背景
                            val bgPaint = android.graphics.Paint().apply {
                                // The gradient runs from top to bottom over the final height, and
                                // with null positions its three stops are spaced evenly at 0, 0.5
                                // and 1.
                                shader = LinearGradient(
                                    0f, 0f, 0f, finalHeight.toFloat(),
                                    intArrayOf(
                                        ActivityShareUtils.scaleColor(primaryColor, 0.3f),   // 主题色30%亮度
                                        ActivityShareUtils.scaleColor(primaryColor, 0.15f),  // 主题色15%亮度
                                        Color.parseColor("#121212")        // 深色背景
                                    ),
                                    null,
                                    Shader.TileMode.CLAMP
                                )
                            }
                            canvas.drawRect(0f, 0f, width.toFloat(), finalHeight.toFloat(), bgPaint)
                        } else {
                            // ✅ 日间模式使用白色背景
                            val bgPaint = android.graphics.Paint().apply {
                                color = Color.WHITE
                            }
                            canvas.drawRect(0f, 0f, width.toFloat(), finalHeight.toFloat(), bgPaint)
                        }
                        
                        // currentY is the running top edge for the header and title; the footer is
                        // placed from the bottom instead, so it stays fixed whatever the title
                        // height.
                        var currentY = topPadding.toFloat()
                        
                        // ✅ 绘制头部标签（属性类型）
                        val cardColor = ActivityShareUtils.getAttributeColor(attributeType)
                        
                        // 绘制圆角背景卡片
                        val headerCardPaint = android.graphics.Paint().apply {
                            // Alpha is set after color, so the header card ends up white at 20 out
                            // of 255 over the background.
                            color = Color.WHITE
                            alpha = 20
                        }
                        // The card spans x 40 to 1040 and is 220 pixels tall, 60 more than the
                        // 160-pixel header step, so its lower part sits behind the start of the
                        // title.
                        canvas.drawRoundRect(
                            (padding - 40).toFloat(),
                            currentY,
                            (width - padding + 40).toFloat(),
                            currentY + 220,
                            30f,
                            30f,
                            headerCardPaint
                        )
                        
                        // 绘制属性类型背景（圆角矩形）
                        val typeBgPaint = android.graphics.Paint().apply {
                            color = cardColor
                            isAntiAlias = true
                        }
                        // 背景框：宽240px，高80px
                        val typeBgWidth = 240
                        val typeBgHeight = 80
                        
                        // The badge spans x 80 to 320 and from 40 to 120 pixels below the header
                        // top.
                        canvas.drawRoundRect(
                            padding.toFloat(),
                            currentY + 40,
                            (padding + typeBgWidth).toFloat(),
                            currentY + 40 + typeBgHeight,
                            20f,
                            20f,
                            typeBgPaint
                        )
                        
                        // 绘制属性类型文字（居中）
                        val typeTextPaint = TextPaint().apply {
                            color = Color.WHITE
                            textSize = 48f
                            isAntiAlias = true
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        }
                        val typeName = ActivityShareUtils.getAttributeName(attributeType)
                        val typeTextWidth = typeTextPaint.measureText(typeName)
                        // The badge centre is at 80+120=200. Text 96 pixels wide therefore starts
                        // at 200−48=152.
                        val typeTextX = padding + typeBgWidth / 2f - typeTextWidth / 2  // 在背景框内水平居中
                        // Text is drawn from its baseline, so +95 puts the baseline 55 pixels into
                        // the 80-pixel badge, leaving room for the letters above it.
                        val typeTextY = currentY + 95
                        canvas.drawText(typeName, typeTextX, typeTextY, typeTextPaint)
                        
                        // 绘制类型标签（深度研读/参考活动）
                        val labelPaint = TextPaint().apply {
                            color = contentTextColor
                            textSize = 40f
                            isAntiAlias = true
                            alpha = if (isDarkMode) 200 else 255
                        }
                        val labelText = if (isDeepStudyMode) "深度研读" else "参考活动"
                        val labelWidth = labelPaint.measureText(labelText)
                        // Measured width is subtracted so the label ends exactly at the right
                        // margin, x=1000, on the same baseline as the badge text.
                        canvas.drawText(labelText, width - padding - labelWidth, typeTextY, labelPaint)
                        
                        // The step is headerHeight, not the 220-pixel card height, so the title
                        // starts inside the header card.
                        currentY += headerHeight
                        
                        // ✅ 绘制标题
                        canvas.save()
                        // StaticLayout draws at the canvas origin, so the canvas is moved to the
                        // title's top-left corner and restored afterwards.
                        canvas.translate(padding.toFloat(), currentY)
                        titleLayout.draw(canvas)
                        canvas.restore()
                        
                        // This must match the 60+40 in the height sum above; otherwise the content
                        // card would shift relative to the space reserved for it.
                        currentY += titleHeight + contentTopMargin + 40  // 增加标题和内容之间的间距
                        
                        // ✅ 绘制内容区域卡片
                        val contentCardPaint = android.graphics.Paint().apply {
                            // Night mode uses translucent white (alpha 25) so the gradient shows
                            // through; day mode uses an opaque fill on white.
                            if (isDarkMode) {
                                color = Color.WHITE
                                alpha = 25
                            } else {
                                color = Color.parseColor("#F5F5F5")
                                alpha = 255  // 完全不透明
                            }
                            isAntiAlias = true
                        }
                        // With empty content the card is just its 180 pixels of padding: 60 above
                        // the text and the rest below.
                        val contentCardHeight = contentHeight + contentCardPadding
                        // The card spans x 60 to 1020, 20 pixels wider than the margins on each
                        // side.
                        canvas.drawRoundRect(
                            (padding - 20).toFloat(),
                            currentY,
                            (width - padding + 20).toFloat(),
                            currentY + contentCardHeight,
                            40f,
                            40f,
                            contentCardPaint
                        )
                        
                        // 绘制内容文本
                        canvas.save()
                        // Text starts at x 100 and is 880 wide, so it ends at 980, 40 pixels
                        // inside the card's right edge.
                        canvas.translate((padding + 20).toFloat(), currentY + 60)  // 增加上边距
                        contentLayout.draw(canvas)
                        canvas.restore()
                        
                        // ✅ 绘制底部信息
                        val footerStartY = finalHeight - footerHeight - 20  // 底部留20px
                        
                        // 分隔线
                        val dividerPaint = android.graphics.Paint().apply {
                            color = if (isDarkMode) Color.WHITE else Color.parseColor("#BDBDBD")
                            // Divider alpha follows the same rule as the other paints: translucent
                            // white at night, opaque grey by day.
                            alpha = if (isDarkMode) 50 else 255  // ✅ 日间模式：完全不透明
                            strokeWidth = 2f
                        }
                        canvas.drawLine(
                            padding.toFloat(),
                            footerStartY.toFloat(),
                            (width - padding).toFloat(),
                            footerStartY.toFloat(),
                            dividerPaint
                        )
                        
                        // 左侧：升维日志
                        val appNamePaint = TextPaint().apply {
                            color = if (isDarkMode) Color.WHITE else Color.parseColor("#212121")
                            textSize = 44f
                            isAntiAlias = true
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        }
                        // The name and the date share the baseline 80 pixels below the divider;
                        // the slogan uses a second baseline at 140.
                        canvas.drawText("升维日志", padding.toFloat(), footerStartY + 80f, appNamePaint)
                        
                        // 右侧：日期
                        val datePaint = TextPaint().apply {
                            color = if (isDarkMode) Color.WHITE else Color.parseColor("#424242")
                            textSize = 32f
                            isAntiAlias = true
                            alpha = if (isDarkMode) 180 else 255
                        }
                        // The date is the device's current date at generation time, formatted with
                        // the default locale.
                        val dateText = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                        val dateWidth = datePaint.measureText(dateText)
                        // Subtracting the measured width right-aligns the date at x=1000, matching
                        // the header label.
                        canvas.drawText(dateText, (width - padding) - dateWidth, footerStartY + 80f, datePaint)
                        
                        // 标语（第二行）
                        val sloganPaint = TextPaint().apply {
                            color = if (isDarkMode) Color.WHITE else Color.parseColor("#757575")
                            textSize = 28f
                            isAntiAlias = true
                            alpha = if (isDarkMode) 150 else 255
                        }
                        canvas.drawText("一起升维，遇见更好的自己", padding.toFloat(), footerStartY + 140f, sloganPaint)
                        
                        // The last expression of the else branch, and so the value withContext
                        // returns for the text path.
                        bitmap
                    }
                }
                // Stored before the views change so the share listener can find the image once the
                // buttons appear.
                shareBitmap = bitmap
                println("✅ [SharePreview] 分享图片生成成功")

                // 显示预览
                llLoading.visibility = View.GONE
                cardPreview.visibility = View.VISIBLE
                llBottomButtons.visibility = View.VISIBLE
                ivPreview.setImageBitmap(bitmap)
                
            } catch (e: Exception) {
                // The bottom buttons stay hidden on this path, so only close remains available
                // after a failure.
                println("❌ [SharePreview] 分享图片生成失败: ${e.message}")
                e.printStackTrace()

                // 显示错误信息
                llLoading.visibility = View.GONE
                llError.visibility = View.VISIBLE
                // An exception without a message shows a fixed fallback text.
                tvErrorMessage.text = e.message ?: "未知错误"
            }
        }
    }

    /**
     * Factory and colour helper shared by every instance; blendColor is private to this class.
     */
    companion object {
        // 通过实例变量直接传参，content 置空
        fun newInstance(
            activityText: String,
            attributeType: AttributeType,
            previewView: TextView?,
            isDeepStudy: Boolean
        ): ActivitySharePreviewDialogFragment {
            // Values are set straight on the instance and also kept in the arguments, which
            // onCreate reads back in a copy the system recreates (without previewView, so that
            // copy draws through the text renderer). content is always empty on this path, so the
            // text renderer draws an empty content card.
            val fragment = ActivitySharePreviewDialogFragment()
            // The keys have to match those read in onCreate. No "content" key is written, so a
            // recreated copy also gets an empty string from the fallback there.
            fragment.arguments = Bundle().apply {
                putString("activity_text", activityText)
                putSerializable("attribute_type", attributeType)
                putBoolean("is_deep_study", isDeepStudy)
            }
            // 将参数存储到实例变量中
            fragment.activityText = activityText
            fragment.attributeType = attributeType
            fragment.content = ""  // 不使用content
            fragment.isDeepStudy = isDeepStudy
            // A View cannot go into a Bundle, so previewView exists only on this instance and is
            // never restored after recreation.
            fragment.previewView = previewView  // 存储previewView用于View截图
            return fragment
        }
        
        /**
         * ✅ 颜色混合
         */
        private fun blendColor(opacity: Float, sourceColor: Int, overlayColor: Int): Int {
            // Each channel is a weighted average: opacity is the share taken from overlayColor,
            // the rest comes from sourceColor.
            val inverseOpacity = 1f - opacity
            val r = (Color.red(sourceColor) * inverseOpacity + Color.red(overlayColor) * opacity).toInt()
            val g = (Color.green(sourceColor) * inverseOpacity + Color.green(overlayColor) * opacity).toInt()
            val b = (Color.blue(sourceColor) * inverseOpacity + Color.blue(overlayColor) * opacity).toInt()
            // Both inputs' alpha is ignored and the result is always opaque; the clamps keep every
            // channel in 0..255.
            return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }
}
