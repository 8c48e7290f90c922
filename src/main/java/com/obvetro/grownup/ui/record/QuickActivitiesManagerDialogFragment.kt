/*
 * Shows the stored quick activities in a dialog, as a two-column grid of rows built in code, and
 * lets each row be recorded or deleted. onCreate builds the repository, and onViewCreated creates
 * the adapter and then calls loadData, so both lateinit fields are set before the first coroutine
 * reads them. loadData fetches every item in a lifecycleScope coroutine, swaps the list into the
 * adapter and toggles the empty-state text. Delete and record each run in their own coroutine,
 * invoke onDismissCallback on success, and log and toast on failure.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.QuickActivity
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.service.DataSyncService
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ExperienceManager
import com.obvetro.grownup.utils.TouchAnimationHelper
import kotlinx.coroutines.launch

/**
 * 快捷活动管理对话框
 * 用于记录和删除快捷活动
 */
class QuickActivitiesManagerDialogFragment : DialogFragment() {
    
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Set in onViewCreated before loadData runs. loadData and deleteQuickActivity read it, so
     * neither may be called before the view exists.
     */
    private lateinit var adapter: QuickActivityAdapter
    /**
     * Built in onCreate, which the fragment lifecycle runs before onViewCreated, so it is ready
     * when loadData first uses it.
     */
    private lateinit var quickActivityRepository: com.obvetro.grownup.data.repository.QuickActivityRepository
    /**
     * Invoked after a successful delete or record; nothing in this class calls it when the dialog
     * is dismissed.
     */
    var onDismissCallback: (() -> Unit)? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 初始化Repository
        val database = AppDatabase.getDatabase(requireContext())
        // Each dialog instance gets its own preferences and sync service, which are handed to the
        // repository so deletes go through it.
        val preferences = UserPreferences(requireContext())
        val syncService = DataSyncService(requireContext(), preferences)
        quickActivityRepository = com.obvetro.grownup.data.repository.QuickActivityRepository(
            database.quickActivityDao(), 
            syncService
        )
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background removes the default dialog frame, so only the rounded
        // GradientDrawable set on root_container shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return dialog
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_quick_activities_manager, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // Width is 90% of the screen width (1080 px gives 972 px) and height wraps the content.
        // This runs after super.onStart, when the dialog window exists.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // 设置RecyclerView
        recyclerView = view.findViewById(R.id.recycler_quick_activities)
        // The second argument sets two columns, so the items fill the grid row by row.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        
        // Long presses on rows are wired separately in onBindViewHolder through
        // LongPressActionListener.
        adapter = QuickActivityAdapter(
            onLongPress = { quickActivity ->
                deleteQuickActivity(quickActivity)
            }
        )
        recyclerView.adapter = adapter
        
        // 设置关闭按钮
        view.findViewById<View>(R.id.btn_close_top).setOnClickListener {
            dismiss()
        }
        
        // 加载数据
        loadData()

        // 应用夜间模式
        context?.let { ctx ->
            val isNight = ThemeUtils.isNightModeEnabled(ctx)
            // Night mode picks dark-grey #1E1E1E with white text, otherwise white with black text.
            val bgColor = if (isNight) android.graphics.Color.parseColor("#1E1E1E") else android.graphics.Color.WHITE
            val textColor = if (isNight) android.graphics.Color.WHITE else android.graphics.Color.BLACK

            // 应用背景色
            view.findViewById<View>(R.id.root_container)?.apply {
                // The radius is 24 raw pixels, not dp, so the corners look smaller on denser
                // screens.
                val gd = android.graphics.drawable.GradientDrawable()
                gd.cornerRadius = 24f
                gd.setColor(bgColor)
                // A 2 px grey border is added only in night mode, to separate the dark card from a
                // dark backdrop.
                if (isNight) gd.setStroke(2, android.graphics.Color.parseColor("#666666"))
                background = gd
            }

            // 更新文字颜色
            view.findViewById<TextView>(R.id.tv_title)?.setTextColor(textColor)
            // The empty-state hint stays grey in both modes.
            view.findViewById<TextView>(R.id.tv_empty_state)?.setTextColor(android.graphics.Color.GRAY)
            
            // 更新关闭按钮颜色
            view.findViewById<ImageButton>(R.id.btn_close_top)?.setColorFilter(if (isNight) android.graphics.Color.LTGRAY else android.graphics.Color.DKGRAY)
        }
    }
    
    private fun loadData() {
        // lifecycleScope cancels this coroutine when the fragment is destroyed.
        lifecycleScope.launch {
            try {
                val items = quickActivityRepository.getAll()
                println("✅ [QuickActivitiesManager] 加载到 ${items.size} 个快捷活动")
                items.forEachIndexed { index, qa ->
                    println("  [$index] ${qa.description} - ${qa.attributeType.displayName} - ${qa.expGained} EXP")
                }
                
                // 更新适配器
                adapter.setItems(items)
                // setItems only replaces the list reference, so this call is what makes the grid
                // redraw; without it the old rows would stay on screen.
                adapter.notifyDataSetChanged()
                
                // 更新空状态提示
                view?.findViewById<TextView>(R.id.tv_empty_state)?.apply {
                    // view is null once the fragment's view is gone, and then this step is
                    // skipped. An empty list shows the hint and a non-empty one hides it.
                    visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                }
                println("✅ [QuickActivitiesManager] RecyclerView适配器已更新，item数量: ${adapter.itemCount}")
            } catch (e: Exception) {
                // A failed load is only logged, and the adapter keeps whatever list it had before.
                println("❌ [QuickActivitiesManager] 加载数据失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    
    fun deleteQuickActivity(quickActivity: QuickActivity) {
        lifecycleScope.launch {
            try {
                // loadData starts its own coroutine and is not awaited, so the callback and the
                // log below run before the reloaded list arrives.
                quickActivityRepository.delete(quickActivity)
                loadData() // 重新加载数据
                onDismissCallback?.invoke()
                println("✅ [QuickActivitiesManager] 删除快捷活动: ${quickActivity.description}")
            } catch (e: Exception) {
                // CancellationException is rethrown so that cancelling the coroutine still stops
                // it, instead of being reported as a failed delete.
                if (e is kotlinx.coroutines.CancellationException) throw e
                println("❌ [QuickActivitiesManager] 删除失败: ${e.message}")
                e.printStackTrace()
                // The toast is skipped when the fragment is no longer attached and has no context.
                context?.let {
                    android.widget.Toast.makeText(it, "删除失败: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    
    /**
     * 适配器
     */
    private inner class QuickActivityAdapter(
        onLongPress: (QuickActivity) -> Unit
    ) : RecyclerView.Adapter<QuickActivityAdapter.ViewHolder>() {
        
        /**
         * setItems replaces the whole list, and getItemCount reads its size.
         */
        private var items = listOf<QuickActivity>()
        
        fun setItems(newItems: List<QuickActivity>) {
            items = newItems
        }
        
        /**
         * Builds each row in code as a horizontal LinearLayout. It holds a vertical container with
         * the description and stats TextViews.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val context = parent.context
            val linearLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                
                // The height comes from a dimen resource. Right and bottom margins of 8 dp (22 px
                // at density 2.75) space the two columns and the rows.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context.resources.getDimensionPixelSize(R.dimen.quick_activity_button_height)
                ).apply {
                    val marginInPx = (8 * context.resources.displayMetrics.density).toInt()
                    setMargins(0, 0, marginInPx, marginInPx)
                }
                
                // Padding is 12 dp on the sides and 10 dp on the top and bottom, each converted to
                // pixels through the display density.
                val paddingInPx = (12 * context.resources.displayMetrics.density).toInt()
                setPadding(paddingInPx, (10 * context.resources.displayMetrics.density).toInt(), paddingInPx, (10 * context.resources.displayMetrics.density).toInt())
            }
            
            val textContainer = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = android.view.Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            
            val tvDescription = TextView(context).apply {
                // Generated ids let onBindViewHolder find these views again through the pair
                // stored in the row's tag.
                id = View.generateViewId()
                textSize = 14f
                // Long descriptions are cut to two lines and end with an ellipsis.
                maxLines = 2
                ellipsize = android.text.TextUtils.TruncateAt.END
            }
            textContainer.addView(tvDescription)
            
            val tvStats = TextView(context).apply {
                id = View.generateViewId()
                textSize = 13f
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // This is 2 raw pixels, not dp.
                    topMargin = 2
                }
            }
            textContainer.addView(tvStats)
            
            linearLayout.addView(textContainer)
            
            // The tag carries both generated ids to onBindViewHolder, which casts it back to a
            // Pair of Ints.
            linearLayout.tag = Pair(tvDescription.id, tvStats.id)
            return ViewHolder(linearLayout)
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            val layout = holder.layout
            // Night mode is read here from the configuration's uiMode, while the dialog itself
            // uses ThemeUtils.
            val context = layout.context
            
            // 检测是否是夜间模式
            val isNightMode = (context.resources.configuration.uiMode and 
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            
            // These casts rely on the tag set in onCreateViewHolder; a row built any other way
            // would fail here.
            val (descId, statsId) = layout.tag as Pair<*, *>
            val tvDescription = layout.findViewById<TextView>(descId as Int)
            val tvStats = layout.findViewById<TextView>(statsId as Int)
            
            tvDescription.text = item.description
            tvStats.text = "+${item.expGained} EXP"
            
            // Color.parseColor throws IllegalArgumentException if the attribute's colour string
            // cannot be parsed.
            val attrColor = android.graphics.Color.parseColor(item.attributeType.color)
            
            // 根据日夜模式使用不同的背景和文字颜色
            val (bgAlpha, textColor, secondaryTextColor, pressAlpha) = if (isNightMode) {
                // arrayOf with mixed types gives an Array<Any>, hence the casts below. Both
                // branches use alpha 15, so only the text and ripple colours differ.
                arrayOf(15, android.graphics.Color.WHITE, android.graphics.Color.parseColor("#999999"), "#33FFFFFF")
            } else {
                arrayOf(15, android.graphics.Color.BLACK, android.graphics.Color.parseColor("#666666"), "#33000000")
            }
            
            // Alpha 15 out of 255 gives about a 6% tint of the attribute colour. For example,
            // #FF5722 becomes argb(15, 255, 87, 34).
            val bgColor = android.graphics.Color.argb(bgAlpha as Int, 
                android.graphics.Color.red(attrColor),
                android.graphics.Color.green(attrColor),
                android.graphics.Color.blue(attrColor)
            )
            
            val drawable = android.graphics.drawable.GradientDrawable().apply {
                setColor(bgColor)
                // A stroke width of 0 draws no visible border.
                setStroke(0, attrColor)
                val radius = 8 * context.resources.displayMetrics.density
                cornerRadius = radius
            }
            
            // 应用文字颜色
            tvDescription.setTextColor(textColor as Int)
            tvStats.setTextColor(secondaryTextColor as Int)
            
            layout.apply {
                isClickable = true
                isFocusable = true
                
                // 创建按压时的涟漪效果（根据日夜模式调整颜色）
                val rippleColor = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor(pressAlpha as String))
                
                // 创建带有按压效果的背景
                val rippleDrawable = android.graphics.drawable.RippleDrawable(
                    rippleColor,
                    drawable,
                    null
                )
                
                background = rippleDrawable
                
                // 按下动画，点击时记录快捷活动
                TouchAnimationHelper.bindTouchListener(this, DialogActionCallback(2, this@QuickActivitiesManagerDialogFragment, item))
                
                // 长按事件 - 删除快捷活动
                setOnLongClickListener(LongPressActionListener(2, this@QuickActivitiesManagerDialogFragment, item))
            }
        }
        
        override fun getItemCount(): Int = items.size
        
        inner class ViewHolder(val layout: LinearLayout) : RecyclerView.ViewHolder(layout)
    }
    
    /**
     * 快速记录快捷活动
     */
    fun recordQuickActivity(quickActivity: QuickActivity) {
        lifecycleScope.launch {
            try {
                // 使用经验管理器记录快捷活动
                ExperienceManager.getInstance(requireContext()).recordQuickActivity(
                    requireActivity(),
                    quickActivity.attributeType,
                    quickActivity.description,
                    quickActivity.expGained,
                    quickActivity.iconRes
                )
                
                // 显示成功消息
                android.widget.Toast.makeText(
                    requireContext(),
                    "记录成功！+${quickActivity.expGained} EXP",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                
                // 通知回调
                onDismissCallback?.invoke()
                // The success toast and the callback have already run by the time this log line
                // runs.
                println("✅ [QuickActivitiesManager] 快捷活动记录成功: ${quickActivity.description}")
            } catch (e: Exception) {
                // Cancellation is rethrown for the same reason as in deleteQuickActivity, so a
                // cancelled record shows no failure toast.
                if (e is kotlinx.coroutines.CancellationException) throw e
                println("❌ [QuickActivitiesManager] 快捷活动记录失败: ${e.message}")
                e.printStackTrace()
                android.widget.Toast.makeText(
                    requireContext(),
                    "记录失败: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
