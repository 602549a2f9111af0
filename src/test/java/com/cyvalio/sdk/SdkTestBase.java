/*
 * Shared Robolectric base that starts MainActivity with the SDK's singletons cleared, opens
 * StubServer on the port of GlobalConfig.serverUrl, and stops the server after each test. Tests
 * act on whichever dialog or activity is on top: view finds an id there, click and type act on it,
 * and await drives the main looper until a condition holds. Robolectric only records started
 * intents, so launchStarted builds each requested activity, and its list started feeds
 * topActivity. Unity messages are read back from the log under UnityPlayer's tag.
 */
package com.cyvalio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.type.LoginType;
import com.cyvalio.sdk.login.LoginManager;
import com.cyvalio.sdk.login.views.MainLoginDialog;
import com.cyvalio.sdk.pay.WebViewActivity;
import com.cyvalio.sdk.stubs.StubServer;
import com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk;
import com.cyvalio.sdk.test.MainActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in and MainActivity as the app does, with the SDK's singletons fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Lifecycle handle for the current MainActivity, replaced by every launchApp.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Activities built by launchStarted, in start order. The list is never cleared, so finished
     * ones stay in it and topActivity skips them.
     */
    protected final List<Activity> started = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        launchApp();
        // The port is parsed from serverUrl, so the app's requests reach StubServer.
        StubServer.start(URI.create(GlobalConfig.serverUrl).getPort());
    }

    /** Starts MyApplication's MainActivity as a fresh process would find the SDK: saved data stays. */
    protected void launchApp() throws Exception {
        // Each listed class has its static fields of its own type set to null, which clears the
        // cached instances. Other static fields are left as they are.
        for (String name : new String[]{"com.cyvalio.sdk.login.LoginManager", "com.cyvalio.sdk.window.WindowQueue",
                "com.cyvalio.sdk.SdkManager", "com.cyvalio.sdk.floatball.FloatBall",
                "com.cyvalio.sdk.sub.weixin.impl.WeiXinSdk", "com.cyvalio.sdk.core.miniprogram.MiniProgramLauncher",
                "com.cyvalio.sdk.login.AgreementGate", "com.cyvalio.sdk.core.account.LoginService",
                "com.cyvalio.sdk.core.g0.GiftBagApi"}) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Static flags that the reflection above does not reach are reset to their starting values
        // by hand.
        LoginManager.autoLoginAllowed = true;
        LoginManager.autoLoginEnabled = true;
        LoginManager.countdownCanceled = false;
        MainLoginDialog.currentLoginType = LoginType.SDK;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Plays Android's activity manager: creates each activity the app started since the last call. */
    protected void launchStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent without a component has no class to build, so it is only recorded.
            if (intent.getComponent() == null) {
                startedIntents.add(intent);
                continue;
            }
            try {
                // Loads the named class and runs it through a full setup with the original intent.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(type, intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Intents started without a component, in start order.
     */
    protected final List<Intent> startedIntents = new ArrayList<>();

    /** Runs the main looper until the condition holds (background tasks answer meanwhile). */
    protected void await(BooleanSupplier condition) {
        // Gives up after ten seconds of real time, by failing the timed out assertion.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs queued main-looper work and builds started activities before testing
            // the condition, so something just started can satisfy it.
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep between passes gives other threads time to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Plays the page open in WebViewActivity: runs its button's mqawBridge.onResult call, as its JavaScript would. */
    protected void pressPageButton() throws Exception {
        WebViewActivity page = null;
        // If several WebViewActivity instances are open, the last unfinished one wins.
        for (Activity candidate : started) {
            if (candidate instanceof WebViewActivity && !candidate.isFinishing()) {
                page = (WebViewActivity) candidate;
            }
        }
        assertTrue("no page open", page != null);
        WebView web = page.findViewById(ResUtil.getId(page, "mqaw_web_view"));
        String html;
        // Fetches the page the WebView last loaded over a real connection and reads its HTML,
        // since Robolectric's WebView does not run page scripts.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the first single-quoted argument of an mqawBridge.onResult call, so
        // onResult('x') gives x.
        Matcher call = Pattern.compile("mqawBridge\\.onResult\\(\\s*'([^']*)'\\)").matcher(html);
        assertTrue("no bridge call on the page", call.find());
        ((WebViewActivity.Bridge) shadowOf(web).getJavascriptInterface("mqawBridge")).onResult(call.group(1));
        // One looper pass lets the app handle the result it was just given.
        await(() -> true);
    }

    /** Plays the WeChat app: the IWXAPI that WeiXinSdk registered is swapped for one answering through handler. */
    protected void swapWeChat(InvocationHandler handler) throws Exception {
        // Replaces the private mWxapi on the current WeiXinSdk instance with a dynamic proxy, so
        // every IWXAPI call goes to handler.
        Field api = WeiXinSdk.class.getDeclaredField("mWxapi");
        api.setAccessible(true);
        api.set(WeiXinSdk.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWXAPI.class}, handler));
    }

    /** Whether the float ball is over MainActivity. */
    protected boolean ball() {
        // Any TextView among the views added to the activity's window manager counts as the ball.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().stream()
                .anyMatch(v -> v instanceof TextView);
    }

    /**
     * Collects the messages logged under UnityPlayer.TAG, one per log item.
     */
    protected List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected void awaitUnity(String message) {
        await(() -> unityMessages().stream().anyMatch(m -> m.contains(message)));
    }

    /** The showing dialog shown last, or null. */
    protected Dialog topDialog() {
        // Idling first lets pending show and dismiss calls take effect before the shown list is
        // scanned from its end.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The last started activity still running, else MainActivity. */
    protected Activity topActivity() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        return activity;
    }

    /** The top window's root: the top dialog's, else the top activity's. */
    protected View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : topActivity().getWindow().getDecorView();
    }

    /** The view of the top window with that id: the app's, else the framework's (an AlertDialog's button1). */
    protected <T extends View> T view(String idName) {
        int id = ResUtil.getId(activity, idName);
        // ResUtil gives 0 for a name the app lacks, and the name is then looked up among android's
        // own ids.
        T view = topWindow().findViewById(id != 0 ? id : Resources.getSystem().getIdentifier(idName, "id", "android"));
        assertTrue("no view " + idName, view != null);
        return view;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    protected void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    protected void click(String idName) {
        // After the click, queued work runs and any activity it started is built; replies from
        // other threads are not waited for.
        view(idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        launchStarted();
    }
}
