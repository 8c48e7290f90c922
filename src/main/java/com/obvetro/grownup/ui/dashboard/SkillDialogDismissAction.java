/*
 * A function object for the attribute-selection dialog. Action 0 only dismisses it, and any other
 * value first hands the chosen attribute to the fragment's callback and then dismisses. Both paths
 * return Unit.
 */
package com.obvetro.grownup.ui.dashboard;

import com.obvetro.grownup.data.model.AttributeType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SkillDialogDismissAction implements Function0 {
   public final int action;
   public final AttributeSelectionForSkillDialogFragment fragment;


   public SkillDialogDismissAction(AttributeSelectionForSkillDialogFragment fragment, int action) {
      this.action = action;
      this.fragment = fragment;
   }

   @Override
   public final Object invoke() {
      switch(this.action) {
      case 0:
         this.fragment.dismiss();
         break;
      default: {
         AttributeSelectionForSkillDialogFragment fragment = this.fragment;
         AttributeType selected = fragment.selectedAttribute;
         // If no attribute was chosen or no callback is set, nothing is reported, but the dialog
         // still closes.
         if (selected != null) {
            Function1<? super AttributeType, Unit> callback = fragment.getOnAttributeSelected();
            if (callback != null) {
               callback.invoke(selected);
            }
         }
         fragment.dismiss();
         break;
      }
      }
      return Unit.INSTANCE;
   }
}
