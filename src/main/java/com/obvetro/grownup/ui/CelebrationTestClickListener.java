/*
 * Handles clicks for several dialogs, and the integer mode fixed at construction picks the
 * behaviour. Mode 0 serves the celebration test menu: the tapped item index chooses what to queue
 * on the shared CelebrationAnimationManager instance, or clears its queues. Modes 1 to 10 and the
 * default dismiss the dialog, some after a debug log, except mode 2, which does nothing. The menu
 * indices must stay in step with the item array built in CelebrationTestLongClickListener.
 */
package com.obvetro.grownup.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.obvetro.grownup.data.model.AttributeType;
import com.obvetro.grownup.ui.celebration.CelebrationAnimationManager;
import com.obvetro.grownup.ui.celebration.CelebrationData;

public final class CelebrationTestClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the switch branch in onClick; any value other than 0 to 10, negatives included,
     * falls to the default branch, which logs a cancelled phone unbinding and dismisses.
     */
    public final int mode;

    public CelebrationTestClickListener(int mode) {
        this.mode = mode;
    }

    /**
     * Matches the dialog callback signature but has an empty body.
     */
    private final void noOp(DialogInterface dialog, int which) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // 庆祝动画测试菜单
                MainActivity.Companion companion = MainActivity.Companion;
                // For a list dialog, which is the tapped row, so 0 to 6 line up with the seven
                // menu strings: skill, attribute, task, user level, title plus level, queue test,
                // clear.
                switch (which) {
                    case 0:
                        // Only sample values are built here, each wrapped in its CelebrationData
                        // subtype and handed to enqueue on the singleton.
                        CelebrationAnimationManager.Companion.getInstance()
                            .enqueue(new CelebrationData.SkillUpgrade("编程技能", 5, 4, AttributeType.INTELLIGENCE));
                        break;
                    case 1:
                        CelebrationAnimationManager.Companion.getInstance()
                            .enqueue(new CelebrationData.AttributeUpgrade(AttributeType.INTELLIGENCE, 10, 9));
                        break;
                    case 2:
                        CelebrationAnimationManager.Companion.getInstance()
                            .enqueue(new CelebrationData.TaskComplete("每日阅读30分钟", 15, AttributeType.INTELLIGENCE));
                        break;
                    case 3:
                        CelebrationAnimationManager.Companion.getInstance()
                            .enqueue(new CelebrationData.UserLevelUp(25, 24));
                        break;
                    case 4:
                        CelebrationAnimationManager.Companion.getInstance()
                            .enqueue(new CelebrationData.TitleAndLevelUp("知识大师", 30, 29));
                        break;
                    case 5:
                        // Four celebrations are queued back to back, skill then task then
                        // attribute then user level, so the manager receives several items at once
                        // and its queuing is exercised.
                        CelebrationData.SkillUpgrade skillData = new CelebrationData.SkillUpgrade("编程技能", 5, 4, AttributeType.INTELLIGENCE);
                        CelebrationAnimationManager.Companion.getInstance().enqueue(skillData);
                        
                        CelebrationData.TaskComplete taskData = new CelebrationData.TaskComplete("每日阅读30分钟", 15, AttributeType.INTELLIGENCE);
                        CelebrationAnimationManager.Companion.getInstance().enqueue(taskData);
                        
                        CelebrationData.AttributeUpgrade attributeData = new CelebrationData.AttributeUpgrade(AttributeType.INTELLIGENCE, 10, 9);
                        CelebrationAnimationManager.Companion.getInstance().enqueue(attributeData);
                        
                        CelebrationData.UserLevelUp userLevelData = new CelebrationData.UserLevelUp(25, 24);
                        CelebrationAnimationManager.Companion.getInstance().enqueue(userLevelData);
                        break;
                    case 6:
                        CelebrationAnimationManager animationManager = CelebrationAnimationManager.Companion.getInstance();
                        // Both queues and the playing flag are written directly on the manager's
                        // fields; resetting all three together leaves nothing queued and nothing
                        // marked as playing.
                        animationManager.priorityQueue.clear();
                        animationManager.pendingQueue.clear();
                        animationManager.isPlaying = false;
                        System.out.println("🚮 [CelebrationManager] 清空所有动画队列");
                        break;
                    default:
                        break;
                }
                // Returns without dismissing, since this branch only reacts to the chosen menu
                // row.
                return;
            }
            case 1:
                dialog.dismiss();
                return;
            case 2:
                // Mode 2 leaves the switch with no action at all.
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                // Logged under the profile dialog's tag, recording that the photo album permission
                // was refused, before the dialog closes.
                Log.d("EditProfileDialog", "用户拒绝授予相册访问权限");
                dialog.dismiss();
                return;
            case 5:
                Log.d("EditProfileDialog", "用户拒绝授予相机权限");
                dialog.dismiss();
                return;
            case 6:
                dialog.dismiss();
                return;
            case 7:
                dialog.dismiss();
                return;
            case 8:
                dialog.dismiss();
                return;
            case 9:
                dialog.dismiss();
                return;
            case 10:
                // Logged under the settings dialog's tag when account deletion is cancelled.
                Log.d("SettingsDialogFragment", "用户取消注销账户");
                dialog.dismiss();
                return;
            default:
                Log.d("SettingsDialogFragment", "用户取消解绑手机号");
                dialog.dismiss();
                return;
        }
    }
}
