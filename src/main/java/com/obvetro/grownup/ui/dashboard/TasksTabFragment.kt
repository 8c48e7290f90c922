/*
 * Shows the task list tab. It builds task and user-level repositories on one shared sync service,
 * wires a search field and attribute chips, and renders the matching tasks with subtask counts.
 * loadTaskData refills the cached allTasks from the repository and then calls filterTasks.
 * filterTasks rebuilds filteredTasks at once, then in a coroutine fetches the slot count and
 * subtask counts before pushing everything to the adapter. Typing and chip clicks only change
 * searchQuery or attributeFilters and rerun filterTasks over the cache, so onViewCreated must run
 * first to set up the lateinit views, repositories and adapter.
 */
package com.obvetro.grownup.ui.dashboard

import android.content.Intent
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
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.model.UserLevel
import com.obvetro.grownup.data.preferences.UserPreferences
import com.obvetro.grownup.data.repository.TaskRepository
import com.obvetro.grownup.data.repository.UserLevelRepository
import com.obvetro.grownup.service.DataSyncService
import kotlinx.coroutines.launch

class TasksTabFragment : Fragment() {
    
    private lateinit var tasksRecyclerView: RecyclerView
    internal lateinit var tasksAdapter: TaskListAdapter
    
    private lateinit var taskRepository: TaskRepository
    private lateinit var userLevelRepository: UserLevelRepository
    
    /**
     * Guards loadTaskData against starting a second load while one is running; the finally block
     * resets it, so a failed load does not block later ones.
     */
    private var isLoading = false
    internal var loadedOnce = false
    
    // 搜索和过滤相关
    internal lateinit var searchEditText: TextInputEditText
    private lateinit var filterChipGroup: ChipGroup
    internal var searchFilterContainer: LinearLayout? = null
    
    // 搜索和过滤状态
    private val allTasks = mutableListOf<Task>()
    /**
     * The same list instance is cleared and refilled on every filter pass and handed to the
     * adapter each time.
     */
    private val filteredTasks = arrayListOf<Task>()
    /**
     * An empty query disables text matching, so every task passes the search test.
     */
    private var searchQuery = ""
    /**
     * A null entry stands for the "general" chip, matching general tasks (slotIndex -1). An empty
     * set means no attribute filter at all.
     */
    internal val attributeFilters = mutableSetOf<AttributeType?>()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tasks_tab, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both repositories receive the same DataSyncService instance built here.
        val database = AppDatabase.getDatabase(requireContext())
        val userPreferences = UserPreferences(requireContext())
        val dataSyncService = DataSyncService(requireContext(), userPreferences)
        
        taskRepository = TaskRepository(
            taskDao = database.taskDao(),
            subTaskDao = database.subTaskDao(),
            dataSyncService = dataSyncService
        )
        
        userLevelRepository = UserLevelRepository(
            userLevelDao = database.userLevelDao(),
            dataSyncService = dataSyncService
        )
        
        // 初始化搜索和过滤UI组件
        searchFilterContainer = view.findViewById<LinearLayout>(R.id.search_filter_container)
        searchEditText = view.findViewById(R.id.search_edit_text)
        filterChipGroup = view.findViewById(R.id.filter_chip_group)

        
        // 设置搜索监听
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty query, which turns off text filtering rather
                // than hiding everything.
                searchQuery = s?.toString() ?: ""
                filterTasks()
            }
        })
        
        // 设置过滤Chip按钮
        val chipAll = filterChipGroup.findViewById<Chip>(R.id.chip_all)
        val chipGeneral = filterChipGroup.findViewById<Chip>(R.id.chip_general)
        val chipIntelligence = filterChipGroup.findViewById<Chip>(R.id.chip_intelligence)
        val chipPhysique = filterChipGroup.findViewById<Chip>(R.id.chip_physique)
        val chipAgility = filterChipGroup.findViewById<Chip>(R.id.chip_agility)
        val chipCharisma = filterChipGroup.findViewById<Chip>(R.id.chip_charisma)
        val chipMentality = filterChipGroup.findViewById<Chip>(R.id.chip_mentality)
        
        // "全部"Chip按钮点击事件
        chipAll.setOnClickListener { view ->
            chipAll.isChecked = true
            // 取消其他Chip按钮的选中状态
            chipGeneral.isChecked = false
            chipIntelligence.isChecked = false
            chipPhysique.isChecked = false
            chipAgility.isChecked = false
            chipCharisma.isChecked = false
            chipMentality.isChecked = false
            // Emptying the filter set makes every task pass the attribute test again.
            attributeFilters.clear()
            filterTasks()
        }
        
        // The general chip maps to null rather than to an enum value, matching general tasks
        // (slotIndex -1), whatever attribute type they are stored under.
        mapOf(
            chipGeneral to null,
            chipIntelligence to AttributeType.INTELLIGENCE,
            chipPhysique to AttributeType.PHYSIQUE,
            chipAgility to AttributeType.AGILITY,
            chipCharisma to AttributeType.CHARISMA,
            chipMentality to AttributeType.MENTALITY
        ).forEach { (chip, attributeType) ->
            chip.setOnClickListener { view ->
                chipAll.isChecked = false // 取消"全部"按钮的选中状态
                // A short pop animation scales up to 1.1 over 100 ms and back over another 100 ms;
                // it runs alongside the filtering and does not affect it.
                view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100)
                    .withEndAction {
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start()
                    }.start()

                // By the time the listener runs, the click has already toggled the chip, so
                // checked means the attribute was just selected. When every attribute chip is
                // cleared, the set empties and all tasks match again.
                if (chip.isChecked) {
                    attributeFilters.add(attributeType)
                } else {
                    attributeFilters.remove(attributeType)
                }
                
                filterTasks()
            }
        }
        
        // 初始化任务列表适配器
        tasksRecyclerView = view.findViewById(R.id.tasks_recycler_view)
        tasksAdapter = TaskListAdapter(
            onTaskClick = { task ->
                val intent = Intent(context, TaskDetailActivity::class.java).apply {
                    // Only the task id is passed; the detail screen receives nothing else about
                    // the task.
                    putExtra(TaskDetailContract.EXTRA_TASK_ID, task.id)
                }
                startActivity(intent)
            },
            // An empty slot starts a new task: type and attribute first, then the create dialog.
            onSlotClick = { slot -> TasksTabClickHandler(this, 1).invoke(slot) }
        )
        // The layout manager is built from the RecyclerView's own context, not the fragment's.
        tasksRecyclerView.layoutManager = LinearLayoutManager(tasksRecyclerView.context)
        tasksRecyclerView.adapter = tasksAdapter
        
        // 加载任务数据
        loadTaskData()
    }
    
    /**
     * 过滤任务
     */
    internal fun filterTasks() {
        filteredTasks.clear()
        
        // A task must pass both tests. Example with filters {null, INTELLIGENCE} and an empty
        // query: a task with slotIndex -1 stored as PHYSIQUE maps to null and matches. A slotIndex
        // 2 INTELLIGENCE task matches. A slotIndex 0 AGILITY task is dropped. Name and description
        // are searched case-insensitively.
        allTasks.forEach { task ->
            // 维度过滤
            val matchesAttribute = attributeFilters.isEmpty() || attributeFilters.contains(task.attributeType.takeIf { task.slotIndex != -1 })
            
            // 搜索查询过滤
            val matchesSearch = searchQuery.isEmpty() || 
                task.name.contains(searchQuery, ignoreCase = true) ||
                task.description.contains(searchQuery, ignoreCase = true)
            
            if (matchesAttribute && matchesSearch) {
                filteredTasks.add(task)
            }
        }
        
        // 更新适配器
        lifecycleScope.launch {
            try {
                // With no stored level, a level-0 UserLevel is used, so the slot count comes from
                // getAvailableTaskSlots for level 0.
                val userLevel = userLevelRepository.getUserLevel() ?: UserLevel(currentLevel = 0)
                val availableSlots = userLevel.getAvailableTaskSlots()
                
                // 重新加载子任务数量数据
                val subTaskCounts = mutableMapOf<Long, Int>()
                // Issues one count query per visible task, one after another, before the adapter
                // is touched.
                filteredTasks.forEach { task ->
                    val subTaskCount = taskRepository.getSubTaskCountByTaskId(task.id)
                    subTaskCounts[task.id] = subTaskCount
                }
                
                // Tasks and slots go in first; the counts are swapped in afterwards, and the full
                // rebind below makes them visible.
                tasksAdapter.updateTasks(filteredTasks, availableSlots)
                
                // 更新子任务数量数据
                val adapter = tasksAdapter
                // Clearing before putAll drops counts for tasks that no longer pass the filter.
                adapter.subtaskCounts.clear()
                adapter.subtaskCounts.putAll(subTaskCounts)
                adapter.notifyDataSetChanged()
                println("🔄 [TaskListAdapter] 更新子任务数量数据: ${subTaskCounts.size} 个任务的子任务信息")
                
                println("任务搜索过滤完成: 显示${filteredTasks.size}个任务，搜索词：'$searchQuery'，维度过滤：$attributeFilters")
            } catch (e: Exception) {
                // Errors are only logged, and the adapter keeps whatever it showed before.
                println("❌ 更新任务过滤数据失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 加载任务数据
     */
    fun loadTaskData() {
        println("📊 [TasksTabFragment] 开始加载任务数据, isLoading: $isLoading")
        // A call made while a load is in flight returns without queuing another load.
        if (isLoading) {
            println("⚠️ [TasksTabFragment] 正在加载中，跳过重复加载")
            return
        }
        
        lifecycleScope.launch {
            try {
                isLoading = true
                
                // 加载所有任务
                allTasks.clear()
                // The level and slot count are used here only for the completion log; filterTasks
                // fetches the level again itself.
                val userLevel = userLevelRepository.getUserLevel() ?: UserLevel(currentLevel = 0)
                val availableSlots = userLevel.getAvailableTaskSlots()
                // allTasks was already cleared above, so if this call throws, the cache stays
                // empty until the next successful load.
                val tasks = taskRepository.getAllTasks()
                allTasks.addAll(tasks)
                
                // 应用当前过滤条件
                filterTasks()
                
                // filterTasks only launches its coroutine, so this log and the isLoading reset can
                // happen before the adapter shows the new tasks.
                println("加载任务数据完成: 用户等级${userLevel.currentLevel}, ${availableSlots}个任务位, ${allTasks.size}个任务")
            } catch (e: Exception) {
                println("加载任务数据失败: ${e.message}")
                e.printStackTrace()
            } finally {
                // Runs after success or failure, so isLoading cannot stay true after a thrown
                // exception.
                isLoading = false
                println("📊 [TasksTabFragment] 加载完成，重置isLoading标志")
            }
        }
    }
    

}
