/*
 * Validates the sub-task edit form and, if it passes, hands the new name, description and EXP to
 * updateSubTask and closes the edit dialog. The name and description are trimmed. A blank name, or
 * an EXP that is missing, not a number or not above zero, shows a toast and keeps the dialog open
 * for correction.
 */
package com.obvetro.grownup.ui.dashboard;

import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.textfield.TextInputEditText;
import com.obvetro.grownup.data.model.SubTask;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;

    /**
     * 子任务编辑：保存
     */
    public final class SubTaskSaveListener implements View.OnClickListener {
        public final TextInputEditText titleInput;
        public final TextInputEditText descriptionInput;
        public final TextInputEditText expInput;
        public final TaskEditDialogFragment fragment;
        public final SubTask subTask;
        public final AlertDialog dialog;
        public SubTaskSaveListener(TextInputEditText titleInput, TextInputEditText descriptionInput, TextInputEditText expInput, TaskEditDialogFragment fragment, SubTask subTask, AlertDialog dialog) {
            this.titleInput = titleInput;
            this.descriptionInput = descriptionInput;
            this.expInput = expInput;
            this.fragment = fragment;
            this.subTask = subTask;
            this.dialog = dialog;
        }
        @Override
        public final void onClick(View view) {
            Editable title = this.titleInput.getText();
            // getText can return null, so each field goes through null checks instead of a direct
            // toString call.
            String titleString = title != null ? title.toString() : null;
            String trim = titleString != null ? StringsKt.trim((CharSequence) titleString).toString() : null;
            Editable desc = this.descriptionInput.getText();
            String descString = desc != null ? desc.toString() : null;
            String descTrim = descString != null ? StringsKt.trim((CharSequence) descString).toString() : null;
            // The description is optional: a null value becomes an empty string, and an empty one
            // passes unchanged.
            if (descTrim == null) {
                descTrim = "";
            }
            Editable expText = this.expInput.getText();
            String expString = expText != null ? expText.toString() : null;
            // toIntOrNull gives null for text that is not a whole number or that overflows Int,
            // such as "12a" or "99999999999", and that null fails the check below. The EXP text is
            // not trimmed, so " 5" also gives null.
            Integer exp = expString != null ? StringsKt.toIntOrNull(expString) : null;
            // The name is checked first, so a form with both errors shows only the name message.
            if (trim == null || trim.length() == 0) {
                Toast.makeText(this.fragment.requireContext(), "请输入子任务名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (exp == null || exp <= 0) {
                Toast.makeText(this.fragment.requireContext(), "所需经验值必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes the original SubTask together with the validated values, and closes the
            // dialog only after this call.
            TaskEditDialogFragmentUpdateSubTaskKt.updateSubTask(this.fragment, this.subTask, trim, descTrim, exp);
            this.dialog.dismiss();
        }
    }
