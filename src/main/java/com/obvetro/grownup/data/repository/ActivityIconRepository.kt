/*
 * Maps an activity example name plus an AttributeType to a drawable resource ID. It first resolves
 * the example to a second-level category name, then looks that name up in a fixed category-to-icon
 * table. findIconByExample drives the flow: findSubcategoryByExample tries exact membership in
 * ActivityExampleRepository's example lists, then substring matching against the per-attribute
 * category list, then hard-coded keyword rules, and returns the first hit. getIconBySubcategory
 * turns a name into an icon, and getIconsByAttribute applies it to a whole attribute's category
 * list. The class holds no mutable state, and each lookup rebuilds its inputs.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.AttributeType

/**
 * 活动示例与图标映射仓库
 * 负责根据活动示例名称和属性类型，动态查找对应的二级分类和图标
 * 这是二级分类驱动的图标匹配策略的数据层实现
 */
class ActivityIconRepository {

    /**
     * 二级分类与图标的静态映射表
     * 格式：二级分类名称 -> 图标资源ID
     */
    private val subcategoryIconMap: Map<String, Int> = mapOf(
        // ==================== 智力维度 ====================
        "语言学习" to R.drawable.ic_language,
        "文字著作" to R.drawable.ic_book,
        "诗词歌赋" to R.drawable.ic_poetry,
        "生活常识" to R.drawable.ic_lightbulb,
        "地理世界" to R.drawable.ic_world_history,
        "基础逻辑" to R.drawable.ic_logic,
        "批判分析" to R.drawable.ic_analysis,
        "创新创造" to R.drawable.ic_creativity,
        "系统全局" to R.drawable.ic_system,
        "深度反思" to R.drawable.ic_depth,
        "战略预判" to R.drawable.ic_prediction,
        "中国古代思想" to R.drawable.ic_ancient_wisdom,
        "西方哲学" to R.drawable.ic_philosophy,
        "中国历史" to R.drawable.ic_china_history,
        "世界历史" to R.drawable.ic_history,
        "自然科学" to R.drawable.ic_nature_science,
        "社科人文" to R.drawable.ic_humanities,
        "应用技术" to R.drawable.ic_technology,
        "定律法则" to R.drawable.ic_law,
        "基础原理" to R.drawable.ic_science,
        "智慧思考" to R.drawable.ic_wisdom_awakening,
        "生活哲学" to R.drawable.ic_library_books,

        // ==================== 体魄维度 ====================
        "心肺耐力" to R.drawable.ic_cardio,
        "肌肉力量" to R.drawable.ic_strength,
        "肌肉耐力" to R.drawable.ic_endurance,
        "柔韧拉伸" to R.drawable.ic_flexibility,
        "球类运动" to R.drawable.ic_ball_sports,
        "球类技巧" to R.drawable.ic_target,
        "水上运动" to R.drawable.ic_water_sports,
        "游泳协调" to R.drawable.ic_coordination,
        "格斗武术" to R.drawable.ic_martial_arts,
        "户外运动" to R.drawable.ic_outdoor_sports,
        "体操技巧" to R.drawable.ic_statistics,
        "舞蹈协调" to R.drawable.ic_person,
        "营养饮食" to R.drawable.ic_nutrition,
        "睡眠管理" to R.drawable.ic_sleep,
        "疾病预防" to R.drawable.ic_prevention,
        "康复护理" to R.drawable.ic_recovery,

        // ==================== 敏捷维度 ====================
        "反应力训练" to R.drawable.ic_reaction,
        "运动反应" to R.drawable.ic_fire,
        "决策反应" to R.drawable.ic_decision,
        "精细动作" to R.drawable.ic_precision,
        "手眼脚协调" to R.drawable.ic_touch,
        "投掷接球" to R.drawable.ic_catch,
        "打字输入" to R.drawable.ic_control,
        "静态平衡" to R.drawable.ic_static_balance,
        "动态平衡" to R.drawable.ic_dynamic_balance,
        "空间思维" to R.drawable.ic_spatial,
        "距离判断" to R.drawable.ic_search,
        "方向定位" to R.drawable.ic_arrow_forward,
        "敏捷训练" to R.drawable.ic_advanced_skill,
        "趣味技巧" to R.drawable.ic_innovative_skill,

        // ==================== 魅力维度 ====================
        "日常社交" to R.drawable.ic_people,
        "社交技能" to R.drawable.ic_network_social,
        "对话技巧" to R.drawable.ic_speech,
        "礼仪礼节" to R.drawable.ic_elegance,
        "情绪识别" to R.drawable.ic_emotional_intelligence,
        "情绪管理" to R.drawable.ic_settings,
        "语言表达" to R.drawable.ic_document,
        "文字表达" to R.drawable.ic_writing,
        "非语言沟通" to R.drawable.ic_gesture,
        "声音训练" to R.drawable.ic_notification,
        "发音练习" to R.drawable.ic_phone,
        "演讲训练" to R.drawable.ic_presentation,
        "公开表达" to R.drawable.ic_special_skill,
        "领导能力" to R.drawable.ic_hero_evolution,
        "组织能力" to R.drawable.ic_organization,
        "合作能力" to R.drawable.ic_team,
        "影响力" to R.drawable.ic_influence,
        "外在形象" to R.drawable.ic_appearance,
        "气场培养" to R.drawable.ic_charm,
        "品格修炼" to R.drawable.ic_cultivation,
        "生活品味" to R.drawable.ic_palette,
        "个人品牌" to R.drawable.ic_title_badge,

        // ==================== 心智维度 ====================
        "呼吸冥想" to R.drawable.ic_meditation,
        "冥想进阶" to R.drawable.ic_spiritual_practice,
        "放松训练" to R.drawable.ic_adaptability,
        "内心平和" to R.drawable.ic_self_reflection,
        "情绪调节" to R.drawable.ic_emotion_regulation,
        "情绪稳定" to R.drawable.ic_shield,
        "克服负面情绪" to R.drawable.ic_emotional_healing,
        "压力应对" to R.drawable.ic_stress_management,
        "心理调适" to R.drawable.ic_stress_resistance,
        "突破心理障碍" to R.drawable.ic_resilience,
        "觉察练习" to R.drawable.ic_eye,
        "自我关怀" to R.drawable.ic_self_efficacy,
        "改正性格缺陷" to R.drawable.ic_self_realization,
        "人生方向" to R.drawable.ic_life_meaning,
        "人生修炼" to R.drawable.ic_growth_watermark,
        "积极心态" to R.drawable.ic_love_compassion,
    )
    
    /**
     * 根据活动示例和属性类型查找对应的图标资源ID
     * @param example 活动示例名称
     * @param attributeType 属性类型
     * @return 图标资源ID
     */
    fun findIconByExample(example: String, attributeType: AttributeType): Int {
        // 步骤1：根据活动示例名称和属性类型，动态查找对应的二级分类
        val subcategory = findSubcategoryByExample(example, attributeType)
        // Prints to standard output on every call, including when no category is found, in
        // addition to whatever the matching stages print themselves.
        println("🔍 [ActivityIconRepository] 查找图标 - 条目: '$example', 维度: ${attributeType.name}, 找到二级分类: '$subcategory'")

        // 步骤2：根据二级分类获取对应的静态图标
        return if (subcategory != null) {
            // The category name comes either from ActivityExampleRepository's data or from a
            // literal in the keyword rules, and neither is checked against subcategoryIconMap.
            // getIconBySubcategory therefore supplies the generic icon for any name the table
            // lacks.
            val iconRes = getIconBySubcategory(subcategory)
            println("🎯 [ActivityIconRepository] 二级分类 '$subcategory' 对应图标资源ID: $iconRes")
            iconRes
        } else {
            // 未找到二级分类，使用默认图标
            println("⚠️ [ActivityIconRepository] 未找到匹配的二级分类，使用默认图标")
            // This is the same fallback icon getIconBySubcategory returns for unknown names, so
            // the returned ID alone does not tell a failed match apart from an unmapped category.
            R.drawable.ic_activity
        }
    }
    
    /**
     * 根据活动示例名称和属性类型查找对应的二级分类
     * @param example 活动示例名称
     * @param attributeType 属性类型
     * @return 二级分类名称，未找到则返回null
     */
    fun findSubcategoryByExample(example: String, attributeType: AttributeType): String? {
        // 1. 获取该属性类型的所有分类和示例，进行精确匹配
        val categorizedExamples = ActivityExampleRepository().getCategorizedExamplesByAttribute(attributeType)
        
        // 遍历所有一级分类
        categorizedExamples.forEach { (_, subcategories) ->
            // 遍历所有二级分类
            subcategories.forEach { (subcategory, examples) ->
                // 如果该二级分类的示例列表包含当前示例，则返回该二级分类
                if (examples.contains(example)) {
                    println("🎯 [ActivityIconRepository] 精确匹配找到: '$example' 属于二级分类 '$subcategory'")
                    // forEach is inline, so this return exits findSubcategoryByExample itself, not
                    // just the lambda. The first category, in the iteration order of the
                    // collections returned by a freshly constructed ActivityExampleRepository,
                    // whose list holds an exactly equal string wins.
                    return subcategory
                }
            }
        }
        
        // 2. 如果精确匹配失败，检查示例名称是否包含该属性类型下的二级分类名称
        val defaultSubcategories = getSubcategoriesByAttribute(attributeType)
        // This stage runs only when no example list holds the exact string. Names are tested in
        // list order, and the first one found anywhere inside the example wins. For example,
        // CHARISMA "情绪识别与情绪管理" contains both "情绪识别" and "情绪管理", and "情绪识别" is returned because it
        // is listed first.
        for (subcategory in defaultSubcategories) {
            // This is a case-sensitive substring test. An empty example matches nothing here,
            // since no category name in the lists is empty.
            if (example.contains(subcategory)) {
                println("🔍 [ActivityIconRepository] 关键词匹配找到: '$example' 包含二级分类名称 '$subcategory'")
                return subcategory
            }
        }
        
        // 3. 如果关键词匹配失败，尝试基于模糊匹配
        val fuzzySubcategory = findSubcategoryByKeywords(example, attributeType)
        // The keyword result is returned as is, without being checked against
        // getSubcategoriesByAttribute or the icon table.
        if (fuzzySubcategory != null) {
            println("🔍 [ActivityIconRepository] 模糊匹配找到: '$example' 映射到二级分类 '$fuzzySubcategory'")
            return fuzzySubcategory
        }
        
        // Reaching here means all three stages failed, so findIconByExample falls back to the
        // default icon.
        println("⚠️ [ActivityIconRepository] 未找到匹配: '$example' 在维度 ${attributeType.name} 中无对应二级分类")
        return null
    }

    /**
     * 根据属性类型获取该类型的所有二级分类
     */
    private fun getSubcategoriesByAttribute(attributeType: AttributeType): List<String> {
        // The when has no else branch, so it compiles only because these five cases cover every
        // AttributeType value; adding an enum value forces a new branch here and in
        // findSubcategoryByKeywords. The names mirror the keys of subcategoryIconMap grouped by
        // dimension. A name added to only one of the two places either gets no substring matching
        // or gets the default icon.
        return when (attributeType) {
            AttributeType.INTELLIGENCE -> listOf(
                "语言学习", "文字著作", "诗词歌赋", "生活常识", "地理世界", "基础逻辑",
                "批判分析", "创新创造", "系统全局", "深度反思", "战略预判",
                "中国古代思想", "西方哲学", "中国历史", "世界历史",
                "自然科学", "社科人文", "应用技术", "定律法则",
                "基础原理", "智慧思考", "生活哲学"
            )
            AttributeType.PHYSIQUE -> listOf(
                "心肺耐力", "肌肉力量", "肌肉耐力", "柔韧拉伸",
                "球类运动", "球类技巧", "水上运动", "游泳协调",
                "格斗武术", "户外运动", "体操技巧", "舞蹈协调",
                "营养饮食", "睡眠管理", "疾病预防", "康复护理"
            )
            AttributeType.AGILITY -> listOf(
                "反应力训练", "运动反应", "决策反应",
                "精细动作", "手眼脚协调", "投掷接球", "打字输入",
                "静态平衡", "动态平衡", "空间思维", "距离判断",
                "方向定位", "敏捷训练", "趣味技巧"
            )
            AttributeType.CHARISMA -> listOf(
                "日常社交", "社交技能", "对话技巧", "礼仪礼节",
                "情绪识别", "情绪管理", "语言表达", "文字表达",
                "非语言沟通", "声音训练", "发音练习", "演讲训练",
                "公开表达", "领导能力", "组织能力", "合作能力",
                "影响力", "外在形象", "气场培养", "品格修炼",
                "生活品味", "个人品牌"
            )
            AttributeType.MENTALITY -> listOf(
                "呼吸冥想", "冥想进阶", "放松训练", "内心平和",
                "情绪调节", "情绪稳定", "克服负面情绪", "压力应对",
                "心理调适", "突破心理障碍", "觉察练习", "自我关怀",
                "改正性格缺陷", "人生方向", "人生修炼", "积极心态"
            )
        }
    }
    
    /**
     * 根据关键词模糊匹配二级分类
     */
    private fun findSubcategoryByKeywords(example: String, attributeType: AttributeType): String? {
        // lowercase only changes cased letters such as the Latin in "language". Chinese characters
        // are left unchanged, so the Chinese keywords match exactly as written.
        val lowerExample = example.lowercase()
        
        // Each inner when takes the first branch whose condition holds, so branch order decides
        // which category wins when keywords overlap.
        return when (attributeType) {
            AttributeType.INTELLIGENCE -> when {
                lowerExample.contains("英语") || lowerExample.contains("日语") || lowerExample.contains("韩语") ||
                lowerExample.contains("德语") || lowerExample.contains("法语") || lowerExample.contains("language") -> "语言学习"
                lowerExample.contains("写作") || lowerExample.contains("文章") || lowerExample.contains("著作") -> "文字著作"
                // Single characters make this branch broad, and it is tested before the reading,
                // philosophy and history rules below. For example, "背单词" contains 词 and becomes
                // "诗词歌赋", and "阅读诗集" also lands here instead of reaching "文字著作" at the 阅读 rule.
                lowerExample.contains("诗") || lowerExample.contains("词") || lowerExample.contains("赋") -> "诗词歌赋"
                lowerExample.contains("数学") || lowerExample.contains("计算") -> "基础逻辑"
                // "科学" also matches "自然科学", so an example containing that phrase is settled here.
                // The later 自然科学 branch therefore only adds 生物, 地理, 天文 and 生态.
                lowerExample.contains("科学") || lowerExample.contains("物理") || lowerExample.contains("化学") -> "自然科学"
                lowerExample.contains("阅读") || lowerExample.contains("读书") || lowerExample.contains("看书") -> "文字著作"
                lowerExample.contains("哲学") || lowerExample.contains("柏拉图") || lowerExample.contains("亚里士多德") || 
                lowerExample.contains("尼采") || lowerExample.contains("康德") || lowerExample.contains("黑格尔") || 
                lowerExample.contains("西方哲学") || lowerExample.contains("西方思想") -> "西方哲学"
                lowerExample.contains("孔子") || lowerExample.contains("老子") || lowerExample.contains("庄子") || 
                lowerExample.contains("孟子") || lowerExample.contains("古代思想") || lowerExample.contains("儒家") || 
                lowerExample.contains("道家") || lowerExample.contains("中国古代") -> "中国古代思想"
                lowerExample.contains("中国历史") || lowerExample.contains("唐朝") || lowerExample.contains("宋朝") || 
                lowerExample.contains("明朝") || lowerExample.contains("清朝") || lowerExample.contains("秦汉") -> "中国历史"
                lowerExample.contains("世界历史") || lowerExample.contains("欧洲历史") || lowerExample.contains("美国历史") || 
                lowerExample.contains("古希腊") || lowerExample.contains("罗马") || lowerExample.contains("世界大战") -> "世界历史"
                lowerExample.contains("逻辑思维") || lowerExample.contains("逻辑") -> "基础逻辑"
                lowerExample.contains("批判") || lowerExample.contains("批判性") -> "批判分析"
                lowerExample.contains("创造") || lowerExample.contains("创新") || lowerExample.contains("创意") -> "创新创造"
                lowerExample.contains("系统") || lowerExample.contains("体系") -> "系统全局"
                lowerExample.contains("深度") || lowerExample.contains("深层") -> "深度反思"
                lowerExample.contains("预判") || lowerExample.contains("预测") -> "战略预判"
                lowerExample.contains("抽象") -> "抽象思维"
                lowerExample.contains("自然科学") || lowerExample.contains("生物") || lowerExample.contains("地理") || 
                lowerExample.contains("天文") || lowerExample.contains("生态") -> "自然科学"
                else -> null
            }
            AttributeType.PHYSIQUE -> when {
                // The single character "跑" catches any phrase containing it. For example, "足球跑动"
                // gives 心肺耐力 because this branch comes before the ball-sports rule.
                lowerExample.contains("跑步") || lowerExample.contains("跑") || lowerExample.contains("有氧") -> "心肺耐力"
                lowerExample.contains("力量") || lowerExample.contains("举重") || lowerExample.contains("健身") -> "肌肉力量"
                lowerExample.contains("游泳") -> "水上运动"
                // The bare "球" covers any ball name that reaches this branch, such as 乒乓球 or 羽毛球,
                // and maps it to 球类运动.
                lowerExample.contains("篮球") || lowerExample.contains("足球") || lowerExample.contains("球") -> "球类运动"
                lowerExample.contains("柔韧") || lowerExample.contains("拉伸") || lowerExample.contains("瑜伽") -> "柔韧拉伸"
                lowerExample.contains("饮食") || lowerExample.contains("营养") -> "营养饮食"
                lowerExample.contains("睡眠") -> "睡眠管理"
                else -> null
            }
            AttributeType.AGILITY -> when {
                lowerExample.contains("反应") -> "反应力训练"
                // Every example containing 平衡 maps to 静态平衡, so this stage never yields 动态平衡.
                lowerExample.contains("平衡") -> "静态平衡"
                lowerExample.contains("协调") -> "手眼脚协调"
                lowerExample.contains("精细") || lowerExample.contains("手工") -> "精细动作"
                else -> null
            }
            AttributeType.CHARISMA -> when {
                lowerExample.contains("交流") || lowerExample.contains("沟通") || lowerExample.contains("交往") -> "日常社交"
                lowerExample.contains("演讲") || lowerExample.contains("讲话") -> "演讲训练"
                // Here "写作" gives 文字表达, while under INTELLIGENCE the same word gives 文字著作; the
                // attribute passed in decides which one applies.
                lowerExample.contains("写作") || lowerExample.contains("表达") -> "文字表达"
                lowerExample.contains("团队") -> "合作能力"
                lowerExample.contains("管理") -> "组织能力"
                lowerExample.contains("形象") -> "外在形象"
                else -> null
            }
            AttributeType.MENTALITY -> when {
                lowerExample.contains("冥想") -> "呼吸冥想"
                lowerExample.contains("情绪") -> "情绪调节"
                lowerExample.contains("压力") -> "压力应对"
                // Only four MENTALITY categories are reachable from this stage: 呼吸冥想, 情绪调节, 压力应对
                // and 内心平和. Every other MENTALITY category needs an exact or substring match in
                // the earlier stages.
                lowerExample.contains("思考") || lowerExample.contains("反思") -> "内心平和"
                else -> null
            }
        }
    }

    /**
     * 根据二级分类获取对应的图标
     * 这是二级分类驱动图标匹配策略的核心方法
     * 
     * @param subcategory 二级分类名称（如："语言学习"、"心肺耐力"等）
     * @return 图标资源ID
     */
    fun getIconBySubcategory(subcategory: String): Int {
        // Map lookup returns null for any name that is not exactly a key, including variants with
        // extra whitespace. The elvis operator then supplies the generic activity icon, so unknown
        // input never fails here.
        return subcategoryIconMap[subcategory] ?: R.drawable.ic_activity
    }

    /**
     * 获取指定属性类型下所有二级分类的图标映射
     * @param attributeType 属性类型
     * @return 二级分类名称到图标资源ID的映射
     */
    fun getIconsByAttribute(attributeType: AttributeType): Map<String, Int> {
        val subcategories = getSubcategoriesByAttribute(attributeType)
        // associateWith keeps the list's order in the resulting map, so entries come out in the
        // same order as getSubcategoriesByAttribute. Each value comes from getIconBySubcategory,
        // so any name missing from the table maps to the generic icon.
        return subcategories.associateWith { getIconBySubcategory(it) }
    }
}
