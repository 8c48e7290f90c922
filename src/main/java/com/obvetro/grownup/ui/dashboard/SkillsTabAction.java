/*
 * Runs actions for the skills tab as a Kotlin function. Mode 0 opens the attribute selection
 * dialog; mode 1 and all other values reload the skills data.
 */
package com.obvetro.grownup.ui.dashboard;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;


    /**
     * 技能标签按钮逻辑
     */
    public final class SkillsTabAction implements Function0<Unit> {
        public final int mode;
        public final SkillsTabFragment fragment;
        public SkillsTabAction(SkillsTabFragment fragment, int mode) {
            this.mode = mode;
            this.fragment = fragment;
        }

        @Override
        public final Unit invoke() {
            // Only mode 0 behaves differently; mode 1 and the default branch make the same reload
            // call.
            switch (mode) {
                case 0: {
                    // 显示属性选择对话框
                    SkillsTabFragment fragment = this.fragment;
                    fragment.showAttributeSelectionDialog();
                    break;
                }
                case 1:
                    // 刷新数据
                    this.fragment.loadSkillsData();
                    break;
                default:
                    this.fragment.loadSkillsData();
                    break;
            }
            // Returned so the class satisfies Function0<Unit>.
            return Unit.INSTANCE;
        }
    }
