/*
 * Shows a dialog for creating a skill, or editing one, under a given attribute type and slot.
 * newInstance packs the type, slot and optional skill into the arguments, and onCreate reads them
 * back and builds the repository. onCreateDialog inflates the layout, wires the character
 * counters, the preset picker and the confirm button, and then applies day or night colours. On
 * confirm, a new skill passes a duplicate-name check and a confirmation dialog before saveSkill
 * runs, while an edit goes straight to saveSkill. The shared existingSkill field decides whether
 * saveSkill creates or updates, and a preset pick can replace it while the dialog is open.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils
import com.obvetro.grownup.utils.TouchAnimationHelper

import kotlinx.coroutines.launch

/**
 * 技能编辑对话框
 * 支持创建新技能和编辑已有技能
 */
class SkillEditDialogFragment : DialogFragment() {
    
    companion object {
        /**
         * Stores the skill in the Bundle only when it is non-null, so onCreate's `as? Skill`
         * yields null and the dialog opens in create mode. The callback is kept in a plain field
         * rather than the Bundle, so a fragment the system recreates has it as null, and
         * saveSkill's `?.invoke()` then does nothing.
         */
        fun newInstance(
            attributeType: AttributeType,
            slotIndex: Int,
            existingSkill: Skill? = null,
            onSkillSaved: (() -> Unit)? = null
        ): SkillEditDialogFragment {
            val fragment = SkillEditDialogFragment()
            val args = Bundle()
            args.putSerializable("attribute_type", attributeType)
            args.putInt("slot_index", slotIndex)
            if (existingSkill != null) {
                args.putSerializable("existing_skill", existingSkill)
            }
            fragment.arguments = args
            fragment.onSavedCallback = onSkillSaved
            return fragment
        }
    }
    
    /**
     * Assigned in onCreate only when arguments exist. If a fragment has no arguments, the first
     * read throws UninitializedPropertyAccessException.
     */
    internal lateinit var attributeType: AttributeType
    internal var slotIndex: Int = 0
    /**
     * Null means create mode. The confirm handler and saveSkill both test this field, and the
     * preset lookup in handlePresetSkillSelection can overwrite it.
     */
    internal var existingSkill: Skill? = null
    private lateinit var skillRepository: SkillRepository
    /**
     * Invoked only after a successful create or update, before refreshDashboard and before the
     * dialog is dismissed.
     */
    internal var onSavedCallback: (() -> Unit)? = null
    
    // UI组件
    internal lateinit var nameEditText: TextInputEditText
    /**
     * These views, and nameEditText above them, are bound in onCreateDialog. saveSkill and the
     * preset callback read them, so neither may run before the dialog has been built.
     */
    internal lateinit var descriptionEditText: TextInputEditText
    internal lateinit var nameCounterText: TextView
    internal lateinit var descriptionCounterText: TextView
    
    /**
     * Runs before onCreateDialog, so attributeType, slotIndex, existingSkill and the repository
     * are all set by the time the UI is populated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        arguments?.let { args ->
            attributeType = args.getSerializable("attribute_type") as AttributeType
            slotIndex = args.getInt("slot_index")
            // The safe cast turns a missing key into null, which is how create mode is chosen.
            existingSkill = args.getSerializable("existing_skill") as? Skill
        }
        
        // 初始化依赖
        val database = AppDatabase.getDatabase(requireContext())
        val userPreferences = com.obvetro.grownup.data.preferences.UserPreferences(requireContext())
        val dataSyncService = com.obvetro.grownup.service.DataSyncService(requireContext(), userPreferences)
        // Only the suspending calls in saveSkill, checkAndConfirmCreateSkill and the preset lookup
        // use this repository.
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // The root is null because AlertDialog.Builder.setView supplies the container later.
        val view = inflater.inflate(R.layout.dialog_skill_edit, null)
        
        // 获取UI组件
        val tvTitle = view.findViewById<TextView>(R.id.tv_dialog_title)
        val btnPresetSkill = view.findViewById<MaterialButton>(R.id.btn_select_preset_skill)
        val tvNameModifyHint = view.findViewById<TextView>(R.id.tv_name_modify_hint)
        nameEditText = view.findViewById<TextInputEditText>(R.id.et_skill_name)
        descriptionEditText = view.findViewById<TextInputEditText>(R.id.et_skill_description)
        nameCounterText = view.findViewById<TextView>(R.id.tv_skill_name_counter)
        descriptionCounterText = view.findViewById<TextView>(R.id.tv_skill_description_counter)
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        val btnConfirm = view.findViewById<MaterialButton>(R.id.btn_confirm)
        
        // 设置文本监听器来更新字符计数
        nameEditText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                val length = s?.length ?: 0
                // Display only: typing two characters shows "2/20". saveSkill checks only that the
                // trimmed name is non-empty.
                nameCounterText.text = "$length/20"
            }
        })
        
        descriptionEditText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                val length = s?.length ?: 0
                // Same counter as the name field, but measured against 100, so a 37-character
                // description shows "37/100".
                descriptionCounterText.text = "$length/100"
            }
        })
        
        // 初始化计数显示
        nameCounterText.text = "${nameEditText.text?.length ?: 0}/20"
        // The watchers fire only on later edits, so both counters are seeded here. The setText
        // calls below then fire the watchers again.
        descriptionCounterText.text = "${descriptionEditText.text?.length ?: 0}/100"
        
        // 设置数据和UI状态
        existingSkill?.let { skill ->
            tvTitle.text = "编辑技能"
            // setText triggers the watchers, so the counters match the stored name and
            // description.
            nameEditText.setText(skill.name)
            descriptionEditText.setText(skill.description)
            
            // 编辑模式：显示预设技能按钮（即使技能名称已修改，也可以更改描述）
            btnPresetSkill.visibility = View.VISIBLE
            
            // 如果技能名称已修改，禁用名称编辑框（但保持描述框启用）
            if (skill.nameModified) {
                // Once a skill's name has been modified, the name field is disabled. saveSkill
                // also skips renaming when nameModified is true, so the rule holds even if the
                // field were enabled.
                tvNameModifyHint.visibility = View.VISIBLE
                tvNameModifyHint.text = "技能名称只能修改一次，您已修改过一次"
                nameEditText.isEnabled = false
                // 预设技能按钮始终启用，可以更改描述
                btnPresetSkill.text = "从预设技能中选择"
                btnPresetSkill.isEnabled = true
            } else {
                // 技能名称未修改，可以选择修改一次
                tvNameModifyHint.visibility = View.VISIBLE
                // The name can still change once, so the field stays enabled and the hint warns
                // about the limit.
                tvNameModifyHint.text = "注意：技能名称只能修改一次"
                btnPresetSkill.text = "从预设技能中选择"
                btnPresetSkill.isEnabled = true
            }
        } ?: run {
            // In create mode, no skill fields are prefilled and the name hint is hidden.
            tvTitle.text = "创建技能"
            
            // 创建模式：隐藏提示
            tvNameModifyHint.visibility = View.GONE
        }
        
        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .create()
        
        // 设置对话框显示监听器，在对话框显示后设置样式
        dialog.setOnShowListener {
            // The window background is cleared when the dialog is shown, so only the layout's own
            // background is visible.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        
        // 预设技能按钮点击事件（添加触摸动画效果）
        TouchAnimationHelper.bindTouchListener(btnPresetSkill) {
            // Opens PresetSkillSelectionDialogFragment, and this dialog stays open underneath it.
            handlePresetSkillSelection(dialog)
        }
        // The first commit's preset kind: the search and category picker (SkillSelectionDialogFragment).
        TouchAnimationHelper.bindTouchListener(btnPresetSkill, SkillDialogAction(this, dialog, 1))
        
        btnClose.setOnClickListener {
            // Closing discards any input; nothing is saved.
            dialog.dismiss()
        }
        
        // 确认按钮添加触摸动画效果
        // 新建技能先检查重名并确认，编辑已有技能直接保存
        TouchAnimationHelper.bindTouchListener(btnConfirm) {
            // The name is trimmed first, so a name of only spaces becomes empty and falls through
            // to saveSkill, which shows the empty-name toast.
            val name = nameEditText.text?.toString()?.trim()
            // Only new skills with a non-empty name get the duplicate check and confirmation.
            // Edits, and empty names, go directly to saveSkill.
            if (existingSkill == null && !name.isNullOrEmpty()) {
                checkAndConfirmCreateSkill(name, dialog)
            } else {
                saveSkill(dialog)
            }
        }
        
        // 设置主题色
        val themeColor = ThemeUtils.getPrimaryColor(requireContext())
        
        // 获取主色调（用于标题栏背景）
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // Night mode is read once here for all the styling below. onStart reads it again for the
        // dim amount.
        val isNightMode = ThemeUtils.isNightModeEnabled(requireContext())
        
        // 设置标题栏背景渐变
        view.findViewById<View>(R.id.header_background)?.let { headerView ->
            val gradientDrawable = if (isNightMode) {
                // 夜间模式：使用深色背景，稍微混合主色调避免过于鲜明
                val darkBackgroundTop = Color.parseColor("#1A1A1A")  // 深灰背景
                val darkBackgroundBottom = Color.parseColor("#1A1A1A")  // 深灰背景
                // For example, a background red of 0x1A (26) and a theme red of 200 at ratio 0.15
                // give 26*0.85 + 200*0.15 = 52.1, which truncates to 52.
                val topColor = blendColors(0.15f, darkBackgroundTop, themeColor)
                val bottomColor = blendColors(0.1f, darkBackgroundBottom, primaryDarkColor)
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(topColor, topColor, bottomColor)
                )
            } else {
                // 日间模式：使用主色调渐变（主色调 → 更深的主色调）
                // 渐变方向：从左上角到右下角（TL_BR），更深的颜色在右下角
                val lighterColor = Color.rgb(
                    (Color.red(themeColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.green(themeColor) * 1.1f).toInt().coerceIn(0, 255),
                    (Color.blue(themeColor) * 1.1f).toInt().coerceIn(0, 255)
                )
                // Each channel is scaled by 1.1 and clamped, so 240 becomes 264 and is capped at
                // 255. The gradient then runs from that lighter colour to the theme colour to the
                // dark primary colour.
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(lighterColor, themeColor, primaryDarkColor)
                )
            }
            // The stops are read back from the drawable, with the single theme colour as a
            // fallback if getColors returns null. They are passed to DialogStyleUtils together
            // with a 20f radius.
            val colors = gradientDrawable.colors ?: intArrayOf(themeColor)
            headerView.background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                colors,
                20f
            )
        }
        
        // 设置按钮主题色（使用立体样式）
        // 确认按钮：使用主色调背景
        view.findViewById<MaterialButton>(R.id.btn_confirm)?.let { button ->
            button.backgroundTintList = android.content.res.ColorStateList.valueOf(themeColor)
            // The confirm button always gets the theme tint and white text, whatever the mode.
            button.setTextColor(Color.WHITE)
        }
        
        // 预设技能按钮：夜间模式使用灰色背景，日间模式使用中灰色背景
        view.findViewById<MaterialButton>(R.id.btn_select_preset_skill)?.let { button ->
            button.strokeColor = android.content.res.ColorStateList.valueOf(themeColor)
            // The stroke uses the theme colour in both modes; only the fill and text colours
            // depend on night mode.
            if (isNightMode) {
                // 夜间模式：使用灰色背景
                val lightGrayBackground = Color.parseColor("#2C2C2C") // 适合夜间模式的灰色背景
                button.backgroundTintList = android.content.res.ColorStateList.valueOf(lightGrayBackground)
                // 文字使用浅灰色
                button.setTextColor(Color.parseColor("#E1E1E1")) // TEXT_PRIMARY
            } else {
                // 日间模式：使用中灰色背景（medium_gray）
                val mediumGrayBackground = requireContext().getColor(R.color.medium_gray)
                button.backgroundTintList = android.content.res.ColorStateList.valueOf(mediumGrayBackground)
                // 文字使用主题色
                button.setTextColor(themeColor)
            }
        }
        
        // 设置对话框内输入框的主题色
        if (isNightMode) {
            // 夜间模式：使用深色输入框和浅色文字
            // 确保浅灰色文字在深色背景上清晰可读
            view.findViewById<TextInputEditText>(R.id.et_skill_name)?.let { editText ->
                editText.setTextColor(Color.parseColor("#E1E1E1")) // TEXT_PRIMARY - 浅灰色
                // Night mode gives both input fields light text and hint colours; their
                // backgrounds keep the layout default.
                editText.setHintTextColor(Color.parseColor("#B3B3B3")) // TEXT_SECONDARY - 稍深的浅灰色
            }
            view.findViewById<TextInputEditText>(R.id.et_skill_description)?.let { editText ->
                editText.setTextColor(Color.parseColor("#E1E1E1")) // TEXT_PRIMARY - 浅灰色
                editText.setHintTextColor(Color.parseColor("#B3B3B3")) // TEXT_SECONDARY - 稍深的浅灰色
            }
        } else {
            // 日间模式：明确设置为浅色背景、深色文字
            // 1. 显式设置所有输入框文字颜色为黑色
            view.findViewById<TextInputEditText>(R.id.et_skill_name)?.let { editText ->
                // 设置文字颜色为黑色（使用原始颜色值覆盖 Theme）
                editText.setTextColor(Color.parseColor("#1C1B1F"))
                editText.setHintTextColor(Color.parseColor("#49454F"))
                // 同时设置背景为浅色（日间模式浅灰色背景）
                val lightBackground = requireContext().getColor(R.color.medium_gray)
                val drawable = android.graphics.drawable.GradientDrawable().apply {
                    setColor(lightBackground)
                    // The radius and stroke are converted from dp to pixels. At density 2.75, 8dp
                    // becomes 22px and a 1dp stroke becomes 2.75, truncated to 2px.
                    cornerRadius = 8f * requireContext().resources.displayMetrics.density
                    setStroke((1 * requireContext().resources.displayMetrics.density).toInt(), Color.parseColor("#79747E"))
                }
                editText.background = drawable
            }
            view.findViewById<TextInputEditText>(R.id.et_skill_description)?.let { editText ->
                editText.setTextColor(Color.parseColor("#1C1B1F"))
                editText.setHintTextColor(Color.parseColor("#49454F"))
                val lightBackground = requireContext().getColor(R.color.medium_gray)
                val drawable = android.graphics.drawable.GradientDrawable().apply {
                    setColor(lightBackground)
                    cornerRadius = 8f * requireContext().resources.displayMetrics.density
                    // The same rounded, stroked background as the name field, built as a separate
                    // drawable instance.
                    setStroke((1 * requireContext().resources.displayMetrics.density).toInt(), Color.parseColor("#79747E"))
                }
                editText.background = drawable
            }
        }
        
        // 设置字符计数器颜色
        if (isNightMode) {
            view.findViewById<TextView>(R.id.tv_skill_name_counter)?.setTextColor(Color.parseColor("#B3B3B3"))
            // Only night mode recolours the counters; day mode keeps the layout colours.
            view.findViewById<TextView>(R.id.tv_skill_description_counter)?.setTextColor(Color.parseColor("#B3B3B3"))
        }
        // 注意：日间模式下不设置字符计数器颜色，使用布局文件中的默认颜色
        
        // 应用当前的主题色（用于调试）
        val themeColorHex = String.format("#%06X", 0xFFFFFF and themeColor)
        // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads, so 0xFF2196F3 logs as
        // "#2196F3".
        println("🎨 [SkillEditDialogFragment] 应用主题色: $themeColorHex")
        
        // The view and listeners are attached to this dialog, which DialogFragment then shows.
        return dialog
    }
    
    override fun onStart() {
        super.onStart()
        
        // 夜间模式下加深对话框背景变暗
        if (ThemeUtils.isNightModeEnabled(requireContext())) {
            // Runs on every start, after onCreateDialog, so the darker dim reapplies when the
            // fragment returns to the foreground.
            dialog?.window?.setDimAmount(0.8f)
        }
    }
    
    /**
     * 处理预设技能选择
     */
    private fun handlePresetSkillSelection(dialog: Dialog) {
        // 跳转到预设技能选择页面
        val fragment = PresetSkillSelectionDialogFragment.newInstance(
            attributeType = attributeType,
            onSkillSelected = { presetSkill ->
                // 填充预设技能信息
                nameEditText.setText(presetSkill.first)
                descriptionEditText.setText(presetSkill.second)
                
                // 检查数据库中是否已存在该技能
                lifecycleScope.launch {
                    try {
                        // Loads every skill and matches the preset name exactly. On a match, the
                        // dialog switches to editing that stored skill, so confirm then updates it
                        // even if the dialog was opened on a different skill.
                        val existingSkill = skillRepository.getAllSkillsSync().firstOrNull { it.name == presetSkill.first }
                        // With no match, existingSkill is set to null, so confirm creates a new
                        // skill even if the dialog was opened in edit mode. The confirm button
                        // then runs the duplicate check on the name.
                        if (existingSkill != null) {
                            // 已存在：填入已有的信息
                            nameEditText.setText(existingSkill.name)
                            descriptionEditText.setText(existingSkill.description)
                            
                            // 更新existingSkill，以便后续保存
                            this@SkillEditDialogFragment.existingSkill = existingSkill
                        } else {
                            // 不存在：填入到文本框，创建时一起创建父子技能
                            // existingSkill 设为 null，这样保存时会创建新技能
                            this@SkillEditDialogFragment.existingSkill = null
                            // 名称和描述已经在上面填入了
                        }
                    } catch (e: Exception) {
                        // If the lookup fails, the pick is treated as a new skill. The preset name
                        // and description already filled above are kept.
                        println("⚠️ 检查预设技能失败: ${e.message}")
                        // 出错时，直接填入文本框
                        this@SkillEditDialogFragment.existingSkill = null
                    }
                }
                // 预设技能选择后，保持当前对话框打开（让用户确认或修改）
            },
            onCancel = {
                // 取消选择，保持当前对话框打开
            }
        )
        // The picker is shown on the parent fragment manager as its own dialog, and its callback
        // writes back into this fragment's fields.
        fragment.show(parentFragmentManager, "PresetSkillSelectionDialogFragment")
    }
    
    /**
     * 保存技能
     */
    fun saveSkill(dialog: Dialog) {
        // The name is read fresh from the field on every call, so the confirmation dialog saves
        // whatever is in the field when it is accepted.
        val name = nameEditText.text?.toString()?.trim()
        // A null description becomes an empty string, so create and update always receive a
        // non-null description.
        val description = descriptionEditText.text?.toString()?.trim() ?: ""
        
        // 验证名称
        if (name.isNullOrEmpty()) {
            // A blank or whitespace-only name stops the save here; no coroutine is launched and
            // the dialog stays open.
            Toast.makeText(requireContext(), "请输入技能名称", Toast.LENGTH_SHORT).show()
            return
        }
        
        // This coroutine is tied to the fragment's lifecycle, so a save still running when the
        // fragment is destroyed is cancelled.
        lifecycleScope.launch {
            try {
                // The null test is made inside the coroutine, so a preset lookup that finished
                // earlier has already decided between create and update.
                if (existingSkill == null) {
                    // 创建新技能
                    skillRepository.createSkill(attributeType, name, description, slotIndex)
                } else {
                    // 更新已有技能
                    val oldName = existingSkill!!.name
                    // The description is always applied. The name is applied only when it was
                    // never modified and differs from the stored one; if updateName returns null,
                    // the skill with only the new description is kept. For example, "A" with
                    // nameModified=false and input "B" is renamed. The old name, captured above,
                    // goes to updateSkill along with the updated skill.
                    val updatedSkill = existingSkill!!.updateDescription(description)
                        .let { skill ->
                            if (!existingSkill!!.nameModified && name != existingSkill!!.name) {
                                skill.updateName(name) ?: skill
                            } else {
                                skill
                            }
                        }
                    
                    // 使用 updateSkill 以便正确处理云端同步
                    skillRepository.updateSkill(updatedSkill, oldName)
                }
                
                // Tested after the save on the same field, so it reports an update whenever
                // existingSkill was set.
                val actionText = if (existingSkill != null) "更新" else "创建"
                Toast.makeText(requireContext(), "技能${actionText}成功！", Toast.LENGTH_SHORT).show()
                
                // 通知外部数据已更新
                onSavedCallback?.invoke()
                
                // 强制刷新首页数据（包括技能标签页）
                refreshDashboard()
                
                // The dialog is dismissed only after the callback and the refresh. On an exception
                // control jumps to the catch, so the dialog stays open and the user can retry.
                dialog.dismiss()
                
                println("技能保存成功: $name -> ${attributeType.displayName} 槽位:$slotIndex")
                
            } catch (e: Exception) {
                // Any repository failure ends here: the message is shown as a toast and nothing is
                // dismissed or notified.
                Toast.makeText(requireContext(), "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
                println("技能保存失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 检查重名并确认创建
     */
    internal fun checkAndConfirmCreateSkill(name: String, dialog: Dialog) {
        // The name arrives already trimmed and non-empty from the confirm handler.
        lifecycleScope.launch {
            try {
                val exists = skillRepository.isSkillNameExists(name)
                if (exists) {
                    Toast.makeText(
                        requireContext(),
                        "技能名称「$name」已存在，请选择其他名称",
                        Toast.LENGTH_LONG
                    ).show()
                    // A duplicate ends the flow with a long toast, and the edit dialog stays open
                    // so the name can be changed.
                    return@launch
                }
                
                // 显示确认对话框
                showCreateConfirmDialog(name, dialog)
            } catch (e: Exception) {
                // On a failed check, neither the confirmation dialog nor saveSkill runs.
                println("检查技能重名失败: ${e.message}")
                Toast.makeText(requireContext(), "检查技能名称失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 显示创建确认对话框
     */
    private fun showCreateConfirmDialog(skillName: String, dialog: Dialog) {
        // Accepting calls saveSkill on the original edit dialog. Cancelling, with a null listener,
        // closes only this confirmation.
        AlertDialog.Builder(requireContext())
            .setTitle("确认创建技能")
            .setMessage("确定要创建技能「$skillName」吗？\n\n⚠️ 注意：技能创建后，名称只能修改一次，请慎重选择。")
            .setPositiveButton("确认创建") { _, _ ->
                saveSkill(dialog)
            }
            .setNegativeButton("取消", null)
            .show()
    }
    
    /**
     * 刷新首页数据
     */
    private fun refreshDashboard() {
        // Only the fragments listed directly in the activity's supportFragmentManager are
        // searched, and only a visible DashboardFragment is refreshed. Any exception is logged and
        // swallowed, so a failed refresh never undoes or blocks the save.
        try {
            // 查找可见的 DashboardFragment
            val dashboardFragment = activity?.supportFragmentManager?.fragments
                ?.find { it is DashboardFragment && it.isVisible }
            
            if (dashboardFragment is DashboardFragment) {
                // 使用统一的刷新方法，刷新所有数据（包括技能标签页）
                dashboardFragment.refreshData()
                println("✅ 成功通知首页刷新所有数据（包括技能标签页）")
            } else {
                println("⚠️ 未找到可见的 DashboardFragment")
            }
        } catch (e: Exception) {
            println("⚠️ 通知首页刷新失败: ${e.message}")
            // 忽略错误，不影响主功能
            e.printStackTrace()
        }
    }
    
    /**
     * 混合两种颜色
     */
    private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
        // Each channel is color1*(1-ratio) + color2*ratio, so ratio 0 returns color1's channels
        // and ratio 1 returns color2's. Alpha is not blended.
        val r = (Color.red(color1) * (1 - ratio) + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * (1 - ratio) + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * (1 - ratio) + Color.blue(color2) * ratio).toInt()
        // Clamping keeps each channel within 0–255 before Color.rgb packs them as an opaque
        // colour.
        return Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
    }
}
