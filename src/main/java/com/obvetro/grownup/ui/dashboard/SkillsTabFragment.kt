/*
 * Shows the user's skills in a list narrowed by a text search and by attribute chips, and opens
 * dialogs to pick an attribute and create a skill in a free slot. onViewCreated builds the
 * repositories, wires the search box and chips to applyFilters, attaches the adapter and then
 * calls loadSkillsData. loadSkillsData fills allSkills from the repositories and sorts it.
 * applyFilters copies the matching skills into filteredSkills, then recounts free slots in a
 * coroutine before passing the list and slot flags to the adapter. Every slot count uses
 * currentLevel / 5 + 1, and the lateinit fields must be set in onViewCreated before any other
 * method runs.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.obvetro.grownup.R
import com.obvetro.grownup.data.database.AppDatabase
import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.repository.SkillRepository
import com.obvetro.grownup.data.repository.UserAttributeRepository
import kotlinx.coroutines.launch

/**
 * 技能标签页：显示各维度下的技能。
 * - 支持搜索和维度过滤。
 */
class SkillsTabFragment : Fragment() {

    private lateinit var skillsRecyclerView: RecyclerView
    internal lateinit var skillsAdapter: AllSkillsAdapter
    private lateinit var skillRepository: SkillRepository
    private lateinit var userAttributeRepository: UserAttributeRepository
    internal var isReady = false
    /**
     * Guards loadSkillsData against overlapping runs. It is set when the load coroutine starts and
     * cleared in its finally block, so a failed load does not leave it stuck.
     */
    private var isLoading = false
    /**
     * Every loaded skill, sorted by attribute type and then slotIndex. applyFilters reads from
     * this list and never changes it.
     */
    private val allSkills = mutableListOf<Skill>()
    /**
     * Rebuilt from allSkills on every applyFilters call, and that same list object is handed to
     * the adapter.
     */
    private val filteredSkills = mutableListOf<Skill>()
    internal lateinit var searchFilterContainer: LinearLayout
    internal lateinit var searchEditText: TextInputEditText
    private lateinit var filterChipGroup: ChipGroup
    /**
     * An empty query applies no text filter.
     */
    private var searchQuery = ""
    /**
     * An empty set means no attribute filter, so every attribute's skills pass.
     */
    internal val selectedAttributeTypes = mutableSetOf<AttributeType>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_skills_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireContext throws if the fragment is detached, which cannot happen inside
        // onViewCreated.
        val db = AppDatabase.getDatabase(requireContext())
        skillRepository = SkillRepository(db.skillDao())
        userAttributeRepository = UserAttributeRepository(db.userAttributeDao())

        // 初始化搜索和过滤控件
        searchFilterContainer = view.findViewById(R.id.search_filter_container)
        searchEditText = view.findViewById(R.id.search_edit_text)
        filterChipGroup = view.findViewById(R.id.filter_chip_group)

        // 设置搜索文本框的文本颜色为白色
        searchEditText.setTextColor(Color.WHITE)
        searchEditText.setHintTextColor(Color.WHITE)

        // 设置搜索监听器
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty query, so clearing the box shows every skill
                // again.
                searchQuery = s?.toString() ?: ""
                applyFilters()
            }
        })

        // 设置维度过滤监听器
        val chipAll = filterChipGroup.findViewById<Chip>(R.id.chip_all)
        val chipIntelligence = filterChipGroup.findViewById<Chip>(R.id.chip_intelligence)
        val chipPhysique = filterChipGroup.findViewById<Chip>(R.id.chip_physique)
        val chipAgility = filterChipGroup.findViewById<Chip>(R.id.chip_agility)
        val chipCharisma = filterChipGroup.findViewById<Chip>(R.id.chip_charisma)
        val chipMentality = filterChipGroup.findViewById<Chip>(R.id.chip_mentality)

        // "全部"按钮：清空所有选中项
        chipAll.setOnClickListener {
            // 取消选中所有其他chip
            chipIntelligence.isChecked = false
            chipPhysique.isChecked = false
            chipAgility.isChecked = false
            chipCharisma.isChecked = false
            chipMentality.isChecked = false
            // 清空selectedAttributeTypes
            selectedAttributeTypes.clear()
            // 执行过滤函数
            applyFilters()
            // 确保chipAll保持选中状态
            chipAll.isChecked = true
        }

        // 其他chip的点击监听器
        val chipListeners = mapOf(
            chipIntelligence to AttributeType.INTELLIGENCE,
            chipPhysique to AttributeType.PHYSIQUE,
            chipAgility to AttributeType.AGILITY,
            chipCharisma to AttributeType.CHARISMA,
            chipMentality to AttributeType.MENTALITY
        )

        // isChecked is read inside the click listener, so it already holds the chip's new state.
        // For example, checking Intelligence and then Agility gives {INTELLIGENCE, AGILITY}.
        // Unchecking both empties the set, which again shows all attributes.
        chipListeners.forEach { (chip, attributeType) ->
            chip.setOnClickListener {
                // 根据chip的选中状态更新selectedAttributeTypes
                if (chip.isChecked) {
                    // selectedAttributeTypes is a Set, so a repeated add changes nothing.
                    selectedAttributeTypes.add(attributeType)
                    // 当选中一个特定维度，确保"全部"按钮被取消选中
                    chipAll.isChecked = false
                    // 执行过滤函数
                    applyFilters()
                } else {
                    selectedAttributeTypes.remove(attributeType)
                    // 即使所有chip都未选中，也要执行applyFilters()
                    applyFilters()
                }
            }
        }

        println("🏗️ [SkillsTabFragment] 开始设置RecyclerView")
        skillsRecyclerView = view.findViewById(R.id.skills_recycler_view)
        
        // 创建处理器
        val logicHandler = SkillActionHandler(this, 1)
        val navActivity = SkillsTabAction(this, 0)
        
        // The adapter must exist before loadSkillsData runs, because applyFilters calls
        // skillsAdapter.setSkills.
        skillsAdapter = AllSkillsAdapter(logicHandler, navActivity)
        skillsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = skillsAdapter
        }
        println("✅ [SkillsTabFragment] RecyclerView设置完成")

        loadSkillsData()
    }

    /**
     * Reloads every skill for each attribute row the user has, then refilters. Calling it again
     * while a load is running does nothing.
     */
    fun loadSkillsData() {
        println("📊 [SkillsTabFragment] 开始加载技能数据, isLoading: $isLoading")
        
        // 防止重复加载
        if (isLoading) {
            println("⚠️ [SkillsTabFragment] 正在加载中，跳过重复加载")
            return
        }
        
        lifecycleScope.launch {
            isLoading = true
            // Clearing first means repeated loads replace the list instead of appending
            // duplicates.
            allSkills.clear()
            var totalRemainingSkills = 0
            
            try {
                // 获取用户所有属性
                val userAttributes = userAttributeRepository.getAllAttributesSync()
                println("📊 获取到用户维度: ${userAttributes.size} 个")
                
                // 收集所有技能并计算剩余可创建技能数
                userAttributes.forEach { attribute ->
                    // 获取该维度的所有技能
                    val skills = skillRepository.getSkillsByAttributeSync(attribute.attributeType)
                    // Skills are appended one attribute at a time, and the combined list is sorted
                    // before filtering.
                    allSkills.addAll(skills)
                    
                    // 计算该维度的剩余可创建技能数
                    val usedSlotsCount = skills.size
                    // Each attribute gets one slot, plus one more per five levels. For example,
                    // level 12 gives 12 / 5 + 1 = 3 slots, and with 2 skills that leaves 1
                    // remaining.
                    val totalSlotsCount = (attribute.currentLevel / 5) + 1
                    val remainingSlotsCount = totalSlotsCount - usedSlotsCount
                    // If an attribute has more skills than slots, the remainder is negative and is
                    // not subtracted from the total.
                    if (remainingSlotsCount > 0) {
                        totalRemainingSkills += remainingSlotsCount
                    }
                    
                    println("📊 ${attribute.attributeType.displayName}: ${skills.size}个技能, ${totalSlotsCount}个槽位, ${remainingSlotsCount}个剩余")
                }
                
                // 按维度和槽位排序
                allSkills.sortWith(compareBy<Skill> { it.attributeType }.thenBy { it.slotIndex })
                
                // 应用当前过滤器
                applyFilters()
                
                println("📊 加载技能数据完成，总技能数: ${allSkills.size}，总剩余技能位数: $totalRemainingSkills")
            } catch (e: Exception) {
                // A failure is only logged. Because allSkills was cleared first, it can stay
                // partly filled, and applyFilters is not called.
                println("❌ [SkillsTabFragment] 加载技能数据失败: ${e.message}")
                e.printStackTrace()
            } finally {
                isLoading = false
                println("📊 [SkillsTabFragment] 加载完成，重置isLoading标志")
            }
        }
    }

    /**
     * Filtering runs at once on the caller's thread. The adapter update runs later in a coroutine,
     * after the free-slot counts are read again from the repositories.
     */
    fun applyFilters() {
        // 应用搜索和维度过滤
        filteredSkills.clear()
        
        // A skill passes if its attribute is selected (or none are) and if the query appears in
        // its name or description, ignoring case. For example, query "run" matches a skill named
        // "Running".
        allSkills.forEach { skill ->
            // 检查维度过滤
            val matchesAttribute = selectedAttributeTypes.isEmpty() || selectedAttributeTypes.contains(skill.attributeType)
            
            // 检查搜索关键词
            val matchesSearch = searchQuery.isEmpty() || 
                                skill.name.contains(searchQuery, ignoreCase = true) ||
                                skill.description.contains(searchQuery, ignoreCase = true)
            
            if (matchesAttribute && matchesSearch) {
                filteredSkills.add(skill)
            }
        }
        
        // 更新适配器
        lifecycleScope.launch {
            // These are reset on each call, so the counts never carry over from an earlier filter
            // pass.
            var hasEmptySlots = false
            var totalEmptySlotCount = 0
            
            try {
                // 重新计算hasEmptySlots和totalEmptySlotCount
                val userAttributes = userAttributeRepository.getAllAttributesSync()
                
                // Slots are counted from the repositories rather than from filteredSkills, so the
                // create button and the remaining count ignore the search and chip filters.
                userAttributes.forEach { attribute ->
                    // 获取该维度的所有技能
                    val skills = skillRepository.getSkillsByAttributeSync(attribute.attributeType)
                    
                    // 计算该维度的剩余可创建技能数
                    val usedSlotsCount = skills.size
                    val totalSlotsCount = (attribute.currentLevel / 5) + 1
                    val remainingSlotsCount = totalSlotsCount - usedSlotsCount
                    
                    // With attributes left with 2 and -1 free slots, hasEmptySlots becomes true
                    // and totalEmptySlotCount becomes 2.
                    if (remainingSlotsCount > 0) {
                        hasEmptySlots = true
                        totalEmptySlotCount += remainingSlotsCount
                    }
                }
                
                // The create button and the locked hint are always opposites, so exactly one is
                // requested.
                skillsAdapter.setSkills(
                    skills = filteredSkills,
                    showCreateButton = hasEmptySlots,
                    showLockedHint = !hasEmptySlots,
                    remainingSlots = totalEmptySlotCount
                )          
                println("搜索过滤完成: 显示${filteredSkills.size}个技能，搜索词：'$searchQuery'，维度过滤：$selectedAttributeTypes")
            } catch (e: Exception) {
                println("❌ 更新过滤数据失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示维度选择对话框，列出各维度是否还有空槽位。
     */
    fun showAttributeSelectionDialog() {
        // Builds one item per AttributeType, in declaration order, using the same slot formula,
        // then shows the dialog.
        lifecycleScope.launch {
            try {
                val userAttributes = userAttributeRepository.getAllAttributesSync()
                val attrMap = userAttributes.associateBy { it.attributeType }
                val attributeSelectionItems = mutableListOf<AttributeSelectionItem>()

                for (type in AttributeType.values()) {
                    // Attribute types the user has no record for are left out of the dialog.
                    val userAttr = attrMap[type] ?: continue
                    val skills = skillRepository.getSkillsByAttributeSync(type)
                    val total = userAttr.currentLevel / 5 + 1
                    val used = skills.size
                    val hasEmpty = used < total
                    // nextUnlock is set only when every slot is full. For example, level 12 gives
                    // total 3, so the next unlock is level 15, where 15 / 5 + 1 = 4 slots.
                    val nextUnlock = if (!hasEmpty) (total * 5) else null
                    attributeSelectionItems.add(
                        AttributeSelectionItem(
                            attributeType = type,
                            isAvailable = hasEmpty,
                            nextUnlockLevel = nextUnlock
                        )
                    )
                }

                // The items and the selection handler are set as properties before show is called.
                val dialog = AttributeSelectionForSkillDialogFragment().apply {
                    attributes = attributeSelectionItems
                    onAttributeSelected = SkillActionHandler(this@SkillsTabFragment, 0)
                }
                dialog.show(parentFragmentManager, "AttributeSelectionDialog")
                println("显示维度选择对话框，维度数量: ${attributeSelectionItems.size}个")

            } catch (e: Exception) {
                println("❌ 显示维度选择对话框失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开创建技能对话框，使用该维度第一个空闲的槽位。
     */
    fun showSkillCreateDialog(attributeType: AttributeType) {
        lifecycleScope.launch {
            try {
                // 获取该维度的所有技能
                val skills = skillRepository.getSkillsByAttributeSync(attributeType)
                // The new skill takes the lowest slotIndex not yet used in this attribute, so gaps
                // left by earlier skills are filled first.
                val usedSlots = skills.map { it.slotIndex }.toSet()
                var nextSlot = 0
                // For used slots {0, 1, 3} the loop stops at 2. With no skills it stays at 0.
                while (nextSlot in usedSlots) {
                    nextSlot++
                }
                
                // The dialog receives the attribute type and the chosen free slot index.
                SkillEditDialogFragment.newInstance(
                    attributeType,
                    nextSlot,
                    null,
                    SkillsTabAction(this@SkillsTabFragment, 2)
                ).show(parentFragmentManager, "SkillCreateDialog")
                
                println("显示技能创建对话框: ${attributeType.displayName}, 槽位: $nextSlot")
            } catch (e: Exception) {
                println("❌ 创建技能对话框失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
}
