/*
 * Shows a full-screen dialog listing preset tasks for one task type or attribute, lets the user
 * narrow the list by typing, passes the tapped task to a caller-supplied callback and closes.
 * newInstance stores the type, attribute and callback in fields; onCreate closes any instance that
 * has no callback. onViewCreated binds the views, builds the adapter, sets the title and loads the
 * repository's tasks into it. It also wires two search fields so that each keystroke refilters the
 * adapter and switches between the list and the empty placeholder. onStart stretches the window to
 * full screen and repaints the theme colors.
 */
package com.obvetro.grownup.ui.dashboard

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.PresetTask
import com.obvetro.grownup.data.repository.PresetTaskRepository
import com.obvetro.grownup.ui.dashboard.TaskAttributeSelectionDialogFragment.TaskType
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.DialogStyleUtils

/**
 * 预设任务选择弹窗
 * 支持搜索、分类筛选
 */
class PresetTaskSelectionDialogFragment : DialogFragment() {

    /**
     * The lateinit views are bound in onViewCreated, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    internal lateinit var searchEditText: TextInputEditText
    /**
     * Hidden until the search button shows it; its text is copied into searchEditText, but
     * searchEditText never copies back.
     */
    internal lateinit var inlineSearchEditText: EditText
    private lateinit var layoutEmpty: LinearLayout
    internal lateinit var titleView: TextView
    private lateinit var adapter: PresetTaskAdapter
    private lateinit var searchButton: ImageButton

    /**
     * A new repository is created for each fragment instance.
     */
    private val repository = PresetTaskRepository()
    /**
     * Set only by newInstance; a null value makes onCreate close the dialog.
     */
    internal var taskCallback: ((PresetTask) -> Unit)? = null

    /**
     * Read only in onViewCreated for the title and the task category, so changing these after the
     * view exists does not change what is shown.
     */
    internal var taskType: TaskType = TaskType.GENERAL
    internal var attributeType: AttributeType? = null

    /**
     * 应用主题颜色
     */
    private fun applyThemeColors(view: View) {
        // Called from both onViewCreated and onStart, so the colors are set at least twice and new
        // drawables are built on each call.
        val themeManager = ThemeManager(requireContext())
        val isNightMode = themeManager.isNightMode()
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
        val primaryDarkColor = ThemeUtils.getPrimaryDarkColor(requireContext())
        
        // 设置弹窗容器卡片颜色
        val dialogCard = view.findViewById<MaterialCardView>(R.id.dialog_card_container)
        println("🔍 [PresetTaskSelection] dialogCard found: ${dialogCard != null}")
        println("🔍 [PresetTaskSelection] isNightMode: $isNightMode")
        if (dialogCard != null) {
            // 根据主题设置卡片背景色
            val cardBackgroundColor = if (isNightMode) {
                // 暗黑模式：深灰色背景
                Color.parseColor("#121212")
            } else {
                // 亮色模式：浅灰色背景
                Color.parseColor("#F5F5F5")
            }
            dialogCard.setCardBackgroundColor(cardBackgroundColor)
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF121212 prints as #121212.
            println("✅ [PresetTaskSelection] 设置弹窗背景色: #%06X".format(cardBackgroundColor and 0xFFFFFF))
        } else {
            println("❌ [PresetTaskSelection] 无法找到 dialog_card_container")
        }
        
        // 设置头部背景渐变
        val headerBackground = view.findViewById<View>(R.id.header_background)
        headerBackground?.apply {
            // The GradientDrawable only holds the color list; its orientation is not passed on,
            // because only shape.colors reaches DialogStyleUtils.
            val shape = if (isNightMode) {
                // 暗黑模式：以 #1A1A1A 为底色混合主题色
                val baseColor = Color.parseColor("#1A1A1A")
                // Mixes 15% theme color into the dark base, e.g. base red 26 and primary red 98
                // give 26*0.85 + 98*0.15 = 36.8, truncated to 36.
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        blendColors(0.15f, baseColor, primaryColor),
                        blendColors(0.15f, baseColor, primaryColor),
                        blendColors(0.1f, baseColor, primaryDarkColor)
                    )
                )
            } else {
                // 亮色模式：使用主题颜色
                GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(
                        Color.rgb(
                            (Color.red(primaryColor) * 1.1f).toInt().coerceAtMost(255),
                            (Color.green(primaryColor) * 1.1f).toInt().coerceAtMost(255),
                            (Color.blue(primaryColor) * 1.1f).toInt().coerceAtMost(255)
                        ),
                        primaryColor,
                        primaryDarkColor
                    )
                )
            }
            // Replaces the header's background; the intArrayOf(primaryColor) fallback covers only
            // a null return from colors.
            background = DialogStyleUtils.createGradientDrawable(
                requireContext(),
                shape.colors ?: intArrayOf(primaryColor),
                cornerRadius = 20f
            )
        }
    }
    
    /**
     * 混合两个颜色
     */
    private fun blendColors(ratio: Float, color1: Int, color2: Int): Int {
        // Interpolates each channel, alpha included, from color1 toward color2: a ratio of 0
        // returns color1, a ratio of 1 returns color2, and fractions are truncated by toInt.
        val inverseRatio = 1f - ratio
        val r = (Color.red(color1) * inverseRatio + Color.red(color2) * ratio).toInt()
        val g = (Color.green(color1) * inverseRatio + Color.green(color2) * ratio).toInt()
        val b = (Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio).toInt()
        val a = (Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio).toInt()
        return Color.argb(a, r, g, b)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle has to run here, before the dialog is created in onCreateDialog, for the
        // no-frame full-screen theme to take effect.
        super.onCreate(savedInstanceState)
        // 使用无边框的全屏主题
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // A copy the system recreates has lost its caller's callback (see newInstance) and closes.
        if (taskCallback == null) dismissAllowingStateLoss()
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The title feature is requested on the fresh dialog before the fragment's content view is
        // attached to it.
        val dialog = super.onCreateDialog(savedInstanceState)
        // 移除对话框的默认标题栏
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // 设置透明背景
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment itself puts the returned view into the
        // dialog.
        return inflater.inflate(R.layout.dialog_preset_task_selection, container, false)
    }

    override fun onStart() {
        // Runs on every start, so the full-screen size and the theme colors are applied again when
        // the dialog comes back to the foreground.
        super.onStart()
        // 全屏显示对话框
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        
        // 应用主题颜色
        view?.let { applyThemeColors(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.rv_preset_tasks)
        searchEditText = view.findViewById(R.id.et_search)
        inlineSearchEditText = view.findViewById(R.id.et_search_inline)
        layoutEmpty = view.findViewById(R.id.layout_empty)
        titleView = view.findViewById(R.id.tv_title)
        searchButton = view.findViewById(R.id.btn_search)

        // 关闭按钮：关闭弹窗
        view.findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            // Closes without calling taskCallback, so the caller gets no selection.
            dismiss()
        }
        
        // 应用主题颜色
        applyThemeColors(view)
        
        // 设置搜索按钮点击监听器：切换内联搜索框
        searchButton.setOnClickListener {
            // Hiding the inline field first clears it, and its watcher then refilters with an
            // empty query, which restores the full list.
            if (inlineSearchEditText.visibility == View.VISIBLE) {
                inlineSearchEditText.text?.clear()
                inlineSearchEditText.visibility = View.GONE
                titleView.visibility = View.VISIBLE
            } else {
                inlineSearchEditText.visibility = View.VISIBLE
                // 让标题隐藏以释放空间
                titleView.visibility = View.GONE
                inlineSearchEditText.requestFocus()
            }
        }

        // 初始化适配器
        adapter = PresetTaskAdapter { task ->
            // 点击任务：回调所选任务并关闭当前弹窗
            taskCallback?.invoke(task)
            // The callback runs before dismiss, so the caller gets the task while the dialog is
            // still attached.
            dismiss()
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // 初始化标题
        titleView.text = when (taskType) {
            TaskType.GENERAL -> "选择预设任务 - 通用任务"
            TaskType.ATTRIBUTE -> "选择预设任务 - ${when (attributeType) {
                AttributeType.INTELLIGENCE -> "智力任务"
                AttributeType.PHYSIQUE -> "体魄任务"
                AttributeType.AGILITY -> "敏捷任务"
                AttributeType.CHARISMA -> "魅力任务"
                AttributeType.MENTALITY -> "心境任务"
                null -> "维度任务"
            }}"
        }

        // 加载预设任务
        loadPresetTasks()

        // 同步两个 EditText（单向从 inline -> et_search）
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is treated as an empty query, which the adapter's filter gets
                // like any other string.
                val query = editable?.toString() ?: ""
                adapter.filter(query)
                setEmptyState(adapter.visibleTasks.isEmpty())
            }
        })

        // 当 inline 改变，更新 searchEditText 并触发过滤
        inlineSearchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Typing inline filters once here, then setText makes searchEditText's watcher filter
            // again with the same query; the inequality check skips setText when the texts already
            // match.
            override fun afterTextChanged(editable: Editable?) {
                val q = editable?.toString() ?: ""
                adapter.filter(q)
                // 保持 searchEditText 一致
                if (searchEditText.text.toString() != q) searchEditText.setText(q)
                setEmptyState(adapter.visibleTasks.isEmpty())
            }
        })
    }

    /**
     * 根据任务类型和属性类型加载预设任务
     */
    private fun loadPresetTasks() {
        // 根据任务类型获取类别
        val category = repository.getCategoryByAttributeType(
            if (taskType == TaskType.ATTRIBUTE) attributeType else null
        )
        
        // 获取预设任务
        val tasks = repository.getPresetTasks(category)
        
        println("加载预设任务，类别: $category, 数量: ${tasks.size}")

        // allTasks is what filter reads from and visibleTasks is what the list shows; both start
        // as the same unfiltered list.
        adapter.allTasks = tasks
        adapter.visibleTasks = tasks
        adapter.notifyDataSetChanged()
        // The placeholder appears at load time only when the category has no tasks at all.
        setEmptyState(tasks.isEmpty())
    }

    /**
     * Keeps exactly one of the list and the empty placeholder visible.
     */
    private fun setEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            recyclerView.visibility = View.GONE
            layoutEmpty.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            layoutEmpty.visibility = View.GONE
        }
    }

    /**
     * Instances should be built through newInstance, because it is the only code that sets
     * taskCallback.
     */
    companion object {
        /**
         * 创建弹窗
         * @param taskType 任务类型
         * @param attributeType 属性类型（当 taskType 为 ATTRIBUTE 时使用）
         * @param onTaskSelected 任务选择回调
         * @return 弹窗实例
         */
        fun newInstance(
            taskType: TaskType,
            attributeType: AttributeType?,
            onTaskSelected: (PresetTask) -> Unit
        ): PresetTaskSelectionDialogFragment {
            // These values are held only in fields, not in the arguments Bundle. A fragment
            // recreated by the system has no callback, so onCreate closes it.
            return PresetTaskSelectionDialogFragment().apply {
                this.taskType = taskType
                this.attributeType = attributeType
                this.taskCallback = onTaskSelected
            }
        }
    }
}
