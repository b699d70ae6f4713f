package com.soldanex.orders.componentes;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Textos dos recursos no idioma do país informado (ex.: rótulo do documento da licença),
 * sem alterar o idioma do restante do aplicativo.
 */
public class Labels {
    private final Context context;

    public Labels(Context context, String pais) {
        // A copy of the configuration is changed, so the app's own locale stays the same. Only
        // strings read through this context use the country's locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Utils.getLocaleDoPais(pais));
        this.context = context.createConfigurationContext(configuration);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
