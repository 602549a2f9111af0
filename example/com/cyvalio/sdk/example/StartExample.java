/*
 * Drives the app under Robolectric from a script of steps, taken from the "steps" system property
 * or DEFAULT_STEPS and separated by ";". The first word of each step selects an action in
 * run(String[]). Actions include calling a MainActivity method by reflection, typing, clicking or
 * tapping by text, feeding WeChat responses to the entry activity, publishing server notices and
 * advancing the main looper clock. After each step settle() lets posted work finish and prints
 * what changed: new unityMessages() entries, a new toast, chooser intents and the top window. The
 * fields printed and toast carry across steps so each item is reported once.
 */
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
import com.cyvalio.sdk.entity.ShareInfo;
import com.cyvalio.sdk.listener.ShareResultListener;
import com.cyvalio.sdk.stubs.StubServer;
import com.cyvalio.sdk.sub.share.ShareManager;
import com.cyvalio.sdk.sub.weixin.activity.MQAWWXEntryActivity;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.cyvalio.sdk.test.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the hosts (Android, Unity, WeChat) around MyApplication + MainActivity and
 * prints what Unity receives. Steps come from -Dsteps (see README).
 */
public class StartExample extends SdkTestBase {
    /**
     * Each "call" step names a public MainActivity method and passes the remaining words as its
     * String arguments, so "call CreateRole r1 hero 1 s1 s1 x" calls a six-String CreateRole.
     */
    private static final String DEFAULT_STEPS = "call reqLogOut; call CreateRole r1 hero 1 s1 s1 x; call reqLogin; views";
    /**
     * Index into unityMessages() of the first message not yet printed; settle() advances it, so a
     * message is never printed twice across steps.
     */
    private int printed;
    /**
     * The last toast settle() reported, compared by identity so the same toast is not printed
     * again after later steps.
     */
    private Toast toast;

    @Test
    public void run() throws Exception {
        System.out.println("App started: " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        System.out.println("SDK initialised: region " + GlobalConfig.region + ", server " + GlobalConfig.serverUrl);
        // Blank pieces, such as the one after a trailing ";", are skipped.
        for (String step : System.getProperty("steps", DEFAULT_STEPS).split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                // For "call" and "share" the limit 0 splits on every run of whitespace; other
                // steps split into at most three words so the last keeps its spaces, e.g. "type f
                // a b" gives ["type", "f", "a b"]. The \b stops a word like "caller" from
                // matching.
                run(step.trim().split("\\s+", step.trim().matches("(call|share)\\b.*") ? 0 : 3));
                settle();
            }
        }
    }

    private void run(String[] w) throws Exception {
        switch (w[0]) {
            case "call":
                // Every argument is a String, so the lookup wants a public method with exactly
                // w.length - 2 String parameters: "call reqLogin" finds reqLogin() with none. A
                // wrong name or count throws NoSuchMethodException and stops the run.
                Class<?>[] types = new Class<?>[w.length - 2];
                Arrays.fill(types, String.class);
                Method method = MainActivity.class.getMethod(w[1], types);
                // The cast makes the copied words the varargs array itself rather than a single
                // argument.
                method.invoke(activity, (Object[]) Arrays.copyOfRange(w, 2, w.length));
                break;
            case "type":
                // Without a third word, the empty string is typed.
                type(w[1], w.length > 2 ? w[2] : "");
                break;
            case "click":
                click(w[1]);
                break;
            case "share":
                share(w);
                break;
            case "tap":
                tap(w[1]);
                break;
            // Only sets the box checked; it never clicks the view.
            case "check":
                ((CheckBox) view(w[1])).setChecked(true);
                break;
            case "views":
                print(topWindow(), "  ");
                break;
            case "inbox":
                // Prints the last code StubServer holds for the given key; a third word names a
                // view to type that code into.
                System.out.println("  inbox " + w[1] + ": " + StubServer.lastCode(w[1]));
                if (w.length > 2) {
                    type(w[2], StubServer.lastCode(w[1]));
                }
                break;
            case "wechat":
                // Acts as the WeChat app returning a login: the code goes in a SendAuth.Resp
                // delivered to onResp of a freshly set-up MQAWWXEntryActivity.
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = w[1];
                Robolectric.buildActivity(MQAWWXEntryActivity.class).setup().get().onResp(auth);
                break;
            case "minigame":
                // Same route for a mini-program return, carrying the word as extMsg.
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = w[1];
                Robolectric.buildActivity(MQAWWXEntryActivity.class).setup().get().onResp(mini);
                break;
            case "page":
                pressPageButton();
                break;
            case "ball":
                // The float ball is found by its text, the string resource mqaw_float_ball looked
                // up by name. Every window root that is a TextView showing exactly that text gets
                // clicked.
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
            case "terms":
                StubServer.publishTerms();
                break;
            case "wait":
                // Moves the main looper clock forward by the given seconds and runs whatever was
                // posted to fall due in that time. A non-numeric word throws
                // NumberFormatException.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(w[1])));
                break;
            case "back":
                // A showing dialog takes the back press before the activity under it.
                if (topDialog() != null) {
                    topDialog().onBackPressed();
                } else {
                    topActivity().onBackPressed();
                }
                break;
            case "restart":
                // The current activity goes through pause, stop and destroy before the app is
                // launched again.
                controller.pause().stop().destroy();
                launchApp();
                break;
            default:
                // An unknown step is reported and the script goes on.
                System.out.println("  unknown step");
        }
    }

    /** Lets background work answer, then prints what Unity received since the last step. */
    private void settle() throws InterruptedException {
        // 25 rounds of idle, launch and 20 ms sleep give background threads about 500 ms to post
        // results. Each idle runs what was posted during the previous sleep.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            Thread.sleep(20);
        }
        List<String> messages = unityMessages();
        // Prints only messages added since the last step, moving printed forward.
        for (; printed < messages.size(); printed++) {
            System.out.println("  Unity received: " + messages.get(printed));
        }
        // A toast is printed only if it is a different object from the last one reported.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Empties startedIntents, printing the extras of each intent in order.
        while (!startedIntents.isEmpty()) {
            System.out.println("  system chooser: " + startedIntents.remove(0).getExtras());
        }
        // A showing dialog is reported as the top window ahead of the activity.
        System.out.println("  top window: " + (topDialog() != null ? topDialog().getClass().getSimpleName()
                : topActivity().getClass().getSimpleName()));
    }

    /** Plays the game's share call: a word "-" is an empty field, an image URL "/…" is on the server stand-in. */
    private void share(String[] w) throws Exception {
        // Words 1 to 5 fill type, title, content, image URL and link; a missing word or "-"
        // becomes "". For example "share 1 Hi - /a.png" gives {"1", "Hi", "", "/a.png", ""}.
        String[] f = new String[5];
        for (int i = 0; i < 5; i++) {
            f[i] = i + 1 < w.length && !w[i + 1].equals("-") ? w[i + 1] : "";
        }
        ShareInfo info = new ShareInfo();
        info.setType(f[0]);
        info.setTitle(f[1]);
        info.setContent(f[2]);
        // A path beginning with "/" is prefixed with GlobalConfig.serverUrl; any other value is
        // used as written.
        info.setImgUrl(f[3].startsWith("/") ? GlobalConfig.serverUrl + f[3] : f[3]);
        info.setUrl(f[4]);
        ShareManager.getInstance().share(activity, info, new ShareResultListener() {
            public void onClick() { System.out.println("  share listener: onClick"); }
            public void onCancel() { System.out.println("  share listener: onCancel"); }
        });
        // Runs after share() returns, so only requests the SDK sends later reach the printing
        // handler.
        playWeChat();
    }

    /** Plays the WeChat app for the IWXAPI the SDK registered: prints each request handed to it. */
    private void playWeChat() throws Exception {
        IWXAPI api = WeiXinSdk.getInstance().getmWxapi();
        // There is nothing to intercept when no API is registered. An API whose class is already a
        // Proxy was swapped on an earlier share, so it is not wrapped a second time.
        if (api == null || Proxy.isProxyClass(api.getClass())) {
            return;
        }
        // Every method except sendReq goes through to the real API. sendReq is answered here with
        // true, as if the app had accepted the request.
        swapWeChat((proxy, method, args) -> {
            if (!method.getName().equals("sendReq")) {
                return method.invoke(api, args);
            }
            // Turns the class name into a readable form:
            // "com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req" loses everything up to the
            // last dot, then "$" becomes ".", giving "SendMessageToWX.Req".
            String what = args[0].getClass().getName().replaceAll(".*\\.", "").replace('$', '.');
            // For message requests the line also shows the media object type, the scene and the
            // title.
            if (args[0] instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req req = (SendMessageToWX.Req) args[0];
                what += ": media " + req.message.mediaObject.getClass().getSimpleName() + ", scene "
                        + req.scene + ", title " + req.message.title;
            }
            System.out.println("  WeChat received " + what + ", checkArgs() " + ((BaseReq) args[0]).checkArgs());
            return true;
        });
    }

    /** Taps the view showing that text, or the item holding it, as a finger would. */
    private void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text, ignoring case, so the loop below keeps
        // only views whose text equals the word exactly.
        topWindow().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                // Climbs to the nearest ancestor with a click listener, as a touch on a list row
                // would, and stops at the root if none has one. Only the first exact match is
                // clicked.
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        // Printed only when no view shows exactly that text.
        System.out.println("  nothing shows " + text);
    }

    private void print(View view, String indent) {
        // An invisible view and its whole subtree are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view counts as named when it has a positive id and is either a TextView or has an id
        // in the 0x7f package byte, such as 0x7f0a0012 >>> 24 = 0x7f. Views without an id, whose
        // id is -1, are never named.
        boolean named = view.getId() > 0 && (view instanceof TextView || (view.getId() >>> 24) == 0x7f);
        // A view is printed if it is named or is a TextView with text. Children keep the same
        // indent, so the output is a flat list.
        if (named || view instanceof TextView && ((TextView) view).length() > 0) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + (named ? view.getResources().getResourceEntryName(view.getId()) : "(no id)")
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
