/*
 * Shared click listener whose kind selects an action on an untyped target. Kinds 0 to 2 dismiss
 * dialogs, and kind 3 advances the record guide and fades its card. Kinds 4, 5 and the default
 * toggle single selection in the skill, subtask and task adapters. Each toggle reads the clicked
 * holder's position and the adapter's selected position, clears the selection when they match and
 * moves it otherwise. It then redraws the rows involved and reports through the adapter's
 * callback. kind must match the target's type, or the cast fails.
 */
package com.obvetro.grownup.ui.record;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.obvetro.grownup.data.model.Skill;
import com.obvetro.grownup.data.model.SubTask;
import com.obvetro.grownup.data.model.Task;

import java.util.List;

/**
 * 按 kind 分派的点击监听器：关闭各弹窗、推进引导步骤，
 * 以及切换技能/子任务/任务的选中状态并通知回调
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SelectionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((ExamplesDialogFragment) target).dismiss();
                return;
            case 1:
                ((QuickActivitiesManagerDialogFragment) target).dismiss();
                return;
            case 2:
                ((QuoteFullscreenDialogFragment) target).dismiss();
                return;
            case 3:
                RecordGuideHelper recordGuideHelper = (RecordGuideHelper) target;
                // The index is advanced before the fade starts, so anything the helper's fade-out
                // listener reads already holds the new index.
                recordGuideHelper.stepIndex++;
                View view2 = recordGuideHelper.guideCard;
                // Each link of the animation chain is null-checked. If the card is absent, the
                // index still advances but nothing animates.
                if (view2 != null) {
                    ViewPropertyAnimator v;
                    ViewPropertyAnimator animate = view2.animate();
                    if (animate != null) {
                        v = animate.alpha(0.0f);
                    } else {
                        v = null;
                    }
                    if (v != null) {
                        ViewPropertyAnimator duration = v.setDuration(200L);
                        if (duration != null) {
                            ViewPropertyAnimator listener = duration.setListener(recordGuideHelper.fadeOutListener());
                            if (listener != null) {
                                listener.start();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                SkillSelectionAdapter.SkillViewHolder skillViewHolder = (SkillSelectionAdapter.SkillViewHolder) target;
                // The adapter is taken from the holder's binding adapter, and the position is read
                // at click time, so it reflects moves made since the row was bound.
                SkillSelectionAdapter skillAdapter = (SkillSelectionAdapter) skillViewHolder.getBindingAdapter();
                int adapterPosition = skillViewHolder.getBindingAdapterPosition();
                int i2 = skillAdapter.getSelectedPosition();
                List<Skill> arrayList = skillAdapter.getSkills();
                SwitchFunction function1 = skillAdapter.getSkillCallback();
                // Clicking the selected row deselects it: the position becomes -1, only that row
                // redraws, and the callback receives null.
                if (i2 == adapterPosition) {
                    skillAdapter.setSelectedPosition(-1);
                    skillAdapter.notifyItemChanged(adapterPosition);
                    function1.invoke(null);
                    System.out.println("取消选择技能: " + ((Skill) arrayList.get(adapterPosition)).getName());
                    return;
                }
                skillAdapter.setSelectedPosition(adapterPosition);
                // Example: the selection is at 2 and row 5 is clicked. The position becomes 5, row
                // 2 redraws to drop its highlight and row 5 redraws to show it. Starting from -1,
                // only the new row redraws.
                if (i2 >= 0) {
                    skillAdapter.notifyItemChanged(i2);
                }
                skillAdapter.notifyItemChanged(skillAdapter.getSelectedPosition());
                Skill skill = (Skill) arrayList.get(adapterPosition);
                function1.invoke(skill);
                System.out.println((Object) "选中技能: " + skill.getName());
                return;
            case 5:
                SubTaskSelectionAdapter.SubTaskSelectionViewHolder subTaskSelectionViewHolder = (SubTaskSelectionAdapter.SubTaskSelectionViewHolder) target;
                SubTaskSelectionAdapter subTaskAdapter = (SubTaskSelectionAdapter) subTaskSelectionViewHolder.getBindingAdapter();
                int adapterPosition2 = subTaskSelectionViewHolder.getBindingAdapterPosition();
                int i4 = subTaskAdapter.getSelectedPosition();
                DialogResultHandler dialogResultHandler = subTaskAdapter.getSubTaskCallback();
                SubTask subTask = (SubTask) subTaskAdapter.getSubTasks().get(adapterPosition2);
                // The subtask callback always receives the subtask itself, with FALSE on deselect
                // and TRUE on select, rather than null.
                if (subTaskAdapter.getSelectedPosition() == adapterPosition2) {
                    subTaskAdapter.setSelectedPosition(-1);
                    subTaskAdapter.notifyItemChanged(adapterPosition2);
                    dialogResultHandler.invoke(subTask, Boolean.FALSE);
                    System.out.println((Object) "取消选择子任务: " + subTask.getName());
                    return;
                }
                subTaskAdapter.setSelectedPosition(adapterPosition2);
                if (i4 >= 0) {
                    subTaskAdapter.notifyItemChanged(i4);
                }
                subTaskAdapter.notifyItemChanged(subTaskAdapter.getSelectedPosition());
                dialogResultHandler.invoke(subTask, Boolean.TRUE);
                System.out.println((Object) "选中子任务: " + subTask.getName());
                return;
            default:
                TaskSelectionAdapter.TaskSelectionViewHolder taskSelectionViewHolder = (TaskSelectionAdapter.TaskSelectionViewHolder) target;
                TaskSelectionAdapter taskAdapter = (TaskSelectionAdapter) taskSelectionViewHolder.getBindingAdapter();
                int adapterPosition3 = taskSelectionViewHolder.getBindingAdapterPosition();
                int i6 = taskAdapter.getSelectedPosition();
                kotlin.jvm.functions.Function2<Object, Object, kotlin.Unit> function2 = taskAdapter.getOnTaskSelected();
                Task task = (Task) taskAdapter.getTasks().get(adapterPosition3);
                // Checks whether the task's id has an entry in the selected-subtasks map. This
                // only changes the wording of the deselect log.
                boolean hasSubTask = taskAdapter.getSelectedSubTasks().get(task.getId()) != null;
                if (taskAdapter.getSelectedPosition() == adapterPosition3) {
                    taskAdapter.setSelectedPosition(-1);
                    taskAdapter.notifyItemChanged(adapterPosition3);
                    // Deselecting passes null and FALSE to the task callback.
                    function2.invoke(null, Boolean.FALSE);
                    if (hasSubTask) {
                        System.out.println((Object) "取消选择任务: " + task.getName() + "（同时清除子任务选择）");
                        return;
                    }
                    System.out.println((Object) "取消选择任务: " + task.getName());
                    return;
                }
                taskAdapter.setSelectedPosition(adapterPosition3);
                if (i6 >= 0) {
                    taskAdapter.notifyItemChanged(i6);
                }
                taskAdapter.notifyItemChanged(taskAdapter.getSelectedPosition());
                // Selecting passes the task together with FALSE to the callback.
                function2.invoke(task, Boolean.FALSE);
                System.out.println((Object) "选中任务: " + task.getName());
                return;
        }
    }
}
