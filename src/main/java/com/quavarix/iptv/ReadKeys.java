/*
 * Shows the code of each key pressed, written in parentheses such as "( 23 )", in a text view.
 */
package com.quavarix.iptv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

public class ReadKeys  extends Activity {
    private TextView showValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_keys);
        showValue = findViewById(R.id.keyNumber);

    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            showValue.setText("( "+keyCode+" )");
        }catch (Exception xx){
            Log.i("TAG", xx.getMessage());
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                    return super.onKeyDown(keyCode, event);
        }

        return false;
    }
}
