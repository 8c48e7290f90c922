package com.obvetro.grownup.data.repository

/**
 * Repository of example activity titles. getCharismaExamples builds the nested map of example
 * titles for the interaction, image, speech, communication and team-collaboration categories.
 */
class ActivityExampleRepository(
    private val activityDao: ActivityDao
) {

    /**
     * Returns a two-level map: the outer key is a category, the inner key a subcategory, and the
     * value its ordered example titles. Titles are not unique across subcategories. "眼神训练", "幽默训练"
     * and "会议发言" each appear under two subcategories, so code that searches all lists for a title
     * can match more than one place. Code that needs one entry per title has to deduplicate or
     * choose which match wins. The Chinese keys are the actual lookup strings. Renaming one
     * changes what callers must pass, and looking up a key that is absent gives null from Map.get
     * instead of an empty map.
     */
    private fun getCharismaExamples(): Map<String, Map<String, List<String>>> {
        // Kotlin's mapOf keeps insertion order, so iterating gives the categories and
        // subcategories in the order written here, and each list keeps its written order too. If a
        // key were repeated within one mapOf, the later entry would silently replace the earlier
        // one. The whole structure is built again on every call, and listOf gives read-only lists,
        // so callers that want to change the examples must copy them first.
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
}
