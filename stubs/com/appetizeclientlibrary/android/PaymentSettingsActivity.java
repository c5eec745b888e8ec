/*
 * Stand-in for the Appetize client SDK (service can't be reached here): keeps what the app hands it
 * in memory so a run or test can read it back. The SDK's payment-settings screen: it only says that
 * no card is saved (nothing can be paid or stored here); back goes to the app's navigation proxy.
 */
package com.appetizeclientlibrary.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.appetizeclientlibrary.android.proxy.CustomNavigationProxy;

public class PaymentSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(AppetizeSession.savedCreditCard == null ? "Payment settings: no saved card"
                : "Payment settings: card " + AppetizeSession.savedCreditCard);
        setContentView(text);
    }

    @Override
    public void onBackPressed() {
        CustomNavigationProxy proxy = AppetizeSession.getInstance(this).getCustomNavigationProxy();
        if (proxy != null) {
            proxy.onNavigationPress(this);
        } else {
            super.onBackPressed();
        }
    }
}
