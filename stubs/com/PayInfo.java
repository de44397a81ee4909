/*
 * A plain billing stand-in (no real payment SDK): PayInfo keeps what PayCanvasActivity shows of the
 * game's order and makes itself the current order.
 */
package com;

import android.app.Activity;

public class PayInfo {

    /** The order last created; PayCanvasActivity shows it. */
    static volatile PayInfo current;

    public final String itemName;
    /** Item description; the separator char marks line breaks. */
    public final String itemDes;
    public final int price;
    public final int textColor, backgroundColor;
    public final char separator;

    public PayInfo(Activity activity, String gameId, String spId, String code, String saveName,
            int width, int height, boolean flag1, boolean flag2, boolean flag3,
            int itemId, String itemName, String itemDes, int price, int textColor, int backgroundColor,
            char separator, String smsId, String phoneId, boolean flag4, String extra) {
        this.itemName = itemName;
        this.itemDes = itemDes;
        this.price = price;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.separator = separator;
        current = this;
    }
}
