/*
 * Checks that starting the app filled GlobalConfig from the settings file (region, server URL,
 * WeChat app id, OAuth client key), and that the login manager holds the test activity.
 * SdkManager.init then reports success exactly once. With an activity whose assets lack the
 * settings file, it reports failure instead. The listener records one word per callback, so the
 * list's text shows both which callback fired and how often.
 */
package com.cyvalio.sdk;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.cyvalio.sdk.common.enums.Region;
import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.context.GlobalContext;
import com.cyvalio.sdk.listener.InitSdkListener;
import com.cyvalio.sdk.login.LoginManager;
import com.cyvalio.sdk.test.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartupTest extends SdkTestBase {
    private final List<String> results = new ArrayList<>();
    private final InitSdkListener listener = new InitSdkListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(String error) {
            results.add("failed");
        }
    };

    @Test
    public void appStartLoadsTheSettingsAndInitialisesTheSdk() {
        assertTrue(GlobalContext.getContext() instanceof MyApplication);
        assertEquals(Region.INLAND, GlobalConfig.region);
        assertEquals("http://127.0.0.1:38517", GlobalConfig.serverUrl);
        assertEquals("wx5c0ffee000000001", GlobalConfig.channelConfigs.get("5").getAppId());
        assertEquals("mqaw_oauth_client", GlobalConfig.oauthClientKey);
        assertSame(activity, LoginManager.getInstance().getActivity());
        SdkManager.getInstance().init(activity, listener);
        assertEquals("[success]", results.toString());
    }

    /**
     * Hands back the framework's system assets, which hold none of the app's own asset files, so
     * the settings file cannot be read.
     */
    public static class NoSettingsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void missingSettingsFileFailsTheInit() {
        SdkManager.getInstance().init(Robolectric.buildActivity(NoSettingsActivity.class).get(), listener);
        assertEquals("[failed]", results.toString());
    }
}
