/*
 * Lists the competitor products for one product in pages of 35, read from the local database by a
 * background task, with a price field per row filled from the atendimento's competitor price
 * survey list. The atendimento and product come from sticky EventBus events on first creation and
 * from the saved state after recreation. Loading restarts from the first page on a data-sync
 * broadcast, is cancelled in onPause, and a cancelled load is rerun in onResume. Both the back and
 * save actions close the screen with RESULT_OK.
 */
package com.soldanex.orders.trademarketing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNAtendimentoPesquisaProduto;
import com.soldanex.orders.shared.BNProduto;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PesquisaPrecoConcorrenciaActivity extends BaseActivity {

    /**
     * Shared with the adapter, which renders it; its size is also the offset for the next page
     * query.
     */
    private final ArrayList<BNProduto> produtosDataset = new ArrayList<>();
    private TextView produtosPesquisaNula;
    private ProgressBar produtosProgress;
    private ProdutosPesquisaPrecoListAdapter produtosAdapter;
    private RecyclerView produtosLista;
    private AsyncTask<String, Void, List<BNProduto>> produtosTask;
    private BNAtendimento atendimento;
    private BNProduto produto;
    private BroadcastReceiver connectivityChangeReceiver;
    private boolean pesquisaPrecoObrigatorio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.concorrencia);

        // removeStickyEvent consumes the events so they are not delivered again. After recreation
        // they are gone, which is why onSaveInstanceState keeps both objects.
        if (savedInstanceState == null) {

            this.atendimento = EventBus.getDefault().removeStickyEvent(BNAtendimento.class);
            this.produto = EventBus.getDefault().removeStickyEvent(BNProduto.class);
        } else {
            this.atendimento = (BNAtendimento) savedInstanceState.getSerializable("atendimento");
            this.produto = (BNProduto) savedInstanceState.getSerializable("produto");
        }

        // Falls back to a fresh atendimento with status "1", so the adapter and
        // getListaProdutosPesquisa always have a non-null atendimento to read.
        if (this.atendimento == null) {
            this.atendimento = new BNAtendimento();
            this.atendimento.setSTATUS("1");
        }

        this.produtosPesquisaNula = (TextView) findViewById(R.id.produtos_pesquisa_nula);
        this.produtosProgress = (ProgressBar) findViewById(R.id.produtos_progress);

        this.produtosLista = (RecyclerView) findViewById(R.id.produtos_lista);
        this.produtosLista.setClickable(true);
        this.produtosLista.setHasFixedSize(true);

        //Definir o gerenciador de layout
        this.produtosLista.setLayoutManager(new LinearLayoutManager(this));

        //Animação nos componentes do RecyclerView
        this.produtosLista.setItemAnimator(new DefaultItemAnimator());

        // onPaginate appends the next page without clearing the list, and setExibicao binds one
        // product to its row.
        this.produtosAdapter = new ProdutosPesquisaPrecoListAdapter(this, this.atendimento, this.produtosDataset) {
            @Override
            public void onPaginate() {
                pesquisar(false);
            }

            @Override
            public void setExibicao(final ProdutosPesquisaPrecoListAdapter.ViewHolder viewHolder, final BNProduto produto) {

                // An 8dp padding is converted to pixels for the current screen density.
                int spacing = Utils.dp2px(PesquisaPrecoConcorrenciaActivity.this, 8);
                viewHolder.produto = produto;

                montarAtributosGrade(viewHolder, produto);

                viewHolder.wrapper.setPadding(spacing, spacing, spacing, spacing);

                viewHolder.mNome.setText(produto.getNOME());

                // The barcode line is hidden when the product has an empty barcode.
                viewHolder.mCodigoBarras.setVisibility((produto.getCODIGO_BARRAS().isEmpty() ? View.GONE : View.VISIBLE));
                viewHolder.mCodigoBarras.setText(produto.getCODIGO_BARRAS());
                viewHolder.mFabricante.setText(produto.getFABRICANTE());
                String obrigatorio = pesquisaPrecoObrigatorio ? " *" : "";

                viewHolder.mPreco.setHint(getString(R.string.preco) + obrigatorio);

                // Every recycled row has the competitor icon, its click listener, the images and
                // the stock line reset, because this screen never shows them.
                viewHolder.mIconeConcorrencia.setOnClickListener(null);
                viewHolder.mIconeConcorrencia.setVisibility(View.GONE);
                viewHolder.imagem.setVisibility(View.GONE);
                viewHolder.imagemBroken.setVisibility(View.GONE);
                viewHolder.mEstoque.setVisibility(View.GONE);

                // The price comes from the survey entry for this product. Without an entry the
                // field is blanked so that a recycled row does not show another product's price.
                BNAtendimentoPesquisaProduto itemPesquisa = getProdutoPesquisa(produto);

                if (itemPesquisa != null) {
                    viewHolder.mPreco.setText(new BigDecimalEx(itemPesquisa.getPRECO()).formatar());
                } else {
                    viewHolder.mPreco.setText("");
                }
            }

            // The adapter takes its survey entries from the atendimento's list, so they stay with
            // the atendimento that is saved and restored with the activity.
            @Override
            ArrayList<BNAtendimentoPesquisaProduto> getListaProdutosPesquisa() {
                return atendimento.getPESQUISA_PRODUTOS_CONCORRENCIA();
            }
        };

        this.produtosLista.setAdapter(this.produtosAdapter);

        // The first load resets the list and starts at offset 0.
        pesquisar(true);

        // Inicializar o realizar o registro do Broadcast Receiver
        if (this.connectivityChangeReceiver == null) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.soldanex.orders.DATA_SYNCED");

            BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context contexto, Intent intent) {

                    // Se usuário não está logado, não atualizar a lista de dados
                    if (Configuracoes.instance.getLicenca() == null)
                        return;

                    // Reloads from the first page only when an earlier load exists and is not
                    // running; a broadcast that arrives during a load is ignored.
                    if (intent.getAction().equals("com.soldanex.orders.DATA_SYNCED")) {
                        if ((PesquisaPrecoConcorrenciaActivity.this.produtosTask != null) && !PesquisaPrecoConcorrenciaActivity.this.produtosTask.getStatus().equals(AsyncTask.Status.RUNNING))
                            pesquisar(true);
                    }
                }
            };

            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported; this one is registered as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(this.connectivityChangeReceiver = connectivityChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(this.connectivityChangeReceiver = connectivityChangeReceiver, intentFilter);
        }
    }

    /**
     * Any running load is cancelled before a new one starts, so two pages are never appended at
     * the same time. With reiniciar true the task constructor clears the list, so the query starts
     * at 0; with false the query continues from the current list size.
     */
    void pesquisar(boolean reiniciar) {

        if ((this.produtosTask != null) && this.produtosTask.getStatus().equals(AsyncTask.Status.RUNNING))
            this.produtosTask.cancel(true);

        this.produtosTask = new ProdutosTask(reiniciar).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Both objects are saved because the sticky events were already consumed in the first
        // onCreate.
        outState.putSerializable("atendimento", this.atendimento);
        outState.putSerializable("produto", this.produto);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.produtos_pesquisa_preco_concorrencia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Back and save behave the same way: they finish with RESULT_OK and an empty result
        // intent.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return true;
        }

        if (id == R.id.action_save) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Plays the slide-out-right transition when the activity is brought back.
        this.overridePendingTransition(R.anim.anim_null, R.anim.anim_slide_out_right);
    }

    @Override
    public void onResume() {
        // A load left cancelled, for example by onPause, is rerun from the first page, because its
        // partial page was never added to the list.
        if ((this.produtosTask != null) && this.produtosTask.isCancelled() && !this.produtosTask.getStatus().equals(AsyncTask.Status.RUNNING))
            this.produtosTask = new ProdutosTask(true).execute();

        super.onResume();
    }

    @Override
    public void onPause() {

        // A running load is cancelled so that it does not keep querying after the activity leaves
        // the foreground.
        if ((this.produtosTask != null) && this.produtosTask.getStatus().equals(AsyncTask.Status.RUNNING))
            this.produtosTask.cancel(true);

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // The receiver registered in onCreate is unregistered here, and the field is cleared so
        // this runs only once.
        if (this.connectivityChangeReceiver != null) {
            unregisterReceiver(this.connectivityChangeReceiver);
            this.connectivityChangeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_produtos_pesquisa_preco_concorrencia;
    }

    // Classes Internas -----------------------------------------------------------------------------------------------

    protected class ProdutosTask extends AsyncTask<String, Void, List<BNProduto>> {

        /**
         * The constructor runs on the calling thread before execute. The list is therefore
         * cleared, and the progress indicator shown, before doInBackground reads the list size as
         * its offset.
         */
        ProdutosTask(boolean reiniciar) {

            if (reiniciar && PesquisaPrecoConcorrenciaActivity.this.produtosProgress != null) {
                PesquisaPrecoConcorrenciaActivity.this.produtosDataset.clear();
                PesquisaPrecoConcorrenciaActivity.this.produtosProgress.setVisibility(View.VISIBLE);
                PesquisaPrecoConcorrenciaActivity.this.produtosPesquisaNula.setVisibility(View.GONE);
                PesquisaPrecoConcorrenciaActivity.this.produtosLista.setVisibility(View.GONE);
            }
        }

        @Override
        protected List<BNProduto> doInBackground(String... Nome) {

            // Without a product, an empty code is passed to the query.
            String codigo = "";

            if (PesquisaPrecoConcorrenciaActivity.this.produto != null)
                codigo = PesquisaPrecoConcorrenciaActivity.this.produto.getCODIGO();

            // The offset is the number of products already loaded, and the page size is 35. For
            // example, after two full pages the size is 70, so the next query starts at row 70.
            return DatabaseHelper.getInstance(PesquisaPrecoConcorrenciaActivity.this).getProdutosConcorrencia(codigo, PesquisaPrecoConcorrenciaActivity.this.produtosDataset.size(), 35);
        }

        @Override
        protected void onPostExecute(List<BNProduto> produtos) {

            // Results are dropped if the activity is no longer running or the query returned null.
            // A cancelled task does not reach this method, because AsyncTask calls onCancelled
            // instead.
            if (!Utils.isActivityRunning(PesquisaPrecoConcorrenciaActivity.this) || (produtos == null))
                return;

            // The empty message appears only when nothing was loaded before and this page is also
            // empty; otherwise the list is shown.
            if ((PesquisaPrecoConcorrenciaActivity.this.produtosDataset.size() <= 0) && (produtos.size() <= 0)) {
                PesquisaPrecoConcorrenciaActivity.this.produtosPesquisaNula.setVisibility(View.VISIBLE);
                PesquisaPrecoConcorrenciaActivity.this.produtosProgress.setVisibility(View.GONE);
                PesquisaPrecoConcorrenciaActivity.this.produtosLista.setVisibility(View.GONE);
            } else {
                PesquisaPrecoConcorrenciaActivity.this.produtosPesquisaNula.setVisibility(View.GONE);
                PesquisaPrecoConcorrenciaActivity.this.produtosProgress.setVisibility(View.GONE);
                PesquisaPrecoConcorrenciaActivity.this.produtosLista.setVisibility(View.VISIBLE);
            }

            // A non-empty page is appended to the shared list, and the adapter is told to redraw.
            if (produtos.size() > 0) {
                PesquisaPrecoConcorrenciaActivity.this.produtosDataset.addAll(produtos);
                PesquisaPrecoConcorrenciaActivity.this.produtosAdapter.notifyDataSetChanged();
            }
            // A page shorter than 35 marks the end. For example, 20 rows returned means no more
            // pages. Exactly 35 rows leaves paging open, and the next query, returning 0, then
            // ends it.
            PesquisaPrecoConcorrenciaActivity.this.produtosAdapter.setSearchEnd((produtos.size() < 35));

            super.onPostExecute(produtos);
        }
    }
}
