package com.cyvalio.sdk.example;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalio.sdk.SdkTestBase;
import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.stubs.StubServer;
import com.cyvalio.sdk.sub.weixin.activity.MQAWWXEntryActivity;
import com.cyvalio.sdk.test.MainActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the hosts (Android, Unity, WeChat) around MyApplication + MainActivity and
 * prints what Unity receives. Steps come from -Dsteps (see README).
 */
public class StartExample extends SdkTestBase {
    private static final String DEFAULT_STEPS = "call reqLogOut; call CreateRole r1 hero 1 s1 s1 x; call reqLogin; views";
    private int printed;
    private Toast toast;

    @Test
    public void run() throws Exception {
        System.out.println("App started: " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        System.out.println("SDK initialised: region " + GlobalConfig.region + ", server " + GlobalConfig.serverUrl);
        for (String step : System.getProperty("steps", DEFAULT_STEPS).split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                run(step.trim().split("\\s+", step.trim().startsWith("call") ? 0 : 3));
                settle();
            }
        }
    }

    private void run(String[] w) throws Exception {
        switch (w[0]) {
            case "call":
                Class<?>[] types = new Class<?>[w.length - 2];
                Arrays.fill(types, String.class);
                Method method = MainActivity.class.getMethod(w[1], types);
                method.invoke(activity, (Object[]) Arrays.copyOfRange(w, 2, w.length));
                break;
            case "type":
                type(w[1], w.length > 2 ? w[2] : "");
                break;
            case "click":
                click(w[1]);
                break;
            case "check":
                ((CheckBox) view(w[1])).setChecked(true);
                break;
            case "views":
                print(topWindow(), "  ");
                break;
            case "inbox":
                System.out.println("  inbox " + w[1] + ": " + StubServer.lastCode(w[1]));
                if (w.length > 2) {
                    type(w[2], StubServer.lastCode(w[1]));
                }
                break;
            case "wechat":
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = w[1];
                Robolectric.buildActivity(MQAWWXEntryActivity.class).setup().get().onResp(auth);
                break;
            case "minigame":
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = w[1];
                Robolectric.buildActivity(MQAWWXEntryActivity.class).setup().get().onResp(mini);
                break;
            case "page":
                pressPageButton();
                break;
            case "ball":
                String word = activity.getString(ResUtil.getStringId(activity, "mqaw_float_ball"));
                for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
                    if (window instanceof TextView && word.contentEquals(((TextView) window).getText())) {
                        window.performClick();
                    }
                }
                break;
            case "notice":
                StubServer.publishNotice(w[1]);
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(w[1])));
                break;
            case "back":
                if (topDialog() != null) {
                    topDialog().onBackPressed();
                } else {
                    topActivity().onBackPressed();
                }
                break;
            case "restart":
                controller.pause().stop().destroy();
                launchApp();
                break;
            default:
                System.out.println("  unknown step");
        }
    }

    /** Lets background work answer, then prints what Unity received since the last step. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            Thread.sleep(20);
        }
        List<String> messages = unityMessages();
        for (; printed < messages.size(); printed++) {
            System.out.println("  Unity received: " + messages.get(printed));
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        while (!startedIntents.isEmpty()) {
            System.out.println("  system chooser: " + startedIntents.remove(0).getExtras());
        }
        System.out.println("  top window: " + (topDialog() != null ? topDialog().getClass().getSimpleName()
                : topActivity().getClass().getSimpleName()));
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() > 0 && (view instanceof TextView || (view.getId() >>> 24) == 0x7f)) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " ("
                    + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
