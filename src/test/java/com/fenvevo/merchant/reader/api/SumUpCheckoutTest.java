/*
 * Runs the payment API under Robolectric against its own screens. A checkout before login is
 * refused, LoginActivity is filled in and submitted, then a card checkout completes and returns
 * the transaction details. Each API call only starts an activity for result from a plain host
 * activity. The run helper picks up that intent, builds the target screen from it and, if asked,
 * drives its views. Login state belongs to SumUpAPI as a whole, so the test logs out at the end.
 */
package com.fenvevo.merchant.reader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.Calendar;

/** SumUpAPI driven the way the app calls it (ConfiguracoesActivity login; AtendimentoUtils checkout with request code 13 and its result reading). */
@RunWith(RobolectricTestRunner.class)
public class SumUpCheckoutTest {

    /** Runs the screen the host started; types into its fields / presses its n-th child (none if negative), and returns it. */
    private static Activity run(Activity host, Class<? extends Activity> screen, int press, String... typed) {
        // Consumes the next intent the host started for a result, so every API call below is
        // matched by one run call, in the same order.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent hands its extras to the screen, and setup takes it
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        // A screen that refused and finished during setup, like the checkout before login, is
        // returned without being touched.
        if (press >= 0 && !activity.isFinishing()) {
            // The first child of the content view is taken as the form. Typed values go into
            // children 0 to n-1, and press names the child to click: 2 for the login button after
            // the two fields.
            ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < typed.length; i++) {
                ((TextView) layout.getChildAt(i)).setText(typed[i]);
            }
            layout.getChildAt(press).performClick();
        }
        return activity;
    }

    private static SumUpPayment payment(String foreignId) {
        // The total and currency checked on the returned TransactionInfo come from here. foreignId
        // tells the refused payment apart from the paid one.
        return SumUpPayment.builder().total(new BigDecimal("25.50")).currency(SumUpPayment.Currency.BRL)
                .foreignTransactionId(foreignId).title("Atendimento 7").build();
    }

    @Test
    public void loginThenCardCheckoutAnswersTheSentPayment() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Checkout while nobody is logged in.
        SumUpAPI.checkout(host, payment("f-0"), 13);
        ShadowActivity refused = shadowOf(run(host, CardReaderPaymentActivity.class, -1));
        assertEquals(8, refused.getResultCode()); // not logged in

        SumUpAPI.openLoginActivity(host, SumUpLogin.builder("KEY").build(), 4);
        ShadowActivity login = shadowOf(run(host, LoginActivity.class, 2, "vendedor@loja.com", "segredo"));
        // 1 is the API's own success result, not Activity.RESULT_OK, which is -1.
        assertEquals(1, login.getResultCode());
        assertTrue(SumUpAPI.isLoggedIn());

        // A second checkout, with a new foreign id, now that a session exists.
        SumUpAPI.checkout(host, payment("f-1"), 13);
        Activity checkout = run(host, CardReaderPaymentActivity.class, -1);
        ((TextView) checkout.findViewById(R.id.card_number_field)).setText("2223 0031 2200 3222"); // Mastercard 2-series
        ((TextView) checkout.findViewById(R.id.expire_month_field)).setText("11");
        ((TextView) checkout.findViewById(R.id.expire_year_field)).setText(String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 1) % 100));
        ((TextView) checkout.findViewById(R.id.card_cvv_field)).setText("318");
        // The card fields were filled directly by id before paying. The expiry year is next year
        // cut to two digits, so the card stays in date whenever the test runs.
        checkout.findViewById(R.id.pay_button).performClick();
        ShadowActivity paid = shadowOf(checkout);
        assertEquals(1, paid.getResultCode());
        // The same result code is repeated inside the extras under smp-result-code.
        assertEquals(1, paid.getResultIntent().getExtras().getInt("smp-result-code"));
        TransactionInfo info = paid.getResultIntent().getExtras().getParcelable("tx-info");
        assertEquals("SUCCESSFUL", info.getStatus());
        assertEquals("25.50", info.getAmount());
        assertEquals("BRL", info.getCurrency());
        assertEquals("f-1", info.getForeignTransactionId());

        // Logging out resets the process-wide login, so the final check sees no session.
        SumUpAPI.logout();
        assertFalse(SumUpAPI.isLoggedIn());
    }
}
