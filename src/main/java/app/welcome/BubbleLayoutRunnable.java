/*
 * Builds a staircase of 24 white rounded blocks in a FrameLayout, each shifted right by
 * itemSpacing and up by rowStep from the block below, with the whole stack centred in the
 * container. Every block starts transparent and half-width, gets a runnable posted on it with a
 * staggered delay, and is recorded in the fragment's animatedViews list. A later runnable then
 * hands the whole group to the fragment's fadeInViews.
 */
package app.welcome;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.obvetro.grownup.ui.welcome.WelcomePageFragment;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class BubbleLayoutRunnable implements Runnable {
    public final FrameLayout container;
    public final int rowStep;
    public final int itemHeight;
    public final int itemWidth;
    public final int itemSpacing;
    public final WelcomePageFragment fragment;

    public BubbleLayoutRunnable(FrameLayout container, int rowStep, int itemHeight, int itemWidth,
                                int itemSpacing, WelcomePageFragment fragment) {
        this.container = container;
        this.rowStep = rowStep;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.itemSpacing = itemSpacing;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // 计算阶梯布局参数
        int centerX = container.getWidth();
        int containerHeight = container.getHeight();

        int rowHeight = rowStep;

        int windowWidth = itemWidth;
        int windowHeight = itemHeight;
        int windowSpacing = itemSpacing;

        // 计算木块整体高度
        int layersCount = 23;
        int totalHeight = layersCount * rowHeight + windowHeight;

        // 计算整体布局的起始Y坐标，使其在容器中居中
        int startY = (containerHeight + totalHeight) / 2 - windowHeight;

        // 整体宽度计算
        int bottomWidth = windowWidth + windowSpacing * layersCount;

        // 水平居中
        int startX = (centerX - bottomWidth) / 2;

        // 创建24个木块，逐个向右上方错开
        ArrayList<View> bubbles = new ArrayList<>();
        for (int row = 0; row <= layersCount; row++) {
            View bubble = new View(fragment.requireContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(windowWidth, windowHeight);

            params.leftMargin = startX + row * windowSpacing;
            params.topMargin = startY - row * rowHeight;
            bubble.setLayoutParams(params);

            // 创建木块背景，带圆角
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(Color.WHITE);
            shape.setCornerRadius(fragment.dp(4)); // 圆角
            bubble.setBackground(shape);

            // 记录每个木块的动画参数
            bubble.setTag(MapsKt.g(
                    new Pair("alphaValue", 0.2f + row * 0.025f), // 渐变从0.2到0.775
                    new Pair("index", row)
            ));

            // 设置初始状态：全透明、横向缩小
            bubble.setAlpha(0f);
            bubble.setScaleX(0.5f);
            bubble.setScaleY(1f);
            // A pivot at the left edge makes the horizontal 0.5 scale grow toward the right.
            bubble.setPivotX(0);

            container.addView(bubble);
            bubbles.add(bubble);

            // 依次错开启动每个木块的出现动画
            long delay = 300 + row * 45L;

            // Row 0 fires at 300 ms and row 23 at 1335 ms, 45 ms apart.
            bubble.postDelayed(new androidx.core.view.b_2(4, bubble), delay);

            // Added to the fragment's shared animatedViews list as well as to the local list that
            // the group runnable receives.
            fragment.animatedViews.add(bubble);
        }

        // 所有木块出现后处理整组木块
        container.postDelayed(new FragmentRefreshRunnable(fragment, bubbles, 0), 24 * 60L + 300 + 400);

        container.postDelayed(new androidx.camera.core.impl.utils.a_2(17, fragment, container), 100L);
    }
}
