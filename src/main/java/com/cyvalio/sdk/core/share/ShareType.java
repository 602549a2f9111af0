/*
 * Share content kinds as int codes: text 0, image 1, URL 2.
 */
package com.cyvalio.sdk.core.share;

public class ShareType {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_URL = 2;
}
