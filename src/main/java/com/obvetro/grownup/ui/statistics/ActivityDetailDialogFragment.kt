/*
 * Shows the details of one ActivityRecord in a bottom-anchored dialog whose colours come from the
 * record's attribute type, and lets the user soft-delete the record. The record travels through
 * the fragment arguments: newInstance stores it, and onCreate reads it back into activityRecord
 * before anything else uses it. onCreateDialog and onStart shape the window. onViewCreated builds
 * the repositories, fills the static fields and applies the palette, then starts a coroutine that
 * fills in skill and task names later. Deletion goes through launchDeleteActivityRecord into
 * deleteActivityRecord, which reports success through onDeleted and then dismisses.
 */
package com.obvetro.grownup.ui.statistics

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.ToolIconMapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class ActivityDetailDialogFragment : DialogFragment() {

    /**
     * Set only in onCreate from the "activity_record" argument, so the fragment must be created
     * through newInstance; otherwise the first read in onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityRecord: ActivityRecord
    /**
     * Called only after the soft delete succeeds, and before dismiss. It is a plain field rather
     * than an argument, so the caller must assign it on every instance it shows.
     */
    var onDeleted: (() -> Unit)? = null
    
    // 数据仓库
    private lateinit var skillRepository: SkillRepository
    /**
     * Both repositories are built in onViewCreated and are first read inside the loading coroutine
     * started at the end of that method.
     */
    private lateinit var taskRepository: TaskRepository

    companion object {
        /**
         * Mixes each ARGB channel linearly, and toInt truncates the result. For example, ratio
         * 0.25 with channels 40 and 200 gives 40*0.75 + 200*0.25 = 80. Ratio 0 returns color1 and
         * ratio 1 returns color2.
         */
        private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
            val inverse = 1 - ratio
            val r = (Color.red(color1) * inverse + Color.red(color2) * ratio).toInt()
            val g = (Color.green(color1) * inverse + Color.green(color2) * ratio).toInt()
            val b = (Color.blue(color1) * inverse + Color.blue(color2) * ratio).toInt()
            val a = (Color.alpha(color1) * inverse + Color.alpha(color2) * ratio).toInt()
            return Color.argb(a, r, g, b)
        }
        /**
         * The record must be Serializable to go into the Bundle. The key here has to match the one
         * read in onCreate.
         */
        fun newInstance(activityRecord: ActivityRecord): ActivityDetailDialogFragment {
            val fragment = ActivityDetailDialogFragment()
            val bundle = Bundle().apply {
                putSerializable("activity_record", activityRecord)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            activityRecord = it.getSerializable("activity_record") as ActivityRecord
        }
        
        // 使用底部弹窗样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }
    
    /**
     * Makes the window background transparent so that only the rounded card drawable set in
     * onViewCreated is visible. Clearing translucent navigation together with the system-bar flag
     * lets the window draw its own bar backgrounds.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 配置窗口动画和背景
        dialog.window?.apply {
            // 设置动画样式
            setWindowAnimations(R.style.DialogAnimation)
            
            // 确保背景透明
            setBackgroundDrawableResource(android.R.color.transparent)
            
            // 配置窗口标志
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_activity_detail, container, false)
    }

    /**
     * The window is sized here because onStart runs once the dialog window exists. It takes the
     * full displayMetrics height in pixels, so on a 2400 px tall screen the window is 2400 px high
     * and anchored to the bottom.
     */
    override fun onStart() {
        super.onStart()
        
        // 设置弹窗为满屏高度
        dialog?.window?.apply {
            // 设置窗口尺寸为满屏高度
            val screenHeight = requireContext().resources.displayMetrics.heightPixels
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight)
            
            // 设置窗口在屏幕底部弹出
            setGravity(Gravity.BOTTOM)
            
            // 确保背景透明
            setBackgroundDrawableResource(android.R.color.transparent)
            
            println("✅ 活动详情弹窗已设置为底部弹出样式，高度: $screenHeight")
        }
        
        // 根视图背景透明
        view?.apply {
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
        }
    }
    /**
     * Runs in three stages: it first fills the views synchronously, then applies the attribute
     * palette, and finally launches the asynchronous skill and task lookup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化依赖
        val database = AppDatabase.getDatabase(requireContext())
        // The database, preferences and sync service are created again each time the view is
        // created, and are used only to build the two repositories.
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
        taskRepository = TaskRepository(database.taskDao(), database.subTaskDao(), dataSyncService)

        val attributeType = activityRecord.attributeType

        // 活动图标
        view.findViewById<TextView>(R.id.tv_activity_icon).apply {
            // 清除文本
            text = ""
            setPadding(0, 0, 0, 0)

            // 尝试从描述中提取工具图标，如果没有提取到则使用传入的iconRes，最后使用默认图标
            val toolIcon = ToolIconMapper.getToolIcon(activityRecord.description)
            // Precedence is: an icon matched from the description, then the record's own iconRes,
            // then the attribute type's default icon. isToolIcon is true only for the first case,
            // so a record-supplied iconRes is still tinted white.
            val iconRes = toolIcon
                ?: activityRecord.iconRes
                ?: attributeType.iconResId
            // 是否是工具图标
            val isToolIcon = toolIcon != null

            // The try covers both a malformed colour string from parseColor and a missing drawable
            // from getDrawable. Either failure leaves a plain coloured circle with no icon.
            try {
                // 获取属性颜色
                val attributeColor = Color.parseColor(attributeType.color)

                // 创建圆形背景
                val backgroundDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(attributeColor) // 设置背景色
                }

                // 获取图标并设置为前景
                val iconDrawable = requireContext().getDrawable(iconRes)

                // 如果是工具图标，保持原始颜色；如果是默认图标，则设置为白色
                if (isToolIcon) {
                    iconDrawable?.clearColorFilter() // 清除颜色过滤器，使用原始色彩
                } else {
                    iconDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN) // 设置图标为白色
                }

                // 工具图标使用较小内边距，其他图标使用较大内边距
                val basePadding = if (isToolIcon) 8 else 12
                // Converts dp to pixels. At density 2.0, a tool icon gets 8*2 = 16 px of inset and
                // any other icon gets 12*2 = 24 px, so tool icons appear larger inside the same
                // circle.
                val padding = (basePadding * resources.displayMetrics.density).toInt()
                // The inset goes into a LayerDrawable above the oval. Because the result is the
                // TextView background rather than its text, the text is cleared first.
                val inset = InsetDrawable(iconDrawable, padding, padding, padding, padding)
                // 设置圆形背景和图标前景
                background = LayerDrawable(arrayOf(backgroundDrawable, inset))
            } catch (e: Exception) {
                println("设置图标失败: ${e.message}")
                e.printStackTrace()
                // 失败时使用默认蓝色圆形背景
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#2196F3"))
                }
            }
        }

        // 属性名称
        view.findViewById<TextView>(R.id.tv_activity_attribute).text = attributeType.displayName

        // 经验值
        val expText = view.findViewById<TextView>(R.id.tv_activity_exp)
        // Only the colour of this text depends on the attribute, and a bad colour string falls
        // back to the fixed colour instead of leaving the text at its default colour.
        expText.text = "+${activityRecord.expGained} EXP"
        try {
            expText.setTextColor(Color.parseColor(attributeType.color))
        } catch (e: Exception) {
            expText.setTextColor(Color.parseColor("#2196F3"))
        }

        // 记录时间
        val dateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
        // timestamp is treated as epoch milliseconds and formatted in the device's default locale
        // and time zone.
        view.findViewById<TextView>(R.id.tv_activity_time).text =
            "记录时间: ${dateFormat.format(Date(activityRecord.timestamp))}"

        // 活动描述
        view.findViewById<TextView>(R.id.tv_activity_description).text = activityRecord.description

        // 删除按钮
        // Asks first (ActivityDeleteClickListener 0); its confirm button runs deleteActivityRecord.
        view.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener(ActivityDeleteClickListener(this, 0))

        // 关闭按钮（顶部）
        view.findViewById<ImageButton>(R.id.btn_close_header).setOnClickListener {
            dismiss()
        }
        
        // 确认按钮（底部）
        view.findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener {
            dismiss()
        }
        
        // 应用维度配色和样式
        val themeManager = ThemeManager(requireContext())
        val isNightMode = themeManager.isNightMode()
        val paletteType = activityRecord.attributeType
        // There is a fallback chain: the dimension colour falls back to a fixed colour, and the
        // primary and secondary colours fall back to the dimension colour. As a result, one bad
        // palette string never blocks the header gradient.
        val dimensionColor = try {
            Color.parseColor(paletteType.color)
        } catch (e: Exception) {
            Color.parseColor("#2196F3")
        }
        val primaryColor = try {
            Color.parseColor(paletteType.primaryColor)
        } catch (e: Exception) {
            dimensionColor
        }
        val secondaryColor = try {
            Color.parseColor(paletteType.secondaryColor)
        } catch (e: Exception) {
            dimensionColor
        }
        
        // 应用Header背景图样式
        val headerBackground = view.findViewById<View>(R.id.header_background)
        headerBackground?.let {
            // In night mode, each palette colour is blended only 20 to 25 percent toward the dark
            // base, so the header stays dark and only slightly tinted. In day mode, the three
            // palette colours are used unblended.
            val colors = if (isNightMode) {
                // 夜间模式：深色背景配合属性颜色的淡淡渐变
                val darkBase = Color.parseColor("#1A1A1A") // 深色基础色
                val lightAccent = blendColors(0.25f, darkBase, primaryColor) // 主色调，非常淡
                val accentTone = blendColors(0.2f, darkBase, secondaryColor) // 次要色调，更淡
                intArrayOf(lightAccent, lightAccent, accentTone)
            } else {
                // 白天模式：使用多色渐变
                intArrayOf(
                    primaryColor,
                    dimensionColor,
                    secondaryColor
                )
            }
            it.background = DialogStyleUtils.createGradientDrawable(
                context = requireContext(),
                colors = colors,
                cornerRadius = 24f
            )
        }
        
        // 应用卡片背景样式 - 夜间模式使用深色背景
        val rootLayout = view.findViewById<LinearLayout>(R.id.root_layout_activity_detail)
        // The card fill is the only thing that separates the dialog from the transparent window,
        // so it must always be set for the dialog to be visible.
        rootLayout?.let {
            val cardBackgroundColor = if (isNightMode) Color.parseColor("#1E1E1E") else Color.WHITE // 夜间模式使用更深的背景
            it.background = DialogStyleUtils.createCardDrawable(
                context = requireContext(),
                fillColor = cardBackgroundColor,
                cornerRadius = 24f
            )
        }
        
        // 应用夜间模式下的文字样式
        if (isNightMode) {
            // 主要文字颜色（更柔和的白色）
            val primaryTextColor = Color.parseColor("#E0E0E0")
            // 次要文字颜色（更柔和的灰色）
            val secondaryTextColor = Color.parseColor("#B0B0B0")
            
            // 应用主要文字样式
            view.findViewById<TextView>(R.id.tv_activity_attribute)?.setTextColor(primaryTextColor)
            // These overrides run only in night mode, and the day colours come from the layout.
            // The skill and task text colours are set now, even though the coroutine reveals those
            // rows later.
            view.findViewById<TextView>(R.id.tv_activity_time)?.setTextColor(secondaryTextColor)
            view.findViewById<TextView>(R.id.tv_label_activity_content)?.setTextColor(primaryTextColor)
            view.findViewById<TextView>(R.id.tv_label_skill)?.setTextColor(primaryTextColor)
            view.findViewById<TextView>(R.id.tv_label_task)?.setTextColor(primaryTextColor)
            
            // 应用次要文字样式
            view.findViewById<TextView>(R.id.tv_activity_description)?.setTextColor(secondaryTextColor)
            view.findViewById<TextView>(R.id.tv_skill_name)?.setTextColor(secondaryTextColor)
            view.findViewById<TextView>(R.id.tv_task_name)?.setTextColor(secondaryTextColor)
        }
        
        // 应用确认按钮的主题色
        view.findViewById<MaterialButton>(R.id.btn_confirm)?.let {
            // Uses the dimension colour, the same value given to the header gradient.
            it.backgroundTintList = ColorStateList.valueOf(dimensionColor)
        }
        
        // Masking with 0xFFFFFF drops the alpha byte so the log shows six hex digits; 0xFF112233
        // prints as #112233.
        println("🎨 [ActivityDetailDialogFragment] 应用维度色: ${paletteType.displayName} - ${String.format("#%06X", 0xFFFFFF and dimensionColor)}, 夜间模式=$isNightMode")

        // 加载技能和任务信息
        lifecycleScope.launch {
            // 加载技能信息
            activityRecord.skillId?.let { skillId ->
                try {
                    // The skill row starts hidden in the layout and becomes visible only when a
                    // skill is found. A null result or an exception leaves it hidden.
                    val skill = skillRepository.getSkillById(skillId.toLong())
                    if (skill != null) {
                        val layoutSkillInfo = this@ActivityDetailDialogFragment.view?.findViewById<LinearLayout>(R.id.layout_skill_info)
                        val tvSkillName = this@ActivityDetailDialogFragment.view?.findViewById<TextView>(R.id.tv_skill_name)
                        layoutSkillInfo?.visibility = View.VISIBLE
                        tvSkillName?.text = "${skill.name} (Lv.${skill.currentLevel})"
                    }
                } catch (e: Exception) {
                    println("加载技能信息失败: ${e.message}")
                }
            }

            // 加载任务信息
            activityRecord.taskId?.let { taskId ->
                try {
                    val task = taskRepository.getTaskById(taskId.toLong())
                    if (task != null) {
                        val layoutTaskInfo = this@ActivityDetailDialogFragment.view?.findViewById<LinearLayout>(R.id.layout_task_info)
                        val tvTaskName = this@ActivityDetailDialogFragment.view?.findViewById<TextView>(R.id.tv_task_name)
                        layoutTaskInfo?.visibility = View.VISIBLE

                        // 构建任务和子任务的显示名称（只显示名称，不显示ID）
                        val displayName = buildString {
                            append(task.name)
                            activityRecord.subTaskId?.let { subTaskId ->
                                try {
                                    val subTask = taskRepository.getSubTaskById(subTaskId.toLong())
                                    if (subTask != null) {
                                        append(" - ${subTask.name}")
                                    }
                                } catch (e: Exception) {
                                    println("加载子任务信息失败: ${e.message}")
                                }
                            }
                        }
                        tvTaskName?.text = displayName
                    }
                } catch (e: Exception) {
                    println("加载任务信息失败: ${e.message}")
                }
            }
        }
    }

    /**
     * This is the public entry used by the delete confirmation. It wraps the suspend function in
     * lifecycleScope, so the deletion is cancelled if the fragment is destroyed first.
     */
    fun launchDeleteActivityRecord() {
        lifecycleScope.launch { deleteActivityRecord() }
    }

    /**
     * The steps run in order: soft delete, toast, onDeleted, then dismiss, so the callback fires
     * while the dialog is still showing. If the DAO call throws, none of the later steps run and
     * only the error toast appears.
     */
    private suspend fun deleteActivityRecord() {
        try {
            println("正在删除活动记录，ID: ${activityRecord.id}")

            // 软删除活动记录
            val database = AppDatabase.getDatabase(requireContext())
            val activityRecordDao = database.activityRecordDao()
            activityRecordDao.softDeleteById(activityRecord.id)
            println("活动记录删除成功，ID: ${activityRecord.id}")
            Toast.makeText(requireContext(), "活动记录已删除", Toast.LENGTH_SHORT).show()

            // 通知父组件删除成功
            onDeleted?.invoke()

            // 关闭弹窗
            dismiss()
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled coroutine ends normally rather than being
            // reported as a failed delete.
            if (e is CancellationException) throw e
            println("删除活动记录失败: ${e.message}")
            Toast.makeText(requireContext(), "删除失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
