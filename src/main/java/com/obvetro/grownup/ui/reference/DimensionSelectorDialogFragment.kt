/*
 * Shows a dialog that lists attribute dimensions in a saved order, marks the one passed in as
 * current, and sends the picked one back through the fragment result API before closing. onCreate
 * reads the current dimension from the arguments. onViewCreated builds the list from
 * AttributeOrderManager. onStart, which runs after the view exists, paints the rounded background
 * for day or night mode. The inner adapter binds each row, compares it with the current dimension,
 * and hands the row's dimension and the adapter itself to the touch helper.
 */
package com.obvetro.grownup.ui.reference

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.ui.theme.ThemeManager
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.AttributeOrderManager
import com.obvetro.grownup.utils.TouchAnimationHelper

class DimensionSelectorDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_CURRENT_DIMENSION = "current_dimension"
    }

    /**
     * Set in onViewCreated and read only by setupRecyclerDimensions, so the list cannot be built
     * before the view is created.
     */
    private lateinit var attributeOrderManager: AttributeOrderManager
    private lateinit var recyclerDimensions: RecyclerView
    /**
     * Stays INTELLIGENCE unless the arguments carry a value under ARG_CURRENT_DIMENSION.
     */
    private var currentDimension: AttributeType = AttributeType.INTELLIGENCE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogStyle)
        
        // A missing argument, or one that is not an AttributeType, falls back to INTELLIGENCE, so
        // the check-mark comparison always has a value to test against.
        currentDimension = arguments?.getSerializable(ARG_CURRENT_DIMENSION) as? AttributeType
            ?: AttributeType.INTELLIGENCE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_dimension_selector, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window background is made transparent so that only the rounded drawable set on the
        // root layout below shows, corners included.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        // 应用主题
        view?.let { view ->
            val themeManager = ThemeManager(requireContext())
            val isNightMode = themeManager.isNightMode()
            
            // 设置对话框背景
            val rootLayout = view.findViewById<View>(R.id.root_layout_dimension_selector)
            // If the layout has no view with this id, no background is drawn and the window stays
            // transparent.
            if (rootLayout != null) {
                val backgroundColor = if (isNightMode) {
                    0xFF121212.toInt()
                } else {
                    Color.WHITE
                }
                // The radius is 20 dp turned into pixels; on a screen with density 2.0 this gives
                // 40 px.
                val cornerRadius = 20f * requireContext().resources.displayMetrics.density
                val gradientDrawable = GradientDrawable().apply {
                    setColor(backgroundColor)
                    this.cornerRadius = cornerRadius
                    // 夜间模式添加主题色边框
                    if (isNightMode) {
                        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())
                        // The stroke width of 2 is in pixels, and the stroke is added only in
                        // night mode.
                        setStroke(2, primaryColor)
                    }
                }
                rootLayout.background = gradientDrawable
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        attributeOrderManager = AttributeOrderManager(requireContext())
        
        // 初始化视图
        recyclerDimensions = view.findViewById(R.id.recycler_dimensions)
        
        // 设置RecyclerView
        setupRecyclerDimensions()
    }

    private fun setupRecyclerDimensions() {
        // 加载保存的顺序
        val dimensions = attributeOrderManager.loadOrder()
        
        recyclerDimensions.layoutManager = LinearLayoutManager(requireContext())
        // Rows appear in the order that loadOrder returns, so a saved reordering changes this list
        // too.
        recyclerDimensions.adapter = DimensionAdapter(dimensions, currentDimension) { selectedDimension ->
            // 返回选择结果
            val bundle = Bundle().apply {
                putSerializable("selected_dimension", selectedDimension)
            }
            // A listener must register under "dimension_selector" and read "selected_dimension" to
            // receive the choice; the dialog is dismissed right after the result is posted.
            setFragmentResult("dimension_selector", bundle)
            dismiss()
        }
    }

    inner class DimensionAdapter(
        private val dimensions: List<AttributeType>,
        private val currentDimension: AttributeType,
        val selectionCallback: (AttributeType) -> Unit
    ) : RecyclerView.Adapter<DimensionAdapter.DimensionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DimensionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dimension_selector, parent, false)
            return DimensionViewHolder(view)
        }

        override fun onBindViewHolder(holder: DimensionViewHolder, position: Int) {
            val dimension = dimensions[position]
            
            // 设置图标（使用渐变背景）
            val imageView = holder.iconView
            imageView.setImageResource(dimension.iconResId)
            
            // 设置渐变背景
            val gradient = when (dimension) {
                AttributeType.INTELLIGENCE -> Pair("#81C784", "#4CAF50") // 浅绿到深绿渐变
                AttributeType.PHYSIQUE -> Pair("#64B5F6", "#2196F3") // 浅蓝到深蓝渐变
                AttributeType.AGILITY -> Pair("#FFB74D", "#FF9800") // 浅橙到深橙渐变
                AttributeType.CHARISMA -> Pair("#F06292", "#E91E63") // 粉色渐变
                AttributeType.MENTALITY -> Pair("#BA68C8", "#9C27B0") // 紫色渐变
            }
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(Color.parseColor(gradient.first), Color.parseColor(gradient.second))
            ).apply {
                shape = GradientDrawable.OVAL
            }
            imageView.background = gradientDrawable
            
            // 添加padding让图标更小
            imageView.setPadding(6, 6, 6, 6)
            
            holder.nameView.text = dimension.displayName
            
            // 显示或隐藏选中标记
            holder.checkMarkView.visibility = if (dimension == currentDimension) {
                View.VISIBLE
            } else {
                View.GONE
            }
            
            // 添加触摸反馈
            TouchAnimationHelper.bindTouchListener(holder.itemView, DeferredAdapterAction(this, dimension, 1))
        }

        override fun getItemCount(): Int = dimensions.size

        /**
         * Each holder looks up its views once, and they are reused on every bind.
         */
        inner class DimensionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val iconView: ImageView = itemView.findViewById(R.id.iv_dimension_icon)
            val nameView: TextView = itemView.findViewById(R.id.tv_dimension_name)
            val checkMarkView: ImageView = itemView.findViewById(R.id.iv_check_mark)
        }
    }
}
