/*
 * Places labelled icons on a ring around the centre of a view, or forwards to the fragment's
 * arrangeViews. Kinds 0 and 1, from the first constructor, pass the TextView and icon list on
 * unchanged. Kind 2, from the second constructor, computes a radius from the view's size and the
 * screen height. For each label it then builds an icon-over-text item, positions it on the circle
 * with per-slot nudges, adds it to the layout and animates it in with a stagger.
 */
package app.welcome;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;
import com.obvetro.grownup.ui.welcome.WelcomePageFragment$setupPage1$u96f7u8fbeu56feView$1;

import java.util.ArrayList;
import java.util.List;

public final class IconRingRunnable implements Runnable {
    public final int kind;
    public final View view;
    /**
     * A TextView for kinds 0 and 1 and a List of String labels for kind 2; the casts in run depend
     * on this.
     */
    public final Object labels;
    /**
     * Drawable resource ids stored as Numbers and read by the same index as the labels, so the
     * list needs at least as many entries as there are labels.
     */
    public final List iconIds;
    public final FrameLayout layout;
    public final WelcomePageFragment fragment;

    public IconRingRunnable(View view, TextView labels, ArrayList iconIds, FrameLayout layout,
                            WelcomePageFragment fragment, int kind) {
        this.kind = kind;
        this.view = view;
        this.labels = labels;
        this.iconIds = iconIds;
        this.layout = layout;
        this.fragment = fragment;
    }

    public IconRingRunnable(WelcomePageFragment$setupPage1$u96f7u8fbeu56feView$1 view, WelcomePageFragment fragment,
                            List labels, FrameLayout layout, List iconIds) {
        this.kind = 2;
        this.view = view;
        this.fragment = fragment;
        this.labels = labels;
        this.layout = layout;
        this.iconIds = iconIds;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                WelcomePageFragment.arrangeViews(view, (TextView) labels, (ArrayList) iconIds, layout, fragment);
                return;
            }
            case 1: {
                WelcomePageFragment.arrangeViews(view, (TextView) labels, (ArrayList) iconIds, layout, fragment);
                return;
            }
            default: {
                View radarView = (WelcomePageFragment$setupPage1$u96f7u8fbeu56feView$1) view;
                Iterable labelList = (List) labels;
                // Uses the measured size, so the view must already be laid out.
                float centerX = radarView.getWidth() / 2.0F;
                float centerY = radarView.getHeight() / 2.0F;
                WelcomePageFragment fragment = this.fragment;
                float padding = fragment.dp(80);
                float size = Math.min(radarView.getWidth(), radarView.getHeight());
                // Example: an 800×1000 view with dp(80) = 240 on a 2400-pixel-tall screen gives a
                // radius of (800 - 240) / 2 × 0.7 = 196. Below 1000 pixels the factor is 0.6, and
                // below 1500 it is 0.65.
                int heightPixels = fragment.getResources().getDisplayMetrics().heightPixels;
                // 屏幕越矮，图标环半径越小
                float radius = (size - padding) / 2.0F
                        * (heightPixels < 1000 ? 0.6F : heightPixels < 1500 ? 0.65F : 0.7F);
                int index = 0;
                for (Object item : labelList) {
                    int nextIndex = index + 1;
                    String label = (String) item;
                    // 从正上方开始，每项间隔72度
                    double angle = Math.toRadians(index * 72.0 + -90.0);
                    // The slot angles for indices 0 to 4 are -90, -18, 54, 126 and 198 degrees.
                    // They start at the top and run clockwise on screen because y grows downward,
                    // so a sixth label would land on the first slot. Each item sits dp(35) beyond
                    // the radius.
                    double distance = fragment.dp(35) + radius;
                    float itemX = (float) (Math.cos(angle) * distance) + centerX;
                    float itemY = (float) (Math.sin(angle) * distance) + centerY;

                    LinearLayout itemLayout = new LinearLayout(fragment.getContext());
                    itemLayout.setOrientation(LinearLayout.VERTICAL);
                    itemLayout.setGravity(Gravity.CENTER);
                    itemLayout.setAlpha(0f);
                    itemLayout.setScaleX(0f);
                    itemLayout.setScaleY(0f);
                    itemLayout.setPadding(fragment.dp(8), fragment.dp(8), fragment.dp(8), fragment.dp(8));

                    ImageView iconView = new ImageView(fragment.getContext());
                    iconView.setImageResource(((Number) iconIds.get(index)).intValue());
                    ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(fragment.dp(56), fragment.dp(56));
                    // The negative bottom margin pulls the label 6 dp up under the icon.
                    iconParams.setMargins(0, 0, 0, -fragment.dp(6));
                    iconView.setLayoutParams(iconParams);

                    TextView labelView = new TextView(fragment.getContext());
                    labelView.setText(label);
                    labelView.setTextSize(16f);
                    labelView.setTypeface(null, Typeface.BOLD);
                    labelView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelParams.width = fragment.dp(60);
                    labelView.setLayoutParams(labelParams);
                    labelView.setMaxLines(1);
                    labelView.setSingleLine(true);
                    // The label's gradient is applied from the view's message queue rather than
                    // immediately.
                    labelView.post(new LabelStyleRunnable(labelView, 0));

                    itemLayout.addView(iconView);
                    itemLayout.addView(labelView);

                    // 按位置微调每项的水平偏移
                    int offsetX;
                    if (index == 0) {
                        // Horizontal nudge: 0 for index 0, dp(40) - dp(20) for indices 2 and 4,
                        // and -dp(20) for the rest.
                        offsetX = fragment.dp(20) - fragment.dp(20);
                    } else if (index == 2 || index == 4) {
                        offsetX = fragment.dp(40) - fragment.dp(20);
                    } else {
                        offsetX = -fragment.dp(20);
                    }

                    // 按位置微调每项的垂直偏移
                    int offsetY;
                    // Vertical nudge: -dp(20) for index 0, -dp(50) for indices 1 and 4, dp(40) -
                    // dp(32) for indices 2 and 3, and -dp(32) otherwise.
                    if (index == 0) {
                        offsetY = -fragment.dp(20);
                    } else if (index == 1) {
                        offsetY = -fragment.dp(50);
                    } else if (index == 2 || index == 3) {
                        offsetY = fragment.dp(40) - fragment.dp(32);
                    } else if (index == 4) {
                        offsetY = -fragment.dp(50);
                    } else {
                        offsetY = -fragment.dp(32);
                    }

                    int itemSize = fragment.dp(85);
                    FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(itemSize, itemSize);
                    // Integer division happens before widening, so an odd pixel size drops the
                    // half pixel. The margins put the item's centre at the computed point plus the
                    // nudges.
                    float half = itemSize / 2;
                    itemParams.leftMargin = (int) (itemX + offsetX - half);
                    itemParams.topMargin = (int) (itemY + offsetY - half);
                    itemLayout.setLayoutParams(itemParams);
                    layout.addView(itemLayout);

                    // Each item fades and scales up from 0 over 350 ms. The start delays are 800,
                    // 920, 1040, 1160 and 1280 ms for indices 0 to 4.
                    itemLayout.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(350)
                            .setStartDelay(index * 120 + 800)
                            .start();
                    index = nextIndex;
                }
                return;
            }
        }
    }
}
