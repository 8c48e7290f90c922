/*
 * Shows a dialog after a record is saved, with the experience gained, and offers to save the same
 * activity as a quick activity. newInstance packs the values into the argument Bundle, and
 * onCreate unpacks them into fields and builds the repository. Views are inflated and themed in
 * onCreateView and onViewCreated, and onStart sizes the window. The add button runs
 * addToQuickActivities in lifecycleScope, which checks for a duplicate description, inserts, shows
 * a toast and dismisses. Dismissal happens only after a duplicate or a successful insert.
 */
package com.obvetro.grownup.ui.record

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.QuickActivityRepository
import com.obvetro.grownup.ui.theme.ThemeUtils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class RecordSuccessDialogFragment : DialogFragment() {

    /**
     * Set in onCreate, so addToQuickActivities must not run before that.
     */
    private lateinit var quickActivityRepository: QuickActivityRepository
    var attributeType: AttributeType? = null
    var description: String? = null
    private var expGained: Int = 0
    /**
     * Stays null unless the arguments contain "icon_res", which keeps "no icon" apart from a
     * resource id of 0.
     */
    private var iconRes: Int? = null

    companion object {
        /**
         * Values go through the arguments Bundle rather than fields, so they can be read back in
         * onCreate when the fragment is recreated.
         */
        fun newInstance(
            attributeType: AttributeType,
            description: String,
            expGained: Int,
            iconRes: Int?
        ): RecordSuccessDialogFragment {
            val fragment = RecordSuccessDialogFragment()
            val args = Bundle().apply {
                putSerializable("attribute_type", attributeType)
                putString("description", description)
                putInt("exp_gained", expGained)
                // The key is left out for a null icon so that onCreate can use containsKey to
                // restore null.
                if (iconRes != null) {
                    putInt("icon_res", iconRes)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new repository is built on every onCreate, from the shared database DAO and a fresh
        // DataSyncService.
        val database = com.obvetro.grownup.data.database.AppDatabase.getDatabase(requireContext())
        val userPreferences =
            com.obvetro.grownup.data.preferences.UserPreferences(requireContext())
        val dataSyncService =
            com.obvetro.grownup.service.DataSyncService(requireContext(), userPreferences)
        quickActivityRepository = QuickActivityRepository(
            database.quickActivityDao(),
            dataSyncService
        )
        
        // Retrieve arguments
        arguments?.let {
            val attr = it.getSerializable("attribute_type")
            // A missing value, or one of another type, becomes null, and the add button then only
            // dismisses.
            attributeType = attr as? AttributeType
            description = it.getString("description")
            // Defaults to 0 when the key is absent.
            expGained = it.getInt("exp_gained", 0)
            if (it.containsKey("icon_res")) {
                iconRes = it.getInt("icon_res")
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window background is made transparent so the rounded GradientDrawable set in
        // onViewCreated shows its corners.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_record_success, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart so the window exists. The width is 80% of the screen; for
        // example, 1080 px wide gives (1080 * 0.8).toInt() = 864 px. The height wraps the content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.8).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_success_title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_success_message)
        val btnAdd = view.findViewById<MaterialButton>(R.id.btn_add_to_quick)
        val btnClose = view.findViewById<Button>(R.id.btn_close)
        
        tvTitle.text = "记录保存成功！"
        // For example, expGained = 15 puts 15 in the first line, followed by the question on a
        // second line.
        tvMessage.text = "获得 $expGained 经验值\n是否将此活动添加到快捷活动？"
        
        btnAdd.setOnClickListener {
            // Both arguments must have been restored; otherwise nothing is saved and the dialog
            // just closes.
            if (description != null && attributeType != null) {
                addToQuickActivities(description!!, attributeType!!)
            } else {
                dismiss()
            }
        }
        
        btnClose.setOnClickListener {
            dismiss()
        }
        
        // Apply theme colors
        val context = context ?: return
        val primaryColor = ThemeUtils.getPrimaryColor(context)
        val isNightMode = ThemeUtils.isNightModeEnabled(context)
        
        // Set background based on theme
        val backgroundColor = if (isNightMode) {
            Color.parseColor("#1E1E1E") // 夜间模式背景色
        } else {
            Color.WHITE // 日间模式背景色
        }
        
        // Set text color based on theme
        val textColor = if (isNightMode) {
            Color.WHITE
        } else {
            Color.BLACK
        }
        
        // Apply colors to views
        // Root container background with rounded corners
        val drawable = GradientDrawable().apply {
            cornerRadius = 24f
            setColor(backgroundColor)
            if (isNightMode) {
                setStroke(2, Color.parseColor("#666666"))
            }
        }
        // Views are looked up again with safe calls, so a layout without one of these ids skips
        // that step instead of crashing.
        view.findViewById<View>(R.id.root_container)?.background = drawable
        view.findViewById<TextView>(R.id.tv_success_title)?.setTextColor(textColor)
        view.findViewById<TextView>(R.id.tv_success_message)?.setTextColor(textColor)
        view.findViewById<MaterialButton>(R.id.btn_add_to_quick)?.apply {
            setBackgroundColor(primaryColor)
            setTextColor(Color.WHITE)
        }
        view.findViewById<Button>(R.id.btn_close)?.setTextColor(
            if (isNightMode) Color.GRAY else Color.parseColor("#666666")
        )
    }
    
    /**
     * Public, so it can be called directly. The coroutine is tied to the fragment's lifecycle and
     * is cancelled when the fragment is destroyed.
     */
    fun addToQuickActivities(desc: String, attr: AttributeType) {
        lifecycleScope.launch {
            try {
                // Check if already exists
                val exists = quickActivityRepository.exists(desc)
                if (exists) {
                    android.widget.Toast.makeText(
                        requireContext(),
                        "该活动已在快捷活动中",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                    dismiss()
                    return@launch
                }
                
                // Add to quick activities
                val quickActivity = com.obvetro.grownup.data.model.QuickActivity(
                    0L,
                    attr,
                    desc,
                    expGained,
                    iconRes,
                    0
                )
                
                val insertedId = quickActivityRepository.insert(quickActivity)
                
                println("✅ [RecordSuccessDialog] 添加快捷活动成功: id=$insertedId, desc=$desc")
                android.widget.Toast.makeText(
                    requireContext(),
                    "已添加到快捷活动",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                
                dismiss()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                println("❌ [RecordSuccessDialog] 添加快捷活动失败: ${e.message}")
                e.printStackTrace()
                android.widget.Toast.makeText(
                    requireContext(),
                    "添加失败: ${e.message}",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
