/*
 * Holds share content behind getters and setters. Every field is null until set, and nothing is
 * validated. The image can be given as a decoded Bitmap or as imgUrl.
 */
package com.cyvalio.sdk.entity;

import android.graphics.Bitmap;

/** What the game shares; type "1" image, "2" web page, anything else text. */
public class ShareInfo {
    /**
     * Held as a String, so ShareType's int constants need converting, e.g.
     * String.valueOf(ShareType.TYPE_IMAGE) gives "1".
     */
    private String type;
    private String title;
    private String content;
    private Bitmap imgBitmap;
    private String imgUrl;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
