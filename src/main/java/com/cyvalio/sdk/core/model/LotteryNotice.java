package com.cyvalio.sdk.core.model;

/** A notice the server hands out with a successful login. */
public class LotteryNotice {
    public String id;
    public String title;
    public String url;
}
