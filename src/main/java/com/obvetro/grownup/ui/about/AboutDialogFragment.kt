/*
 * Shows a bottom-anchored about dialog as tall as the screen. It fills in fixed app text and the
 * installed version name, themes itself for light or dark mode, and animates the logo and titles
 * in. Lifecycle order matters: onCreate sets the style before the dialog exists, onCreateDialog
 * prepares a transparent window, onViewCreated binds the lateinit views before theming and
 * animating them, and onStart sizes the window once it is shown. The sync button and the logo
 * touch hand off to separate action objects. Logo saving renders a 1024x1024 PNG into MediaStore,
 * requesting a storage permission first and resuming under request code 1001.
 */
package com.obvetro.grownup.ui.about

import android.app.Dialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.MainActivity
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * 关于弹窗
 * 展示应用信息、版本号、ICP备案号和公司名称
 */
class AboutDialogFragment : DialogFragment() {

    /**
     * Every view field is lateinit and assigned only in onViewCreated, so reading any of them
     * earlier throws UninitializedPropertyAccessException; applyThemeColors, startEnterAnimation
     * and the createHdLogo fallback all depend on this.
     */
    private lateinit var ivAppLogo: ImageView
    private lateinit var tvDialogTitle: TextView
    private lateinit var tvAppName: TextView
    private lateinit var tvAppSlogan: TextView
    private lateinit var tvAppVersion: TextView
    private lateinit var tvIcpNumber: TextView
    private lateinit var tvCompanyName: TextView
    private lateinit var btnClose: MaterialButton
    private lateinit var btnSyncData: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog, or the style is not
        // applied to it.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let { window ->
            window.setWindowAnimations(R.style.DialogAnimation)
            // A transparent window background lets the rounded drawable on main_container show its
            // corners instead of a rectangular window fill behind them.
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // 允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // 取消导航栏半透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.dialog_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        ivAppLogo = view.findViewById(R.id.iv_app_logo)
        tvDialogTitle = view.findViewById(R.id.tv_dialog_title)
        tvAppName = view.findViewById(R.id.tv_app_name)
        tvAppSlogan = view.findViewById(R.id.tv_app_slogan)
        tvAppVersion = view.findViewById(R.id.tv_app_version)
        tvIcpNumber = view.findViewById(R.id.tv_icp_number)
        tvCompanyName = view.findViewById(R.id.tv_company_name)
        btnClose = view.findViewById(R.id.btn_close)
        btnSyncData = view.findViewById(R.id.btn_sync_data)

        // 设置按钮点击事件
        btnClose.setOnClickListener {
            dismiss()
        }

        // 设置数据同步按钮点击事件
        btnSyncData.setOnClickListener {
            // 先确认：确认 AboutDataSyncAction(0)，取消 AboutDialogCallback(0)
            androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle("数据同步")
                .setMessage("确定要与服务器同步数据吗？")
                .setPositiveButton("确定") { _, _ -> AboutDataSyncAction(this, 0).invoke() }
                .setNegativeButton("取消") { _, _ -> AboutDialogCallback(0).invoke() }
                .show()
        }
        
        // 设置LOGO触摸动画效果：点击保存LOGO到相册
        TouchAnimationHelper.bindTouchListener(ivAppLogo, AboutDataSyncAction(this, 1))

        // 设置动态内容
        tvAppName.text = "升维日志"
        tvAppSlogan.text = "成为更强的自己"
        
        // 获取动态版本号
        try {
            // Flags 0 is enough to read versionName; NameNotFoundException is the only exception
            // caught, and it switches the label to a fixed fallback version.
            val packageInfo = requireContext().packageManager.getPackageInfo(
                requireContext().packageName, 0
            )
            val versionName = packageInfo.versionName
            tvAppVersion.text = "版本 $versionName"
            println("📱 [AboutDialog] 应用版本: ${packageInfo.versionName}")
        } catch (e: PackageManager.NameNotFoundException) {
            // 如果获取失败，使用默认版本号
            tvAppVersion.text = "版本 1.0.0"
            println("⚠️ [AboutDialog] 获取应用版本失败: ${e.message}")
        }
        
        tvIcpNumber.text = "苏ICP备00000000号-1"
        tvCompanyName.text = "示例科技股份公司"

        println("📱 [AboutDialog] 关于弹窗信息加载完成")

        // 应用颜色主题和对话框样式
        applyThemeColors(view)

        // 启动入场动画
        startEnterAnimation()
    }

    /**
     * Handles the answer to the single-permission request made in checkPermissionAndSaveLogo;
     * other request codes only reach the super call.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1001 为保存Logo时请求存储权限所用的请求码
        if (requestCode == 1001) {
            // An empty grantResults array, which comes back when the request is interrupted,
            // counts as a denial; only index 0 is read because exactly one permission is
            // requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("AboutDialogFragment", "存储权限已授予")
                // Re-running the method repeats the permission check, which now passes, so the
                // logo is generated and saved without another tap.
                checkPermissionAndSaveLogo() // 授权后再次尝试保存
            } else {
                Log.w("AboutDialogFragment", "存储权限被拒绝")
                Toast.makeText(
                    requireContext(),
                    "需要存储权限才能保存Logo",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    
    override fun onStart() {
        // This runs after super.onStart(), which shows the dialog, so the size and gravity set
        // here override whatever the window style gave it.
        super.onStart()
        
        // 设置对话框位置和大小
        dialog?.window?.let { window ->
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            // Width fills the screen and height is the full display height in pixels, e.g. 2400 on
            // a 1080x2400 display; Gravity.BOTTOM then anchors the window to the lower edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            window.setGravity(Gravity.BOTTOM)

            println("✅ 关于弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
    }

    /**
     * 应用颜色主题
     */
    private fun applyThemeColors(view: View) {
        // The primary color is used only for the dark-mode border glow and the closing log line;
        // night mode decides every other color below.
        val themeColor = ThemeUtils.getPrimaryColor(requireContext())
        val isDarkMode = ThemeUtils.isNightModeEnabled(requireContext())

        // findViewById returns null when the layout has no dialog_root, and the let block then
        // skips it.
        val dialogRoot = view.findViewById<View>(R.id.dialog_root)
        dialogRoot?.let { root ->
            // 根容器保持透明，只在主内容区域显示整体圆角背景
            root.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }

        // 为主内容区域设置圆角背景
        val mainContainer = view.findViewById<LinearLayout>(R.id.main_container)
        // 动态获取当前主题的背景色
        val currentBackgroundColor = if (isDarkMode) {
            // 深色主题：使用略浅一点的深色背景
            "#1E1E1E".toColorInt()
        } else {
            // 浅色主题：使用白色背景
            Color.WHITE
        }
        // 使用统一的背景生成函数
        val topRoundedBackground = DialogStyleUtils.createCardDrawable(
            requireContext(),
            currentBackgroundColor,
            20f
        )
        // In light mode this card drawable stays; in dark mode it is replaced below by
        // darkBackground, so dark-mode shape changes belong there.
        mainContainer?.background = topRoundedBackground

        if (isDarkMode) {
            // 深色模式样式

            val backgroundColor = "#1E1E1E".toColorInt() // 略浅的深色背景，确保文本清晰
            // Alpha 38 of 255 is about 15% opacity, so a primary of 0xFF3F51B5 becomes 0x263F51B5,
            // a faint tint of the theme color for the border.
            val glowColor =
                Color.argb(38, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor)) // 主题色发光

            // 应用关于对话框专用的带发光效果的顶部轻微圆角背景
            val topRadius = requireContext().resources.displayMetrics.density * 20f
            val bottomRadius = 0f
            // GradientDrawable reads these eight values as x/y radius pairs for top-left,
            // top-right, bottom-right and bottom-left, so only the top corners round; at density
            // 3.0 each top radius is 60 px.
            val cornerRadii = floatArrayOf(
                topRadius, topRadius, topRadius, topRadius, // top-left, top-right
                bottomRadius, bottomRadius, bottomRadius, bottomRadius  // bottom-right, bottom-left
            )

            // The stroke added to this drawable is 2 dp converted to whole pixels, e.g. 6 px at
            // density 3.0, or 5 px at density 2.625 because toInt truncates 5.25.
            val darkBackground = GradientDrawable()
            darkBackground.setColor(backgroundColor)
            darkBackground.setCornerRadii(cornerRadii)

            // 显示对话框圆角边框
            darkBackground.setStroke((2 * resources.displayMetrics.density).toInt(), glowColor)

            // 应用到主内容区域
            mainContainer?.background = darkBackground

            // 深色模式文字颜色
            val textColorWhite = Color.WHITE
            // Two lighter greys give the text a hierarchy on the dark card: name and title white,
            // slogan and version lighter grey, ICP number and company darker grey.
            val textColorSecondary = "#CCCCCC".toColorInt()
            val textColorTertiary = "#AAAAAA".toColorInt()

            // 为深色模式设置文字颜色
            tvAppName.setTextColor(textColorWhite)
            tvAppSlogan.setTextColor(textColorSecondary)
            tvAppVersion.setTextColor(textColorSecondary)
            tvIcpNumber.setTextColor(textColorTertiary)
            tvCompanyName.setTextColor(textColorTertiary)
            // The rounded pill behind the version text is only set in dark mode; in light mode the
            // version keeps whatever background the layout defines.
            val versionBackground = GradientDrawable()
            versionBackground.setColor("#2A2A2A".toColorInt())
            versionBackground.setCornerRadius(requireContext().resources.displayMetrics.density * 16f)
            tvAppVersion.background = versionBackground

            // 设置标题颜色
            tvDialogTitle.setTextColor(textColorWhite)

            // 关闭按钮颜色
            btnClose.iconTint = ColorStateList.valueOf(Color.WHITE)
            // A transparent background tint leaves only the tinted icon visible, and both modes
            // apply the same transparent fill to both buttons.
            btnClose.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)

            // 同步按钮颜色
            btnSyncData.iconTint = ColorStateList.valueOf(Color.WHITE)
            btnSyncData.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            
            println("🎨 [AboutDialog] 应用夜间模式主题")
        } else {
            // 浅色模式，不改变背景，只调整图标颜色
            val lightIconColor = "#666666".toColorInt()
            // Light mode keeps the layout's text colors and the card drawable from above; only the
            // icon tints and button fills change.
            btnClose.iconTint = ColorStateList.valueOf(lightIconColor)
            btnClose.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)

            // 同步按钮颜色
            btnSyncData.iconTint = ColorStateList.valueOf(lightIconColor)
            btnSyncData.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        }
        
        // Masking with 0xFFFFFF drops the alpha byte so the log shows six hex digits, e.g.
        // 0xFF3F51B5 logs as #3F51B5.
        println("🎨 [AboutDialog] 应用主题色: #%06X".format(themeColor and 0xFFFFFF))
    }
    
    /**
     * 执行数据同步 - 调用MainActivity的同步功能
     */
    fun performDataSync() {
        // lifecycleScope runs this block on the main thread and cancels it when the fragment's
        // lifecycle is destroyed; the start toast is shown before the sync call, whatever the
        // outcome.
        lifecycleScope.launch {
            try {
                android.util.Log.d("AboutDialogFragment", "🔄 开始执行数据同步...")

                // 显示同步提示
                android.widget.Toast.makeText(
                    requireContext(),
                    "正在同步数据...",
                    android.widget.Toast.LENGTH_SHORT
                ).show()

                // 获取MainActivity实例并执行数据同步
                // 通过类型转换访问MainActivity的方法
                val mainActivity = activity as? MainActivity
                // activity is null once the fragment is detached, and as? yields null for a host
                // that is not MainActivity; both cases end in the failure toast.
                if (mainActivity != null) {
                    // 直接调用MainActivity的数据同步方法
                    android.util.Log.d("AboutDialogFragment", "🚀 通过MainActivity执行数据双向合并...")
                    // The success toast follows this call directly, so it is shown whenever
                    // restoreAndMergeDataFromServer returns without throwing; anything it throws
                    // goes to the catch below.
                    mainActivity.restoreAndMergeDataFromServer()

                    android.util.Log.d("AboutDialogFragment", "✅ 数据同步执行完成")
                    android.widget.Toast.makeText(
                        requireContext(),
                        "数据同步成功",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                } else {
                    android.util.Log.e("AboutDialogFragment", "❌ 无法获取MainActivity实例")
                    android.widget.Toast.makeText(
                        requireContext(),
                        "数据同步失败: 无法获取MainActivity",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }

            } catch (e: Exception) {
                // Any exception from the sync path ends here and its message is shown to the user
                // in the toast.
                android.util.Log.e("AboutDialogFragment", "❌ 数据同步异常", e)
                android.widget.Toast.makeText(
                    requireContext(),
                    "数据同步失败: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 启动入场动画效果
     */
    private fun startEnterAnimation() {
        // Logo 缩放动画
        ivAppLogo.alpha = 0f
        // The start values are set before animate() so each view drops to its hidden state and
        // then eases back to alpha 1, scale 1 and translation 0.
        ivAppLogo.scaleX = 0.3f
        ivAppLogo.scaleY = 0.3f

        // 标题淡入动画
        tvAppName.alpha = 0f
        // The 30 offset is in raw pixels, not dp, so the slide distance looks shorter on denser
        // screens.
        tvAppName.translationY = 30f

        // 副标题淡入动画
        tvAppSlogan.alpha = 0f
        tvAppSlogan.translationY = 30f

        // 启动 Logo 动画
        ivAppLogo.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(600)
            .setInterpolator(OvershootInterpolator(1.2f))
            .setStartDelay(100)
            .start()

        // 启动文字动画
        tvAppName.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(500)
            .setInterpolator(android.view.animation.DecelerateInterpolator())
            .setStartDelay(400)
            .start()

        // The delays stagger the entrance: logo 100 to 700 ms, name 400 to 900 ms, slogan 600 to
        // 1100 ms, each one starting before the previous one finishes.
        tvAppSlogan.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(500)
            .setInterpolator(android.view.animation.DecelerateInterpolator())
            .setStartDelay(600)
            .withEndAction {
            }
            .start()

        println("🎬 [AboutDialog] 启动入场动画")
    }

    /**
     * 检查权限并保存Logo图片
     */
    fun checkPermissionAndSaveLogo() {
        // From API 33 (TIRAMISU) the check is READ_MEDIA_IMAGES and below it
        // WRITE_EXTERNAL_STORAGE; the request branch below picks the same permission by the same
        // rule.
        val hasPermission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            androidx.core.content.ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.READ_MEDIA_IMAGES
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        } else {
            androidx.core.content.ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }

        if (hasPermission) {
            // 直接执行保存操作
            try {
                // 创建高清Logo (1024x1024px)
                val logoBitmap = createHdLogo()

                // createHdLogo returns null only when it catches an exception; a missing drawable
                // still yields a fully transparent 1024x1024 bitmap.
                if (logoBitmap != null) {
                    // 生成文件名：MyGrown_Logo_HD_1024_日期时间.png
                    val dateFormat = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault())
                    val timestamp = dateFormat.format(java.util.Date())
                    // The timestamp is second-precision, so two saves within the same second
                    // produce the same display name.
                    val fileName = "MyGrown_Logo_HD_1024_$timestamp.png"

                    // 尝试保存到相册
                    lifecycleScope.launch {
                        // The coroutine captures logoBitmap and runs on the main thread through
                        // lifecycleScope, so the PNG encoding and write also happen there.
                        try {
                            val saved = saveBitmapToGallery(logoBitmap, fileName)
                            if (saved) {
                                android.widget.Toast.makeText(
                                    requireContext(),
                                    "高清Logo已保存到相册 (1024x1024)",
                                    android.widget.Toast.LENGTH_SHORT
                                ).show()
                                android.util.Log.d(
                                    "AboutDialogFragment",
                                    "✅ 高清Logo保存成功: $fileName (${logoBitmap.width}x${logoBitmap.height})"
                                )
                            } else {
                                android.widget.Toast.makeText(
                                    requireContext(),
                                    "保存Logo失败",
                                    android.widget.Toast.LENGTH_SHORT
                                ).show()
                                android.util.Log.e("AboutDialogFragment", "❌ Logo保存失败")
                            }
                        } catch (e: Exception) {
                            android.util.Log.e("AboutDialogFragment", "❌ 保存Logo时发生异常", e)
                            android.widget.Toast.makeText(
                                requireContext(),
                                "保存失败: ${e.message}",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                } else {
                    android.widget.Toast.makeText(
                        requireContext(),
                        "无法生成高清Logo",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // This catch only covers bitmap creation and name building; failures inside the
                // launched coroutine are handled by its own catch.
                android.util.Log.e("AboutDialogFragment", "❌ 生成Logo图片时发生异常", e)
                android.widget.Toast.makeText(
                    requireContext(),
                    "生成Logo失败: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            // 请求对应的存储权限
            val permission = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                android.Manifest.permission.READ_MEDIA_IMAGES
            } else {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

            // 结果在 onRequestPermissionsResult 中处理
            requestPermissions(arrayOf(permission), 1001)
        }
    }

    /**
     * 将Bitmap保存到相册
     */
    private fun saveBitmapToGallery(bitmap: android.graphics.Bitmap, fileName: String): Boolean {
        // Returns true once insert has produced a URI and no exception followed; a null URI from
        // insert, or any exception, returns false.
        val currentApiVersion = android.os.Build.VERSION.SDK_INT

        // 1. 必须包含的元数据
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
                // RELATIVE_PATH puts the file under Pictures/MyGrown; before Android 10 this
                // column is left unset and the location is chosen by the system.
                put(MediaStore.MediaColumns.RELATIVE_PATH, "${android.os.Environment.DIRECTORY_PICTURES}/MyGrown")
            }
        }

        // 2. 为分区存储模型添加 IS_PENDING 标记（Android 10+）
        if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
            // While IS_PENDING is 1, MediaStore keeps the new item hidden from other apps until
            // the flag is cleared after the bytes are written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        try {
            val contentResolver = requireContext().contentResolver
            val collection = if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
                // From Android 10 the collection is addressed explicitly on the primary external
                // volume; older versions use the legacy external images URI.
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

            // 插入并获取 URI
            val uri = contentResolver.insert(collection, values) ?: return false

            // 写入图片数据
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, outputStream)
            }

            // 3. 清除 IS_PENDING 标记，通知系统文件已写入完成（Android 10+）
            if (currentApiVersion >= android.os.Build.VERSION_CODES.Q) {
                // Clearing first means the update sends only IS_PENDING=0, not the name, type and
                // path again.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, values, null, null)
            }
            return true
        } catch (e: Exception) {
            android.util.Log.e("AboutDialogFragment", "保存图片到相册失败", e)
            return false
        }
    }


    /**
     * 【三步处理】创建高清Bitmap版本的Logo(1024x1024)
     * 步骤: 1620x1620高清 → 1080x1080无透明边距 → 1024x1024最终输出
     */
    private fun createHdLogo(): android.graphics.Bitmap? {
        // Renders the logo at 1620x1620, crops the centre 1080x1080, then scales it to 1024x1024;
        // any exception along the way returns null.
        return try {
            // 创建1620x1620的高清Logo
            val hdLogoBitmap =
                android.graphics.Bitmap.createBitmap(1620, 1620, android.graphics.Bitmap.Config.ARGB_8888)
            // ARGB_8888 uses 4 bytes per pixel, so this canvas is about 10.5 MB (1620*1620*4 =
            // 10,497,600 bytes), the largest of the three bitmaps.
            val canvas = android.graphics.Canvas(hdLogoBitmap)

            // 直接使用高清logo资源
            val hdDrawable = androidx.core.content.ContextCompat.getDrawable(requireContext(), R.drawable.ic_launcher_hd)
            if (hdDrawable != null) {
                // setBounds stretches the drawable to the whole 1620x1620 canvas, so the crop
                // below takes exactly the centre of the drawn image.
                hdDrawable.setBounds(0, 0, 1620, 1620)
                hdDrawable.draw(canvas)
                android.util.Log.d("AboutDialogFragment", "🎨 成功生成1620x1620超高清Logo")
            } else {
                // 如果高清版本不可用，使用原始logo并放大
                android.util.Log.w("AboutDialogFragment", "⚠️ 高清logo资源不可用，使用原始logo并放大")
                // The fallback uses the drawable currently shown in ivAppLogo, which needs
                // onViewCreated to have run; if that is also null the canvas stays transparent and
                // is still cropped and returned.
                val drawable = ivAppLogo.drawable
                if (drawable != null) {
                    drawable.setBounds(0, 0, 1620, 1620)
                    drawable.draw(canvas)
                }
            }

            // 第一步：从1620x1620原图精确裁剪1080x1080
            // 从1620x1620中裁剪出1080x1080的区域，横竖两边各减去270像素
            // 即：从坐标(270,270)开始裁剪1080x1080的区域
            android.util.Log.d("AboutDialogFragment", "📐 第一步裁剪: 从1620x1620中裁剪1080x1080区域，偏移(${270},${270})")
            // 270 + 1080 + 270 = 1620, so the crop keeps the middle two thirds of each side and
            // drops a one-sixth border all round.
            val croppedLogoBitmap = android.graphics.Bitmap.createBitmap(
                hdLogoBitmap,
                270, // 裁剪起始X坐标 = 270像素
                270, // 裁剪起始Y坐标 = 270像素
                1080, // 裁剪宽度 = 1080像素
                1080  // 裁剪高度 = 1080像素
            )
            
            // 第二步：再缩放到最终尺寸1024x1024
            // 算法：1080像素变1024像素，即1024像素 = 1080像素 乘以 1024除以1080
            val finalBitmap = android.graphics.Bitmap.createScaledBitmap(
                croppedLogoBitmap, 
                1024, 
                1024, 
                true
            )
            
            // 释放中间创建的临时Bitmap内存
            hdLogoBitmap.recycle()
            // The intermediates are recycled only after createScaledBitmap has read
            // croppedLogoBitmap; finalBitmap stays alive for the caller to save.
            croppedLogoBitmap.recycle()
            
            android.util.Log.d("AboutDialogFragment", "✨ 成功生成最终高清Logo: 1024x1024 (从1620x1620 -> 1080x1080 -> 1024x1024)")
            // The result is the 1080 crop scaled by 1024/1080, about 0.948, with filtering on to
            // smooth the reduction.
            finalBitmap
        } catch (e: Exception) {
            android.util.Log.e("AboutDialogFragment", "❌ 创建三步处理高清logo失败", e)
            null
        }
    }

    companion object
}
