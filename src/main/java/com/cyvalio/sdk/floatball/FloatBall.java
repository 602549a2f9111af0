/*
 * Keeps one process-wide 48 dp button, placed 120 dp down, added straight to an activity's
 * WindowManager; tapping it starts ManagementCenterActivity. getInstance rebinds to a different
 * activity by hiding the old button and replacing the instance, so show must be called again
 * afterwards. The ball field is non-null exactly while the view is added, which makes show and
 * hide safe to repeat.
 */
package com.cyvalio.sdk.floatball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.common.utils.ResourceUtils;
import com.cyvalio.sdk.core.window.WindowParams;
import com.cyvalio.sdk.managementCenter.ManagementCenterActivity;

/**
 * The small "中心" button over the game's window; a tap opens the management centre.
 * One instance, bound to the activity it was last asked for.
 */
public class FloatBall {
    private static FloatBall instance;
    private final Activity activity;
    private TextView ball;

    private FloatBall(Activity activity) {
        this.activity = activity;
    }

    public static synchronized FloatBall getInstance(Activity activity) {
        // Compared by identity: a different activity object, such as a recreated one, hides the
        // old ball and drops the old instance.
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                instance.hide();
            }
            instance = new FloatBall(activity);
        }
        return instance;
    }

    public void show() {
        // A second call while shown does nothing, so the view is never added twice.
        if (ball != null) {
            return;
        }
        ball = new TextView(activity);
        ball.setText(ResUtil.getStringId(activity, "mqaw_float_ball"));
        ball.setTextColor(Color.WHITE);
        ball.setGravity(Gravity.CENTER);
        ball.setBackgroundResource(ResUtil.getDrawableId(activity, "mqaw_float_ball_bg"));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ManagementCenterActivity.class));
            }
        });
        // Starts from WindowParams' overlay params and overrides only width, height and y.
        WindowManager.LayoutParams params = WindowParams.createOverlayParams(activity);
        params.width = params.height = ResourceUtils.dp2px(activity, 48);
        params.y = ResourceUtils.dp2px(activity, 120);
        activity.getWindowManager().addView(ball, params);
    }

    public void hide() {
        if (ball == null) {
            return;
        }
        // removeView needs the same view instance addView received, so ball is kept; clearing it
        // lets a later show add a fresh one.
        activity.getWindowManager().removeView(ball);
        ball = null;
    }
}
