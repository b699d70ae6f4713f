/*
 * Serves as the base for screens. Before creation it wraps the context with the user's language
 * and installs MultiDex. It then inflates the subclass layout and builds Labels for the configured
 * country. When the layout has a toolbar, it becomes the action bar with an up arrow.
 */
package com.soldanex.orders.componentes;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.multidex.MultiDex;

import com.soldanex.orders.R;
import com.soldanex.orders.configuracoes.Configuracoes;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public Labels labels;

    protected abstract int getLayoutResource();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup below, or findViewById finds nothing.
        setContentView(getLayoutResource());

        labels = new Labels(this, Configuracoes.instance.getPais());

        toolbar = (Toolbar)findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationContentDescription("Voltar");
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

    }

    // Define o icone customizado para a ActionBar
    protected void setActionBarIcon(int iconRes) {
        // Needs a layout containing R.id.toolbar, since toolbar stays null otherwise.
        toolbar.setNavigationIcon(iconRes);
    }

    // Retorna a instancia do ToolBar para que outros componentes possam incluir seus itens
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, Utils.getLocaleDoIdiomaUsuario(newBase)));
        MultiDex.install(this);
    }
}
