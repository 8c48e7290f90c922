/*
 * Lets the user pick a preset skill for one attribute type and slot, then either creates that
 * skill in the database or hands the preset back to the caller. onCreate reads the attribute type
 * and slot from the arguments and builds the repository; onCreateDialog then inflates and themes
 * the view, fills the category chips and loads the presets. The search text and the checked chip
 * are kept in searchQuery and selectedCategory, and filterSkills combines them to rebuild the
 * adapter's list, which also clears any selection. The confirm button reads selectedSkill.
 * saveSelectedSkill runs in a lifecycle coroutine and ends by invoking a callback and dismissing
 * the dialog.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.tabs.TabLayout
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.PresetSkill
import com.obvetro.grownup.data.model.PresetSkillManager
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * 预设技能选择对话框
 *
 * 列表布局，支持搜索和分类筛选
 */
class SkillSelectionDialogFragment : DialogFragment() {

    // 参数
    private lateinit var attributeType: AttributeType
    /**
     * Stays 0 when there are no arguments or "slot_index" is absent, because Bundle.getInt returns
     * 0 for a missing key.
     */
    private var slotIndex: Int = 0

    // Repository
    private lateinit var skillRepository: SkillRepository

    // 视图引用
    internal lateinit var tvDialogTitle: TextView
    private lateinit var btnToggleSearch: ImageButton
    internal lateinit var etSearchInline: EditText
    internal lateinit var chipGroupCategories: ChipGroup
    private lateinit var rvPresetSkills: RecyclerView
    private lateinit var btnCancel: MaterialButton
    /**
     * Assigned in onCreateDialog; the internal view fields can be reached from other classes in
     * the same module, so they are only valid after the dialog has been created.
     */
    internal lateinit var btnConfirm: MaterialButton
    private lateinit var btnClose: ImageButton

    // 适配器
    private lateinit var presetSkillAdapter: PresetSkillAdapter

    // 数据
    @JvmField internal var selectedSkill: PresetSkill? = null
    /**
     * The full preset list for attributeType, loaded once in onCreateDialog; filtering never
     * changes it, so clearing the query and category restores every item.
     */
    private var presetSkills: List<PresetSkill> = listOf()
    private var filteredSkills: List<PresetSkill> = listOf()
    /**
     * A blank query or category means "no filter" in filterSkills, not "match nothing".
     */
    private var searchQuery = ""
    internal var selectedCategory = ""

    // 回调接口（用于创建技能）
    var onSelectedCallback: ((PresetSkill) -> Unit)? = null

    // 保存成功回调（用于刷新首页）
    var onSavedCallback: (() -> Unit)? = null

    /**
     * Static helpers with no fragment state of their own; refreshDashboard receives the fragment
     * explicitly.
     */
    companion object {
        /**
         * 刷新首页仪表盘
         *
         * 使用反射找到DashboardFragment并触发刷新
         */
        private fun refreshDashboard(fragment: SkillSelectionDialogFragment) {
            // Returns quietly when the fragment is detached, so it has to run before dismiss() in
            // saveSelectedSkill.
            try {
                val activity = fragment.activity ?: return
                // 找到可见的DashboardFragment
                val dashboardFragment = activity.supportFragmentManager.fragments
                    .firstOrNull { it is DashboardFragment && it.isVisible } as? DashboardFragment

                // Only fragments registered directly with the activity's supportFragmentManager
                // are searched, and only a visible DashboardFragment is picked.
                if (dashboardFragment != null) {
                    // 使用反射调用公开方法 loadSkillAndTaskCounts()
                    val method = DashboardFragment::class.java.getDeclaredMethod("loadSkillAndTaskCounts")
                    method.isAccessible = true
                    method.invoke(dashboardFragment)
                    println("✅ 成功通知首页刷新维度卡片")
                } else {
                    println("⚠️ 未找到可见的 DashboardFragment")
                }
            } catch (e: Exception) {
                println("⚠️ 通知首页刷新失败: ${e.message}")
                // 失败不影响主功能，只是可能首页没有立即刷新
            }
        }

        /**
         * 混合两个颜色
         * @param ratio 混合比例 (0.0 到 1.0)，0表示完全使用baseColor，1表示完全使用targetColor
         */
        private fun blendColors(ratio: Float, baseColor: Int, targetColor: Int): Int {
            // Linear mix per channel; alpha is dropped and the result is opaque. Example: ratio
            // 0.15, base 0x1A (26), target red 200 gives 26*0.85 + 200*0.15 = 52.1, so red becomes
            // 52.
            val inverseRatio = 1f - ratio
            val r = (android.graphics.Color.red(baseColor) * inverseRatio + android.graphics.Color.red(targetColor) * ratio).toInt()
            val g = (android.graphics.Color.green(baseColor) * inverseRatio + android.graphics.Color.green(targetColor) * ratio).toInt()
            val b = (android.graphics.Color.blue(baseColor) * inverseRatio + android.graphics.Color.blue(targetColor) * ratio).toInt()
            // The clamp keeps a ratio outside 0..1 from producing channel values Color.rgb cannot
            // hold.
            return android.graphics.Color.rgb(r.coerceIn(0, 255), g.coerceIn(0, 255), b.coerceIn(0, 255))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取参数
        arguments?.let {
            // The cast throws when "attribute_type" is missing or of another type. Without
            // arguments, attributeType stays uninitialized and the first read in onCreateDialog
            // throws.
            attributeType = it.getSerializable("attribute_type") as AttributeType
            slotIndex = it.getInt("slot_index")
        }

        // 初始化Repository
        val database = AppDatabase.getDatabase(requireContext())
        val userPreferences = UserPreferences(requireContext())
        // Each dialog instance builds its own sync service and repository over the shared database
        // DAO; none of these objects outlive the fragment.
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        skillRepository = SkillRepository(database.skillDao(), dataSyncService)
    }

    /**
     * The order matters here. The adapter is created before any listener that calls filterSkills,
     * and presetSkills is loaded before the first filterSkills call. Chips are added after the
     * chip listener is set, but they start unchecked, so adding them fires nothing.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = requireActivity().layoutInflater
            .inflate(R.layout.dialog_skill_selection, null)

        // 初始化视图
        val tabLayout = dialogView.findViewById<TabLayout>(R.id.tab_attributes)
        tvDialogTitle = dialogView.findViewById(R.id.tv_dialog_title)
        btnToggleSearch = dialogView.findViewById(R.id.btn_toggle_search)
        etSearchInline = dialogView.findViewById(R.id.et_search_inline)
        chipGroupCategories = dialogView.findViewById(R.id.chip_group_categories)
        rvPresetSkills = dialogView.findViewById(R.id.rv_preset_skills)

        val cardSelectedSkill = dialogView.findViewById<MaterialCardView>(R.id.card_selected_skill)
        val tvSelectedSkillName = dialogView.findViewById<TextView>(R.id.tv_selected_skill_name)
        val tvSelectedSkillDescription = dialogView.findViewById<TextView>(R.id.tv_selected_skill_description)

        btnCancel = dialogView.findViewById(R.id.btn_cancel)
        btnConfirm = dialogView.findViewById(R.id.btn_confirm)
        btnClose = dialogView.findViewById(R.id.btn_close)

        // 设置标题
        tvDialogTitle.text = "选择${attributeType.displayName}技能"

        // 搜索icon设置为白色
        btnToggleSearch.setColorFilter(android.graphics.Color.WHITE)

        // 设置预设技能列表
        // A tap selects (or deselects) a skill and enables the confirm button; the book icon
        // explains the skill (SkillSelectionHandler kinds 0 and 1).
        presetSkillAdapter = PresetSkillAdapter(
            SkillSelectionHandler(this, 0),
            SkillSelectionHandler(this, 1)
        )
        // The adapter owns the displayed list; filterSkills replaces its contents in place instead
        // of creating a new adapter.
        rvPresetSkills.adapter = presetSkillAdapter
        rvPresetSkills.layoutManager = LinearLayoutManager(requireContext())

        // 搜索按钮点击事件 - 显示/隐藏搜索输入框
        btnToggleSearch.setOnClickListener {
            // Hiding the field does not clear its text, so a query typed earlier still filters the
            // list while the field is hidden.
            val isSearchVisible = etSearchInline.visibility == View.VISIBLE
            etSearchInline.visibility = if (isSearchVisible) View.GONE else View.VISIBLE

            if (!isSearchVisible) {
                etSearchInline.requestFocus()
            }
        }

        // 搜索框文本变化监听
        etSearchInline.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                // Every edit re-filters immediately, which also drops the current selection.
                searchQuery = s?.toString() ?: ""
                filterSkills()
            }
        })

        // 分类Chip点击事件
        chipGroupCategories.setOnCheckedStateChangeListener { group, checkedIds ->
            val checkedChipId = checkedIds.firstOrNull()
            // Only the first checked id is used. When the chip is unchecked, the list is no longer
            // filtered by category.
            if (checkedChipId != null) {
                val chip = group.findViewById<Chip>(checkedChipId)
                // The chip text is exactly the category string set below, so it can be compared
                // with skill.category using plain equality.
                selectedCategory = chip.text.toString()
                filterSkills()
            } else {
                selectedCategory = ""
                filterSkills()
            }
        }

        // 取消按钮
        TouchAnimationHelper.bindTouchListener(btnCancel) { dismiss() }

        // 关闭按钮
        btnClose.setOnClickListener { dismiss() }

        // 确认按钮（创建技能）
        TouchAnimationHelper.bindTouchListener(btnConfirm) {
            // selectedSkill is null after any filter change, so the toast also appears when a
            // search or category change clears the selection.
            if (selectedSkill != null) {
                saveSelectedSkill()
            } else {
                Toast.makeText(requireContext(), "请选择一个技能", Toast.LENGTH_SHORT).show()
            }
        }

        // 加载预设技能
        presetSkills = PresetSkillManager.getPresetSkillsByAttribute(attributeType)

        // 初始化分类Chip（带主题色）
        chipGroupCategories.removeAllViews()
        // Chips are rebuilt from scratch, one per category for this attribute type.
        val categories = PresetSkillManager.getCategoriesByAttribute(attributeType)

        // 获取主题色用于选中状态的描边
        val primaryColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(requireContext())

        categories.forEach { category ->
            val chip = Chip(requireContext())
            chip.text = category
            chip.isCheckable = true

            // 使用ColorStateList为Chip设置选中/未选中状态的颜色
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),  // 选中状态
                intArrayOf()  // 未选中状态（默认）
            )

            // 选中和未选中状态均为medium_gray背景
            val chipBackgroundColors = intArrayOf(
                requireContext().getColor(R.color.medium_gray),  // 选中时
                requireContext().getColor(R.color.medium_gray)   // 未选中时
            )
            // Both states use the same background, so a checked chip differs only in its stroke
            // color. state_checked is listed first because a ColorStateList uses the first
            // matching state set, and the empty set matches every state.
            chip.chipBackgroundColor = android.content.res.ColorStateList(states, chipBackgroundColors)

            // 描边：选中时用主题色，未选中时用浅灰色(#E0E0E0)
            val chipStrokeColors = intArrayOf(
                primaryColor,                                     // 选中时用主题色
                android.graphics.Color.parseColor("#E0E0E0")     // 未选中时用浅灰色
            )
            chip.chipStrokeColor = android.content.res.ColorStateList(states, chipStrokeColors)

            // 设置描边宽度为2dp（使用resources.displayMetrics转换）
            chip.chipStrokeWidth = (2 * requireContext().resources.displayMetrics.density).toInt().toFloat()

            chipGroupCategories.addView(chip)
        }

        // 初始化显示所有技能
        filterSkills()

        // Logs the count after the first, unfiltered pass.
        println("加载了 ${presetSkills.size} 个 ${attributeType.displayName} 技能")

        // 应用主题色
        val themeColor = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryColor(requireContext())
        val themeColorDark = com.obvetro.grownup.ui.theme.ThemeUtils.getPrimaryDarkColor(requireContext())
        val isNightMode = com.obvetro.grownup.ui.theme.ThemeUtils.isNightModeEnabled(requireContext())

        // 设置MaterialCardView背景为浅灰色（日间）或深色（夜间）
        val cardView = dialogView.parent as? com.google.android.material.card.MaterialCardView
        val bottomButtonContainer = dialogView.findViewById<android.widget.LinearLayout>(R.id.bottom_button_container)

        val cardBackgroundColor = if (isNightMode) {
            android.graphics.Color.parseColor("#121212")  // 暗色卡片
        } else {
            android.graphics.Color.parseColor("#F5F5F5")  // 浅灰色背景
        }
        // Null-safe calls: the view is styled only if it exists in the layout or hierarchy.
        cardView?.setCardBackgroundColor(cardBackgroundColor)
        bottomButtonContainer?.setBackgroundColor(cardBackgroundColor)

        // 设置头部区域渐变背景
        val headerBackground = dialogView.findViewById<android.view.View>(R.id.header_background)
        headerBackground?.apply {
            // The GradientDrawable is used only to hold the three colors. At night they are mostly
            // dark gray with 15% and 10% of the theme colors mixed in.
            val gradientDrawable = if (isNightMode) {
                val darkColor = android.graphics.Color.parseColor("#1A1A1A")
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
                    blendColors(0.15f, darkColor, themeColor),
                    blendColors(0.15f, darkColor, themeColor),
                    blendColors(0.1f, darkColor, themeColorDark)
                ))
            } else {
                // In day mode the first stop brightens the theme color by 10% per channel,
                // clamped. For example, 200 becomes 220, but 240 would become 264 and is clamped
                // to 255.
                GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(
                    android.graphics.Color.rgb(
                        (android.graphics.Color.red(themeColor) * 1.1f).toInt().coerceIn(0, 255),
                        (android.graphics.Color.green(themeColor) * 1.1f).toInt().coerceIn(0, 255),
                        (android.graphics.Color.blue(themeColor) * 1.1f).toInt().coerceIn(0, 255)
                    ),
                    themeColor,
                    themeColorDark
                ))
            }
            // The getter for colors can return null, so the theme color alone is the fallback
            // color array.
            background = com.obvetro.grownup.utils.DialogStyleUtils.createGradientDrawable(
                requireContext(),
                gradientDrawable.colors ?: intArrayOf(themeColor),
                20f
            )
        }

        // 设置确认按钮背景颜色为主题色
        val confirmButton = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_confirm)
        // This is the same view as btnConfirm, looked up a second time; the tint replaces the
        // layout's background color.
        confirmButton?.backgroundTintList = android.content.res.ColorStateList.valueOf(themeColor)
        confirmButton?.setTextColor(android.graphics.Color.WHITE)  // 确保文字颜色为白色

        // 设置取消按钮颜色为浅灰色
        val cancelButton = dialogView.findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_cancel)
        // 使用更浅的灰色作为取消按钮颜色
        val lightGrayColor = requireContext().getColor(R.color.text_secondary)  // 使用更浅的text_secondary颜色
        cancelButton?.setTextColor(lightGrayColor)
        // 设置描边颜色为浅灰色
        cancelButton?.strokeColor = android.content.res.ColorStateList.valueOf(lightGrayColor)

        // 设置对话框根布局背景为白色（日间）或深色（夜间）
        val rootLayout = dialogView as? android.widget.LinearLayout
        if (isNightMode) {
            val drawable = GradientDrawable().apply {
                setColor(android.graphics.Color.parseColor("#121212"))
                cornerRadius = 20f * requireContext().resources.displayMetrics.density

                // 深色模式下主题色半透明边框
                val borderAlpha = 76 // 30% 不透明度
                // 76/255 is about 0.298, which is the "30%" in the comment; the RGB channels are
                // taken from the theme color.
                val borderColor = android.graphics.Color.argb(borderAlpha, android.graphics.Color.red(themeColor), android.graphics.Color.green(themeColor), android.graphics.Color.blue(themeColor))
                // 设置边框颜色（统一颜色）
                setStroke((2 * requireContext().resources.displayMetrics.density).toInt(), borderColor)
            }
            rootLayout?.background = drawable
        } else {
            // Day mode uses white with the same 20dp corner radius as the night drawable, but no
            // border.
            rootLayout?.background = android.graphics.drawable.GradientDrawable().apply {
                setColor(android.graphics.Color.WHITE)
                cornerRadius = 20f * requireContext().resources.displayMetrics.density
            }
        }

        // Masking with 0xFFFFFF strips alpha before formatting. For example, 0xFF123456 is printed
        // as #123456.
        println("🎨 [SkillSelectionDialogFragment] 应用主题色: ${String.format("#%06X", 0xFFFFFF and themeColor)}")

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        // 设置对话框尺寸
        dialog.setOnShowListener {
            // The size is set in the show listener, once the window exists, so that it replaces
            // the default dialog width. On a 1080x2400 screen this gives 993x2040 pixels.
            dialog.window?.apply {
                val displayMetrics = resources.displayMetrics
                val desiredWidth = (displayMetrics.widthPixels * 0.92).toInt()
                val desiredHeight = (displayMetrics.heightPixels * 0.85).toInt()
                setLayout(desiredWidth, desiredHeight)
            }
        }

        return dialog
    }

    /**
     * 筛选技能
     */
    internal fun filterSkills() {
        // Search and category must both match. The search is a case-insensitive substring check on
        // name or description, so "run" matches a skill named "Running".
        val filtered = presetSkills.filter { skill ->
            val matchesSearch = searchQuery.isBlank() ||
                    skill.name.contains(searchQuery, ignoreCase = true) ||
                    skill.description.contains(searchQuery, ignoreCase = true)
            val matchesCategory = selectedCategory.isBlank() ||
                    skill.category == selectedCategory

            matchesSearch && matchesCategory
        }

        filteredSkills = filtered

        // 手动更新适配器数据并刷新UI
        presetSkillAdapter.apply {
            // The adapter's list is mutated directly, and notifyDataSetChanged rebinds every row
            // because no diff is computed.
            skills.clear()
            skills.addAll(filtered)
            // Inside apply, this name resolves against the adapter's members before the
            // fragment's.
            selectedSkill = null // 重置选中状态
            notifyDataSetChanged()
        }
        println("PresetSkillAdapter: 更新了 ${filtered.size} 个预设技能")

        println("筛选后显示 ${filteredSkills.size} 个技能")
    }

    /**
     * 保存选中的技能
     */
    private fun saveSelectedSkill() {
        // lifecycleScope cancels this work when the fragment is destroyed.
        lifecycleScope.launch {
            try {
                // Takes a snapshot of the selection, so later filter changes cannot affect the
                // skill being saved.
                val skill = selectedSkill ?: return@launch
                // A taken slot is the editor's own skill: the preset goes to its form
                // (DashboardUpdateCallback 3) and the editor saves it, as a new skill can't go there.
                if (skillRepository.getSkillBySlot(attributeType, slotIndex) != null) {
                    onSelectedCallback?.invoke(skill)
                    dismiss()
                    return@launch
                }

                // Only an empty slot reaches here; the skill is created at slotIndex.
                println("开始保存技能: ${skill.name}")
                println("  - 维度: ${attributeType.displayName}")
                println("  - 槽位索引: $slotIndex")
                println("  - 技能描述: ${skill.description}")

                // 保存到数据库
                val skillId = skillRepository.createSkill(
                    attributeType = attributeType,
                    name = skill.name,
                    description = skill.description,
                    slotIndex = slotIndex
                )

                // The returned id is only logged; callers are notified through onSavedCallback
                // without it.
                println("技能创建成功，ID: $skillId")

                Toast.makeText(
                    requireContext(),
                    "技能「${skill.name}」创建成功！",
                    Toast.LENGTH_SHORT
                ).show()

                // 触发保存成功回调（用于刷新首页）
                onSavedCallback?.invoke()

                // 通知DashboardFragment刷新（维度卡片）
                refreshDashboard(this@SkillSelectionDialogFragment)

                // Dismissed only on success; on failure the dialog stays open so the user can
                // retry or cancel.
                dismiss()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a destroyed fragment is not reported as a
                // failed save by the generic handler below.
                throw e
            } catch (e: Exception) {
                // Any exception from the slot lookup or creation ends up here. The user sees its
                // message, and the details go to stdout and the stack trace.
                Toast.makeText(
                    requireContext(),
                    "保存失败: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
                println("技能保存失败详情:")
                println("  - 错误信息: ${e.message}")
                println("  - 错误类型: ${e::class.simpleName}")
                e.printStackTrace()
            }
        }
    }

}
