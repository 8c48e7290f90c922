/*
 * Styles a TextView by kind. Kind 0 shades its text with a white-to-translucent-white gradient,
 * and any other kind returns its scale to 1 over 100 ms.
 */
package app.welcome;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

public final class LabelStyleRunnable implements Runnable {
    public final int kind;
    public final TextView textView;

    public LabelStyleRunnable(TextView textView, int kind) {
        this.kind = kind;
        this.textView = textView;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // The gradient runs along the y axis from 0 to the measured text width; past that
                // point CLAMP holds the end color.
                LinearGradient gradient = new LinearGradient(
                        0f,
                        0f,
                        0f,
                        textView.getPaint().measureText(textView.getText().toString()),
                        Color.parseColor("#FFFFFFFF"),
                        Color.parseColor("#AAFFFFFF"),
                        Shader.TileMode.CLAMP
                );
                textView.getPaint().setShader(gradient);
                textView.invalidate();
                return;
            }
            default:
                // 恢复原始大小
                textView.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                return;
        }
    }
}
