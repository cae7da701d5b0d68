/*
 * Builds a titleless dialog in code that stacks a title, a petal drawing and a counts line, and
 * bindData fills them in. bindData sets the title before checking data, so the title shows even
 * when data is null. The counts show whenever data is given. The petals are drawn only when
 * PetalRatioCalculator returns ratios, which it takes from the stored standard values. Each ratio
 * yields a value and a stage at the same index, and these two parallel arrays go to ViewSubPetal
 * at a fixed size.
 */
package com.elnoren.mobile.resource.flower;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one resource's flower: its four petals (subscriptions, praises, topics, reads), drawn
 * from the local petal standard values, and the four counts under a title.
 */
public class SubFlowerDialog extends Dialog {

    /**
     * Size in dp handed to drawPetalsInDp on every bind that reaches the drawing step.
     */
    private static final int FLOWER_SIZE_DP = 120;

    private final TextView tvTitle;
    private final ViewSubPetal petalView;
    private final TextView tvCounts;

    public SubFlowerDialog(Context context) {
        super(context);
        // Has to come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 16 dp to pixels by screen density, with the cast truncating. For example,
        // density 2.0 gives 32 px and density 0.75 gives 12 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        tvTitle = new TextView(context);
        petalView = new ViewSubPetal(context);
        tvCounts = new TextView(context);
        root.addView(tvTitle);
        root.addView(petalView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(tvCounts);
        setContentView(root);
    }

    public void bindData(String title, SubFlowerData data) {
        tvTitle.setText(title);
        if (data == null) {
            return;
        }
        tvCounts.setText(data.getSubCount() + " / " + data.getPraiseCount() + " / "
                + data.getTopicCount() + " / " + data.getReadCount());
        RatioData[] ratios = PetalRatioCalculator.getInstance().getSubRatios(getContext(), data);
        if (ratios == null) {
            // No standard values stored yet: the petals stay empty.
            return;
        }
        // A null ratio entry becomes value 0 and stage 0 instead of being dropped. Both arrays
        // keep the length of ratios, so petal i still lines up with ratio i.
        float[] values = new float[ratios.length];
        int[] stages = new int[ratios.length];
        for (int i = 0; i < ratios.length; i++) {
            values[i] = ratios[i] == null ? 0 : ratios[i].getRatio();
            stages[i] = ratios[i] == null ? 0 : ratios[i].getStage();
        }
        petalView.drawPetalsInDp(FLOWER_SIZE_DP, values, stages);
    }
}
