/*
 * Runnable that acts on ExamplesDialogFragment with one String. Mode 0 marks that string as the
 * selected example in the fragment's simpleExampleAdapter when the adapter exists. Modes 1, 2, 3
 * and any other scroll the fragment to that example, and mode 3 also logs the scroll.
 */
package com.obvetro.grownup.ui.record;

public final class ExamplesDialogTask implements Runnable {
    public final int mode;
    public final ExamplesDialogFragment fragment;
    public final String text;

    public ExamplesDialogTask(ExamplesDialogFragment examplesDialogFragment, String str, int i) {
        this.mode = i;
        this.fragment = examplesDialogFragment;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ExamplesDialogFragment fragment = this.fragment;
                SimpleExampleAdapter simpleExampleAdapter = fragment.simpleExampleAdapter;
                // When the fragment has no adapter, the run does nothing and no error is raised.
                if (simpleExampleAdapter != null) {
                    simpleExampleAdapter.setSelectedExample(this.text);
                    return;
                }
                return;
            case 1:
                this.fragment.scrollToLastReadExample(this.text);
                return;
            case 2:
                this.fragment.scrollToLastReadExample(this.text);
                return;
            case 3:
                ExamplesDialogFragment resumedFragment = this.fragment;
                // Mode 3 makes the same scroll call as the other scroll modes and differs only by
                // printing the example text to standard output.
                String str = this.text;
                resumedFragment.scrollToLastReadExample(str);
                System.out.println((Object) ("🔄 [ExamplesDialog] onResume刷新并滚动到: ".concat(str)));
                return;
            default:
                this.fragment.scrollToLastReadExample(this.text);
                return;
        }
    }
}
