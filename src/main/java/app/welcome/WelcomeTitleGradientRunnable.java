/*
 * Paints a TextView's text with a horizontal color gradient whose colors kind picks from the
 * fragment's attribute color resources. Each branch measures the current text and builds a
 * LinearGradient from x 0 to that width. It then installs the gradient as the paint's shader and
 * invalidates the view so the next draw uses it.
 */
package app.welcome;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import com.obvetro.grownup.R;
import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

public final class WelcomeTitleGradientRunnable implements Runnable {
    public final int kind;
    public final WelcomePageFragment fragment;
    public final TextView textView;

    public WelcomeTitleGradientRunnable(WelcomePageFragment fragment, TextView textView, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void run() {
        // Kind 0: intelligence to physique; 1: all five attribute colors; 2: agility to
        // intelligence; 3: agility to charisma; any other: charisma to mentality.
        switch (kind) {
            case 0: {
                // requireContext throws IllegalStateException when the fragment is not attached,
                // so this must run while it is.
                int[] colors = new int[]{
                        fragment.requireContext().getColor(R.color.intelligence_primary),
                        fragment.requireContext().getColor(R.color.physique_primary)
                };
                // The width comes from measureText over the whole current string, so a later
                // setText keeps the old gradient length. Beyond that x, CLAMP repeats the last
                // color.
                LinearGradient gradient = new LinearGradient(
                        0f,
                        0f,
                        textView.getPaint().measureText(textView.getText().toString()),
                        0f,
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                );
                // Setting the shader alone does not redraw; invalidate() schedules the draw that
                // shows it.
                textView.getPaint().setShader(gradient);
                textView.invalidate();
                return;
            }
            case 1: {
                int[] colors = new int[]{
                        fragment.requireContext().getColor(R.color.intelligence_primary),
                        fragment.requireContext().getColor(R.color.physique_primary),
                        fragment.requireContext().getColor(R.color.agility_primary),
                        fragment.requireContext().getColor(R.color.charisma_primary),
                        fragment.requireContext().getColor(R.color.mentality_primary)
                };
                // Null positions spread the five colors evenly, at 0, 0.25, 0.5, 0.75 and 1 of the
                // text width.
                LinearGradient gradient = new LinearGradient(
                        0f,
                        0f,
                        textView.getPaint().measureText(textView.getText().toString()),
                        0f,
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                );
                textView.getPaint().setShader(gradient);
                textView.invalidate();
                return;
            }
            case 2: {
                int[] colors = new int[]{
                        fragment.requireContext().getColor(R.color.agility_primary),
                        fragment.requireContext().getColor(R.color.intelligence_primary)
                };
                // The two-color kinds put the first color at x 0 and the second at the text's full
                // width.
                LinearGradient gradient = new LinearGradient(
                        0f,
                        0f,
                        textView.getPaint().measureText(textView.getText().toString()),
                        0f,
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                );
                textView.getPaint().setShader(gradient);
                textView.invalidate();
                return;
            }
            case 3: {
                int[] colors = new int[]{
                        fragment.requireContext().getColor(R.color.agility_primary),
                        fragment.requireContext().getColor(R.color.charisma_primary)
                };
                LinearGradient gradient = new LinearGradient(
                        0f,
                        0f,
                        textView.getPaint().measureText(textView.getText().toString()),
                        0f,
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                );
                textView.getPaint().setShader(gradient);
                textView.invalidate();
                return;
            }
            default: {
                int[] colors = new int[]{
                        fragment.requireContext().getColor(R.color.charisma_primary),
                        fragment.requireContext().getColor(R.color.mentality_primary)
                };
                // The steps are the same as in the other kinds and only the color pair differs, so
                // a new kind needs its own case placed before this default.
                LinearGradient gradient = new LinearGradient(
                        0f,
                        0f,
                        textView.getPaint().measureText(textView.getText().toString()),
                        0f,
                        colors,
                        null,
                        Shader.TileMode.CLAMP
                );
                textView.getPaint().setShader(gradient);
                textView.invalidate();
                return;
            }
        }
    }
}
