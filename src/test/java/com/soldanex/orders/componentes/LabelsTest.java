/*
 * Checks that Labels built for a country returns that country's company document label, while the
 * app's own resources stay in the default language.
 */
package com.soldanex.orders.componentes;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.soldanex.orders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {

    /**
     * The label set follows the country's value passed in, not the context's locale.
     */
    private static String documento(Context context, Pais pais) {
        return new Labels(context, pais.getValue()).getString(R.string.documento1_pessoa_juridica);
    }

    @Test
    public void documentoDaLicencaNoIdiomaDoPaisDela() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals("CNPJ:", documento(context, Pais.BRASIL));
        assertEquals("RUC:", documento(context, Pais.PARAGUAI));
        assertEquals("NIT:", documento(context, Pais.BOLIVIA));
        assertEquals("NIPC:", documento(context, Pais.PORTUGAL));
        // OUTRO gets the same label as Brazil.
        assertEquals("CNPJ:", documento(context, Pais.OUTRO));
        // o idioma do restante do aplicativo não muda
        assertEquals("CNPJ:", context.getString(R.string.documento1_pessoa_juridica));
    }
}
