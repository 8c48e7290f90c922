/*
 * Serves a fixed, in-memory catalogue of preset skills, grouped first by AttributeType and then by
 * a category string. Five private lists of PresetSkill hold the data. Each list has thirty entries
 * in six categories of five, and every entry's attribute argument matches the list that holds it.
 * getPresetSkillsByAttribute is the one place that maps a type to its list. The category helpers
 * and the typed search build on it, while the untyped search goes through getAllPresetSkills
 * instead. Nothing here is mutable, so calls can be made in any order and repeated calls return
 * equal results.
 */
package com.obvetro.grownup.data.model

/**
 * As a Kotlin object this is created once, on first access, and its property initializers run top
 * to bottom at that moment. The skill lists are declared below the functions, so any new property
 * placed above them whose initializer calls these functions would read the lists before they are
 * set.
 */
object PresetSkillManager {

    /**
     * Returns the stored list itself rather than a copy, so each call for the same type yields the
     * same instance. Callers get it as a read-only List and cannot add or remove skills through
     * it.
     */
    fun getPresetSkillsByAttribute(attributeType: AttributeType): List<PresetSkill> {
        // The when has no else branch, so the compiler only accepts it while these five branches
        // cover every AttributeType. Adding a new type therefore fails to compile here until a
        // branch is added. getAllPresetSkills would not fail the same way and would need its own
        // entry.
        return when (attributeType) {
            AttributeType.INTELLIGENCE -> intelligenceSkills
            AttributeType.CHARISMA -> charismaSkills
            AttributeType.PHYSIQUE -> physiqueSkills
            AttributeType.AGILITY -> agilitySkills
            AttributeType.MENTALITY -> mentalitySkills
        }
    }

    /**
     * Maps each skill of the type to its category and drops repeats. distinct keeps the first
     * occurrence, so categories come out in the order their first skill appears in the list. For
     * INTELLIGENCE, 30 category strings collapse to 6, starting with the category of int_001 to
     * int_005.
     */
    fun getCategoriesByAttribute(attributeType: AttributeType): List<String> {
        // The result is built anew on every call, so callers may hold it without it changing under
        // them, but repeated calls redo the mapping over all thirty skills.
        return getPresetSkillsByAttribute(attributeType).map { it.category }.distinct()
    }

    /**
     * Filters the type's list by exact, case-sensitive string equality on category, keeping list
     * order. A valid category from getCategoriesByAttribute yields its five skills. A category
     * string that belongs to another type, or matches none, yields an empty list rather than an
     * error.
     */
    fun getPresetSkillsByCategory(attributeType: AttributeType, category: String): List<PresetSkill> {
        return getPresetSkillsByAttribute(attributeType).filter { it.category == category }
    }

    /**
     * Builds a fresh map on each call. It pairs each type with the same list instances that
     * getPresetSkillsByAttribute returns, so both paths expose identical data.
     */
    fun getAllPresetSkills(): Map<AttributeType, List<PresetSkill>> {
        // mapOf with several pairs keeps insertion order, so iterating keys or values runs
        // intelligence, charisma, physique, agility, then mentality. searchPresetSkills relies on
        // this order for its untyped results. A type missing from this list would silently drop
        // out of untyped search and out of any caller that iterates this map.
        return mapOf(
            AttributeType.INTELLIGENCE to intelligenceSkills,
            AttributeType.CHARISMA to charismaSkills,
            AttributeType.PHYSIQUE to physiqueSkills,
            AttributeType.AGILITY to agilitySkills,
            AttributeType.MENTALITY to mentalitySkills
        )
    }

    /**
     * Case-insensitive substring search over a skill's name, description and category, optionally
     * limited to one type. Results keep catalogue order and each skill appears at most once,
     * because filter visits every skill once. Skills in different types can still share a name:
     * cha_030 and men_005 do, so an untyped search on that name returns both.
     */
    fun searchPresetSkills(query: String, type: AttributeType? = null): List<PresetSkill> {
        // With a type, only that type's thirty skills are searched. With null, the default, all
        // five lists are searched.
        val allSkills = if (type != null) {
            // Reuses the stored list directly. filter below still returns a new list, so the
            // caller never receives the stored instance from this method.
            getPresetSkillsByAttribute(type)
        } else {
            // flatten concatenates the map's values in the map's order into one new list of 150
            // skills on every untyped call. Results are therefore ordered by type first, then by
            // position within each type.
            getAllPresetSkills().values.flatten()
        }

        // A skill is kept if any one of the three fields contains the query. Because category is
        // one of them, a query equal to a category name returns all five skills of that category,
        // plus any others whose name or description contains the same text. For example, searching
        // a category string under its own type returns at least those five.
        return allSkills.filter {
            // ignoreCase only changes the result for characters that have case forms, such as
            // Latin letters. For the Chinese text in this catalogue, matching is effectively exact
            // substring matching. The || chain stops at the first field that matches, which
            // changes the work done but not which skills are returned.
            it.name.contains(query, ignoreCase = true) ||
            it.description.contains(query, ignoreCase = true) ||
            it.category.contains(query, ignoreCase = true)
        }
    }

    // 智力预设技能
    private val intelligenceSkills = listOf(
        // 学习能力分类
        PresetSkill("int_001", "快速阅读", "提高阅读速度和理解能力", AttributeType.INTELLIGENCE, "学习能力"),
        PresetSkill("int_002", "记忆强化", "增强短期和长期记忆能力", AttributeType.INTELLIGENCE, "学习能力"),
        PresetSkill("int_003", "专注力", "提高集中注意力的持续时间", AttributeType.INTELLIGENCE, "学习能力"),
        PresetSkill("int_004", "思维导图", "用视觉化方式组织和记忆信息", AttributeType.INTELLIGENCE, "学习能力"),
        PresetSkill("int_005", "知识整合", "将不同领域知识融会贯通", AttributeType.INTELLIGENCE, "学习能力"),

        // 分析思维分类
        PresetSkill("int_006", "逻辑推理", "运用逻辑分析问题", AttributeType.INTELLIGENCE, "分析思维"),
        PresetSkill("int_007", "批判性思维", "客观分析和评估信息", AttributeType.INTELLIGENCE, "分析思维"),
        PresetSkill("int_008", "系统化思维", "从系统角度分析复杂问题", AttributeType.INTELLIGENCE, "分析思维"),
        PresetSkill("int_009", "数据分析", "从数据中发现规律和洞察", AttributeType.INTELLIGENCE, "分析思维"),
        PresetSkill("int_010", "模式识别", "识别事物间的规律和联系", AttributeType.INTELLIGENCE, "分析思维"),

        // 创新思维分类
        PresetSkill("int_011", "创意思维", "产生新颖独特的想法", AttributeType.INTELLIGENCE, "创新思维"),
        PresetSkill("int_012", "发散思维", "从多角度思考问题", AttributeType.INTELLIGENCE, "创新思维"),
        PresetSkill("int_013", "收敛思维", "筛选和整合最佳方案", AttributeType.INTELLIGENCE, "创新思维"),
        PresetSkill("int_014", "类比推理", "通过类比发现新的解决方案", AttributeType.INTELLIGENCE, "创新思维"),
        PresetSkill("int_015", "头脑风暴", "激发团队创意的能力", AttributeType.INTELLIGENCE, "创新思维"),

        // 学科专业分类
        PresetSkill("int_016", "编程思维", "用计算思维解决问题", AttributeType.INTELLIGENCE, "学科专业"),
        PresetSkill("int_017", "数学建模", "用数学方法描述现实问题", AttributeType.INTELLIGENCE, "学科专业"),
        PresetSkill("int_018", "科学研究", "掌握科学研究方法", AttributeType.INTELLIGENCE, "学科专业"),
        PresetSkill("int_019", "文献调研", "高效搜索和分析文献", AttributeType.INTELLIGENCE, "学科专业"),
        PresetSkill("int_020", "实验设计", "设计科学严谨的实验", AttributeType.INTELLIGENCE, "学科专业"),

        // 实用技能分类
        PresetSkill("int_021", "时间管理", "高效安排和利用时间", AttributeType.INTELLIGENCE, "实用技能"),
        PresetSkill("int_022", "项目管理", "统筹规划项目进度", AttributeType.INTELLIGENCE, "实用技能"),
        PresetSkill("int_023", "信息整理", "系统化管理各类信息", AttributeType.INTELLIGENCE, "实用技能"),
        PresetSkill("int_024", "决策分析", "理性分析各种选择", AttributeType.INTELLIGENCE, "实用技能"),
        PresetSkill("int_025", "学习策略", "制定个性化学习计划", AttributeType.INTELLIGENCE, "实用技能"),

        // 语言认知分类
        PresetSkill("int_026", "语言天赋", "快速掌握新语言", AttributeType.INTELLIGENCE, "语言认知"),
        PresetSkill("int_027", "逻辑表达", "清晰准确地表达观点", AttributeType.INTELLIGENCE, "语言认知"),
        PresetSkill("int_028", "理解能力", "深度理解复杂概念", AttributeType.INTELLIGENCE, "语言认知"),
        PresetSkill("int_029", "抽象思维", "处理抽象概念的能力", AttributeType.INTELLIGENCE, "语言认知"),
        PresetSkill("int_030", "元认知", "对自己思维过程的认知", AttributeType.INTELLIGENCE, "语言认知")
    )

    // 魅力预设技能
    private val charismaSkills = listOf(
        // 沟通交流分类
        PresetSkill("cha_001", "口头表达", "清晰流畅地口头表达", AttributeType.CHARISMA, "沟通交流"),
        PresetSkill("cha_002", "倾听技巧", "专心倾听他人的想法", AttributeType.CHARISMA, "沟通交流"),
        PresetSkill("cha_003", "非言语沟通", "通过肢体语言传达信息", AttributeType.CHARISMA, "沟通交流"),
        PresetSkill("cha_004", "演讲能力", "在公众面前自信演讲", AttributeType.CHARISMA, "沟通交流"),
        PresetSkill("cha_005", "说服力", "用言语影响他人的观点", AttributeType.CHARISMA, "沟通交流"),

        // 人际关系分类
        PresetSkill("cha_006", "共情能力", "理解和感受他人的情感", AttributeType.CHARISMA, "人际关系"),
        PresetSkill("cha_007", "社交礼仪", "在各种场合表现得体", AttributeType.CHARISMA, "人际关系"),
        PresetSkill("cha_008", "人际敏感度", "敏锐察觉人际关系变化", AttributeType.CHARISMA, "人际关系"),
        PresetSkill("cha_009", "冲突调解", "化解人际间的矛盾", AttributeType.CHARISMA, "人际关系"),
        PresetSkill("cha_010", "网络社交", "在社交媒体上建立影响力", AttributeType.CHARISMA, "人际关系"),

        // 领导才能分类
        PresetSkill("cha_011", "领导力", "带领团队达成目标", AttributeType.CHARISMA, "领导才能"),
        PresetSkill("cha_012", "团队协作", "与他人高效合作", AttributeType.CHARISMA, "领导才能"),
        PresetSkill("cha_013", "激励他人", "鼓励他人发挥潜力", AttributeType.CHARISMA, "领导才能"),
        PresetSkill("cha_014", "委派能力", "合理分配任务给他人", AttributeType.CHARISMA, "领导才能"),
        PresetSkill("cha_015", "愿景传达", "向他人传递理想和目标", AttributeType.CHARISMA, "领导才能"),

        // 影响力分类
        PresetSkill("cha_016", "个人魅力", "天然吸引他人注意", AttributeType.CHARISMA, "影响力"),
        PresetSkill("cha_017", "幽默感", "在适当时机展现幽默", AttributeType.CHARISMA, "影响力"),
        PresetSkill("cha_018", "气场", "散发自信和威严", AttributeType.CHARISMA, "影响力"),
        PresetSkill("cha_019", "感染力", "用情感打动他人", AttributeType.CHARISMA, "影响力"),
        PresetSkill("cha_020", "号召力", "调动他人参与行动", AttributeType.CHARISMA, "影响力"),

        // 商务技能分类
        PresetSkill("cha_021", "谈判技巧", "在谈判中争取最佳结果", AttributeType.CHARISMA, "商务技能"),
        PresetSkill("cha_022", "客户服务", "提供优质的客户体验", AttributeType.CHARISMA, "商务技能"),
        PresetSkill("cha_023", "销售能力", "有效推广产品或服务", AttributeType.CHARISMA, "商务技能"),
        PresetSkill("cha_024", "商务礼仪", "在商务场合表现专业", AttributeType.CHARISMA, "商务技能"),
        PresetSkill("cha_025", "网络建设", "建立和维护商务关系", AttributeType.CHARISMA, "商务技能"),

        // 表达艺术分类
        PresetSkill("cha_026", "写作能力", "用文字感染读者", AttributeType.CHARISMA, "表达艺术"),
        PresetSkill("cha_027", "故事叙述", "生动地讲述故事", AttributeType.CHARISMA, "表达艺术"),
        PresetSkill("cha_028", "艺术表演", "通过表演展现魅力", AttributeType.CHARISMA, "表达艺术"),
        PresetSkill("cha_029", "视觉表达", "用视觉元素传达信息", AttributeType.CHARISMA, "表达艺术"),
        PresetSkill("cha_030", "情感表达", "恰当地表达自己的情感", AttributeType.CHARISMA, "表达艺术")
    )

    // 体质预设技能
    private val physiqueSkills = listOf(
        // 力量训练分类
        PresetSkill("phy_001", "肌肉力量", "提高肌肉的力量输出", AttributeType.PHYSIQUE, "力量训练"),
        PresetSkill("phy_002", "核心稳定", "增强腹部和腰部肌群", AttributeType.PHYSIQUE, "力量训练"),
        PresetSkill("phy_003", "爆发力", "瞬间释放最大力量", AttributeType.PHYSIQUE, "力量训练"),
        PresetSkill("phy_004", "握力", "手部和前臂力量", AttributeType.PHYSIQUE, "力量训练"),
        PresetSkill("phy_005", "负重能力", "承受和搬运重物", AttributeType.PHYSIQUE, "力量训练"),

        // 耐力训练分类
        PresetSkill("phy_006", "心肺耐力", "提高心血管系统效率", AttributeType.PHYSIQUE, "耐力训练"),
        PresetSkill("phy_007", "肌肉耐力", "肌肉持续工作能力", AttributeType.PHYSIQUE, "耐力训练"),
        PresetSkill("phy_008", "长跑", "长距离跑步能力", AttributeType.PHYSIQUE, "耐力训练"),
        PresetSkill("phy_009", "游泳耐力", "水中持续运动能力", AttributeType.PHYSIQUE, "耐力训练"),
        PresetSkill("phy_010", "抗疲劳", "延缓疲劳的产生", AttributeType.PHYSIQUE, "耐力训练"),

        // 柔韧性分类
        PresetSkill("phy_011", "身体柔韧", "关节活动范围", AttributeType.PHYSIQUE, "柔韧性"),
        PresetSkill("phy_012", "脊柱健康", "维护脊柱正常曲度", AttributeType.PHYSIQUE, "柔韧性"),
        PresetSkill("phy_013", "瑜伽", "身心合一的柔韧练习", AttributeType.PHYSIQUE, "柔韧性"),
        PresetSkill("phy_014", "拉伸技巧", "正确的拉伸方法", AttributeType.PHYSIQUE, "柔韧性"),
        PresetSkill("phy_015", "平衡感", "维持身体平衡", AttributeType.PHYSIQUE, "柔韧性"),

        // 运动技能分类
        PresetSkill("phy_016", "球类运动", "各种球类运动技巧", AttributeType.PHYSIQUE, "运动技能"),
        PresetSkill("phy_017", "武术格斗", "武术和格斗技巧", AttributeType.PHYSIQUE, "运动技能"),
        PresetSkill("phy_018", "游泳技巧", "各种游泳姿势", AttributeType.PHYSIQUE, "运动技能"),
        PresetSkill("phy_019", "攀岩", "攀爬和岩壁技巧", AttributeType.PHYSIQUE, "运动技能"),
        PresetSkill("phy_020", "跑步技巧", "正确的跑步姿势", AttributeType.PHYSIQUE, "运动技能"),

        // 健康管理分类
        PresetSkill("phy_021", "营养搭配", "合理搭配饮食营养", AttributeType.PHYSIQUE, "健康管理"),
        PresetSkill("phy_022", "睡眠质量", "提高睡眠效率", AttributeType.PHYSIQUE, "健康管理"),
        PresetSkill("phy_023", "体重控制", "维持理想体重", AttributeType.PHYSIQUE, "健康管理"),
        PresetSkill("phy_024", "伤病预防", "预防运动损伤", AttributeType.PHYSIQUE, "健康管理"),
        PresetSkill("phy_025", "康复训练", "伤后恢复训练", AttributeType.PHYSIQUE, "健康管理"),

        // 生活体能分类
        PresetSkill("phy_026", "日常体力", "应对日常体力需求", AttributeType.PHYSIQUE, "生活体能"),
        PresetSkill("phy_027", "工作耐力", "长时间工作不疲劳", AttributeType.PHYSIQUE, "生活体能"),
        PresetSkill("phy_028", "抗压能力", "身体抵抗压力", AttributeType.PHYSIQUE, "生活体能"),
        PresetSkill("phy_029", "免疫力", "抵抗疾病的能力", AttributeType.PHYSIQUE, "生活体能"),
        PresetSkill("phy_030", "体态美", "保持良好的身体姿态", AttributeType.PHYSIQUE, "生活体能")
    )

    // 身敏预设技能
    private val agilitySkills = listOf(
        // 反应速度分类
        PresetSkill("agi_001", "反应时间", "快速响应外界刺激", AttributeType.AGILITY, "反应速度"),
        PresetSkill("agi_002", "手眼协调", "手部动作与视觉配合", AttributeType.AGILITY, "反应速度"),
        PresetSkill("agi_003", "条件反射", "训练特定反应模式", AttributeType.AGILITY, "反应速度"),
        PresetSkill("agi_004", "危险感知", "快速识别潜在危险", AttributeType.AGILITY, "反应速度"),
        PresetSkill("agi_005", "应急反应", "紧急情况快速反应", AttributeType.AGILITY, "反应速度"),

        // 动作敏捷分类
        PresetSkill("agi_006", "步法灵活", "脚步移动的敏捷性", AttributeType.AGILITY, "动作敏捷"),
        PresetSkill("agi_007", "身体协调", "全身动作协调配合", AttributeType.AGILITY, "动作敏捷"),
        PresetSkill("agi_008", "变向能力", "快速改变移动方向", AttributeType.AGILITY, "动作敏捷"),
        PresetSkill("agi_009", "平衡控制", "动态中保持平衡", AttributeType.AGILITY, "动作敏捷"),
        PresetSkill("agi_010", "空间感知", "准确判断空间位置", AttributeType.AGILITY, "动作敏捷"),

        // 精细动作分类
        PresetSkill("agi_011", "手指灵巧", "手指精细动作控制", AttributeType.AGILITY, "精细动作"),
        PresetSkill("agi_012", "书写速度", "快速准确的书写", AttributeType.AGILITY, "精细动作"),
        PresetSkill("agi_013", "乐器演奏", "乐器技巧的精准性", AttributeType.AGILITY, "精细动作"),
        PresetSkill("agi_014", "绘画技巧", "绘画中的精细控制", AttributeType.AGILITY, "精细动作"),
        PresetSkill("agi_015", "手工制作", "精密手工操作", AttributeType.AGILITY, "精细动作"),

        // 技能操作分类
        PresetSkill("agi_016", "打字速度", "键盘输入速度和准确性", AttributeType.AGILITY, "技能操作"),
        PresetSkill("agi_017", "驾驶技巧", "车辆操控能力", AttributeType.AGILITY, "技能操作"),
        PresetSkill("agi_018", "工具使用", "熟练使用各种工具", AttributeType.AGILITY, "技能操作"),
        PresetSkill("agi_019", "设备操作", "操作复杂设备", AttributeType.AGILITY, "技能操作"),
        PresetSkill("agi_020", "多任务处理", "同时处理多个任务", AttributeType.AGILITY, "技能操作"),

        // 思维敏捷分类
        PresetSkill("agi_021", "快速决策", "在短时间内做出决策", AttributeType.AGILITY, "思维敏捷"),
        PresetSkill("agi_022", "机智应变", "灵活应对突发情况", AttributeType.AGILITY, "思维敏捷"),
        PresetSkill("agi_023", "学习速度", "快速掌握新技能", AttributeType.AGILITY, "思维敏捷"),
        PresetSkill("agi_024", "信息处理", "快速处理大量信息", AttributeType.AGILITY, "思维敏捷"),
        PresetSkill("agi_025", "模式切换", "在不同模式间快速切换", AttributeType.AGILITY, "思维敏捷"),

        // 游戏电竞分类
        PresetSkill("agi_026", "游戏操作", "电子游戏操作技巧", AttributeType.AGILITY, "游戏电竞"),
        PresetSkill("agi_027", "瞄准精度", "精确瞄准目标", AttributeType.AGILITY, "游戏电竞"),
        PresetSkill("agi_028", "连招技巧", "连续技能组合", AttributeType.AGILITY, "游戏电竞"),
        PresetSkill("agi_029", "策略执行", "快速执行战术", AttributeType.AGILITY, "游戏电竞"),
        PresetSkill("agi_030", "竞技心态", "保持稳定的竞技状态", AttributeType.AGILITY, "游戏电竞")
    )

    // 心智预设技能
    private val mentalitySkills = listOf(
        // 情绪管理分类
        PresetSkill("men_001", "情绪调节", "有效管理自己的情绪", AttributeType.MENTALITY, "情绪管理"),
        PresetSkill("men_002", "压力应对", "健康地应对各种压力", AttributeType.MENTALITY, "情绪管理"),
        PresetSkill("men_003", "愤怒控制", "合理控制愤怒情绪", AttributeType.MENTALITY, "情绪管理"),
        PresetSkill("men_004", "焦虑缓解", "缓解焦虑和紧张", AttributeType.MENTALITY, "情绪管理"),
        PresetSkill("men_005", "情感表达", "适当表达内心感受", AttributeType.MENTALITY, "情绪管理"),

        // 心理韧性分类
        PresetSkill("men_006", "抗挫折", "面对失败不轻易放弃", AttributeType.MENTALITY, "心理韧性"),
        PresetSkill("men_007", "适应性", "快速适应环境变化", AttributeType.MENTALITY, "心理韧性"),
        PresetSkill("men_008", "恢复力", "从困境中重新振作", AttributeType.MENTALITY, "心理韧性"),
        PresetSkill("men_009", "乐观态度", "保持积极乐观的心态", AttributeType.MENTALITY, "心理韧性"),
        PresetSkill("men_010", "坚持力", "长期坚持不懈的能力", AttributeType.MENTALITY, "心理韧性"),

        // 自我认知分类
        PresetSkill("men_011", "自我觉察", "清楚了解自己的状态", AttributeType.MENTALITY, "自我认知"),
        PresetSkill("men_012", "自我接纳", "接受真实的自己", AttributeType.MENTALITY, "自我认知"),
        PresetSkill("men_013", "价值观明确", "明确自己的人生价值", AttributeType.MENTALITY, "自我认知"),
        PresetSkill("men_014", "目标设定", "设定合理的人生目标", AttributeType.MENTALITY, "自我认知"),
        PresetSkill("men_015", "自我反思", "定期反思自己的行为", AttributeType.MENTALITY, "自我认知"),

        // 专注力分类
        PresetSkill("men_016", "冥想静心", "通过冥想提升专注", AttributeType.MENTALITY, "专注力"),
        PresetSkill("men_017", "正念练习", "活在当下的觉察能力", AttributeType.MENTALITY, "专注力"),
        PresetSkill("men_018", "注意力控制", "主动控制注意力指向", AttributeType.MENTALITY, "专注力"),
        PresetSkill("men_019", "心流状态", "进入高度专注的状态", AttributeType.MENTALITY, "专注力"),
        PresetSkill("men_020", "深度思考", "进行深层次的思考", AttributeType.MENTALITY, "专注力"),

        // 人际心理分类
        PresetSkill("men_021", "同理心", "理解他人的感受", AttributeType.MENTALITY, "人际心理"),
        PresetSkill("men_022", "宽容包容", "宽容他人的不完美", AttributeType.MENTALITY, "人际心理"),
        PresetSkill("men_023", "边界感", "维护健康的人际边界", AttributeType.MENTALITY, "人际心理"),
        PresetSkill("men_024", "信任建立", "建立和维护信任关系", AttributeType.MENTALITY, "人际心理"),
        PresetSkill("men_025", "冲突处理", "健康处理人际冲突", AttributeType.MENTALITY, "人际心理"),

        // 成长心态分类
        PresetSkill("men_026", "成长型思维", "相信能力可以通过努力提升", AttributeType.MENTALITY, "成长心态"),
        PresetSkill("men_027", "学习热情", "保持对学习的热爱", AttributeType.MENTALITY, "成长心态"),
        PresetSkill("men_028", "挑战接受", "主动接受新的挑战", AttributeType.MENTALITY, "成长心态"),
        PresetSkill("men_029", "创新勇气", "勇于尝试和创新", AttributeType.MENTALITY, "成长心态"),
        PresetSkill("men_030", "人生智慧", "对人生的深刻理解", AttributeType.MENTALITY, "成长心态")
    )
}
