/*
 * Four self-reflection viewpoints, each carrying a Chinese display label and short description.
 */
package com.obvetro.grownup.data.model

// 自省视角
enum class ReflectionPerspective(val displayName: String, val description: String) {
    GENERAL("通用自检", "普世价值观的自我审视"),
    CONFUCIAN("儒学视角", "修身齐家，仁恕忠信"),
    BUDDHIST("佛学视角", "明心见性，慈悲智慧"),
    TAOIST("道学视角", "道法自然，清静无为")
}
