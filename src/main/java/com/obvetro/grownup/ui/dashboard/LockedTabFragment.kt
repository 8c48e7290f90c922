/*
 * Shows a placeholder tab that states the level at which a named feature unlocks. newInstance
 * packs the tab name and unlock level into the arguments bundle, onCreate reads them back into
 * fields, and onViewCreated formats them into the two message views. The fragment therefore has to
 * be created with those argument keys before its view is built.
 */
package com.obvetro.grownup.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.obvetro.grownup.R

/**
 * 锁定标签页Fragment
 */
class LockedTabFragment : Fragment() {
    
    /**
     * Only assigned in onCreate when arguments exist. Without them, reading it in onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tabName: String
    private var unlockLevel: Int = 1
    
    companion object {
        fun newInstance(unlockLevel: Int, tabName: String): LockedTabFragment {
            val fragment = LockedTabFragment()
            val args = Bundle()
            args.putString("tab_name", tabName)
            args.putInt("unlock_level", unlockLevel)
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing tab_name key falls back to an empty string, and a missing unlock_level
            // falls back to 1, which matches the field's default.
            tabName = it.getString("tab_name", "")
            unlockLevel = it.getInt("unlock_level", 1)
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_locked_tab, container, false)
        return view
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val lockMessage = view.findViewById<android.widget.TextView>(R.id.tv_lock_message)
        // With tab name "X" and level 3, the text reads "X功能将在3级开启".
        lockMessage.text = "${tabName}功能将在${unlockLevel}级开启"
        
        val lockSubtitle = view.findViewById<android.widget.TextView>(R.id.tv_lock_subtitle)
        lockSubtitle.text = "记录活动获得经验值，提升等级解锁更多功能！"
        
        println("显示锁定标签页: $tabName, 解锁等级: $unlockLevel")
    }
}
