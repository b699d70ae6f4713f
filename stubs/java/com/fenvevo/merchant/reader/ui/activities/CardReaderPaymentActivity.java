// Stand-in for the card-reader SDK's checkout screen (started by SumUpAPI.checkout; the SDK's rest, the SumUp service and the card reader can't be had):
// shows the amount, hosts the SDK's own ManualEntryFragment for a typed card and starts the SDK's reader scan (BtSmartScannerFactory),
// listing the readers found. It stands in for the transaction gateway on the SDK bus: the checkout answers an RSA public key, the typed
// card comes back encrypted with it and is charged by the stand-in's acquirer, which accepts Visa (number starting 4) and Mastercard
// (51-55, 2221-2720) and declines every other brand ("Bandeira não aceita"). Answers the SDK result extras (smp-result-code 1 = SUCCESSFUL /
// 2 = failed, smp-message, tx-info with the amount, currency and foreign id that were sent).
package com.fenvevo.merchant.reader.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScannerFactory;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.events.CompleteTransactionEvent;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.fenvevo.merchant.reader.models.TransactionStatus;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.serverdriven.model.ButtonData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Field;
import com.fenvevo.merchant.reader.serverdriven.model.FieldSet;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.serverdriven.model.Section;
import com.fenvevo.merchant.reader.serverdriven.model.Validation;
import com.fenvevo.merchant.reader.ui.fragments.ManualEntryFragment;
import com.fenvevo.reader.core.pinplus.transport.BtSmartSoloTransport;
import com.google.common.eventbus.Subscribe;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class CardReaderPaymentActivity extends FragmentActivity {

    private SumUpPayment mPayment;
    private KeyPair mKeys;
    private BtSmartScanner mScanner;
    private TextView mReaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayment = (SumUpPayment) getIntent().getSerializableExtra(SumUpAPI.EXTRA_PAYMENT);
        if (!SumUpAPI.isLoggedIn()) {
            answer(SumUpAPI.RESULT_NOT_LOGGED_IN, "Faça login antes de cobrar", null);
            return;
        }
        if (mPayment == null || mPayment.getTotal() == null || mPayment.getTotal().signum() <= 0 || mPayment.getCurrency() == null) {
            answer(SumUpAPI.RESULT_INVALID_PARAM, "Pagamento inválido", null);
            return;
        }
        TextView amount = new TextView(this);
        amount.setText(mPayment.getTitle() + "\n" + mPayment.getCurrency() + " " + mPayment.getTotal().toPlainString());
        mReaders = new TextView(this);
        mReaders.setText("Procurando leitores…");
        FrameLayout entry = new FrameLayout(this);
        entry.setId(View.generateViewId());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(amount);
        layout.addView(mReaders);
        layout.addView(entry);
        setContentView(layout);
        ReaderModuleCoreState.getBus().register(this);
        getSupportFragmentManager().beginTransaction().add(entry.getId(), ManualEntryFragment.newInstance(manualEntryScreen())).commitNow();
        mScanner = ReaderModuleCoreState.Instance().get(BtSmartScannerFactory.class).create(BtSmartSoloTransport.SOLO_SERVICE_UUIDS, null);
        mScanner.startScan(this::showReaders);
    }

    /** The manual-entry screen as the SumUp service describes it. */
    private static Screen manualEntryScreen() {
        Map<String, Field> fields = new HashMap<>();
        fields.put(FieldSet.DisplayType.NUMBER.toString(), field("Número do cartão",
                new Validation(false, "\\d{13,19}", "Número de cartão inválido", "[\\d ]*", "Digite só números", Validation.Type.LUHN)));
        fields.put(FieldSet.DisplayType.EXPIRATION_MONTH.toString(), field("Validade (MM/AA)",
                new Validation(false, "0[1-9]|1[0-2]", "Mês inválido", null, null, null)));
        fields.put(FieldSet.DisplayType.EXPIRATION_YEAR.toString(), field(null,
                new Validation(false, "\\d{2}", "Ano inválido", null, null, null)));
        fields.put(FieldSet.DisplayType.CVV.toString(), field("CVV",
                new Validation(false, "\\d{3,4}", "CVV inválido", null, null, null)));
        return new Screen("Digitar cartão", Collections.singletonList(new Section(new FieldSet(fields))),
                Collections.singletonMap("pay_button", new ButtonData("Cobrar", true, new Directive("manual_entry"))));
    }

    private static Field field(String title, Validation validation) {
        return new Field(title, null, false, validation, Collections.emptyList());
    }

    private void showReaders(List<ScannedCardReaderDevice> devices) {
        StringBuilder names = new StringBuilder(devices.isEmpty() ? "Nenhum leitor encontrado" : "Leitores encontrados:");
        for (ScannedCardReaderDevice device : devices) {
            names.append('\n').append(device.getName());
        }
        mReaders.setText(names);
    }

    /** The gateway opens the checkout and hands the key the card is encrypted with. */
    @Subscribe
    public void onCheckout(SendCheckoutRequestEvent event) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        mKeys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(mKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        event.getHandler().onRpcEvent(new rpcEventCheckout(new CheckoutResponseData(publicKey), null, null, null));
    }

    /** The acquirer charges the typed card: Visa and Mastercard are accepted, other brands declined. */
    @Subscribe
    public void onManualEntry(SendManualEntryRequestEvent event) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, mKeys.getPrivate());
        String pan = new JSONObject(new String(cipher.doFinal(Base64.decode(event.getEncryptedData(), Base64.DEFAULT)),
                StandardCharsets.UTF_8)).getString("pan");
        int prefix = Integer.parseInt(pan.substring(0, 4));
        boolean accepted = pan.startsWith("4") || (prefix >= 5100 && prefix < 5600) || (prefix >= 2221 && prefix <= 2720);
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        event.getHandler().onRpcEvent(new rpcEventCheckout(null, code,
                accepted ? TransactionStatus.SUCCESSFUL : TransactionStatus.FAILED, accepted ? "Transação aprovada" : "Bandeira não aceita"));
    }

    @Subscribe
    public void onComplete(CompleteTransactionEvent event) {
        OrderModel.Instance().setClientUniqueTransactionId(mPayment.getForeignTransactionId());
        TransactionInfo info = new TransactionInfo(event.getTxId(), mPayment.getForeignTransactionId(),
                mPayment.getTotal().toPlainString(), mPayment.getCurrency().name(), event.getStatus().name());
        boolean ok = event.getStatus() == TransactionStatus.SUCCESSFUL;
        answer(ok ? SumUpAPI.RESULT_SUCCESSFUL : SumUpAPI.RESULT_TRANSACTION_FAILED,
                event.getResultString() != null ? event.getResultString() : "Transação recusada", info);
    }

    private void answer(int resultCode, String message, TransactionInfo info) {
        if (mScanner != null) {
            ReaderModuleCoreState.getBus().unregister(this);
            mScanner.stopScan(() -> { });
        }
        Intent data = new Intent().putExtra("smp-result-code", resultCode).putExtra("smp-message", message);
        if (info != null) {
            data.putExtra("tx-info", info);
        }
        setResult(resultCode, data);
        finish();
    }
}
