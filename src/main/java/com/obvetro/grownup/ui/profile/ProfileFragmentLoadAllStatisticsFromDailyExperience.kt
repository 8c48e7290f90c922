/*
 * Fills the profile statistics views from every daily experience record plus the user level's
 * total experience. Total experience always comes from the user level, while activity count,
 * streak, active days, daily average and best day come from the daily records. An empty record
 * list shows zeros for the daily-derived figures, and so does any exception. In both cases the
 * total is still fetched separately.
 */
package com.obvetro.grownup.ui.profile

/**
 * 从DailyExperience表计算所有统计数据
 */
internal suspend fun ProfileFragment.loadAllStatisticsFromDailyExperience() {
    try {
        println("📊 开始从DailyExperience计算所有统计数据...")
        
        // 获取所有DailyExperience数据
        val allDailyExp = dailyExperienceRepository.getAll()
        println("📊 DailyExperience总记录数: ${allDailyExp.size}")
        
        // With an empty list, the else branch shows zeros for every figure except total
        // experience.
        if (allDailyExp.isNotEmpty()) {
            // 1. 总经验值从UserLevel获取
            val userLevel = userLevelRepository.getUserLevel()
            // A missing user level record counts as 0.
            val totalExp = userLevel?.totalExp ?: 0
            tvTotalExp.text = formatValue(totalExp)
            println("📊 总经验值（UserLevel.totalExp）: $totalExp")
            
            // 2. 活动总数从DailyExperience计算
            val totalActivities = allDailyExp.sumOf { it.totalActivities }
            tvTotalActivities.text = formatValue(totalActivities)
            println("📊 活动总数（DailyExperience）: $totalActivities")
            
            // 3. 连续天数从DailyExperience计算
            val streakDays = countConsecutiveDays(allDailyExp)
            showStreakDays(streakDays)
            println("📊 连续天数（DailyExperience）: $streakDays")
            
            // 4. 活动天数 = 有经验记录的天数
            val activityDays = allDailyExp.count { it.totalExp > 0 }
            tvActivityDays.text = activityDays.toString()
            println("📊 活动天数（DailyExperience）: $activityDays")
            
            // 5. 日均经验 = 总经验值 / 活动天数
            val avgExpPerDay = if (activityDays > 0) totalExp / activityDays else 0
            tvAvgExpPerDay.text = formatValue(avgExpPerDay)
            println("📊 日均经验（DailyExperience）: $avgExpPerDay")
            
            // 6. 最高日经验
            val maxDailyExp = allDailyExp.maxOfOrNull { it.totalExp } ?: 0
            tvMaxDailyExp.text = formatValue(maxDailyExp)
            println("📊 最高日经验（DailyExperience）: $maxDailyExp")
            
            // 添加调试信息
            println("📊 最近5天数据:")
            // Prints the last five records in the order getAll returns them, or fewer if fewer
            // exist.
            allDailyExp.takeLast(5).forEach { exp ->
                println("   - ${exp.date}: ${exp.totalExp} EXP, ${exp.totalActivities} 活动")
            }
        } else {
            // 即使没有DailyExperience数据，也获取总经验值
            val userLevel = userLevelRepository.getUserLevel()
            val totalExp = userLevel?.totalExp ?: 0
            tvTotalExp.text = formatValue(totalExp)
            println("📊 总经验值（UserLevel.totalExp）: $totalExp")
            
            // 如果没有数据，显示默认值
            tvTotalActivities.text = "0"
            showStreakDays(0)
            tvActivityDays.text = "0"
            tvAvgExpPerDay.text = "0"
            tvMaxDailyExp.text = "0"
            println("📊 DailyExperience无数据，使用默认值（总经验值除外）")
        }
        
        println("📊 所有统计数据计算完成（基于DailyExperience）")
        
    } catch (e: Exception) {
        println("❌ 计算DailyExperience统计数据失败: ${e.message}")
        e.printStackTrace()
        // 出错时，尝试获取总经验值，其他显示默认值
        try {
            val userLevel = userLevelRepository.getUserLevel()
            val totalExp = userLevel?.totalExp ?: 0
            tvTotalExp.text = formatValue(totalExp)
            println("📊 总经验值（UserLevel.totalExp）: $totalExp")
        } catch (ue: Exception) {
            println("❌ 获取UserLevel失败: ${ue.message}")
            tvTotalExp.text = "0"
        }
        
        // These resets run whether or not the nested fetch succeeded.
        tvTotalActivities.text = "0"
        showStreakDays(0)
        tvActivityDays.text = "0"
        tvAvgExpPerDay.text = "0"
        tvMaxDailyExp.text = "0"
    }
}
