/*
 * Shows one humor technique in a rounded, themed dialog. onCreate resolves the technique from its
 * argument key. onStart makes the window transparent and 90% of the screen wide so the rounded
 * background drawable forms the visible edge. onViewCreated fills the icon, title and text in the
 * current night-mode and primary colours, then wires the close icon and start button to
 * TechniqueButtonListener kinds 0 and 1, each holding this fragment.
 */
package com.obvetro.grownup.ui.humor

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.HumorTechnique
import com.obvetro.grownup.ui.theme.ThemeUtils

/**
 * 幽默技巧介绍
 * Shows one technique (argument "technique" = HumorTechnique.key): its rule, explanation and
 * examples. The start button opens HumorPracticeDialogFragment (TechniqueButtonListener kind 1).
 */
class HumorTechniqueIntroDialogFragment : DialogFragment() {

    lateinit var technique: HumorTechnique

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unknown key falls back to REVERSAL instead of failing, so technique is set
        // before onViewCreated reads it.
        val techniqueKey = arguments?.getString("technique")
        technique = HumorTechnique.values().find { it.key == techniqueKey } ?: HumorTechnique.REVERSAL
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_humor_technique_intro, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Example: on a 1080 px wide screen the dialog is 972 px wide, and its height wraps the
        // content.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val isNight = ThemeUtils.isNightModeEnabled(requireContext())
        val primaryColor = ThemeUtils.getPrimaryColor(requireContext())

        // Set on the root view. Because onStart clears the window background, these 20 dp corners
        // show instead of a square frame.
        view.background = GradientDrawable().apply {
            setColor(if (isNight) Color.parseColor("#1E1E1E") else Color.WHITE)
            cornerRadius = 20f * resources.displayMetrics.density
        }
        view.findViewById<ImageView>(R.id.iv_technique_icon).apply {
            setImageResource(technique.iconRes)
            setColorFilter(primaryColor)
        }
        view.findViewById<TextView>(R.id.tv_technique_title).apply {
            text = technique.displayName
            setTextColor(primaryColor)
        }
        view.findViewById<TextView>(R.id.tv_technique_description).apply {
            // Sections are separated by blank lines, with one example per line. Two examples give
            // description, blank line, detailed description, blank line, then example one and
            // example two on consecutive lines.
            text = "${technique.description}\n\n${technique.detailedDescription}\n\n${technique.examples.joinToString("\n")}"
            setTextColor(if (isNight) Color.parseColor("#E0E0E0") else Color.parseColor("#333333"))
        }

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener(TechniqueButtonListener(0, this))
        view.findViewById<MaterialButton>(R.id.btn_start_practice).apply {
            setBackgroundColor(primaryColor)
            // Qualified because inside apply, this refers to the button rather than the fragment.
            setOnClickListener(TechniqueButtonListener(1, this@HumorTechniqueIntroDialogFragment))
        }
    }
}
