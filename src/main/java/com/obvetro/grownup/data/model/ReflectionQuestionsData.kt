/*
 * Holds a fixed, in-memory bank of daily self-reflection questions and hands out slices of it. The
 * bank is split into four perspectives: general, Confucian, Buddhist and Taoist. Each perspective
 * has two ten-item read-only lists, one of NEGATIVE_TRAIT entries and one of POSITIVE_VIRTUE
 * entries, for 80 ReflectionQuestion values in all. The lists are built once, when the object is
 * first accessed, and nothing here changes them afterward. getQuestionsByPerspective joins a
 * perspective's two lists, while getQuestionsByPerspectiveAndCategory returns one stored list
 * unchanged, so callers need no setup and no particular call order.
 */
package com.obvetro.grownup.data.model

/**
 * 反省题库数据
 * 包含4个角度 x 20道题 = 80道题
 * 每个角度：负面习气(10道) + 正向品德(10道)
 */
object ReflectionQuestionsData {

    // ========== 通用角度（10道负面习气 + 10道正向品德）==========

    val generalNegativeTraits = listOf(
        ReflectionQuestion(
            id = 101,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "贪婪",
            question = "今日是否对资源、名利、物质有过度的渴求和占有欲？"
        ),
        ReflectionQuestion(
            id = 102,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "傲慢",
            question = "今日是否自以为是，轻视他人，认为自己高人一等？"
        ),
        ReflectionQuestion(
            id = 103,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "多疑",
            question = "今日是否无端猜忌他人，给自己套上心灵的枷锁？"
        ),
        ReflectionQuestion(
            id = 104,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "嫉妒",
            question = "今日是否因他人的成就而心生嫉妒，甚至诋毁对方？"
        ),
        ReflectionQuestion(
            id = 105,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "怨恨",
            question = "今日是否因不如意而产生愤怒与抱怨，心怀怨恨？"
        ),
        ReflectionQuestion(
            id = 106,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "懒惰",
            question = "今日是否懈怠散漫，不愿行动与思考，虚度时光？"
        ),
        ReflectionQuestion(
            id = 107,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "懦弱",
            question = "今日是否面对困难、不义之事时选择退缩，缺乏勇气？"
        ),
        ReflectionQuestion(
            id = 108,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "偏执",
            question = "今日是否固执己见，听不进他人的劝告与不同意见？"
        ),
        ReflectionQuestion(
            id = 109,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "放纵",
            question = "今日是否对欲望过度沉溺，失去自控，纵容自己？"
        ),
        ReflectionQuestion(
            id = 110,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "虚伪",
            question = "今日是否表里不一，言行不符，对人缺乏真诚？"
        )
    )

    /**
     * These are the general virtues, ids 201–210, each tagged POSITIVE_VIRTUE. Across the object,
     * each list's ids share one hundreds digit, 1 to 8 in declaration order. Odd digits mark
     * negative lists and even digits mark positive lists, and ids run x01–x10 in list order. As a
     * result, all 80 ids are distinct, and an id alone shows which list it belongs to. Names do
     * not identify a question: 智慧, for example, appears as 207, 405 and 602 with different
     * wording, so any code that merges perspectives should key entries by id.
     */
    val generalPositiveVirtues = listOf(
        ReflectionQuestion(
            id = 201,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "仁爱",
            question = "今日是否对他人有普遍的同情与关怀，温暖待人？"
        ),
        ReflectionQuestion(
            id = 202,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "自知",
            question = "今日是否认识自己的优缺点？自知者明，是智慧的开端。"
        ),
        ReflectionQuestion(
            id = 203,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "勇敢",
            question = "今日是否在践行道义、面对困难时展现了勇气与魄力？"
        ),
        ReflectionQuestion(
            id = 204,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "诚信",
            question = "今日是否诚实无欺，恪守承诺，言行一致？"
        ),
        ReflectionQuestion(
            id = 205,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "谦卑",
            question = "今日是否虚怀若谷，不骄不躁，敬畏自然与他人？"
        ),
        ReflectionQuestion(
            id = 206,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "节制",
            question = "今日是否克制欲望，知足知止，不贪图过度享乐？"
        ),
        ReflectionQuestion(
            id = 207,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "智慧",
            question = "今日是否明辨是非、通晓事理，做出明智的判断？"
        ),
        ReflectionQuestion(
            id = 208,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "共情",
            question = "今日是否能将心比心，理解他人的感受与处境？"
        ),
        ReflectionQuestion(
            id = 209,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "理性",
            question = "今日是否运用理智进行判断，保持自律与克制？"
        ),
        ReflectionQuestion(
            id = 210,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "希望",
            question = "今日是否在困境中依然保持积极的期待与乐观的心态？"
        )
    )

    // ========== 儒家角度（10道负面习气 + 10道正向品德）==========

    val confucianNegativeTraits = listOf(
        ReflectionQuestion(
            id = 301,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "贪吝",
            question = "今日是否对财物、名声过度贪求与吝啬？君子喻于义，小人喻于利。"
        ),
        ReflectionQuestion(
            id = 302,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "嗔怨",
            question = "今日是否不如意时产生了愤怒、怨恨情绪？"
        ),
        ReflectionQuestion(
            id = 303,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "愚痴",
            question = "今日是否不明事理，不明善恶是非，缺乏智慧？"
        ),
        ReflectionQuestion(
            id = 304,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "傲慢",
            question = "今日是否自高自大，轻视他人？三人行，必有我师焉。"
        ),
        ReflectionQuestion(
            id = 305,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "猜疑",
            question = "今日是否对他人、对真理有无端的不信任和猜忌？"
        ),
        ReflectionQuestion(
            id = 306,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "懈怠",
            question = "今日是否懒惰散漫，不思进取，荒废时光？"
        ),
        ReflectionQuestion(
            id = 307,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "偏私",
            question = "今日是否处事不公，只顾私利，心胸狭隘？"
        ),
        ReflectionQuestion(
            id = 308,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "巧言令色",
            question = "今日是否花言巧语，伪饰表情，缺乏真诚？巧言令色，鲜矣仁！"
        ),
        ReflectionQuestion(
            id = 309,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "固执己见",
            question = "今日是否顽固坚持己见，听不进不同意见？"
        ),
        ReflectionQuestion(
            id = 310,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "见义不为",
            question = "今日是否面对合乎道义之事却退缩不前？见义不为，无勇也。"
        )
    )

    /**
     * These are the Confucian virtues, ids 401–410. Several question strings append a classical
     * quotation after the question itself, as in 403 and 410, so a question is not always a single
     * sentence and may end in a full stop or exclamation mark rather than a question mark. Four
     * names here repeat names from the general virtues under other ids: 仁爱 (201/401), 勇敢
     * (203/406), 诚信 (204/407) and 智慧 (207/405).
     */
    val confucianPositiveVirtues = listOf(
        ReflectionQuestion(
            id = 401,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "仁爱",
            question = "今日是否对他人有同情、关怀与爱护？仁者爱人。"
        ),
        ReflectionQuestion(
            id = 402,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "忠恕",
            question = "今日是否尽心尽力、诚实负责，并能推己及人、将心比心？"
        ),
        ReflectionQuestion(
            id = 403,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "孝悌",
            question = "今日是否孝顺父母，敬爱兄长？孝悌也者，其为仁之本与！"
        ),
        ReflectionQuestion(
            id = 404,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "礼义",
            question = "今日是否遵守规范与礼仪，行为公正合宜？"
        ),
        ReflectionQuestion(
            id = 405,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "智慧",
            question = "今日是否明辨是非、通晓事理，避免愚昧和偏执？"
        ),
        ReflectionQuestion(
            id = 406,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "勇敢",
            question = "今日是否面对困难、践行道义时有勇气与魄力？勇者不惧。"
        ),
        ReflectionQuestion(
            id = 407,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "诚信",
            question = "今日是否诚实无欺，恪守承诺？人而无信，不知其可也。"
        ),
        ReflectionQuestion(
            id = 408,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "廉耻",
            question = "今日是否廉洁知耻，有节操，知羞辱？知耻近乎勇。"
        ),
        ReflectionQuestion(
            id = 409,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "中庸",
            question = "今日是否不偏不倚，无过无不及，恰到好处？"
        ),
        ReflectionQuestion(
            id = 410,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "好学",
            question = "今日是否热爱学习，勤于求知？学而不厌，诲人不倦。"
        )
    )

    // ========== 佛家角度（10道负面习气 + 10道正向品德）==========

    val buddhistNegativeTraits = listOf(
        ReflectionQuestion(
            id = 501,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "贪",
            question = "今日是否对顺境、所欲之物（财、色、名、食、睡）产生贪爱，永不知足的非分追求？"
        ),
        ReflectionQuestion(
            id = 502,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "嗔",
            question = "今日是否对逆境生起嗔恨，不如意时发脾气，不理智，意气用事？"
        ),
        ReflectionQuestion(
            id = 503,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "痴",
            question = "今日是否不明事理，对宇宙人生真相无知（无明），迷惑颠倒？"
        ),
        ReflectionQuestion(
            id = 504,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "慢",
            question = "今日是否有傲慢自负，轻视他人，不能正确评价自己？"
        ),
        ReflectionQuestion(
            id = 505,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "疑",
            question = "今日是否对真理、善法、他人无端猜忌和犹豫不信？"
        ),
        ReflectionQuestion(
            id = 506,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "嫉妒",
            question = "今日是否诋毁别人的成就，内心充斥酸涩不满？"
        ),
        ReflectionQuestion(
            id = 507,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "固执",
            question = "今日是否坚持成见，不懂变通，盘踞于心灵的愚昧根源？"
        ),
        ReflectionQuestion(
            id = 508,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "虚荣",
            question = "今日是否一切恶行都围绕虚荣心而生，追求个人荣耀和表面光环？"
        ),
        ReflectionQuestion(
            id = 509,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "奢侈",
            question = "今日是否过度消费，铺张浪费，不珍惜福报资源？"
        ),
        ReflectionQuestion(
            id = 510,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "多疑",
            question = "今日是否无中生有，心灵枷锁，对人事无端猜测？"
        )
    )

    /**
     * These are the Buddhist virtues, ids 601–610. Entries at the same index in a negative list
     * and its positive list are not matched opposites. For example, 501 贪 sits beside 601 慈悲, and
     * 101 贪婪 sits beside 201 仁爱. Nothing should pair a vice with a virtue by position or by
     * subtracting 100 from an id. Names again overlap other perspectives, such as 谦卑 (205/605) and
     * 智慧 (602).
     */
    val buddhistPositiveVirtues = listOf(
        ReflectionQuestion(
            id = 601,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "慈悲",
            question = "今日是否对众生真诚的关怀和帮助，化解嗔恨，和谐自他？"
        ),
        ReflectionQuestion(
            id = 602,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "智慧",
            question = "今日是否通达事理，洞察宇宙人生实相，破除无明愚痴？"
        ),
        ReflectionQuestion(
            id = 603,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "宽容",
            question = "今日是否宽厚容忍，善待他人，放下执着，心量广大？"
        ),
        ReflectionQuestion(
            id = 604,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "知足",
            question = "今日是否安于所得，不存非分之想，不盲目追求物质？"
        ),
        ReflectionQuestion(
            id = 605,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "谦卑",
            question = "今日是否谦卑低调，不傲慢，心怀敬畏，众生平等？"
        ),
        ReflectionQuestion(
            id = 606,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "善良",
            question = "今日是否善良厚道，乐善好施，积累福报，利人利己？"
        ),
        ReflectionQuestion(
            id = 607,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "精进",
            question = "今日是否勤奋努力，不懈怠，积极进取，克服懒惰？"
        ),
        ReflectionQuestion(
            id = 608,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "正直",
            question = "今日是否内心清净正直，言行一致，心净则国土净？"
        ),
        ReflectionQuestion(
            id = 609,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "感恩",
            question = "今日是否知恩图报，念他人之恩德，培养富足心态？"
        ),
        ReflectionQuestion(
            id = 610,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "孝顺",
            question = "今日是否孝顺父母，培植深厚福报，是为人之本？"
        )
    )

    // ========== 道家角度（10道负面习气 + 10道正向品德）==========

    val taoistNegativeTraits = listOf(
        ReflectionQuestion(
            id = 701,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "自以为是",
            question = "今日是否固执己见，认为自己总是对的，听不进不同声音？"
        ),
        ReflectionQuestion(
            id = 702,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "骄傲自满",
            question = "今日是否取得微小成绩便自我夸耀，目中无人，停滞不前？"
        ),
        ReflectionQuestion(
            id = 703,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "欲壑难填",
            question = "今日是否对名利、物质、感官享受的贪求没有止境？"
        ),
        ReflectionQuestion(
            id = 704,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "固执己见",
            question = "今日是否只相信自己的眼睛和判断，视野狭窄？"
        ),
        ReflectionQuestion(
            id = 705,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "争强好胜",
            question = "今日是否处处想要超越别人，喜欢辩论，语欲胜人？"
        ),
        ReflectionQuestion(
            id = 706,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "心不平等",
            question = "今日是否见到别人胜过自己便心生嫉妒、怨恨？"
        ),
        ReflectionQuestion(
            id = 707,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "轻口喜言",
            question = "今日是否说话轻率，爱议论是非，传播流言？"
        ),
        ReflectionQuestion(
            id = 708,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "虚荣浮躁",
            question = "今日是否追求表面浮华，内心躁动不安，热衷排场？"
        ),
        ReflectionQuestion(
            id = 709,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "专横恣肆",
            question = "今日是否拥有权势后便肆意妄为，欺压弱者？"
        ),
        ReflectionQuestion(
            id = 710,
            category = QuestionCategory.NEGATIVE_TRAIT,
            name = "憎欲令死",
            question = "今日是否内心充满仇恨，希望对手或不喜欢的人毁灭？"
        )
    )

    /**
     * These are the Taoist virtues, ids 801–810, the last of the eight lists. Every name in both
     * Taoist lists has four characters. Elsewhere, names range from one character (501 贪) to four
     * (308 巧言令色), so any layout that shows the name field must handle that whole range.
     */
    val taoistPositiveVirtues = listOf(
        ReflectionQuestion(
            id = 801,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "质朴自然",
            question = "今日是否保持如婴儿般的纯真状态，心思单纯，不虚伪做作？"
        ),
        ReflectionQuestion(
            id = 802,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "谦卑守柔",
            question = "今日是否姿态低下，不逞强，懂得示弱，以柔克刚？"
        ),
        ReflectionQuestion(
            id = 803,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "知足知止",
            question = "今日是否对所得感到满足，懂得适可而止，不贪得无厌？"
        ),
        ReflectionQuestion(
            id = 804,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "清静无为",
            question = "今日是否内心宁静，不妄为，顺应事物自然规律去行动？"
        ),
        ReflectionQuestion(
            id = 805,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "慈心不争",
            question = "今日是否对万物怀有慈爱之心，不与世人争抢？"
        ),
        ReflectionQuestion(
            id = 806,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "宽容豁达",
            question = "今日是否心胸宽广，能包容他人的缺点和不同的存在？"
        ),
        ReflectionQuestion(
            id = 807,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "功成不居",
            question = "今日是否成就了事业却不据为己有，不炫耀，不恋栈权位？"
        ),
        ReflectionQuestion(
            id = 808,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "见素抱朴",
            question = "今日是否外表单纯，内心质朴，减少私心和欲望？"
        ),
        ReflectionQuestion(
            id = 809,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "虚怀若谷",
            question = "今日是否心灵虚空如同山谷，能容纳一切，永不自满？"
        ),
        ReflectionQuestion(
            id = 810,
            category = QuestionCategory.POSITIVE_VIRTUE,
            name = "寡欲简朴",
            question = "今日是否欲望很少，生活简单朴素，不追求奢华享乐？"
        )
    )

    // ========== 数据访问方法 ==========

    fun getQuestionsByPerspective(perspective: ReflectionPerspective): List<ReflectionQuestion> {
        // This when is used as an expression and has no else branch, so it must be exhaustive. If
        // another ReflectionPerspective constant were added, this function would stop compiling
        // until it got its own branch, rather than silently returning nothing.
        return when (perspective) {
            // The + operator on two lists builds a new 20-element list on every call, with the
            // negative list first. Indices 0–9 are therefore always NEGATIVE_TRAIT and 10–19
            // always POSITIVE_VIRTUE. For GENERAL, the ids come out as 101…110 followed by
            // 201…210.
            ReflectionPerspective.GENERAL -> generalNegativeTraits + generalPositiveVirtues
            // Same concatenation order as the general case: ids 301–310 followed by 401–410.
            ReflectionPerspective.CONFUCIAN -> confucianNegativeTraits + confucianPositiveVirtues
            // Ids 501–510 followed by 601–610.
            ReflectionPerspective.BUDDHIST -> buddhistNegativeTraits + buddhistPositiveVirtues
            // Ids 701–710 followed by 801–810.
            ReflectionPerspective.TAOIST -> taoistNegativeTraits + taoistPositiveVirtues
        }
    }

    /**
     * This picks exactly one of the eight stored lists, using a nested when: the outer one on
     * perspective and the inner one on category. Unlike getQuestionsByPerspective, it builds
     * nothing and returns the same list instance on every call for the same arguments. For any
     * perspective p, getQuestionsByPerspective(p) equals the NEGATIVE_TRAIT result followed by the
     * POSITIVE_VIRTUE result. Every element's category field matches the category argument, since
     * each list holds entries of only its own category.
     */
    fun getQuestionsByPerspectiveAndCategory(
        perspective: ReflectionPerspective,
        category: QuestionCategory
    ): List<ReflectionQuestion> {
        // The outer when is exhaustive over perspective for the same reason as in
        // getQuestionsByPerspective. A new perspective constant forces a new branch here too, so
        // the two lookups cannot drift apart unnoticed.
        return when (perspective) {
            // Each inner when is also an else-less expression over QuestionCategory. Adding a
            // third category would break compilation in all four inner branches until each names a
            // list for it.
            ReflectionPerspective.GENERAL -> when (category) {
                // Ids 101–110, returned as the stored list itself.
                QuestionCategory.NEGATIVE_TRAIT -> generalNegativeTraits
                // Ids 201–210.
                QuestionCategory.POSITIVE_VIRTUE -> generalPositiveVirtues
            }
            // Confucian branch: the negative list uses ids in the 300s and the positive list uses
            // ids in the 400s.
            ReflectionPerspective.CONFUCIAN -> when (category) {
                // Ids 301–310.
                QuestionCategory.NEGATIVE_TRAIT -> confucianNegativeTraits
                // Ids 401–410.
                QuestionCategory.POSITIVE_VIRTUE -> confucianPositiveVirtues
            }
            // Buddhist branch: the 500s and 600s.
            ReflectionPerspective.BUDDHIST -> when (category) {
                // Ids 501–510.
                QuestionCategory.NEGATIVE_TRAIT -> buddhistNegativeTraits
                // Ids 601–610.
                QuestionCategory.POSITIVE_VIRTUE -> buddhistPositiveVirtues
            }
            // Taoist branch: the 700s and 800s. All twenty names in these two lists have four
            // characters.
            ReflectionPerspective.TAOIST -> when (category) {
                // Ids 701–710.
                QuestionCategory.NEGATIVE_TRAIT -> taoistNegativeTraits
                // Ids 801–810.
                QuestionCategory.POSITIVE_VIRTUE -> taoistPositiveVirtues
            }
        }
    }
}
