package com.obvetro.grownup.data.model

/**
 * 对镜练习脚本库
 * The scripts that the mirror practice offers when the user asks for a random one (and that the
 * record page falls back to when it gets no script).
 */
object MirrorPracticeScripts {

    val scripts = listOf(
        MirrorPracticeScript(
            title = "自我介绍",
            content = "大家好，我是一个热爱成长的人。每天进步一点点，是我给自己的约定。我喜欢读书和运动，也喜欢认识新朋友。很高兴今天能站在这里，和大家分享我的故事。",
            tips = "面带微笑，目视镜头，语速放慢"
        ),
        MirrorPracticeScript(
            title = "会议开场",
            content = "各位同事，早上好。今天的会议有三个议题，我们先回顾上周的进展，再讨论本周的计划，最后留出时间回答大家的问题。希望我们高效沟通，准时结束。",
            tips = "声音洪亮，停顿清晰，手势自然"
        ),
        MirrorPracticeScript(
            title = "感谢致辞",
            content = "今天，我想真诚地感谢每一位帮助过我的人。是你们的鼓励，让我在困难的时候没有放弃。这份成绩属于我们大家，谢谢你们。",
            tips = "情感真挚，眼神坚定，结尾稍作停顿"
        ),
        MirrorPracticeScript(
            title = "观点表达",
            content = "我认为，坚持比天赋更重要。天赋决定了起点，而坚持决定了终点。只要每天都向前走一步，时间会给我们最好的答案。",
            tips = "自信表达，自然流畅"
        )
    )

    fun getRandomScript(): MirrorPracticeScript = scripts.random()
}

/** A script's number in the library (1, 2 ...); 0 for a script the user wrote. */
val MirrorPracticeScript.id: Int
    get() = MirrorPracticeScripts.scripts.indexOf(this) + 1
