/*
 * Shares a ShareContent as plain text through Android's chooser, titled with the mqaw_share_title
 * string. type, scene, title, images and tag are not used here.
 */
package com.cyvalio.sdk.core.platform;

import android.app.Activity;
import android.content.Intent;

import com.cyvalio.sdk.basecommon.common.utils.ResUtil;
import com.cyvalio.sdk.basecommon.common.utils.StringUtils;
import com.cyvalio.sdk.core.model.ShareContent;

/** Shares through the system chooser: the url, or else the text. */
public class ShareContentSender {
    private static final ShareContentSender INSTANCE = new ShareContentSender();

    public static ShareContentSender getInstance() {
        return INSTANCE;
    }

    public void send(Activity activity, ShareContent content, String tag) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The url wins when it is non-empty. With url "" and content "hi", the shared text is
        // "hi".
        intent.putExtra(Intent.EXTRA_TEXT, StringUtils.isEmpty(content.getUrl()) ? content.getContent() : content.getUrl());
        activity.startActivity(Intent.createChooser(intent,
                activity.getString(ResUtil.getStringId(activity, "mqaw_share_title"))));
    }
}
