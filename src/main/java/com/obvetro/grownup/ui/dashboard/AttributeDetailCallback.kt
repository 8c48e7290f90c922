/*
 * Serves the attribute detail screen through one callback whose kind picks the work. Kind 0 takes
 * a nullable list of activity records and rebuilds the recent-activities list. Kind 1 opens the
 * skill edit dialog for a Skill, and any other kind opens the task detail dialog for a Task. For
 * kind 0, each record is inflated into a card and given a relative time label, a colored circle,
 * an icon sized by where it came from, and a touch handler. Coroutines on the fragment's
 * lifecycleScope finish the job afterwards: one per card fills its skill and task tags, and one
 * per rebuild sets the "view more" button. The three container views are reached through
 * fragment.view with safe calls, while requireContext inside the loop needs the fragment to be
 * attached.
 */
package com.obvetro.grownup.ui.dashboard

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityRecord
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.Task
import com.obvetro.grownup.data.repository.ActivityIconRepository
import com.obvetro.grownup.ui.theme.ThemeUtils
import com.obvetro.grownup.utils.ToolIconMapper
import com.obvetro.grownup.utils.TouchAnimationHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

// AttributeDetailFragment 的统一回调：0 加载最近活动记录，1 技能点击，其他为任务点击
class AttributeDetailCallback(private val fragment: AttributeDetailFragment, private val kind: Int) :
        (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The kind is fixed at construction, so the same instance always casts p1 the same way; an
        // argument of the wrong type fails with a ClassCastException.
        when (kind) {
            0 -> {
                // The cast admits null, and both null and an empty list take the empty-state
                // branch below; the log then prints 0 for null.
                val activities = p1 as List<ActivityRecord>?
                println(
                        "🔍 [AttributeDetail] ${fragment.attributeType.displayName}维度加载到 ${activities?.size ?: 0} 条最近活动记录"
                )
                // These views are looked up on every call rather than cached, so a call made after
                // the fragment's view is gone only skips their updates.
                val llRecentActivities =
                        fragment.view?.findViewById<LinearLayout>(R.id.ll_recent_activities)
                val tvNoActivities = fragment.view?.findViewById<TextView>(R.id.tv_no_activities)
                val btnViewMore = fragment.view?.findViewById<MaterialButton>(R.id.btn_view_more_activities)

                // In the empty state the "view more" button is hidden directly, and no record
                // count is queried.
                if (activities.isNullOrEmpty()) {
                    llRecentActivities?.visibility = View.GONE
                    tvNoActivities?.visibility = View.VISIBLE
                    btnViewMore?.visibility = View.GONE
                } else {
                    // The button's visibility is not touched here; updateMoreActivitiesButton sets
                    // it once the count query returns.
                    llRecentActivities?.visibility = View.VISIBLE
                    tvNoActivities?.visibility = View.GONE
                    // 清除现有子视图
                    llRecentActivities?.removeAllViews()

                    // 创建活动记录卡片
                    activities.forEach { activity ->
                        // 使用item_activity_record布局创建卡片
                        val cardView =
                                LayoutInflater.from(fragment.requireContext())
                                        .inflate(R.layout.item_activity_record, null, false)

                        // 适配夜间模式
                        val cardBackground =
                                if (ThemeUtils.isNightModeEnabled(fragment.requireContext())) {
                                    Color.parseColor("#2E2E2E")
                                } else {
                                    Color.WHITE
                                }
                        (cardView as? MaterialCardView)?.setCardBackgroundColor(cardBackground)

                        // 获取视图引用
                        val tvRecordIcon = cardView.findViewById<TextView>(R.id.tv_record_icon)
                        // These lookups have no safe call, so the item layout must contain every
                        // one of these ids.
                        val ivActivityIcon = cardView.findViewById<ImageView>(R.id.iv_activity_icon)
                        val tvRecordAttribute = cardView.findViewById<TextView>(R.id.tv_record_attribute)
                        val tvRecordDescription =
                                cardView.findViewById<TextView>(R.id.tv_record_description)
                        val tvRecordExp = cardView.findViewById<TextView>(R.id.tv_record_exp)
                        val tvRecordExpValue = cardView.findViewById<TextView>(R.id.tv_record_exp_value)
                        val tvRecordTime = cardView.findViewById<TextView>(R.id.tv_record_time)
                        val layoutRecordAssoc =
                                cardView.findViewById<LinearLayout>(R.id.layout_record_associations)
                        val tvSkillTag = cardView.findViewById<TextView>(R.id.tv_skill_tag)
                        val tvTaskTag = cardView.findViewById<TextView>(R.id.tv_task_tag)

                        // 设置数据
                        tvRecordDescription.text = activity.description
                        // Shows the gain with a plus sign, for example expGained 15 becomes "+15".
                        tvRecordExpValue.text = "+${activity.expGained}"

                        // 设置时间，智能显示今天/昨天/更早日期
                        val timestamp = activity.timestamp
                        // Today's year and day-of-year are read before timeInMillis is overwritten
                        // with the record time, so one Calendar serves both; reversing the order
                        // would compare the record with itself.
                        val calendar = java.util.Calendar.getInstance()
                        val todayYear = calendar.get(java.util.Calendar.YEAR)
                        val todayDayOfYear = calendar.get(java.util.Calendar.DAY_OF_YEAR)

                        calendar.timeInMillis = timestamp
                        val recordYear = calendar.get(java.util.Calendar.YEAR)
                        val recordDayOfYear = calendar.get(java.util.Calendar.DAY_OF_YEAR)

                        // Every label below formats in the default locale and the device's default
                        // time zone, the same zone the Calendar uses.
                        val timeText = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))

                        // Branches are tried in order, with day numbers compared inside one year.
                        // If today is day 100 of the year, a record on day 99 reads "昨天 HH:mm",
                        // one on day 98 reads "前天 HH:mm", and one on day 90 falls to the MM-dd
                        // HH:mm form. A record from an earlier year also carries the year.
                        tvRecordTime.text =
                                when {
                                    // 今天
                                    recordYear == todayYear && recordDayOfYear == todayDayOfYear ->
                                            "今天 $timeText"
                                    // 昨天
                                    recordYear == todayYear && recordDayOfYear == todayDayOfYear - 1 ->
                                            "昨天 $timeText"
                                    // 前天
                                    recordYear == todayYear && recordDayOfYear == todayDayOfYear - 2 ->
                                            "前天 $timeText"
                                    // 去年及以前
                                    recordYear < todayYear ->
                                            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                                                    .format(Date(timestamp))
                                    // 今年其他日期
                                    else ->
                                            SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                                                    .format(Date(timestamp))
                                }

                        // 设置圆形背景颜色
                        try {
                            // Color.parseColor throws on a string it cannot parse, which sends
                            // control to the catch block.
                            val color = Color.parseColor(activity.attributeType.color)
                            // A fresh oval drawable is made per card, so changing one card's color
                            // never affects another.
                            val drawable = android.graphics.drawable.GradientDrawable()
                            drawable.shape = android.graphics.drawable.GradientDrawable.OVAL
                            drawable.setColor(color)
                            tvRecordIcon.background = drawable
                            tvRecordIcon.text = "" // 清空文本，只保留圆形背景
                        } catch (e: Exception) {
                            // The fallback builds the same oval with a fixed color, so every card
                            // gets a circle whether or not parsing succeeds.
                            println("解析颜色失败: ${activity.attributeType.color}")
                            // 如果颜色解析失败，使用默认颜色
                            val defaultColor = Color.parseColor("#2196F3")
                            val drawable = android.graphics.drawable.GradientDrawable()
                            drawable.shape = android.graphics.drawable.GradientDrawable.OVAL
                            drawable.setColor(defaultColor)
                            tvRecordIcon.background = drawable
                            tvRecordIcon.text = "" // 清空文本，只保留圆形背景
                        }

                        // 设置活动图标
                        var isToolIcon = false

                        // 优先使用工具图标映射
                        val toolIconRes = ToolIconMapper.getToolIcon(activity.description)
                        // Icons resolve in order: first a ToolIconMapper match on the description,
                        // which also marks the icon as a tool icon; then the record's own iconRes;
                        // then a repository lookup by description and attribute.
                        val iconRes: Int =
                                if (toolIconRes != null) {
                                    isToolIcon = true
                                    toolIconRes
                                } else {
                                    activity.iconRes
                                            ?: run {
                                                // A new repository instance is created for each card
                                                // that reaches this fallback.
                                                val repository = ActivityIconRepository()
                                                repository.findIconByExample(
                                                        activity.description,
                                                        activity.attributeType
                                                )
                                            }
                                }

                        // 根据图标类型设置尺寸
                        val layoutParams = ivActivityIcon.layoutParams
                        val density = cardView.resources.displayMetrics.density
                        // Tool icons get 30dp and other icons 18dp; at density 3.0 that is 90px
                        // against 54px.
                        if (isToolIcon) {
                            // 工具图标：设置为30dp
                            layoutParams.width = (30 * density).toInt()
                            layoutParams.height = (30 * density).toInt()
                        } else {
                            // 普通图标：设置为18dp
                            layoutParams.width = (18 * density).toInt()
                            layoutParams.height = (18 * density).toInt()
                        }
                        // The params are assigned back so the view requests a new layout; only
                        // changing their fields would not.
                        ivActivityIcon.layoutParams = layoutParams

                        // The tint below depends on the same flag, keeping size and coloring
                        // consistent for each icon source.
                        ivActivityIcon.setImageResource(iconRes)

                        // 工具图标不需要着色，普通图标使用白色
                        if (isToolIcon) {
                            // 工具图标使用原色，清除颜色过滤
                            ivActivityIcon.clearColorFilter()
                        } else {
                            // 普通图标使用白色
                            ivActivityIcon.setColorFilter(Color.WHITE)
                        }

                        // 填充关联技能/任务
                        fragment.lifecycleScope.launch {
                            // One coroutine is started per card, so each card's tags appear when
                            // its own repository lookups finish. The coroutines are cancelled with
                            // the fragment's lifecycle.
                            fillActivityAssociations(
                                    activity,
                                    layoutRecordAssoc,
                                    fragment,
                                    tvSkillTag,
                                    tvTaskTag
                            )
                        }

                        // 添加点击事件
                        // 点击活动卡片时，显示详情
                        TouchAnimationHelper.bindTouchListener(cardView, ClickActionHandler(1, fragment, activity))

                        // 设置布局参数
                        val layoutParams2 =
                                LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                        // An 8dp gap between cards, for example 16px at density 2.0.
                        layoutParams2.bottomMargin =
                                (8 * fragment.resources.displayMetrics.density).toInt() // 8dp
                        // These params replace whatever the inflated root had, because it was
                        // inflated without a parent.
                        cardView.layoutParams = layoutParams2

                        // 直接添加卡片到LinearLayout
                        llRecentActivities?.addView(cardView)
                    }

                    println("🔧 直接添加了 ${activities.size} 个活动卡片到LinearLayout")

                    // 检查是否需要显示"查看更多"按钮
                    fragment.lifecycleScope.launch {
                        // This runs once per non-empty rebuild, after every card has been added,
                        // and queries the full record count for the attribute.
                        updateMoreActivitiesButton(fragment, btnViewMore)
                    }
                }
            }
            1 -> {
                val skill = p1 as Skill
                // The dialog is opened for the slot stored on the skill itself.
                fragment.showSkillEditDialog(skill.slotIndex, skill)
            }
            else -> {
                val task = p1 as Task
                // Any kind other than 0 and 1 lands here, so the caller must pass a Task.
                fragment.showTaskDetailDialog(task)
            }
        }
    }
}

/** Fills a record card's skill and task tags; the row stays hidden when the record has neither. */
private suspend fun fillActivityAssociations(
        activity: ActivityRecord,
        associationsLayout: LinearLayout,
        fragment: AttributeDetailFragment,
        skillTag: TextView,
        taskTag: TextView
) {
    // Any exception from the repository calls hides the whole association row, while the tags keep
    // whatever visibility was set before the failure.
    try {
        var hasAnyAssociation = false
        // A null skillId skips the lookup, and a lookup that returns null hides the tag the same
        // way.
        val skill = activity.skillId?.let { fragment.skillRepository.getSkillById(it) }
        if (skill != null) {
            skillTag.text = "🎓 ${skill.name}"
            hasAnyAssociation = true
        }
        skillTag.visibility = if (skill != null) View.VISIBLE else View.GONE
        val task = activity.taskId?.let { fragment.taskRepository.getTaskById(it) }
        if (task != null) {
            // The sub-task is looked up only when the parent task was found, and its name follows
            // a dash, for example "📋 Read - Chapter 1".
            val subTask = activity.subTaskId?.let { fragment.taskRepository.getSubTaskById(it) }
            taskTag.text = if (subTask != null) "📋 ${task.name} - ${subTask.name}" else "📋 ${task.name}"
            hasAnyAssociation = true
        }
        taskTag.visibility = if (task != null) View.VISIBLE else View.GONE
        // The row is shown only if at least one tag was filled.
        associationsLayout.visibility = if (hasAnyAssociation) View.VISIBLE else View.GONE
    } catch (e: Exception) {
        println("加载活动关联信息失败: ${e.message}")
        associationsLayout.visibility = View.GONE
    }
}

/** Shows "view more" only when the attribute has more records than the 5 on the card list. */
private suspend fun updateMoreActivitiesButton(fragment: AttributeDetailFragment, btnViewMore: MaterialButton?) {
    val totalCount = fragment.statisticsViewModel.repository.getRecordCountByAttribute(fragment.attributeType)
    // The threshold is strict: a count of 5 hides the button, and 6 shows it.
    btnViewMore?.visibility = if (totalCount > 5) View.VISIBLE else View.GONE
    println("${fragment.attributeType.displayName}维度总记录数: $totalCount, 显示查看更多按钮: ${totalCount > 5}")
}
