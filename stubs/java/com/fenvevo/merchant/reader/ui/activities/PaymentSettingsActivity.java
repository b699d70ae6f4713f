// Stand-in for the card-reader SDK piece PaymentSettingsActivity (reader/payment settings screen; the SDK's rest can't be had):
// no reader settings can be had, so it shows that and closes with the result it was forwarded.
package com.fenvevo.merchant.reader.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PaymentSettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Nenhum leitor de cartão configurável");
        setContentView(text);
    }
}
