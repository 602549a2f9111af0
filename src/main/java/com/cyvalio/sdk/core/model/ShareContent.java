/*
 * A mutable share description, set field by field and read by the share senders. type picks an
 * image, URL or text share, and scene is passed to WeChat unchanged. imgBitmap may be filled in
 * later from imgUrl.
 */
package com.cyvalio.sdk.core.model;

import android.graphics.Bitmap;

/** One share as the dispatcher sends it: a ShareType and a WxScene. */
public class ShareContent {
    /**
     * The int fields stay 0 until set.
     */
    private int type;
    private int scene;
    private String title;
    private String content;
    /**
     * When this is null on an image share, ShareDispatcher downloads imgUrl before sending.
     */
    private Bitmap imgBitmap;
    private String imgUrl;
    /**
     * When non-empty, ShareContentSender shares this instead of content.
     */
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getImgBitmap() {
        return imgBitmap;
    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
