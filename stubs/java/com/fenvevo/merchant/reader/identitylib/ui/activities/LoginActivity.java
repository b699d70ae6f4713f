// Stand-in for the card-reader SDK piece LoginActivity (the SumUp merchant login screen; the SDK's rest and the SumUp service can't be had):
// asks for e-mail and password; any filled-in pair logs the merchant in and answers result code 1 (SUCCESSFUL), as SumUpAPI callers expect.
package com.fenvevo.merchant.reader.identitylib.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.LoadSumUpCardReaderSettingsActivity;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

public class LoginActivity extends Activity {

    public static void startForExpiredAccessTokenPassingDeepLink(boolean fromSettings, Intent deepLink) {
        Context context = ReaderModuleCoreState.Instance().getContext();
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("SumUp");
        final EditText user = new EditText(this);
        user.setHint("E-mail");
        user.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        final EditText password = new EditText(this);
        password.setHint("Senha");
        password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        Button login = new Button(this);
        login.setText("Entrar");
        login.setOnClickListener(v -> {
            if (TextUtils.isEmpty(user.getText()) || TextUtils.isEmpty(password.getText())) {
                (TextUtils.isEmpty(user.getText()) ? user : password).setError("Obrigatório");
                return;
            }
            ReaderModuleCoreState.Instance().get(IdentityModel.class).logIn(user.getText().toString());
            LoadSumUpCardReaderSettingsActivity.sendAffiliateResponse(this, SumUpAPI.RESULT_SUCCESSFUL, "Login efetuado");
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(user);
        layout.addView(password);
        layout.addView(login);
        setContentView(layout);
    }
}
