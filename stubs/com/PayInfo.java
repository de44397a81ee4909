/*
 * A plain billing stand-in (no real payment SDK): PayInfo only keeps what the game passes and makes
 * itself the current order that PayCanvasActivity shows.
 */
package com;

import android.app.Activity;

public class PayInfo {

    /** The order last created; PayCanvasActivity shows it. */
    static volatile PayInfo current;

    public final Activity activity;
    public final String gameId, spId, code, saveName;
    public final int width, height;
    public final boolean flag1, flag2, flag3;
    public final int itemId;
    public final String itemName;
    /** Item description; the separator char marks line breaks. */
    public final String itemDes;
    public final int price;
    public final int textColor, backgroundColor;
    public final char separator;
    public final String smsId, phoneId;
    public final boolean flag4;
    public final String extra;

    public PayInfo(Activity activity, String gameId, String spId, String code, String saveName,
            int width, int height, boolean flag1, boolean flag2, boolean flag3,
            int itemId, String itemName, String itemDes, int price, int textColor, int backgroundColor,
            char separator, String smsId, String phoneId, boolean flag4, String extra) {
        this.activity = activity;
        this.gameId = gameId;
        this.spId = spId;
        this.code = code;
        this.saveName = saveName;
        this.width = width;
        this.height = height;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDes = itemDes;
        this.price = price;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.separator = separator;
        this.smsId = smsId;
        this.phoneId = phoneId;
        this.flag4 = flag4;
        this.extra = extra;
        current = this;
    }
}
