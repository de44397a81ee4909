/*
 * A plain billing stand-in: it takes no payment. It shows the current PayInfo (item name,
 * description, price) and answers UNPAID (RESULT_CANCELED) when closed with its button or Back.
 * Only test code can make it answer otherwise, by calling answerForTest directly.
 */
package com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayCanvasActivity extends Activity {

    /** The result code of the next answer; reset to RESULT_CANCELED after each answer. */
    private static volatile int nextAnswer = RESULT_CANCELED;

    /** For tests only: the next answer (of any instance) gives this result code, once. */
    public static void answerForTest(int resultCode) {
        nextAnswer = resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        PayInfo pi = PayInfo.current;
        if (pi != null) {
            root.setBackgroundColor(0xff000000 | pi.backgroundColor);
            addText(root, pi.itemName, pi.textColor);
            addText(root, pi.itemDes == null ? "" : pi.itemDes.replace(pi.separator, '\n'), pi.textColor);
            addText(root, "价格：" + pi.price + "元", pi.textColor);
        }
        Button close = new Button(this);
        close.setText("返回");
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                answer();
            }
        });
        root.addView(close);
        setContentView(root);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        answer();
    }

    private void addText(LinearLayout root, String s, int color) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(0xff000000 | color);
        root.addView(t);
    }

    /** Unpaid unless a test asked for another code. */
    private void answer() {
        int code = nextAnswer;
        nextAnswer = RESULT_CANCELED;
        setResult(code);
        finish();
    }
}
