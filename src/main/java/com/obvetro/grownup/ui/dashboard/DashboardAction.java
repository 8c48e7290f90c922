/*
 * A no-argument function object that runs one of five tasks, chosen by the action code and fed by
 * the untyped receiver, argument and index fields. Each branch casts receiver and argument to the
 * types it needs. Actions 0 to 2 return Unit, action 3 returns whatever
 * VipPackageAdapter.onPackageTapped returns, and any other code returns an array of serial
 * descriptors. The two typed constructors fix the action at 4 and 0, but the general constructor
 * accepts any code, so its caller must pair the code with matching receiver and argument types.
 */
package com.obvetro.grownup.ui.dashboard;

import android.content.Context;

import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.data.model.Skill;
import com.obvetro.grownup.data.model.VipPackage;
import com.obvetro.grownup.service.SysParamManager;
import com.obvetro.grownup.ui.record.DetailExplanationDialogFragment;
import com.obvetro.grownup.ui.vip.VipPackageAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class DashboardAction implements Function0 {
   public final int action;
   public final Object receiver;
   public final Object argument;
   public final int index;


   public DashboardAction(int index, int action, Object receiver, Object argument) {
      this.action = action;
      this.receiver = receiver;
      this.argument = argument;
      this.index = index;
   }

   /**
    * Fixes action 4: receiver holds the serial name and index is the number of enum elements to
    * describe.
    */
   public DashboardAction(int index, String serialName, EnumDescriptor descriptor) {
      this.action = 4;
      this.index = index;
      this.receiver = serialName;
      this.argument = descriptor;
   }

   public DashboardAction(AttributeSelectionAdapter adapter, int index, AttributeType type) {
      this.action = 0;
      this.receiver = adapter;
      this.index = index;
      this.argument = type;
   }

   @Override
   public final Object invoke() {
      Unit unit = Unit.INSTANCE;
      Object argument = this.argument;
      Object receiver = this.receiver;
      int index = this.index;
      switch(action) {
      case 0: {
         AttributeSelectionAdapter adapter = (AttributeSelectionAdapter)receiver;
         AttributeType type = (AttributeType)argument;
         // The position is stored before notifyDataSetChanged, so every row rebinds against the
         // new selection before onItemSelected receives the type.
         adapter.selectedPosition = index;
         adapter.notifyDataSetChanged();
         adapter.onItemSelected.invoke(type);
         return unit;
      }
      case 1: {
         Skill skill = (Skill)receiver;
         SkillSlotsAdapter adapter = (SkillSlotsAdapter)argument;
         DashboardSelectionCallback callback = adapter.getListener();
         if (skill != null) {
            callback.invoke(index, skill);
         } else {
            // An empty slot opens only once the level reaches five per slot index
            int requiredLevel = index != 0 ? index * 5 : 0;
            // For example, slot index 2 needs level 10 and index 0 needs level 0. An empty slot
            // below its level is ignored; otherwise the callback gets the null skill.
            if (adapter.getCurrentLevel() >= requiredLevel) {
               String s = "\u2705 \u5361\u7247\u533a\u57df\u70b9\u51fb: \u69fd\u4f4d" + (index + 1)
                     + ", \u521b\u5efa\u6280\u80fd";
               System.out.println((Object)s);
               callback.invoke(index, skill);
            }
         }
         return unit;
      }
      case 2: {
         Context context = (Context)receiver;
         DetailExplanationDialogFragment fragment = (DetailExplanationDialogFragment)argument;
         SysParamManager.Companion.getInstance(context).recordFreeDeepReadUsed();
         fragment.openDeepStudy();
         // Only the local copy is decremented, so the log shows index minus one: an index of 3
         // logs 2, and the field keeps 3.
         index--;
         String s = "\u2705 [DetailExplanationDialog] \u4f7f\u7528\u514d\u8d39\u6df1\u5ea6\u7814\u8bfb\uff0c\u5269\u4f59" + index
               + "\u6b21";
         System.out.println((Object)s);
         return unit;
      }
      case 3:
         return VipPackageAdapter.onPackageTapped((VipPackageAdapter)receiver, (VipPackage)argument, index);
      default: {
         String serialName = (String)receiver;
         PluginGeneratedSerialDescriptor descriptor = (EnumDescriptor)argument;
         // The loop builds one OBJECT descriptor per element, named serial name, a dot, then the
         // element name. With index 2 it reads element names 0 and 1, so index must not exceed the
         // descriptor's element count.
         SerialDescriptor[] descriptors = new SerialDescriptor[index];
         for (int i = 0; i < index; i++) {
            descriptors[i] = SerialDescriptorsKt.buildSerialDescriptor(serialName + "." + descriptor.getElementName(i),
                  StructureKind.OBJECT.INSTANCE, new SerialDescriptor[0], builder -> Unit.INSTANCE);
         }
         return descriptors;
      }
      }
   }
}
