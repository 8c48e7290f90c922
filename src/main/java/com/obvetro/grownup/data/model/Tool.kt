/*
 * Describes one tool with a string id, display text, the AttributeType it belongs to, an Android
 * icon resource id and a separate game icon string. The companion holds the ids of the predefined
 * tools as string constants.
 */
package com.obvetro.grownup.data.model

/**
 * 工具实体
 */
data class Tool(
    val id: String,
    val name: String,
    val description: String,
    val attributeType: AttributeType,
    val iconResId: Int,
    val gameIcon: String
) {
    companion object {
        // 预定义的工具ID
        const val ID_GAME_2048 = "game_2048"
        /**
         * Each id is a distinct lowercase snake_case string, and as a const val it is inlined
         * wherever it is used. Changing a value therefore changes every matching comparison
         * against Tool.id at once.
         */
        const val ID_SUDOKU = "sudoku"
        const val ID_MEMORY_MATCH = "memory_match"
        const val ID_MIRROR_PRACTICE = "mirror_practice"
        const val ID_DAILY_REFLECTION = "daily_reflection"
        const val ID_IDIOM_LEARNING = "idiom_learning"
        const val ID_ENGLISH_LEARNING = "english_learning"
        const val ID_MATH_CHALLENGE = "math_challenge"
        const val ID_WHACK_A_MOLE = "whack_a_mole"
        const val ID_REACTION_TEST = "reaction_test"
        const val ID_COLOR_MATCH = "color_match"
        const val ID_TWENTY_FOUR = "twenty_four"
        const val ID_BREATHING_EXERCISE = "breathing_exercise"
        const val ID_TONGUE_TWISTER = "tongue_twister"
        const val ID_MEDITATION_GUIDE = "meditation_guide"
        const val ID_FITNESS_CHALLENGE = "fitness_challenge"
        const val ID_EXERCISE_TIMER = "exercise_timer"
        const val ID_HUMOR_TRAINING = "humor_training"
    }
}
