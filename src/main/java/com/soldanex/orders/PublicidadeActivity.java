package com.soldanex.orders;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.shared.BNPublicidade;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Publicidade exibida aos usuários da versão gratuita (BuscarPublicidadeTask); a imagem é a baixada
 * por BaixarPublicidadeImagemTask na pasta de publicidades do aparelho
 */
public class PublicidadeActivity extends BaseActivity {

    private BNPublicidade publicidade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        publicidade = savedInstanceState == null ? EventBus.getDefault().removeStickyEvent(BNPublicidade.class)
                : (BNPublicidade) savedInstanceState.getSerializable("publicidade");
        if (publicidade == null) {
            finish();
            return;
        }
        publicidade.carregarConfiguracoes(); // lida do banco, traz apenas o JSON de CONFIGURACOES

        setTitle(publicidade.getTITULO());
        ((TextView) findViewById(R.id.publicidade_texto)).setText(publicidade.getTEXTO());

        ImageView imagem = findViewById(R.id.publicidade_imagem);
        File arquivo = new File(Utils.getDeviceDir(this, "pictures", "publicidades"), publicidade.getIMAGEM());
        if (!publicidade.getIMAGEM().isEmpty() && arquivo.isFile()) {
            imagem.setImageBitmap(BitmapFactory.decodeFile(arquivo.getPath()));
        } else {
            imagem.setVisibility(View.GONE);
        }

        Button link = findViewById(R.id.publicidade_link);
        if (publicidade.getLINK().isEmpty()) {
            link.setVisibility(View.GONE);
        } else {
            link.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(publicidade.getLINK()))));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("publicidade", publicidade);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_publicidade;
    }
}
