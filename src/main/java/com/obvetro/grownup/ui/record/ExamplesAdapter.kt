/*
 * Shows activity examples as rows built from item_example, reading from the items list of
 * ExampleItem wrappers rather than from the constructor list. Each bind fills only the description
 * text. It hides the checkbox and the edit and delete buttons. It hands the row's touches to a
 * DialogActionCallback carrying code 0, this adapter and the bound example. Callers fill items and
 * notify the adapter themselves, since no method here changes it.
 */
package com.obvetro.grownup.ui.record

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetro.grownup.R
import com.obvetro.grownup.data.model.ActivityExample
import com.obvetro.grownup.utils.TouchAnimationHelper

class ExamplesAdapter(
    private val examples: MutableList<ActivityExample>,
    val listener: ExamplesDialogCallback
) : RecyclerView.Adapter<ExamplesAdapter.ExampleViewHolder>() {

    /**
     * Backs both getItemCount and binding, so position N in this list is row N on screen.
     */
    val items = mutableListOf<ExampleItem>()
    val selectedItems = mutableListOf<ExampleItem>()

    inner class ExampleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val descriptionText: TextView = view.findViewById(R.id.tv_example_text)
        val editButton: ImageButton = view.findViewById(R.id.btn_edit)
        val deleteButton: ImageButton = view.findViewById(R.id.btn_delete)
        // findViewById gives null when the layout has no cb_select, so this is typed nullable and
        // every use goes through a safe call.
        val selectCheckBox: CheckBox? = view.findViewById(R.id.cb_select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExampleViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_example, parent, false)
        return ExampleViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExampleViewHolder, position: Int) {
        val item = items[position]
        val example = item.example
        holder.descriptionText.text = example.description

        val isSelectMode = false

        println("bind: position=${holder.adapterPosition}, isSelectMode=$isSelectMode, description=${example.description}")

        // Rows are recycled between positions, so all three controls are hidden again on every
        // bind, not just the first time a row is created.
        holder.selectCheckBox?.visibility = View.GONE
        holder.editButton.visibility = View.GONE
        holder.deleteButton.visibility = View.GONE

        TouchAnimationHelper.bindTouchListener(holder.itemView, DialogActionCallback(0, this, example))
    }

    override fun getItemCount() = items.size
}
