/*
 * Maps one value to a label or replacement text, with kind picking the branch and p1 cast to that
 * branch's type. Attribute branches return a display name. Skill branches return a position or
 * slot index. Byte branches return two-digit lowercase hex. MatchResult branches build replacement
 * text for a regex match: $$-wrapped formulas, HTML strong/em tags, or image alt text.
 */
package com.obvetro.grownup.ui.dashboard

import com.obvetro.grownup.data.model.AttributeType
import com.obvetro.grownup.data.model.Skill
import com.obvetro.grownup.data.model.UserAttribute

class DashboardLabelMapper(
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // Kinds 0, 5, 9 and 15 only cast or log, and return Unit.
            0 -> {
                p1 as Int
                Unit
            }
            1 -> (p1 as AttributeType).displayName
            2 -> (p1 as AttributeType).displayName
            3 -> (p1 as AttributeType).displayName
            4 -> (p1 as UserAttribute).attributeType.displayName
            5 -> {
                val loading = p1 as Boolean
                println("加载状态: $loading")
            }
            6 -> (p1 as AttributeType).displayName
            7 -> (p1 as AttributeType).displayName
            8 -> (p1 as UserAttribute).attributeType.displayName
            9 -> {
                p1 as List<*>
                Unit
            }
            // Gives positions 0 to 4 in this fixed order; for example, an AGILITY skill maps to 2.
            10 -> when ((p1 as Skill).attributeType) {
                AttributeType.INTELLIGENCE -> 0
                AttributeType.PHYSIQUE -> 1
                AttributeType.AGILITY -> 2
                AttributeType.CHARISMA -> 3
                AttributeType.MENTALITY -> 4
            }
            11 -> (p1 as Skill).slotIndex
            // %x formats a Byte as unsigned, so a negative byte still gives two digits: -1 becomes
            // ff.
            12 -> "%02x".format(p1 as Byte)
            13 -> "%02x".format(p1 as Byte)
            14 -> (p1 as kotlin.text.MatchResult).value.toInt()
            15 -> {
                val loading = p1 as Boolean
                println("我的页面加载状态: $loading")
            }
            // Group 1 is trimmed and wrapped in $$; this kind and kind 26 also add a newline on
            // each side, so group 1 " x+1 " becomes a line holding $$x+1$$.
            16 -> "\n\$\$${(p1 as kotlin.text.MatchResult).groupValues[1].trim()}\$\$\n"
            17 -> "\$\$${(p1 as kotlin.text.MatchResult).groupValues[1].trim()}\$\$"
            18 -> "\$\$${(p1 as kotlin.text.MatchResult).groupValues[1].trim()}\$\$"
            // HTML branches keep group 1 untrimmed; this kind and the else branch nest em inside
            // strong.
            19 -> "<strong><em>${(p1 as kotlin.text.MatchResult).groupValues[1]}</em></strong>"
            20 -> "<strong>${(p1 as kotlin.text.MatchResult).groupValues[1]}</strong>"
            21 -> "<em>${(p1 as kotlin.text.MatchResult).groupValues[1]}</em>"
            22 -> {
                // An empty alt group becomes the fixed fallback text, and the rest of the match is
                // not kept in the result.
                val altText = (p1 as kotlin.text.MatchResult).groupValues[1].ifEmpty { "图片" }
                altText
            }
            23 -> "%02x".format(p1 as Byte)
            24 -> {
                val altText = (p1 as kotlin.text.MatchResult).groupValues[1].ifEmpty { "图片" }
                altText
            }
            25 -> "%02x".format(p1 as Byte)
            26 -> "\n\$\$${(p1 as kotlin.text.MatchResult).groupValues[1].trim()}\$\$\n"
            27 -> "\$\$${(p1 as kotlin.text.MatchResult).groupValues[1].trim()}\$\$"
            28 -> "\$\$${(p1 as kotlin.text.MatchResult).groupValues[1].trim()}\$\$"
            else -> "<strong><em>${(p1 as kotlin.text.MatchResult).groupValues[1]}</em></strong>"
        }
    }
}
