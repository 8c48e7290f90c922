/*
 * Fixed catalog of six humor techniques. Each one holds a lookup key, a Chinese display name,
 * short and long descriptions, example lines and a drawable icon. In every constant, key and
 * displayName hold the same text, so matching on either one gives the same result.
 */
package com.obvetro.grownup.data.model

import com.obvetro.grownup.R

/**
 * description puts a newline between the summary and its formula or tip line. detailedDescription
 * puts a blank line between its two paragraphs, so any text view that shows them must keep line
 * breaks.
 */
enum class HumorTechnique(
    val key: String,
    val displayName: String,
    val description: String,
    val detailedDescription: String,
    val examples: List<String>,
    val iconRes: Int
) {
    /**
     * Example strings carry their own escaped quote marks.
     */
    REVERSAL(
        key = "反转幽默",
        displayName = "反转幽默",
        description = "制造预期，然后打破预期\n公式：铺垫 + 反转 = 笑点",
        detailedDescription = "核心在于先建立预期，然后突然打破，在意料之外又在情理之中。\n\n前半句铺垫，后半句反转，反转要合理不生硬。",
        examples = listOf(
            "\"我这人特别有原则，如果钱够多的话\"",
            "\"失败是成功之母，可惜我妈不让我见成功\""
        ),
        iconRes = R.drawable.ic_humor_reversal
    ),
    SELF_MOCKERY(
        key = "自嘲幽默",
        displayName = "自嘲幽默",
        description = "主动揭短，化解尴尬\n要点：不能太惨，要留有余地",
        detailedDescription = "通过主动暴露小缺点来赢得好感，展现自信和幽默感。\n\n选择无伤大雅的缺点，用夸张手法放大效果。",
        examples = listOf(
            "\"我的厨艺就是，煮方便面都能糊\"",
            "\"我唱歌五音不全，准确说是六音不全\""
        ),
        iconRes = R.drawable.ic_humor_self_mockery
    ),
    EXAGGERATION(
        key = "夸张幽默",
        displayName = "夸张幽默",
        description = "把普通事物夸张到荒诞程度\n手法：数字、情节、比喻夸张",
        detailedDescription = "将事物特征放大到不合常理的程度来制造笑点。\n\n夸张要有依据，让人觉得荒诞但又能理解。",
        examples = listOf(
            "\"这道题难得我怀疑人生\"",
            "\"饿得前胸贴后背了\""
        ),
        iconRes = R.drawable.ic_humor_exaggeration
    ),
    /**
     * Each example joins its two contrasting halves with a full-width semicolon.
     */
    CONTRAST(
        key = "对比幽默",
        displayName = "对比幽默",
        description = "两个事物形成强烈反差\n类型：理想vs现实、以前vs现在",
        detailedDescription = "利用强烈的反差制造喜剧效果。\n\n找到两个极端对立面，用并列句式强化对比。",
        examples = listOf(
            "\"理想中我：运筹帷幄；现实中我：手忙脚乱\"",
            "\"减肥前：不吃会死；减肥后：吃了真的会死\""
        ),
        iconRes = R.drawable.ic_humor_contrast
    ),
    /**
     * The first example holds a two-speaker exchange in one string, and each speaker's line is
     * quoted on its own.
     */
    HOMOPHONE(
        key = "谐音幽默",
        displayName = "谐音幽默",
        description = "利用同音异义制造笑点\n技巧：双关、谐音梗、文字游戏",
        detailedDescription = "利用汉字同音不同义的特点制造笑点。\n\n找准谐音字词，双关语境要自然，不要过度使用。",
        examples = listOf(
            "\"你这么厉害，你咋不上天呢？\" \"我姓夏\"",
            "\"今天心情不好\" \"那明天再好\""
        ),
        iconRes = R.drawable.ic_humor_homophone
    ),
    /**
     * The semicolon closes the constant list before the empty class body.
     */
    ROAST(
        key = "吐槽幽默",
        displayName = "吐槽幽默",
        description = "用诙谐方式表达不满\n注意：不能恶毒，要点到为止",
        detailedDescription = "用轻松诙谐的方式指出问题或表达不满。\n\n对事不对人，用夸张手法软化批评，保持善意态度。",
        examples = listOf(
            "\"你这效率，蜗牛看了都想超车\"",
            "\"这PPT做得，连Word都感到羞愧\""
        ),
        iconRes = R.drawable.ic_humor_roast
    );
}
