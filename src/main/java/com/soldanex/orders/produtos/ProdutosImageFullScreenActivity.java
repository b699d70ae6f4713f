package com.soldanex.orders.produtos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoArquivo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Imagens do produto em tela cheia, começando pela imagem tocada na lista
 */
public class ProdutosImageFullScreenActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produtos_image_full_screen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagemSelecionada = EventBus.getDefault().removeStickyEvent(String.class);
        BNProduto produto = EventBus.getDefault().removeStickyEvent(BNProduto.class);
        if (produto == null) {
            finish();
            return;
        }
        setTitle(produto.getNOME());

        ArrayList<String> imagens = new ArrayList<>();
        int selecionada = 0;
        for (BNProdutoArquivo arquivo : produto.getARQUIVOS()) {
            if (arquivo.getTIPO().equals("I") && arquivo.getEXCLUIDO().equals("N") && arquivo.getNOME().lastIndexOf('.') != -1) {
                if (arquivo.getCODIGO().equals(imagemSelecionada))
                    selecionada = imagens.size();
                imagens.add(Utils.getDeviceDir(this, "pictures", "SVE") + produto.getCODIGO() + "_" + arquivo.getCODIGO()
                        + arquivo.getNOME().substring(arquivo.getNOME().lastIndexOf('.')));
            }
        }
        ViewPager pager = findViewById(R.id.produtos_image_fullscreen_pager);
        pager.setAdapter(new FullScreenImageAdapter(this, imagens));
        pager.setCurrentItem(selecionada);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
