/*
 * Holds a fixed, in-memory catalogue of 300 suggested tasks and hands out one block of them by
 * category. The tasks sit in six private lists of 50, one for each PresetTaskCategory. They are
 * built as properties when a repository is constructed, so nothing is read from disk, network or
 * database, and no field changes afterwards. A caller that starts from an attribute passes it
 * through getCategoryByAttributeType, which turns null into GENERAL and each attribute into the
 * category of the same name, then gives that category to getPresetTasks. Ids run without gaps from
 * 1 to 300, one block of 50 per list, but some titles appear in two lists.
 */
package com.obvetro.grownup.data.repository

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.PresetTask
import com.obvetro.grownup.data.model.PresetTaskCategory

/**
 * Takes no constructor parameters and has no mutable fields. All data lives in the six read-only
 * lists below, which are filled during construction before either method can run. Each new
 * instance therefore allocates all 300 PresetTask objects up front, whichever category is later
 * asked for. A caller that reads the catalogue often can keep one instance rather than build one
 * per call. No method writes to any field, so results depend only on the argument passed, never on
 * earlier calls or their order.
 */
class PresetTaskRepository {
    
    /**
     * Ids 1 to 50, all in PresetTaskCategory.GENERAL. Unlike the five lists that follow, these
     * entries are built with four arguments and pass no AttributeType, so their fifth PresetTask
     * value is whatever that parameter's declared default is. This list is where a null attribute
     * leads through getCategoryByAttributeType. Entries are in ascending id order, which is also
     * the order getPresetTasks returns. Titles 23, 28, 31, 33 and 43 reappear under other ids in
     * the charisma and mentality lists, so a title alone does not identify one task; use the id.
     */
    private val generalTasks = listOf(
        PresetTask(1, "每日阅读30分钟", "坚持每天阅读至少30分钟，培养阅读习惯", PresetTaskCategory.GENERAL),
        PresetTask(2, "整理个人物品", "定期整理房间、办公桌等个人空间，保持环境整洁", PresetTaskCategory.GENERAL),
        PresetTask(3, "学习新技能", "选择一项感兴趣的新技能并持续学习", PresetTaskCategory.GENERAL),
        PresetTask(4, "制定周计划", "每周制定详细的工作和生活计划", PresetTaskCategory.GENERAL),
        PresetTask(5, "早睡早起", "建立规律的作息时间，每天11点前睡觉", PresetTaskCategory.GENERAL),
        PresetTask(6, "记录每日开支", "记录并分析每天的消费情况", PresetTaskCategory.GENERAL),
        PresetTask(7, "培养一个兴趣爱好", "选择并坚持一个兴趣爱好，如绘画、音乐等", PresetTaskCategory.GENERAL),
        PresetTask(8, "每周复盘总结", "每周末进行本周工作和生活的复盘总结", PresetTaskCategory.GENERAL),
        PresetTask(9, "断舍离计划", "每月清理不需要的物品，简化生活", PresetTaskCategory.GENERAL),
        PresetTask(10, "建立晨间例程", "制定并坚持执行晨间固定流程", PresetTaskCategory.GENERAL),
        PresetTask(11, "减少手机使用时间", "每天限制娱乐性手机使用不超过2小时", PresetTaskCategory.GENERAL),
        PresetTask(12, "每日写日记", "坚持每天写日记，记录生活和感悟", PresetTaskCategory.GENERAL),
        PresetTask(13, "学习时间管理", "学习并实践番茄工作法等时间管理技巧", PresetTaskCategory.GENERAL),
        PresetTask(14, "培养专注力", "每天进行专注力训练，提高工作效率", PresetTaskCategory.GENERAL),
        PresetTask(15, "建立人脉网络", "每月认识并深入交流至少2位新朋友", PresetTaskCategory.GENERAL),
        PresetTask(16, "学习理财知识", "系统学习投资理财相关知识", PresetTaskCategory.GENERAL),
        PresetTask(17, "提升执行力", "制定目标并按时完成，培养执行力", PresetTaskCategory.GENERAL),
        PresetTask(18, "养成记账习惯", "每天记录收支，做好财务规划", PresetTaskCategory.GENERAL),
        PresetTask(19, "定期体检", "每年至少进行一次全面体检", PresetTaskCategory.GENERAL),
        PresetTask(20, "学习新语言", "选择一门外语并制定学习计划", PresetTaskCategory.GENERAL),
        PresetTask(21, "培养批判性思维", "学习逻辑思维，提高分析问题能力", PresetTaskCategory.GENERAL),
        PresetTask(22, "提升沟通技巧", "学习并实践有效沟通的技巧", PresetTaskCategory.GENERAL),
        PresetTask(23, "建立个人品牌", "在专业领域建立个人影响力", PresetTaskCategory.GENERAL),
        PresetTask(24, "学习项目管理", "掌握项目管理的基本方法和工具", PresetTaskCategory.GENERAL),
        PresetTask(25, "培养创新思维", "每周进行创意练习，激发创新能力", PresetTaskCategory.GENERAL),
        PresetTask(26, "提升决策能力", "学习决策分析方法，提高决策质量", PresetTaskCategory.GENERAL),
        PresetTask(27, "建立知识体系", "构建个人知识管理系统", PresetTaskCategory.GENERAL),
        PresetTask(28, "学习谈判技巧", "掌握商务谈判的基本技巧", PresetTaskCategory.GENERAL),
        PresetTask(29, "提升领导力", "学习团队管理和领导力相关知识", PresetTaskCategory.GENERAL),
        PresetTask(30, "培养同理心", "练习换位思考，提高共情能力", PresetTaskCategory.GENERAL),
        PresetTask(31, "学习公众演讲", "提升演讲技巧和表达能力", PresetTaskCategory.GENERAL),
        PresetTask(32, "建立反馈机制", "定期收集反馈并改进自己", PresetTaskCategory.GENERAL),
        PresetTask(33, "培养耐心", "通过具体练习提高耐心程度", PresetTaskCategory.GENERAL),
        PresetTask(34, "学习危机处理", "掌握应对突发事件的方法", PresetTaskCategory.GENERAL),
        PresetTask(35, "提升适应能力", "主动接受变化，提高适应性", PresetTaskCategory.GENERAL),
        PresetTask(36, "培养责任感", "承担更多责任，提高责任意识", PresetTaskCategory.GENERAL),
        PresetTask(37, "学习团队协作", "提升团队合作能力", PresetTaskCategory.GENERAL),
        PresetTask(38, "建立职业规划", "制定3-5年职业发展规划", PresetTaskCategory.GENERAL),
        PresetTask(39, "提升自律能力", "制定并坚持执行自律计划", PresetTaskCategory.GENERAL),
        PresetTask(40, "培养感恩心态", "每天记录3件值得感恩的事", PresetTaskCategory.GENERAL),
        PresetTask(41, "学习冲突管理", "掌握处理人际冲突的方法", PresetTaskCategory.GENERAL),
        PresetTask(42, "提升观察力", "练习细节观察，提高洞察能力", PresetTaskCategory.GENERAL),
        PresetTask(43, "培养幽默感", "学习幽默表达，营造轻松氛围", PresetTaskCategory.GENERAL),
        PresetTask(44, "建立信用体系", "维护个人信用，建立良好信誉", PresetTaskCategory.GENERAL),
        PresetTask(45, "学习风险管理", "识别和管理生活中的各类风险", PresetTaskCategory.GENERAL),
        PresetTask(46, "提升审美能力", "培养艺术鉴赏能力", PresetTaskCategory.GENERAL),
        PresetTask(47, "培养环保意识", "实践绿色生活方式", PresetTaskCategory.GENERAL),
        PresetTask(48, "学习急救知识", "掌握基本的急救技能", PresetTaskCategory.GENERAL),
        PresetTask(49, "建立应急预案", "制定家庭应急计划", PresetTaskCategory.GENERAL),
        PresetTask(50, "培养全局观", "训练系统思考能力", PresetTaskCategory.GENERAL)
    )
    
    /**
     * Ids 51 to 100, continuing directly after the general block's last id, 50. Every entry pairs
     * PresetTaskCategory.INTELLIGENCE with AttributeType.INTELLIGENCE, so the list a task sits in
     * and the attribute it names agree. getCategoryByAttributeType relies on that pairing when it
     * sends an attribute to the category of the same name. As written, ids are unique across all
     * six lists. Giving a new entry an id from another block would break that, and anything that
     * keys tasks by id could then confuse two tasks.
     */
    private val intelligenceTasks = listOf(
        PresetTask(51, "一周读完一本书", "每周阅读并完成一本书籍", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(52, "学习编程语言", "掌握一门编程语言的基础知识", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(53, "完成在线课程", "完成一门专业在线课程", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(54, "撰写技术博客", "每周撰写一篇技术或学习博客", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(55, "学习数据分析", "掌握数据分析的基本方法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(56, "阅读学术论文", "每月阅读3篇相关领域学术论文", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(57, "学习算法基础", "系统学习数据结构与算法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(58, "掌握思维导图", "学习并运用思维导图工具", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(59, "学习机器学习", "了解机器学习的基本概念", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(60, "研究行业趋势", "深入研究本行业发展趋势", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(61, "学习逻辑推理", "通过练习提高逻辑推理能力", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(62, "掌握快速阅读", "学习并练习快速阅读技巧", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(63, "学习记忆技巧", "掌握记忆宫殿等记忆方法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(64, "研究经典著作", "深入研读一本经典名著", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(65, "学习哲学思想", "了解主要哲学流派和思想", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(66, "掌握研究方法", "学习科学研究的基本方法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(67, "学习批判性阅读", "培养批判性阅读能力", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(68, "参加学术研讨", "参加专业领域的研讨会", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(69, "学习统计学基础", "掌握基础统计学知识", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(70, "研究历史事件", "深入了解重要历史事件", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(71, "学习经济学原理", "了解基本经济学概念", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(72, "掌握信息检索", "提高信息搜索和筛选能力", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(73, "学习系统思维", "培养系统性思考问题的能力", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(74, "研究成功案例", "分析行业成功案例", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(75, "学习认知心理学", "了解人类认知的基本规律", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(76, "掌握写作技巧", "提高学术和专业写作能力", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(77, "学习科学方法论", "掌握科学研究的方法论", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(78, "研究前沿技术", "跟踪了解前沿科技发展", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(79, "学习金融知识", "系统学习金融基础知识", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(80, "掌握演绎推理", "训练演绎推理能力", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(81, "学习人工智能", "了解AI的基本原理和应用", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(82, "研究商业模式", "分析成功的商业模式", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(83, "学习法律常识", "了解基本法律知识", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(84, "掌握数学建模", "学习数学建模的基本方法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(85, "学习博弈论", "了解博弈论的基本概念", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(86, "研究创新理论", "学习创新管理相关理论", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(87, "学习密码学基础", "了解密码学的基本原理", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(88, "掌握实验设计", "学习科学实验设计方法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(89, "学习量子计算", "了解量子计算的基本概念", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(90, "研究复杂系统", "学习复杂系统理论", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(91, "学习脑科学", "了解大脑的工作原理", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(92, "掌握知识图谱", "构建专业领域知识图谱", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(93, "学习区块链技术", "了解区块链的原理和应用", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(94, "研究未来学", "了解未来趋势预测方法", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(95, "学习生物信息学", "了解生物信息学基础", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(96, "掌握元认知", "提高对自己思维的认识", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(97, "学习符号学", "了解符号和意义的关系", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(98, "研究混沌理论", "学习混沌理论的基本概念", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(99, "学习信息论", "掌握信息论的基础知识", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE),
        PresetTask(100, "掌握科学计算", "学习科学计算方法和工具", PresetTaskCategory.INTELLIGENCE, AttributeType.INTELLIGENCE)
    )
    
    /**
     * Ids 101 to 150, each built with PresetTaskCategory.PHYSIQUE and AttributeType.PHYSIQUE.
     * Targets such as the 5 kg in 30 days of id 101, or the 20 pull-ups of id 106, exist only
     * inside the title and description text. No numeric field carries them, so nothing here can
     * check progress against them. Changing a target means editing the string literals themselves.
     */
    private val physiqueTasks = listOf(
        PresetTask(101, "30天减重5公斤", "通过合理饮食和运动，一个月内减重5公斤", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(102, "每日跑步5公里", "坚持每天跑步5公里", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(103, "100个俯卧撑挑战", "逐步提升到能连续做100个俯卧撑", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(104, "晨练30分钟", "每天早晨运动30分钟", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(105, "学习游泳", "掌握至少一种泳姿", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(106, "引体向上训练", "达到连续做20个引体向上", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(107, "平板支撑5分钟", "训练核心力量，达到5分钟平板支撑", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(108, "每周3次健身", "保持每周至少3次健身房训练", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(109, "学习瑜伽", "掌握基础瑜伽体式", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(110, "戒烟计划", "制定并执行戒烟计划", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(111, "戒酒30天", "连续30天不饮酒", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(112, "深蹲训练", "达到连续100个深蹲", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(113, "学习太极拳", "掌握24式太极拳", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(114, "爬山远足", "每周进行一次户外爬山", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(115, "骑行100公里", "完成100公里骑行挑战", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(116, "学习搏击", "学习基础搏击技巧", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(117, "改善体态", "通过训练改善驼背等体态问题", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(118, "增肌计划", "3个月增加5公斤肌肉", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(119, "柔韧性训练", "每天进行拉伸，提高柔韧性", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(120, "学习攀岩", "掌握室内攀岩基本技巧", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(121, "马拉松训练", "准备并完成一次半程马拉松", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(122, "健康饮食计划", "制定并执行健康饮食方案", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(123, "学习舞蹈", "学会一种舞蹈", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(124, "体能测试提升", "提升各项体能测试成绩", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(125, "学习羽毛球", "掌握羽毛球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(126, "改善睡眠质量", "建立健康的睡眠习惯", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(127, "学习网球", "掌握网球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(128, "耐力训练", "提升心肺耐力水平", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(129, "学习篮球", "掌握篮球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(130, "核心力量训练", "加强核心肌群力量", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(131, "学习乒乓球", "掌握乒乓球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(132, "爆发力训练", "提升肌肉爆发力", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(133, "学习足球", "掌握足球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(134, "平衡性训练", "提高身体平衡能力", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(135, "学习排球", "掌握排球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(136, "协调性训练", "提升身体协调性", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(137, "学习滑雪", "掌握滑雪基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(138, "反应力训练", "提升神经反应速度", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(139, "学习冲浪", "掌握冲浪基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(140, "力量训练计划", "系统进行力量训练", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(141, "学习高尔夫", "掌握高尔夫基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(142, "敏捷性训练", "提升身体敏捷性", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(143, "学习棒球", "掌握棒球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(144, "恢复性训练", "学习运动后恢复方法", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(145, "学习橄榄球", "掌握橄榄球基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(146, "功能性训练", "进行功能性体能训练", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(147, "学习击剑", "掌握击剑基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(148, "康复训练", "进行伤病康复训练", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(149, "学习射箭", "掌握射箭基本技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE),
        PresetTask(150, "综合格斗训练", "学习MMA综合格斗技术", PresetTaskCategory.PHYSIQUE, AttributeType.PHYSIQUE)
    )
    
    /**
     * Ids 151 to 200, each built with PresetTaskCategory.AGILITY and AttributeType.AGILITY. Titles
     * and descriptions, here as in every list, are Chinese string literals written straight into
     * the source, not looked up from resources. The shown text therefore appears the same whatever
     * the device language. Changing the wording means editing this file.
     */
    private val agilityTasks = listOf(
        PresetTask(151, "学习魔方速拧", "掌握三阶魔方速拧技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(152, "练习打字速度", "提升打字速度到100字/分钟", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(153, "学习杂技技巧", "掌握基础杂技动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(154, "反应力游戏训练", "通过游戏提升反应速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(155, "学习跑酷", "掌握基础跑酷动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(156, "手眼协调训练", "提升手眼协调能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(157, "学习速记", "掌握速记技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(158, "敏捷梯训练", "进行专业敏捷梯训练", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(159, "学习快速心算", "提升心算速度和准确率", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(160, "平衡板训练", "使用平衡板提升平衡能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(161, "学习速读", "掌握速读技巧，提升阅读速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(162, "反应球训练", "使用反应球训练反应能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(163, "学习快速决策", "训练快速决策能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(164, "绳梯训练", "进行绳梯脚步训练", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(165, "学习速写", "掌握快速素描技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(166, "反向动作训练", "练习反向动作协调", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(167, "学习快速编码", "提升编程速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(168, "多任务处理训练", "提升同时处理多项任务能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(169, "学习速算", "掌握速算技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(170, "障碍跑训练", "进行障碍跑训练", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(171, "学习快速记忆", "掌握快速记忆法", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(172, "手指灵活性训练", "提升手指灵活度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(173, "学习极限飞盘", "掌握飞盘运动技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(174, "快速切换训练", "训练注意力快速切换", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(175, "学习街舞", "掌握街舞基本动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(176, "视觉追踪训练", "提升视觉追踪能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(177, "学习快速绘图", "提升绘图速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(178, "动态平衡训练", "提升动态平衡能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(179, "学习速记法", "掌握各种速记方法", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(180, "快速识别训练", "提升图形识别速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(181, "学习轮滑", "掌握轮滑技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(182, "节奏感训练", "提升音乐节奏感", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(183, "学习滑板", "掌握滑板基本技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(184, "空间感知训练", "提升空间感知能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(185, "学习特技单车", "掌握特技单车技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(186, "快速适应训练", "提升环境适应速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(187, "学习花式足球", "掌握花式足球技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(188, "精准控制训练", "提升动作精准度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(189, "学习花式篮球", "掌握花式篮球技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(190, "快速学习训练", "提升学习新技能速度", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(191, "学习花式跳绳", "掌握花式跳绳技巧", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(192, "反应链训练", "训练连续反应能力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(193, "学习武术套路", "掌握武术套路动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(194, "速度耐力训练", "提升速度耐力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(195, "学习体操动作", "掌握基础体操动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(196, "神经反应训练", "提升神经系统反应", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(197, "学习蹦床", "掌握蹦床基本动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(198, "爆发启动训练", "提升启动爆发力", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(199, "学习空中瑜伽", "掌握空中瑜伽动作", PresetTaskCategory.AGILITY, AttributeType.AGILITY),
        PresetTask(200, "综合敏捷训练", "全面提升敏捷性", PresetTaskCategory.AGILITY, AttributeType.AGILITY)
    )
    
    /**
     * Ids 201 to 250, each built with PresetTaskCategory.CHARISMA and AttributeType.CHARISMA. Four
     * titles here repeat general-list titles under different ids: 205 matches 31, 206 matches 43,
     * 216 matches 28 and 219 matches 23. Their descriptions differ, and so do their categories and
     * the attribute each one names. Code that merges lists or removes duplicates by title would
     * collapse these pairs, while code that goes by id keeps them apart.
     */
    private val charismaTasks = listOf(
        PresetTask(201, "提升着装品味", "学习搭配，提升着装品味", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(202, "练习微笑", "每天练习自然微笑", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(203, "学习社交礼仪", "掌握各种场合的社交礼仪", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(204, "提升谈吐修养", "改善说话方式和用词", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(205, "学习公众演讲", "提升公众演讲能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(206, "培养幽默感", "学习幽默技巧，活跃气氛", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(207, "改善肢体语言", "学习自信的肢体语言", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(208, "学习化妆技巧", "掌握适合自己的化妆方法", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(209, "提升声音魅力", "改善说话声音和语调", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(210, "学习赞美技巧", "真诚而恰当地赞美他人", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(211, "扩大社交圈", "主动认识新朋友", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(212, "学习倾听技巧", "成为更好的倾听者", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(213, "提升个人形象", "全方位提升个人形象", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(214, "学习餐桌礼仪", "掌握正式场合餐桌礼仪", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(215, "培养个人风格", "找到并培养独特个人风格", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(216, "学习谈判技巧", "提升谈判说服能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(217, "提升情商", "提高情绪智力和共情能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(218, "学习主持技巧", "掌握活动主持技能", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(219, "建立个人品牌", "打造独特个人品牌", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(220, "学习摄影摆姿", "掌握上镜的姿势技巧", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(221, "提升文字表达", "改善书面表达能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(222, "学习品酒知识", "了解葡萄酒文化", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(223, "培养艺术修养", "提升艺术鉴赏能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(224, "学习交际舞", "掌握基本交际舞步", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(225, "提升网络形象", "管理社交媒体形象", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(226, "学习茶艺", "掌握茶艺基本知识", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(227, "培养领导气质", "提升领导力和影响力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(228, "学习香水知识", "了解香水选择和使用", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(229, "提升约会技巧", "学习成功约会的技巧", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(230, "学习咖啡文化", "了解咖啡知识和文化", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(231, "培养绅士风度", "学习绅士礼仪和风度", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(232, "学习插花艺术", "掌握基本插花技巧", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(233, "提升说服力", "增强说服和影响他人能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(234, "学习西餐礼仪", "掌握西餐用餐礼仪", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(235, "培养优雅仪态", "提升站姿坐姿走姿", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(236, "学习面试技巧", "掌握成功面试的技巧", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(237, "提升亲和力", "增强与人亲近的能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(238, "学习珠宝知识", "了解珠宝鉴赏和搭配", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(239, "培养气场", "提升个人气场和存在感", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(240, "学习商务礼仪", "掌握商务场合礼仪", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(241, "提升魅力声线", "训练有魅力的声音", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(242, "学习调酒知识", "了解鸡尾酒文化", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(243, "培养个人魅力", "全面提升个人魅力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(244, "学习形体训练", "改善体态和仪态", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(245, "提升镜头感", "提高上镜表现力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(246, "学习国际礼仪", "了解不同文化礼仪", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(247, "培养个性魅力", "发展独特个性魅力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(248, "学习美容护肤", "掌握护肤保养知识", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(249, "提升社交技巧", "全面提升社交能力", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA),
        PresetTask(250, "学习色彩搭配", "掌握色彩搭配原理", PresetTaskCategory.CHARISMA, AttributeType.CHARISMA)
    )
    
    /**
     * Ids 251 to 300, each built with PresetTaskCategory.MENTALITY and AttributeType.MENTALITY.
     * The title of id 274 repeats that of id 33 in the general list. This block ends at 300, the
     * highest id anywhere in the repository, so 301 is the lowest id not yet taken.
     */
    private val mentalityTasks = listOf(
        PresetTask(251, "每日冥想20分钟", "坚持每天冥想20分钟", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(252, "练习正念", "学习并实践正念技巧", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(253, "情绪日记", "记录每日情绪变化", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(254, "学习呼吸法", "掌握各种呼吸调节法", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(255, "培养感恩心", "每天写3件感恩的事", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(256, "压力管理", "学习有效的压力管理方法", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(257, "愤怒管理", "学习控制愤怒情绪", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(258, "建立心理韧性", "提升心理抗压能力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(259, "学习放松技巧", "掌握渐进式肌肉放松", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(260, "自我认知提升", "深入了解自己的内心", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(261, "焦虑管理", "学习缓解焦虑的方法", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(262, "提升专注力", "通过冥想提升专注力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(263, "学习心理学", "了解基础心理学知识", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(264, "情绪调节训练", "提升情绪自我调节能力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(265, "建立积极心态", "培养积极乐观的心态", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(266, "学习禅修", "了解并实践禅修", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(267, "自我疗愈", "学习自我疗愈技巧", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(268, "提升同理心", "增强理解他人的能力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(269, "学习心理疏导", "掌握基本心理疏导方法", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(270, "建立内心平静", "培养内心的平静感", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(271, "学习催眠放松", "了解自我催眠技巧", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(272, "提升自信心", "通过训练提升自信", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(273, "学习心理暗示", "掌握积极心理暗示", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(274, "培养耐心", "通过练习提升耐心", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(275, "学习情绪智慧", "提升情绪智慧水平", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(276, "建立心理边界", "学习设立健康的心理边界", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(277, "学习心理急救", "掌握心理危机干预", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(278, "提升心理弹性", "增强心理适应能力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(279, "学习艺术治疗", "通过艺术表达情绪", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(280, "培养宽容心", "学习宽恕和接纳", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(281, "学习音乐治疗", "通过音乐调节情绪", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(282, "建立安全感", "提升内心安全感", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(283, "学习园艺治疗", "通过园艺活动疗愈心灵", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(284, "提升觉察力", "增强自我觉察能力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(285, "学习宠物治疗", "通过与宠物互动疗愈", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(286, "培养慈悲心", "发展慈悲和善良", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(287, "学习森林浴", "通过亲近自然疗愈", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(288, "建立心流体验", "创造心流状态", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(289, "学习芳香疗法", "通过香气调节情绪", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(290, "提升幸福感", "科学提升幸福感", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(291, "学习颜色疗法", "通过色彩影响心情", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(292, "培养平常心", "保持平和的心态", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(293, "学习舞动治疗", "通过舞蹈表达情感", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(294, "建立心灵连接", "与内在自我连接", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(295, "学习书写疗愈", "通过书写释放情绪", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(296, "提升生命力", "激发内在生命能量", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(297, "学习笑疗法", "通过大笑释放压力", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(298, "培养智慧心", "发展内在智慧", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(299, "学习能量疗法", "了解能量平衡方法", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY),
        PresetTask(300, "达到心灵和谐", "实现身心灵的和谐统一", PresetTaskCategory.MENTALITY, AttributeType.MENTALITY)
    )
    
    /**
     * Returns one of the six stored lists directly, not a copy. Repeated calls with the same
     * category give back the same list instance, always in ascending id order. The declared type
     * comes from listOf and offers no add or remove, so a caller that wants to filter or reorder
     * builds its own list from the result. Every category yields exactly 50 tasks, so the result
     * is never empty. Example: PHYSIQUE gives the entries with ids 101 to 150, the first titled
     * with the 30-day weight-loss target.
     */
    fun getPresetTasks(category: PresetTaskCategory): List<PresetTask> {
        // The when has no else branch and is used as a value, so it must name every
        // PresetTaskCategory constant. If a category is added to that type, this stops compiling
        // until it gets both a branch here and a list to return.
        return when (category) {
            // GENERAL is the one category whose list was built without an AttributeType argument.
            // In getCategoryByAttributeType it is reached only from a null attribute.
            PresetTaskCategory.GENERAL -> generalTasks
            // Each of the remaining five branches returns the list whose entries carry the
            // attribute of the same name; INTELLIGENCE gives ids 51 to 100.
            PresetTaskCategory.INTELLIGENCE -> intelligenceTasks
            PresetTaskCategory.PHYSIQUE -> physiqueTasks
            // AGILITY gives ids 151 to 200; getCategoryByAttributeType(AttributeType.AGILITY) is
            // the call that leads here.
            PresetTaskCategory.AGILITY -> agilityTasks
            PresetTaskCategory.CHARISMA -> charismaTasks
            // Branch order only mirrors the order the lists are declared in and does not change
            // the result, since each constant matches exactly one branch.
            PresetTaskCategory.MENTALITY -> mentalityTasks
        }
    }
    
    /**
     * Chooses which category getPresetTasks should be asked for, starting from an attribute or its
     * absence; it never reads the task lists itself. The parameter is written fully qualified but
     * is the same AttributeType the file imports. Null is accepted and is not treated as an error;
     * it chooses GENERAL. Traced: AttributeType.CHARISMA becomes PresetTaskCategory.CHARISMA, and
     * getPresetTasks then returns ids 201 to 250, each built with AttributeType.CHARISMA. So every
     * task returned names the attribute that was passed in, except for null, whose general tasks
     * were built without an attribute argument.
     */
    fun getCategoryByAttributeType(type: com.obvetro.grownup.data.model.AttributeType?): PresetTaskCategory {
        // No else branch here either: the when must cover every AttributeType constant plus null.
        // If an attribute is added, this stops compiling until it is mapped to a category. Every
        // branch returns a value, so the result is never null.
        return when (type) {
            // Each non-null attribute maps to the category with the same constant name. The five
            // mappings are one-to-one, so no two attributes share a category or a task list.
            com.obvetro.grownup.data.model.AttributeType.INTELLIGENCE -> PresetTaskCategory.INTELLIGENCE
            com.obvetro.grownup.data.model.AttributeType.PHYSIQUE -> PresetTaskCategory.PHYSIQUE
            com.obvetro.grownup.data.model.AttributeType.AGILITY -> PresetTaskCategory.AGILITY
            com.obvetro.grownup.data.model.AttributeType.CHARISMA -> PresetTaskCategory.CHARISMA
            com.obvetro.grownup.data.model.AttributeType.MENTALITY -> PresetTaskCategory.MENTALITY
            // Null is the only input that yields GENERAL. No AttributeType constant maps to it, so
            // passing an attribute can never lead to the general list.
            null -> PresetTaskCategory.GENERAL
        }
    }
}
