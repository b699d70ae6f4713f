/*
 * Starts external intents for a phone number. The dialer opens with the number filled in but does
 * not place the call. The chat link drops "+" from the number and is restricted to one app
 * package, so startActivity throws if that app is absent.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void abrirIntentTelefone(Context context, String numero) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero)));
    }

    public static void abrirIntentWhatsApp(Context context, String numero) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + numero.replace("+", "")));
        intent.setPackage("com.whatsapp");
        context.startActivity(intent);
    }
}
