// Stand-in for the card-reader SDK's checkout screen (started by SumUpAPI.checkout; the SDK's rest, the SumUp service and the card reader can't be had):
// shows the amount and lets the operator report what the reader did with the card; answers the SDK result extras
// (smp-result-code 1 = SUCCESSFUL / 2 = failed, smp-message, tx-info with the amount, currency and foreign id that were sent).
package com.fenvevo.merchant.reader.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.fenvevo.merchant.reader.models.TransactionStatus;

import java.util.UUID;

public class CardReaderPaymentActivity extends Activity {

    private SumUpPayment mPayment;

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
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(amount);
        layout.addView(button("Cartão aprovado", TransactionStatus.SUCCESSFUL));
        layout.addView(button("Cartão recusado", TransactionStatus.FAILED));
        setContentView(layout);
    }

    private Button button(String text, final TransactionStatus status) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> pay(status));
        return button;
    }

    private void pay(TransactionStatus status) {
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        OrderModel.Instance().setClientUniqueTransactionId(mPayment.getForeignTransactionId());
        OrderModel.Instance().setTransactionId(code);
        TransactionInfo info = new TransactionInfo(code, mPayment.getForeignTransactionId(),
                mPayment.getTotal().toPlainString(), mPayment.getCurrency().name(), status.name());
        boolean ok = status == TransactionStatus.SUCCESSFUL;
        answer(ok ? SumUpAPI.RESULT_SUCCESSFUL : SumUpAPI.RESULT_TRANSACTION_FAILED,
                ok ? "Transação aprovada" : "Transação recusada", info);
    }

    private void answer(int resultCode, String message, TransactionInfo info) {
        Intent data = new Intent().putExtra("smp-result-code", resultCode).putExtra("smp-message", message);
        if (info != null) {
            data.putExtra("tx-info", info);
        }
        setResult(resultCode, data);
        finish();
    }
}
