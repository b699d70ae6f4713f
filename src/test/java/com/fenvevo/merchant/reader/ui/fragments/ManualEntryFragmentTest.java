/*
 * Drives the manual card-entry fragment, built from a server-driven screen, under Robolectric and
 * checks what it posts on the event bus. The test builds a four-field screen with a pay button and
 * types a card. On the first click the Luhn rule blocks the card. On a valid number the test
 * catches the checkout request, answers it with a fresh RSA public key, and decrypts the follow-up
 * manual-entry request to read the card JSON. Gateway must be on the bus before the clicks and is
 * unregistered after each test.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.reader.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.reader.models.CheckoutResponseData;
import com.fenvevo.merchant.reader.models.TransactionStatus;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.reader.serverdriven.model.ButtonData;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.serverdriven.model.Field;
import com.fenvevo.merchant.reader.serverdriven.model.FieldSet;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;
import com.fenvevo.merchant.reader.serverdriven.model.Section;
import com.fenvevo.merchant.reader.serverdriven.model.Validation;
import com.google.common.eventbus.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class ManualEntryFragmentTest {

    /**
     * Records each checkout and manual-entry event in arrival order; the test reads index 0 as the
     * checkout and index 1 as the card entry, so that order is what it checks.
     */
    public static class Gateway {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(SendCheckoutRequestEvent event) {
            events.add(event);
        }

        @Subscribe
        public void on(SendManualEntryRequestEvent event) {
            events.add(event);
        }
    }

    private final Gateway mGateway = new Gateway();

    @After
    public void tearDown() {
        // The bus comes from a static accessor, so without this the subscriber would stay
        // registered and keep collecting events in later tests.
        ReaderModuleCoreState.getBus().unregister(mGateway);
    }

    /**
     * Only title and validation vary here; the other constructor arguments are always null, false
     * and an empty list.
     */
    private static Field field(String title, Validation validation) {
        return new Field(title, null, false, validation, Collections.emptyList());
    }

    @Test
    public void typedCardIsValidatedThenSentEncrypted() throws Exception {
        // Fields are keyed by the DisplayType names as strings; the test then reaches the inputs
        // through their view ids.
        Map<String, Field> fields = new HashMap<>();
        fields.put(FieldSet.DisplayType.NUMBER.toString(), field("Número",
                new Validation(false, "\\d{13,19}", "Número inválido", null, null, Validation.Type.LUHN)));
        fields.put(FieldSet.DisplayType.EXPIRATION_MONTH.toString(), field("Validade",
                new Validation(false, "0[1-9]|1[0-2]", "Mês inválido", null, null, null)));
        fields.put(FieldSet.DisplayType.EXPIRATION_YEAR.toString(), field(null,
                new Validation(false, "\\d{2}", "Ano inválido", null, null, null)));
        fields.put(FieldSet.DisplayType.CVV.toString(), field("CVV",
                new Validation(false, "\\d{3,4}", "CVV inválido", null, null, null)));
        // One section holds all four fields; the single button is under the key "pay_button" with
        // the directive "manual_entry".
        Screen screen = new Screen("Digitar cartão", Collections.singletonList(new Section(new FieldSet(fields))),
                Collections.singletonMap("pay_button", new ButtonData("Pagar", true, new Directive("manual_entry"))));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReaderModuleCoreState.getBus().register(mGateway);
        ManualEntryFragment fragment = ManualEntryFragmentBuilder.newManualEntryFragment(screen);
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has the inflated layout.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        EditText number = root.findViewById(R.id.card_number_field);
        View pay = root.findViewById(R.id.pay_button);
        // With the fields empty the button starts disabled; it becomes enabled once all four hold
        // text.
        assertFalse(pay.isEnabled());

        // A two-digit year two years ahead, so the card is not expired: in 2025, (2025 + 2) % 100
        // gives "27".
        String year = String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 2) % 100);
        number.setText("4111111111111112");
        // The field groups digits in blocks of four as text is set, while the encrypted pan later
        // has no spaces.
        assertEquals("4111 1111 1111 1112", number.getText().toString());
        ((EditText) root.findViewById(R.id.expire_month_field)).setText("07");
        ((EditText) root.findViewById(R.id.expire_year_field)).setText(year);
        ((EditText) root.findViewById(R.id.card_cvv_field)).setText("123");
        assertTrue(pay.isEnabled());

        pay.performClick(); // the Luhn check fails: nothing goes to the gateway
        assertEquals("Número inválido", number.getError().toString());
        assertTrue(mGateway.events.isEmpty());

        // A Luhn-valid number; this click must clear the error and post the checkout request.
        number.setText("4111111111111111");
        pay.performClick();
        assertNull(number.getError());
        SendCheckoutRequestEvent checkout = (SendCheckoutRequestEvent) mGateway.events.get(0);

        // The test makes its own 1024-bit RSA pair and passes the X.509-encoded public half,
        // Base64 without line breaks, as the checkout response data.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // Calling the handler directly plays a successful reply with transaction "TX1"; only after
        // it does the second, encrypted event appear.
        checkout.getHandler().onRpcEvent(new rpcEventCheckout(new CheckoutResponseData(publicKey), "TX1", TransactionStatus.SUCCESSFUL, null));

        SendManualEntryRequestEvent entry = (SendManualEntryRequestEvent) mGateway.events.get(1);
        // Decrypting with the private key and PKCS#1 padding must yield UTF-8 JSON, which checks
        // that the fragment encrypts with the matching scheme.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        JSONObject card = new JSONObject(new String(cipher.doFinal(Base64.decode(entry.getEncryptedData(), Base64.DEFAULT)), "UTF-8"));
        assertEquals("4111111111111111", card.getString("pan"));
        // The expiry is the full year, a hyphen, then the month: year "27" with month "07" gives
        // "2027-07".
        assertEquals("20" + year + "-07", card.getString("expiry_date"));
        assertEquals("123", card.getString("csc"));
    }
}
