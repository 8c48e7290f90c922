/*
 * Runs the buttons of the preset skill selection dialog as Kotlin no-argument functions. Mode 0
 * closes the dialog. Any other mode passes the chosen preset skill to the fragment's callback and
 * then closes the dialog. Both branches return Unit so Kotlin callers receive a value.
 */
package com.obvetro.grownup.ui.dashboard;

import com.obvetro.grownup.data.model.PresetSkill;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

    // 技能选择对话框按钮逻辑
    public final class SkillDialogAction2 implements Function0 {
        public final int mode;
        public final SkillSelectionDialogFragment fragment;
        public SkillDialogAction2(SkillSelectionDialogFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }
        @Override
        public final Object invoke() {
            switch (mode) {
                case 0:
                    // 关闭按钮逻辑
                    this.fragment.dismiss();
                    return Unit.INSTANCE;
                default: {
                    // 立即选择技能按钮逻辑
                    PresetSkill selectedSkill = this.fragment.selectedSkill;
                    // With no skill chosen, nothing happens and the dialog stays open. The
                    // callback is optional, and the dialog still closes after a choice even when
                    // no callback is set.
                    if (selectedSkill != null) {
                        Function1<? super PresetSkill, Unit> callback = this.fragment.getOnSelectedCallback();
                        if (callback != null) {
                            callback.invoke(selectedSkill);
                        }
                        this.fragment.dismiss();
                        System.out.println("✅ 已选择预设技能: " + selectedSkill.getName() + " -> 填充到创建页面");
                    }
                    return Unit.INSTANCE;
                }
            }
        }
    }
