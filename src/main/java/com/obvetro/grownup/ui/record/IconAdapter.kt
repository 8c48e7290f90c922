/*
 * Shows named icon resources as tappable cards in a RecyclerView. The map is turned once into an
 * ordered list that positions index into. Each bind sets the image, the name, theme-dependent card
 * and tint colors, and a click listener that carries the holder, this adapter and the row's
 * resource id.
 */
package com.obvetro.grownup.ui.record

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.obvetro.grownup.R
import com.obvetro.grownup.ui.dashboard.DashboardClickListener
import com.obvetro.grownup.ui.theme.ThemeUtils

class IconAdapter(val iconMap: Map<String, Int>, val listener: DialogResultCallback) :
    RecyclerView.Adapter<IconAdapter.IconViewHolder>() {

    /**
     * A snapshot of the map as (name, resource id) pairs, so a position maps to a fixed entry; the
     * order follows the map's iteration order.
     */
    val icons = iconMap.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val context = parent.context
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.item_icon_selection, parent, false)
        val cardView = view.findViewById<MaterialCardView>(R.id.card_icon)
        // Queued with view.post, so it runs later on the main thread rather than during inflation.
        view.post(UiActionTask(2, view, cardView))
        return IconViewHolder(view)
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val (name, resId) = icons[position]
        holder.iconImage.setImageResource(resId)
        holder.iconName.text = name
        val cardView = holder.cardView
        val context = holder.itemView.context
        // The colors are set again on every bind, so a recycled holder always matches the current
        // night-mode setting.
        if (ThemeUtils.isNightModeEnabled(context)) {
            cardView.setCardBackgroundColor(Color.parseColor("#3A3A3A"))
            holder.iconImage.setColorFilter(Color.parseColor("#CCCCCC"))
        } else {
            cardView.setCardBackgroundColor(Color.parseColor("#F5F5F5"))
            holder.iconImage.setColorFilter(Color.parseColor("#666666"))
        }
        // A new listener is made on each bind with the current resource id, so a recycled row
        // reports the icon it shows now.
        holder.itemView.setOnClickListener(DashboardClickListener(holder, this, resId))
    }

    override fun getItemCount(): Int {
        return icons.size
    }

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImage: ImageView = itemView.findViewById(R.id.iv_icon)
        val iconName: TextView = itemView.findViewById(R.id.tv_icon_name)
        val cardView: MaterialCardView = itemView.findViewById(R.id.card_icon)
    }
}
