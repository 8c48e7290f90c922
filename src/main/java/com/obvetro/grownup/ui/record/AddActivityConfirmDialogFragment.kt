/*
 * The dialog takes its example text, attribute type, EXP value and usage type from the bundle that
 * newInstance builds, and onCreate reads them back under the same string keys, so a key renamed in
 * one place only falls back to a default or throws. onCreate also opens the database before any
 * view exists. onViewCreated then sets the title, hands the confirm button to
 * AddActivityConfirmClickListener and starts checkUsageStatus.
 */
package com.obvetro.grownup.ui.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.repository.ActivityIconRepository
import kotlinx.coroutines.launch

/**
 * 通过示例记录活动的确认对话框：每个示例每种用途最多记录两次（checkUsageStatus），
 * 确认后 addActivityRecord 记下活动、加经验并累计使用次数
 */
class AddActivityConfirmDialogFragment : DialogFragment() {

    lateinit var exampleText: String
    lateinit var attributeType: AttributeType
    var expValue = 1
    var usageType = UsageType.DETAIL_EXPLANATION
    lateinit var database: AppDatabase
    val activityIconRepository = ActivityIconRepository()

    companion object {
        enum class UsageType { DETAIL_EXPLANATION, DEEP_STUDY }

        fun newInstance(exampleText: String, attributeType: AttributeType, expValue: Int, usageType: UsageType) =
            AddActivityConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("example_text", exampleText)
                    putSerializable("attribute_type", attributeType)
                    putInt("exp_value", expValue)
                    // The usage type is stored as its name; onCreate turns it back with valueOf,
                    // which throws on a name that matches no constant.
                    putString("usage_type", usageType.name)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        exampleText = args.getString("example_text", "")
        // If attribute_type is absent, this throws, since null cannot be cast to the non-null
        // AttributeType.
        attributeType = args.getSerializable("attribute_type") as AttributeType
        expValue = args.getInt("exp_value", 1)
        usageType = UsageType.valueOf(args.getString("usage_type", UsageType.DETAIL_EXPLANATION.name))
        database = AppDatabase.getDatabase(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_add_activity_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setTitle("记录「$exampleText」+$expValue EXP")
        view.findViewById<Button>(R.id.btn_confirm).setOnClickListener(AddActivityConfirmClickListener(this, 0))
        // checkUsageStatus runs in the fragment's lifecycle scope, so it is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch { checkUsageStatus() }
    }
}
