/*
 * Serves a fixed, in-code catalogue of example activity names for each AttributeType, shaped as
 * category, then subcategory, then a list of entries. getCategorizedExamplesByAttribute dispatches
 * to one private builder per attribute. Every public lookup (categories, subcategories, entries,
 * keyword search) goes through that dispatch, so the whole tree for the attribute is rebuilt on
 * each call and no field holds it. The builders use mapOf, which keeps insertion order, so callers
 * receive categories and subcategories in the order they are written here. Unknown categories or
 * subcategories produce empty results rather than nulls or exceptions.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.AttributeType

/**
 * The class has no fields and no constructor parameters, so every instance returns identical data
 * and instances can be created wherever needed without sharing or lifecycle concerns. Memory cost
 * comes only from the maps built during each call, which are discarded once the caller drops them.
 */
class ActivityExampleRepository {

    
    /**
     * 根据属性类型获取分类列表
     */
    fun getCategoriesByAttribute(attributeType: AttributeType): List<String> {
        // Takes the first-level keys of the attribute's tree in declaration order. For example,
        // MENTALITY yields five names: 人生智慧, 情绪管理, 心态培养, 性格完善, 冥想正念. The list is a fresh copy, so
        // changing it does not affect later calls.
        return getCategorizedExamplesByAttribute(attributeType).keys.toList()
    }
    
    /**
     * 根据属性类型获取分类化的示例
     */
    fun getCategorizedExamplesByAttribute(attributeType: AttributeType): Map<String, Map<String, List<String>>> {
        // The when is used as a value and has no else branch, so it must cover every AttributeType
        // constant. Adding a constant therefore needs a branch here before the code compiles. The
        // new builder must return the same two-level shape, because all public lookups read the
        // result as category to subcategory to entries.
        return when (attributeType) {
            AttributeType.INTELLIGENCE -> getIntelligenceExamples()
            // The builders are not declared in branch order; getPhysiqueExamples sits at the end
            // of the class, after the mentality builder.
            AttributeType.PHYSIQUE -> getPhysiqueExamples()
            AttributeType.AGILITY -> getAgilityExamples()
            AttributeType.CHARISMA -> getCharismaExamples()
            AttributeType.MENTALITY -> getMentalityExamples()
        }
    }
    
    /**
     * 根据分类和子分类获取示例活动列表
     */
    fun getExamplesBySubcategory(
        attributeType: AttributeType,
        category: String,
        subcategory: String
    ): List<String> {
        // Keys are matched as exact strings within the chosen attribute only. The same subcategory
        // name can exist under another attribute with different entries: "柔韧拉伸" is under
        // AGILITY/"灵活柔韧" and under PHYSIQUE/"体能训练". A lookup finds only the one under the given
        // attribute and category.
        val categorizedExamples = getCategorizedExamplesByAttribute(attributeType)
        // Both a missing category and a missing subcategory fall through the safe call to
        // emptyList, so callers cannot tell the two cases apart. Example: (AGILITY, "空间感知",
        // "方向定位") returns 15 entries starting with 地图识路. (AGILITY, "体能训练", "柔韧拉伸") returns an
        // empty list, because 体能训练 is a PHYSIQUE category.
        return categorizedExamples[category]?.get(subcategory) ?: emptyList()
    }
    
    /**
     * 根据属性类型和分类获取子分类列表
     */
    fun getSubcategoriesByCategory(
        attributeType: AttributeType,
        category: String
    ): List<String> {
        // Rebuilds the attribute's tree only to read one category's keys, so its cost is the same
        // as a full getCategorizedExamplesByAttribute call.
        val categorizedExamples = getCategorizedExamplesByAttribute(attributeType)
        // Subcategory names come back in declaration order. For example, (INTELLIGENCE, "思维能力")
        // gives six names, from 基础逻辑 to 战略预判. An unknown category gives an empty list instead of
        // null.
        return categorizedExamples[category]?.keys?.toList() ?: emptyList()
    }
    
    /**
     * 根据关键词搜索活动示例
     */
    fun searchExamples(attributeType: AttributeType, query: String): Map<String, List<String>> {
        // Searches one attribute only and returns category names mapped to the names of matching
        // subcategories, not to the matching entries. A subcategory counts as a hit when its own
        // name contains the query or any of its entries does. Category names are never tested, so
        // a query equal to a category name finds nothing unless a subcategory or entry also
        // contains it. For example, "体能训练" in PHYSIQUE returns an empty map.
        val categorizedExamples = getCategorizedExamplesByAttribute(attributeType)
        // mutableMapOf keeps insertion order, so the result lists categories in catalogue order.
        // Only categories with at least one hit are added.
        val result = mutableMapOf<String, List<String>>()
        
        // Walks every category and subcategory of the attribute. Cost grows with the total number
        // of entries, and the tree is rebuilt first on each call.
        categorizedExamples.forEach { (category, subcategories) ->
            val matchedSubcategories = mutableListOf<String>()
            
            // The subcategory name is checked first; any() then stops at the first entry that
            // contains the query. ignoreCase only matters for letters that have case, such as
            // Latin text mixed into the data. For example, "hiit" finds "HIIT训练" in 心肺耐力, and
            // "networking" finds "商务 networking" under 商务社交.
            subcategories.forEach { (subcategory, activities) ->
                if (subcategory.contains(query, ignoreCase = true) || 
                    activities.any { it.contains(query, ignoreCase = true) }) {
                    // Each subcategory is added at most once per category, since map keys are
                    // unique and the test runs once per key. Several matching entries in one
                    // subcategory do not duplicate its name. A caller that needs the matching
                    // entries themselves has to fetch them with getExamplesBySubcategory.
                    matchedSubcategories.add(subcategory)
                }
            }
            
            // Example for PHYSIQUE with query "拉伸": 柔韧拉伸 matches by its name, so 体能训练 gets [柔韧拉伸].
            // 康复护理 matches through its entry "拉伸恢复", so 健康管理 gets [康复护理]. 运动技能 has no hit and is
            // left out of the result.
            if (matchedSubcategories.isNotEmpty()) {
                // The list stored here is the mutable list built in this iteration; it is exposed
                // through the read-only List type and nothing else holds it.
                result[category] = matchedSubcategories
            }
        }
        
        // The mutable map is returned through the read-only Map type. Example for MENTALITY with
        // query "活在当下": 人生智慧 gets [生活哲学, 佛学智慧] in declaration order, and 心态培养 gets [内心平和]. The
        // phrase appears in all three lists.
        return result
    }
    

    /**
     * 获取智力示例（知识储备、思维能力）
     * Built like the other four from what the code names for intelligence: the two headings of
     * the attribute's description (AttributeDetailFragment), the intelligence sub-categories that
     * ActivityIconRepository maps to icons, and as entries the intelligence words and names that
     * its keyword rules and their comments use. Sub-categories for which the code names no entry
     * are left out.
     */
    private fun getIntelligenceExamples(): Map<String, Map<String, List<String>>> {
        // The tree has two categories, holding nine and six subcategories. Several subcategories
        // hold a single entry (批判分析 holds only 批判性思维), so getExamplesBySubcategory can return a
        // one-element list here. Entries are short topic words or names rather than full activity
        // phrases, which makes keyword search match them mostly by whole terms. For example, "哲学"
        // finds 西方哲学 by its subcategory name only.
        return mapOf(
            "知识储备" to mapOf(
                "语言学习" to listOf("英语", "日语", "韩语", "德语", "法语", "英语词汇"),
                "文字著作" to listOf("写作", "文章", "著作", "阅读", "读书", "看书"),
                "诗词歌赋" to listOf("阅读诗词"),
                "生活常识" to listOf("科学常识"),
                "中国古代思想" to listOf("孔子", "老子", "庄子", "孟子", "儒家", "道家"),
                "西方哲学" to listOf("柏拉图", "亚里士多德", "尼采", "康德", "黑格尔"),
                "中国历史" to listOf("秦汉", "唐朝", "宋朝", "明朝", "清朝"),
                "世界历史" to listOf("古希腊", "罗马", "欧洲历史", "美国历史", "世界大战"),
                "自然科学" to listOf("物理", "化学", "生物", "地理", "天文", "生态")
            ),
            "思维能力" to mapOf(
                "基础逻辑" to listOf("数学", "计算", "数理逻辑", "逻辑思维", "抽象思维"),
                "批判分析" to listOf("批判性思维"),
                "创新创造" to listOf("创造性思维"),
                "系统全局" to listOf("系统性思维"),
                "深度反思" to listOf("深度思维"),
                "战略预判" to listOf("预判性思维")
            )
        )
    }

    /**
     * 获取动作能力示例（反应速度、手眼协调、平衡协调、灵活柔韧、空间感知）
     */
    private fun getAgilityExamples(): Map<String, Map<String, List<String>>> {
        // The tree has five categories: 反应速度 with three subcategories and the other four with four
        // each. Some entries appear in more than one subcategory, so a search reports each of
        // those subcategories. For example, "魔方" returns 灵活柔韧 with [趣味技巧] and 空间感知 with [空间思维].
        // Some names, such as "柔韧拉伸", also exist under PHYSIQUE; lookups stay separate because
        // every query is scoped by attribute.
        return mapOf(
            "反应速度" to mapOf(
                "反应力训练" to listOf("接球反应练习", "躲避球游戏", "反应球训练", "红绿灯反应游戏", "手拍游戏", "抓手指游戏",
                    "音乐节奏游戏", "节拍反应练习", "声音反应游戏", "快速点击练习", "眼手配练习游戏",
                    "反应力APP训练", "视觉追踪训练", "周边视觉练习", "快速识别训练"),
                "运动反应" to listOf("乒乓球反应训练", "羽毛球网前反应", "篮球抢断练习", "足球守门反应",
                    "排球防守反应", "网球接发球", "起跑反应练习", "变向跑反应", "急停急起训练",
                    "防身反应练习", "闪避动作训练", "格斗步法反应", "拳击反应训练", "散打反应", "跆拳道反应"),
                "决策反应" to listOf("快速决策游戏", "战术反应训练", "应急处理模拟", "交通安全反应",
                    "驾驶反应练习", "应急制动练习", "危险识别训练", "突发情况应对", "快速判断练习")
            ),
            "手眼协调" to mapOf(
                "精细动作" to listOf("穿针引线", "串珠子", "夹豆子", "折纸", "剪纸", "编织", "捏橡皮泥",
                    "雕刻练习", "微雕训练", "使用镊子", "拧螺丝", "拼装模型", "书法练习", "钢笔字",
                    "毛笔字", "绘画练习", "素描", "速写", "烹饪刀工", "装盘摆盘", "面点制作"),
                "打字输入" to listOf("键盘盲打训练", "五笔打字练习", "拼音打字", "打字速度测试", "打字准确率训练",
                    "编程打码", "手机九宫格", "手机26键", "语音输入练习", "快捷键训练", "鼠标操作", "触摸板操作"),
                "投掷接球" to listOf("篮球投篮练习", "定点投篮", "三分球练习", "飞镖投掷", "沙包投掷", "垒球投掷",
                    "接抛球练习", "传接球训练", "颠球练习", "飞盘投接", "毽子踢接", "乒乓球颠球",
                    "保龄球", "台球练习", "桌上足球"),
                "球类技巧" to listOf("乒乓球对打", "羽毛球对练", "网球对练", "篮球运球", "胯下运球",
                    "背后运球", "足球控球", "盘带练习", "颠球训练", "排球垫球", "排球传球",
                    "排球扣球", "壁球练习", "壁球反应", "手球训练")
            ),
            "平衡协调" to mapOf(
                "静态平衡" to listOf("单脚站立", "闭眼平衡", "金鸡独立", "走直线", "走平衡木", "走马路牙子",
                    "瑜伽树式", "瑜伽战士式", "瑜伽鹤式", "平板支撑", "侧平板支撑", "单臂平板",
                    "倒立练习", "靠墙倒立", "手倒立", "站桩训练", "马步桩", "三体式"),
                "动态平衡" to listOf("单脚跳跃", "跳房子游戏", "跳格子", "滑板练习", "长板滑行", "技巧滑板",
                    "轮滑练习", "直排轮", "花样轮滑", "骑自行车", "单车技巧", "平衡车", "走不平路面",
                    "爬楼梯", "下楼梯", "太极拳练习", "武术步法", "八卦掌步法", "平衡板训练",
                    "瑜伽球平衡", "BOSU球训练"),
                "舞蹈协调" to listOf("跳舞练习", "舞步训练", "旋转练习", "芭蕾基本功", "现代舞", "爵士舞",
                    "街舞练习", "Breaking", "Popping", "民族舞", "古典舞", "拉丁舞", "广场舞",
                    "健身操", "有氧操", "手脚协调训练", "左右手协调", "跳绳练习"),
                "游泳协调" to listOf("自由泳练习", "蛙泳练习", "仰泳练习", "蝶泳练习", "打腿训练", "划手训练",
                    "换气协调", "转身技术", "出发跳水", "水中平衡", "漂浮练习", "踩水训练")
            ),
            "灵活柔韧" to mapOf(
                "柔韧拉伸" to listOf("前屈体", "侧压腿", "正压腿", "后压腿", "弓步拉伸", "坐位体前屈",
                    "站立拉伸", "跪姿拉伸", "仰卧拉伸", "肩部拉伸", "胸部拉伸", "背部拉伸",
                    "腰部拉伸", "髋部拉伸", "腿部拉伸", "瑜伽拉伸", "下犬式", "猫牛式", "八段锦",
                    "易筋经", "五禽戏"),
                "敏捷训练" to listOf("原地高抬腿", "开合跳", "小碎步", "侧向移动", "交叉步", "滑步训练",
                    "Z字跑", "折返跑", "变向跑", "跳台阶", "单腿跳台阶", "双腿跳台阶", "障碍跑",
                    "跨栏练习", "立定跳远", "敏捷梯训练", "绳梯练习", "锥形桶训练", "跳箱练习",
                    "爬绳训练", "攀岩练习"),
                "体操技巧" to listOf("滚翻练习", "前滚翻", "后滚翻", "侧手翻", "前手翻", "后手翻", "空翻练习",
                    "墙壁后空翻", "自由后空翻", "劈叉练习", "横叉", "竖叉", "倒立训练", "头倒立",
                    "肘倒立", "平衡木", "单杠", "双杠"),
                "趣味技巧" to listOf("踢毽子", "花毽技巧", "毽球对练", "跳皮筋", "翻花绳", "东南西北", "抖空竹",
                    "花样空竹", "双空竹", "转呼啦圈", "多圈同转", "全身转圈", "魔方还原",
                    "三阶魔方", "速拧训练", "叠杯游戏", "速叠杯", "花样叠杯", "悠悠球",
                    "溜溜球技巧", "竹蜻蜓")
            ),
            "空间感知" to mapOf(
                "方向定位" to listOf("地图识路", "看地图导航", "路线规划", "迷宫游戏", "走迷宫", "密室逃脱",
                    "定向越野", "野外定向", "城市定向", "城市探索", "寻宝游戏", "找路训练",
                    "辨别方向", "指南针使用", "观星定位"),
                "距离判断" to listOf("停车入位", "侧方停车", "倒车入库", "判断车距", "跟车距离", "超车距离",
                    "接球判断", "传球距离", "投篮距离", "投掷距离", "跳远距离", "高度判断",
                    "深度感知", "3D视觉", "立体视觉"),
                "空间思维" to listOf("拼图游戏", "积木搭建", "乐高创作", "模型制作", "立体拼图", "3D拼图",
                    "金属拼图", "魔方还原", "镜面魔方", "异形魔方", "七巧板", "九连环", "华容道",
                    "透视绘画", "立体素描", "建筑制图", "收纳整理", "空间规划", "家具摆放"),
                "手眼脚协调" to listOf("拍手游戏", "手指操", "拍腿拍手", "踏步拍手", "反向协调", "交叉协调",
                    "鼓点训练", "架子鼓", "手鼓", "钢琴练习", "双手协调", "踏板配合", "开车换挡",
                    "离合油门配合", "手脚配合")
            )
        )
    }

    /*
     * Repository of example activity titles. getCharismaExamples builds the nested map of example
     * titles for the interaction, image, speech, communication and team-collaboration categories.
     */
    private fun getCharismaExamples(): Map<String, Map<String, List<String>>> {
        // The tree has five categories: 社交互动 with five subcategories and the other four with four
        // each. Its subcategory 情绪管理 has the same name as a MENTALITY category; the two never meet
        // because lookups are scoped by attribute. Some entries repeat across subcategories:
        // "幽默训练" is under both 语言表达 and 对话技巧, so a search for it reports both 口才训练 and 沟通表达.
        return mapOf(
            "社交互动" to mapOf(
                "日常社交" to listOf(
                    "主动打招呼", "微笑待人", "记住别人名字", "倾听别人说话",
                    "给予真诚赞美", "分享有趣经历", "邀请朋友聚餐", "参加聚会活动",
                    "策划生日派对", "参加社区活动", "加入兴趣小组", "参与志愿服务",
                    "维护老朋友关系", "结交新朋友", "保持联系互动"
                ),
                "商务社交" to listOf(
                    "商务交流技巧", "职场沟通", "商务邮件写作", "会议发言", "商务演讲",
                    "商务谈判技巧", "价格谈判", "合同谈判", "合作谈判", "冲突调解",
                    "商务人脉建设", "客户关系维护", "合作伙伴开发", "行业人脉拓展",
                    "社交平台运营", "商务礼仪", "商务着装", "商务宴请", "商务接待",
                    "商务拜访", "商务送礼", "职场社交", "同事相处", "上下级沟通",
                    "部门协作", "办公室政治应对", "商务 networking", "行业会议参与",
                    "商务活动组织", "商业社交活动", "专业协会参与", "商务形象管理",
                    "专业形象塑造", "商务沟通", "商务写作", "商务表达", "商务社交心理",
                    "商务影响力", "商务说服技巧", "商务关系管理", "商务信任建立"
                ),
                "社交技能" to listOf(
                    "破冰话题练习", "寒暄技巧", "闲聊技能", "提问技巧", "倾听训练",
                    "共情练习", "赞美练习", "拒绝技巧", "道歉方式", "察言观色",
                    "读懂肢体语言", "情绪识别", "建立信任", "保持边界", "深度交流"
                ),
                "礼仪礼节" to listOf(
                    "餐桌礼仪", "待客之道", "做客礼节", "送礼物", "收礼物", "感谢礼物",
                    "婚礼参与", "葬礼慰问", "探望病人", "尊敬长辈", "关爱晚辈", "夫妻相处"
                ),
                "情绪管理" to listOf(
                    "识别自己情绪", "控制愤怒情绪", "缓解焦虑紧张", "保持乐观心态",
                    "传递正能量", "营造愉快氛围", "安慰他人", "化解尴尬", "理解他人感受",
                    "表达感谢", "表达歉意", "表达关心"
                )
            ),
            "形象塑造" to mapOf(
                "外在形象" to listOf(
                    "穿衣搭配训练", "色彩搭配学习", "风格定位", "发型设计", "化妆技巧",
                    "护肤保养", "站姿训练", "坐姿训练", "走路姿态", "手势优雅",
                    "表情管理", "微笑练习", "眼神训练", "气质培养", "仪态训练",
                    "保持整洁", "注意卫生", "香氛选择"
                ),
                "气场培养" to listOf(
                    "自信心训练", "从容应对练习", "镇定自若", "领导气场", "亲和力培养",
                    "专业形象", "优雅举止", "得体言行", "场合适应", "气质修炼",
                    "内在修养", "文化底蕴"
                ),
                "个人品牌" to listOf(
                    "个人定位", "特色挖掘", "标签建立", "社交媒体形象", "线上形象管理",
                    "作品集建设", "个人故事", "价值观展示", "专业度塑造", "影响力建设",
                    "口碑维护", "人设管理"
                ),
                "生活品味" to listOf(
                    "品茶品酒", "美食鉴赏", "音乐欣赏", "观看电影", "参观展览",
                    "逛艺术馆", "旅行见闻", "摄影记录", "手工制作", "家居布置",
                    "收纳整理", "园艺种植"
                )
            ),
            "口才训练" to mapOf(
                "发音练习" to listOf(
                    "练习绕口令", "朗读文章", "诗歌朗诵", "新闻播报练习", "相声段子练习",
                    "快板练习", "吐字发音训练", "声母韵母练习", "平翘舌音练习",
                    "前后鼻音练习", "儿化音练习", "轻声练习", "普通话练习", "方言纠正",
                    "外语发音练习"
                ),
                "演讲训练" to listOf(
                    "即兴演讲练习", "主题演讲准备", "TED演讲模仿", "3分钟自我介绍",
                    "5分钟故事演讲", "辩论练习", "说服性演讲", "激励性演讲",
                    "娱乐性演讲", "镜子前练习", "录音自我评估", "观众前演练",
                    "克服紧张训练", "眼神训练", "手势训练"
                ),
                "语言表达" to listOf(
                    "每日复述练习", "看图说话", "故事接龙", "辩论话题讨论", "即兴评论",
                    "脱口秀练习", "段子编写", "幽默训练", "比喻修辞练习",
                    "逻辑表达训练", "结构化表达", "电梯演讲练习", "说话节奏控制",
                    "语速训练", "停顿技巧"
                ),
                "声音训练" to listOf(
                    "嗓音保护", "发声练习", "共鸣训练", "音量控制", "音调变化",
                    "情感表达", "播音腔练习", "配音练习", "朗诵训练", "气息控制",
                    "胸腔共鸣", "头腔共鸣", "声音美化", "声线训练", "磁性声音练习"
                )
            ),
            "沟通表达" to mapOf(
                "对话技巧" to listOf(
                    "开场白练习", "话题转换", "冷场应对", "讲故事技巧", "幽默训练",
                    "说服话术", "电话沟通", "视频会议", "面谈技巧", "谈判技巧",
                    "辩论技能", "冲突处理",
                    "学习RICE全科问诊模式",
                    "掌握以人为本的沟通框架",
                    "了解莫塔五问",
                    "掌握避免提问疏漏的清单",
                    "学习五遍沟通法",
                    "掌握重要信息的确认机制",
                    "研究FFC赞美法",
                    "理解具体有效的赞美技巧",
                    "学习沉默的螺旋理论",
                    "理解群体压力对个体表达的影响",
                    "研究有效倾听技巧",
                    "掌握积极倾听的方法",
                    "练习开放式提问",
                    "掌握封闭式提问的运用",
                    "学习反馈技巧",
                    "理解建设性反馈的重要性",
                    "研究情绪识别",
                    "掌握读懂他人情绪的技巧",
                    "练习共情表达",
                    "理解换位思考的重要性"
                
                ),
                "公开表达" to listOf(
                    "自我介绍练习", "会议发言", "工作汇报", "竞选演讲", "主持活动",
                    "致辞感言", "答辩陈述", "讲课培训", "分享经验", "路演练习",
                    "提案陈述", "项目介绍"
                ),
                "文字表达" to listOf(
                    "文案写作", "朋友圈文案", "短视频脚本", "演讲稿撰写", "主持词撰写",
                    "祝福语写作", "书信写作", "感谢信", "道歉信", "自我介绍文稿",
                    "个人简历", "求职信"
                ),
                "非语言沟通" to listOf(
                    "眼神交流", "微笑示意", "肢体语言", "握手礼仪", "拥抱礼仪",
                    "手势表达", "点头摇头", "表情训练", "仪表仪态", "空间距离",
                    "肢体开放度", "镜像效应"
                )
            ),
            "团队协作" to mapOf(
                "合作能力" to listOf(
                    "小组讨论", "头脑风暴", "分工合作", "互相帮助", "资源共享",
                    "共同决策", "集体活动", "团建游戏", "协作项目"
                ),
                "组织能力" to listOf(
                    "活动策划", "会议组织", "行程安排", "任务分配", "时间协调",
                    "资源统筹", "项目管理", "流程优化", "问题解决"
                ),
                "影响力" to listOf(
                    "树立榜样", "经验分享", "技能传授", "激励他人", "鼓舞士气",
                    "化解矛盾", "建议提出", "观点说服", "共识达成", "舆论引导",
                    "价值传递", "文化影响"
                ),
                "领导能力" to listOf(
                    "担任班干部", "担任组长", "担任队长", "带领小组完成任务",
                    "制定团队目标", "分配工作任务", "协调团队意见", "做出团队决策",
                    "处理团队冲突", "鼓舞团队士气", "承担团队责任", "以身作则带头做",
                    "关心团队成员", "发现成员优势", "帮助成员成长", "总结团队经验",
                    "改进工作方法", "提升团队效率"
                )
            )
        )
    }

    // Builds the nested mapping of mentality example categories and their lists of example entries.
    private fun getMentalityExamples(): Map<String, Map<String, List<String>>> {
        // The tree has five categories: 人生智慧 holds seven subcategories and the other four hold
        // four each. The inline headings only group the source text; each list is flat, so those
        // groupings are invisible to callers and to search. Entries may repeat across
        // subcategories: "天人合一" is under both 儒学智慧 and 道学智慧, and "知足常乐" is under 道学智慧, 内心平和 and
        // 克服负面情绪. A search for "知足" therefore returns three categories.
        return mapOf(
            // ==================== 01.人生智慧 ====================
            "人生智慧" to mapOf(
                // ----- 1.人生方向 -----
                "人生方向" to listOf(
                    "人生意义探寻", "发现使命", "确定人生目标", "设定阶段目标",
                    "明确优先级", "价值观澄清", "核心价值识别", "价值观排序",
                    "思考什么最重要", "问自己真正想要什么", "找到人生北星",
                    "写人生愿景", "绘制人生蓝图", "定义成功标准"
                ),

                // ----- 2.生活哲学 -----
                "生活哲学" to listOf(
                    "慢就是快", "慢下来", "稳扎稳打", "厚积薄发",
                    "认清动力", "找到内在动力", "明确为何而做", "激发热情",
                    "接受不完美", "允许犯错", "接纳缺陷", "拥抱真实",
                    "从失败中学习", "总结经验教训", "智慧积累",
                    "不断成长", "活在当下", "享受过程", "关注此时此刻", "体验生活"
                ),

                // ----- 3.人生修炼 -----
                "人生修炼" to listOf(
                    "永不言弃", "坚持到底", "不轻易放弃", "韧性培养",
                    "优秀自信", "相信自己", "展现自信", "自我肯定",
                    "刚柔并济", "有原则有弹性", "外圆内方", "灵活坚定",
                    "身心合一", "知行合一", "言行合一",
                    "持续精进", "每天进步", "终身学习", "不断突破"
                ),

                // ----- 4.智慧思考 -----
                "智慧思考" to listOf(
                    "深度思考", "独立思考", "批判性思维", "系统性思考",
                    "反思日记", "每日总结", "经验复盘", "教训提炼",
                    "读书笔记", "思维导图", "知识整合", "智慧沉淀",
                    "哲学思考", "生命意义", "存在价值", "终极关怀"
                ),

                // ----- 5.儒学智慧 -----
                "儒学智慧" to listOf(
                    // 儒家核心思想
                    "仁者爱人", "己所不欲勿施于人", "忠恕之道",
                    "格物致知", "诚意正心", "修身齐家治国平天下",
                    "克己复礼", "三省吾身", "慎独",

                    // 儒家德目
                    "仁义礼智信", "温良恭俭让", "孝悌忠信", "礼义廉耻",

                    // 君子人格
                    "君子坦荡荡", "君子和而不同", "君子成人之美", "君子固穷",

                    // 儒家处世哲学
                    "中庸之道", "过犹不及", "执两用中",

                    // 儒家天命观
                    "天人合一", "尽人事听天命", "知天命",

                    // 儒家教育理念
                    "学而时习之", "温故知新", "博学审问慎思明辨笃行",

                    // 儒家人生理想
                    "立德立功立言", "内圣外王", "穷则独善其身达则兼济天下",

                    // 儒家礼敬观
                    "敬天法祖", "慎终追远", "敬鬼神而远之",

                    // 儒家政治理想
                    "为政以德", "正名",

                    // 儒家施教原则
                    "有教无类", "因材施教"
                ),

                // ----- 6.道学智慧 -----
                "道学智慧" to listOf(
                    // 《道德经》核心思想
                    "道法自然", "无为而治", "上善若水", "柔弱胜刚强",

                    // 处世哲学
                    "知足常乐", "知止不殆", "功成身退",

                    // 修身观
                    "不争之德", "抱朴守拙", "大巧若拙", "大智若愚",

                    // 虚静观
                    "致虚极守静笃", "少私寡欲",

                    // 养生观
                    "去甚去奢去泰",

                    // 庄子哲学
                    "逍遥自在", "心斋", "坐忘", "物我两忘",

                    // 齐物论
                    "齐物论", "天地与我并生万物与我为一",

                    // 阴阳哲学
                    "阴阳平衡", "相反相成", "有无相生",

                    // 辩证思维
                    "反者道之动", "祸兮福所倚福兮祸所伏",

                    // 无为思想
                    "居安思危", "顺势而为", "自然而然", "同于大道",

                    // 政治哲学
                    "治大国若烹小鲜", "天下难事必作于易", "千里之行始于足下",

                    // 其他重要概念
                    "曲则全枉则直", "天人合一"
                ),

                // ----- 7.佛学智慧 -----
                "佛学智慧" to listOf(
                    // 核心概念
                    "缘起性空", "四谛", "八正道", "六度波罗蜜",

                    // 三法印
                    "三法印", "十二因缘", "因果业报",

                    // 修行方法
                    "四无量心", "五戒", "十善业",

                    // 般若智慧
                    "色即是空空即是色", "真空妙有",

                    // 心理修行
                    "正念觉知", "观照内心", "活在当下",

                    // 佛教心理分析
                    "破除我执", "明心见性", "见性成佛",

                    // 心态修炼
                    "平等心", "不分别心", "怨亲平等",
                    "菩提心", "上求菩提下化众生",

                    // 无常观
                    "自觉觉他", "诸行无常", "诸法无我",
                    "涅槃寂静", "贪嗔痴", "戒定慧",

                    // 心理净化
                    "身口意", "六根清净", "五蕴皆空",

                    // 其他重要概念
                    "一切有为法如梦幻泡影", "应无所住而生其心",
                    "凡所有相皆是虚妄", "本来无一物何处惹尘埃"
                )
            ),

            // ==================== 02.情绪管理 ====================
            "情绪管理" to mapOf(
                // ----- 1.情绪识别 -----
                "情绪识别" to listOf(
                    "写情绪日记", "情绪命名练习", "情绪ABC记录",
                    "情绪温度计", "情绪轮盘", "情绪颗粒度训练",
                    "识别情绪触发点", "觉察情绪模式", "追踪情绪变化",
                    "区分情绪和想法", "识别核心情绪", "找到情绪根源"
                ),

                // ----- 2.情绪调节 -----
                "情绪调节" to listOf(
                    "快速放松法", "数数冷静法", "54321接地法", "蝴蝶拍",
                    "容器技术", "安全岛技术", "向朋友倾诉",
                    "运动发泄", "听音乐调节", "转移注意力",
                    "暂时离开现场", "给自己冷静时间", "写信不寄出",
                    "撕纸发泄", "画画表达"
                ),

                // ----- 3.压力应对 -----
                "压力应对" to listOf(
                    "识别压力源", "分解大目标", "优先级排序", "时间管理训练",
                    "任务清单", "寻求支持", "建立支持系统", "专业咨询",
                    "运动减压", "散步", "慢跑", "瑜伽拉伸",
                    "看风景", "晒太阳", "亲近自然"
                ),

                // ----- 4.心理调适 -----
                "心理调适" to listOf(
                    "认知重构", "改变想法", "换个角度", "灾难化思维挑战",
                    "全或无思维纠正", "过度概括化调整", "自我对话改善",
                    "内在批评者应对", "培养内在支持者", "建立心理弹性",
                    "逆境应对", "挫折恢复"
                )
            ),

            // ==================== 03.心态培养 ====================
            "心态培养" to mapOf(
                // ----- 1.积极心态 -----
                "积极心态" to listOf(
                    "每天记录3件好事", "写感恩日记", "感恩冥想",
                    "夸夸自己", "自我欣赏", "优势识别",
                    "看到事情好的一面", "积极解读", "换个角度看问题",
                    "对明天充满期待", "相信会变好", "保持希望",
                    "给自己加油打气", "微笑面对生活", "积极自我对话",
                    "写成功日记", "庆祝小胜利", "强化积极体验"
                ),

                // ----- 2.情绪稳定 -----
                "情绪稳定" to listOf(
                    "不被情绪左右", "保持理性", "冷静沉着",
                    "情绪缓冲技术", "延迟反应", "暂停按钮",
                    "接纳情绪波动", "允许自己不完美", "情绪起伏正常化",
                    "保持内心稳定", "不轻易动摇", "沉着应对",
                    "培养钝感力", "选择性关注", "心理边界"
                ),

                // ----- 3.内心平和 -----
                "内心平和" to listOf(
                    "减少欲望", "知足常乐", "不攀比不嫉妒",
                    "接受当下", "活在当下", "珍惜眼前",
                    "放下执念", "顺其自然", "不强求",
                    "臣服练习", "接纳不确定性", "放手艺术",
                    "内心宁静", "心无旁骛", "简单生活"
                ),

                // ----- 4.自我关怀 -----
                "自我关怀" to listOf(
                    "善待自己", "自我安慰", "自我鼓励",
                    "自我关怀冥想", "慈悲冥想", "爱自己练习",
                    "设立边界", "说不的权利", "保护自己",
                    "自我照顾", "满足自己需求", "自我滋养"
                )
            ),

            // ==================== 04.性格完善 ====================
            "性格完善" to mapOf(
                // ----- 1.克服负面情绪 -----
                "克服负面情绪" to listOf(
                    "克服贪婪", "知足常乐", "适可而止", "节制欲望",
                    "克服嫉妒", "欣赏他人", "祝福他人", "专注自己",
                    "克服愤怒", "冷静处理", "温和表达", "理性沟通",
                    "克服恐惧", "直面恐惧", "勇敢尝试", "突破舒适区",
                    "克服焦虑", "专注当下", "分解问题", "一步步来",
                    "克服抑郁", "行为激活", "增加愉快活动", "寻求专业帮助"
                ),

                // ----- 2.改正性格缺陷 -----
                "改正性格缺陷" to listOf(
                    "克服傲慢", "谦虚谨慎", "虚心请教", "放下优越感",
                    "克服懒惰", "立即行动", "养成习惯", "自我驱动",
                    "克服拖延", "马上开始", "分解任务", "时间管理",
                    "克服软弱", "坚定立场", "勇敢说不", "捍卫原则",
                    "克服自卑", "建立自信", "自我肯定", "挑战负面信念"
                ),

                // ----- 3.突破心理障碍 -----
                "突破心理障碍" to listOf(
                    "挑战软肋", "直面不逃避", "攻克弱项", "补足短板",
                    "降低期待", "合理期待", "接受现实", "减少失望",
                    "放下过去", "原谅自己", "原谅他人", "向前看",
                    "突破限制性信念", "打破思维定式", "相信可能性",
                    "重塑认知", "走出舒适区", "尝试新事物", "接受不确定",
                    "拥抱改变"
                ),

                // ----- 4.品格修炼 -----
                "品格修炼" to listOf(
                    "诚实守信", "言行一致", "表里如一", "真诚待人",
                    "责任担当", "勇于承担", "负责到底", "不推诿",
                    "宽容大度", "理解包容", "不计较", "心胸开阔",
                    "谦虚低调", "不炫耀", "不骄傲",
                    "持续学习"
                )
            ),

            // ==================== 05.冥想正念 ====================
            "冥想正念" to mapOf(
                // ----- 1.呼吸冥想 -----
                "呼吸冥想" to listOf(
                    "深呼吸练习", "腹式呼吸", "4-7-8呼吸法",
                    "正念呼吸", "箱式呼吸法", "交替鼻孔呼吸",
                    "火呼吸", "清理式呼吸",
                    "正念冥想5分钟", "正念冥想10分钟", "正念冥想20分钟",
                    "身体扫描冥想", "行走冥想", "观呼吸冥想", "慈心冥想",
                    "晨起冥想", "睡前冥想", "午间冥想", "通勤冥想"
                ),

                // ----- 2.觉察练习 -----
                "觉察练习" to listOf(
                    "正念进食", "正念喝水", "正念洗碗",
                    "正念走路", "正念听声音", "正念观察",
                    "当下觉察训练", "情绪觉察练习", "身体觉察",
                    "思维觉察", "念头观察", "不评判练习",
                    "五感觉察", "环境觉察", "呼吸觉察"
                ),

                // ----- 3.冥想进阶 -----
                "冥想进阶" to listOf(
                    "内观禅修", "禅坐练习", "止观双运", "空性冥想",
                    "光明冥想", "山式冥想", "湖泊冥想", "天空冥想",
                    "身心合一冥想", "睡眠冥想", "瑜伽冥想", "音频引导冥想"
                ),

                // ----- 4.放松训练 -----
                "放松训练" to listOf(
                    "渐进式肌肉放松", "自我催眠放松", "想象放松",
                    "泡热水澡", "听轻音乐", "喝茶放松",
                    "香薰疗法", "精油按摩", "足浴放松",
                    "午休小憩", "早睡早起", "规律作息"
                )
            )
        )
    }

    // Builds the nested map of example activity names, grouped by category and subcategory.
    // 体育示例
    private fun getPhysiqueExamples(): Map<String, Map<String, List<String>>> {
        // The tree has three categories, each with four subcategories. Many entries are shared
        // between subcategories: "篮球" is in 心肺耐力 and 球类运动, and "压力管理" is in 睡眠管理 and 疾病预防. A
        // search for "篮球" therefore returns 体能训练 with [心肺耐力] and 运动技能 with [球类运动]. This builder is
        // reached through the PHYSIQUE branch even though it is declared last in the class.
        return mapOf(
            "体能训练" to mapOf(
                "心肺耐力" to listOf(
                    "跑步", "快走", "跳绳", "爬楼梯", "游泳", "骑行", "羽毛球", "乒乓球",
                    "篮球", "足球", "网球", "排球", "徒步", "爬山", "定向越野",
                    "八段锦", "易筋经", "五禽戏", "六字诀", "站桩功", "波比跳", "开合跳",
                    "高抬腿", "登山者动作", "原地跑步", "HIIT训练", "塔巴塔训练",
                    "有氧操", "健身操", "帕梅拉训练"
                ),
                "肌肉力量" to listOf(
                    "俯卧撑", "卧推训练", "哑铃飞鸟", "深蹲", "箭步蹲", "腿举训练",
                    "腿弯举", "腿屈伸", "平板支撑", "卷腹", "仰卧起坐", "俄罗斯转体",
                    "臀桥", "举腿", "俯身划船", "引体向上", "杠铃划船", "哑铃划船",
                    "硬拉训练", "侧平举", "肩推训练", "哑铃推举", "弯举", "臂屈伸"
                ),
                "肌肉耐力" to listOf(
                    "俯卧撑测试", "仰卧起坐测试", "平板支撑测试", "深蹲测试",
                    "引体向上测试", "上肢循环训练", "下肢循环训练", "全身循环训练",
                    "核心循环训练", "力量循环训练", "有氧循环训练", "混合循环训练",
                    "循环训练", "连续俯卧撑挑战", "连续深蹲挑战", "连续跳绳挑战",
                    "连续波比跳挑战"
                ),
                "柔韧拉伸" to listOf(
                    "晨间拉伸", "睡前拉伸", "工作间隙拉伸", "运动前拉伸", "运动后拉伸",
                    "瑜伽", "阴瑜伽", "哈他瑜伽", "阿斯汤加瑜伽", "流瑜伽", "恢复瑜伽",
                    "颈部拉伸", "肩部拉伸", "胸部拉伸", "背部拉伸", "腰部拉伸",
                    "髋部拉伸", "大腿拉伸", "小腿拉伸", "脚踝拉伸", "手腕拉伸",
                    "全身拉伸", "动态拉伸", "静态拉伸", "PNF拉伸", "压腿练习",
                    "劈叉练习", "柔韧性训练", "泡沫轴放松", "按摩球放松", "拉伸带辅助拉伸",
                    "肌肉放松", "筋膜放松"
                )
            ),
            "运动技能" to mapOf(
                "球类运动" to listOf(
                    "篮球", "足球", "网球", "羽毛球", "乒乓球", "排球", "保龄球", "台球",
                    "高尔夫", "棒球", "橄榄球", "手球", "曲棍球", "垒球", "板球",
                    "藤球", "毽球", "沙壶球", "门球", "壁球", "板网球"
                ),
                "水上运动" to listOf(
                    "游泳", "跳水", "皮划艇", "冲浪", "潜水", "水中健身", "水球",
                    "花样游泳", "赛艇", "帆船", "摩托艇", "帆板", "水上摩托", "漂流",
                    "独木舟", "充气艇", "水上滑板", "尾波滑水", "水上飞机", "潜水艇体验"
                ),
                "格斗武术" to listOf(
                    "拳击", "散打", "跆拳道", "空手道", "柔道", "泰拳", "综合格斗",
                    "巴西柔术", "摔跤", "相扑", "桑搏", "马伽术", "太极拳", "八卦掌",
                    "形意拳", "咏春拳", "少林拳", "武当拳", "通背拳", "螳螂拳",
                    "洪拳", "蔡李佛拳", "白眉拳", "自卫防身术", "女子防身术",
                    "擒拿术", "应急防卫", "军警格斗术", "安保技能", "防暴术"
                ),
                "户外运动" to listOf(
                    "登山", "攀岩", "抱石", "速降", "溯溪", "攀冰", "探洞", "高海拔攀登",
                    "野外生存", "露营", "绳结技术", "野外急救", "野外觅食", "野外导航",
                    "越野跑", "马拉松", "障碍赛跑", "泥地跑", "彩色跑", "滑雪",
                    "单板滑雪", "滑冰", "花样滑冰", "速度滑冰", "冰球", "雪地徒步",
                    "雪橇", "雪鞋行走", "冰壶", "划船", "射箭", "飞盘", "极限飞盘",
                    "轮滑", "滑板", "长板滑行", "滑板车", "独轮车", "钓鱼", "渔猎",
                    "狩猎", "采蘑菇", "采摘野果", "观鸟", "观兽", "观植物",
                    "观昆虫", "观星空", "户外摄影", "无人机航拍", "山地摄影",
                    "野生动物摄影", "风光摄影", "风筝", "航模", "遥控车",
                    "机器人比赛", "定向寻宝"
                )
            ),
            "健康管理" to mapOf(
                "营养饮食" to listOf(
                    "营养知识学习", "膳食营养搭配", "健康食谱制定", "营养均衡",
                    "营养标签阅读", "卡路里计算", "饮食结构优化", "早餐管理",
                    "午餐管理", "晚餐管理", "加餐管理", "健康零食选择",
                    "蛋白质摄入", "碳水化合物管理", "脂肪摄入控制", "维生素补充",
                    "矿物质摄入", "水分补充", "膳食纤维", "抗氧化物质",
                    "益生菌补充", "减脂饮食计划", "增肌饮食计划", "运动营养补充",
                    "体重管理", "体脂控制", "低脂烹饪", "低盐烹饪", "低糖烹饪",
                    "健康烹饪方法", "食材选择", "食品安全知识", "食品储存",
                    "食品卫生", "厨房管理"
                ),
                "睡眠管理" to listOf(
                    "睡眠时间规律", "固定作息时间", "生物钟调节", "睡眠质量监测",
                    "睡眠日记", "起床时间固定", "闹钟使用", "午睡习惯",
                    "午睡时间控制", "睡眠环境优化", "卧室整理", "卧室通风",
                    "温度调节", "光线环境调节", "噪音控制", "白噪音", "床品选择",
                    "枕头选择", "床垫选择", "睡前准备流程", "睡前仪式", "放松准备",
                    "冥想助眠", "正念冥想", "呼吸放松法", "阅读助眠", "轻音乐助眠",
                    "自然音", "泡脚助眠", "热水澡", "香薰疗法", "电子设备控制",
                    "蓝光过滤", "睡前饮食禁忌", "助眠食物", "运动与睡眠",
                    "压力管理", "焦虑缓解", "放松技巧"
                ),
                "疾病预防" to listOf(
                    "定期体检", "年度体检", "健康指标监测", "疾病风险评估",
                    "家族史了解", "心血管疾病预防", "血压监测", "血糖监测",
                    "血脂监测", "糖尿病预防", "癌症预防", "早期筛查",
                    "免疫力提升", "增强体质", "疫苗接种", "呼吸系统保健",
                    "消化系统保健", "肠道健康", "骨骼健康维护", "骨密度",
                    "肌肉健康维护", "神经系统保健", "脑健康", "认知训练",
                    "视力保护", "听力保护", "口腔健康", "牙齿保健", "定期洗牙",
                    "运动损伤预防", "过度训练预防", "职业病预防", "颈椎保护",
                    "腰椎保护", "久坐危害预防", "熬夜危害预防", "压力管理",
                    "情绪调节", "心理健康", "不良习惯改正", "戒烟", "限酒",
                    "健康生活"
                ),
                "康复护理" to listOf(
                    "运动损伤康复", "损伤评估", "康复计划", "急性损伤处理",
                    "RICE原则", "冷敷热敷", "慢性损伤康复", "渐进恢复",
                    "功能训练", "膝关节康复", "肩关节康复", "踝关节康复",
                    "髋关节康复", "腰椎康复", "颈椎康复", "肌肉拉伤康复",
                    "肌肉修复", "拉伸恢复", "肌肉力量恢复", "肌肉柔韧性恢复",
                    "物理治疗", "理疗", "推拿按摩", "热疗", "冷疗",
                    "水中康复", "康复训练", "功能训练", "家庭康复指导",
                    "自我康复", "康复器材使用"
                )
            )
        )
    }
}
