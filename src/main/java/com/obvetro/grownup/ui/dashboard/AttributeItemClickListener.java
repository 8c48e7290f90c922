/*
 * Sends a row tap from one of two RecyclerView adapters to that adapter's callback. The action
 * code decides which adapter type and item type the stored objects are cast to. Action 0 expects
 * an AttributesAdapter with an AttributeType, and any other value expects a PresetSkillAdapter
 * with a PresetSkill.
 */
package com.obvetro.grownup.ui.dashboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.PresetSkill;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AttributeItemClickListener implements View.OnClickListener {
   public final int action;
   public final RecyclerView.Adapter adapter;
   public final Object item;


   public AttributeItemClickListener(RecyclerView.Adapter adapter, Object item, int action) {
      this.action = action;
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      Object item = this.item;
      RecyclerView.Adapter adapter = this.adapter;
      switch(action) {
      case 0: {
         // The casts throw ClassCastException if the adapter and item passed to the constructor do
         // not match the types for action 0.
         AttributesAdapter attributesAdapter = (AttributesAdapter)adapter;
         AttributeType type = (AttributeType)item;
         attributesAdapter.getDashboardCallbackC().invoke(type);
         return;
      }
      default: {
         PresetSkillAdapter skillAdapter = (PresetSkillAdapter)adapter;
         PresetSkill skill = (PresetSkill)item;
         Function1<PresetSkill, Unit> callback = skillAdapter.getSelectionListener();
         // The selection listener may be null, and then the tap does nothing.
         if (callback != null) {
            callback.invoke(skill);
         }
         return;
      }
      }
   }
}
