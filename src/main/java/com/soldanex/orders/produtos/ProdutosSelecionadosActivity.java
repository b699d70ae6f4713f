/*
 * Lists the products already used in the current service record (atendimento) for one fiscal
 * operation, loading their details from the local database on a background AsyncTask. onCreate
 * restores the operation and client, registers a DATA_SYNCED receiver that remaps ids and reloads,
 * and on Android 6 through 12L may wait for storage permission before building the adapter.
 * recarregarProdutos collects product codes into produtosACarregar; ProdutosTask queries them as
 * one comma-joined string and removes each loaded code, so later onPaginate calls query only the
 * codes still pending. atendimento and saldoFlexVendedor are inherited from the base activity.
 */
package com.soldanex.orders.produtos;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoTmp;
import com.soldanex.orders.atendimentos.AtendimentosTasks;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.tasks.ListarProdutosKitTask;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.OnSelectListener;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNProduto;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class ProdutosSelecionadosActivity extends ProdutosBaseActivity {

	/**
	 * The adapter keeps this exact list, so it is only cleared and appended to, never reassigned.
	 */
	private final ArrayList<BNProduto> produtosDataset = new ArrayList<>();
	private ArrayList<BNProduto> produtosGradeDataset = new ArrayList<>();
	private TextView produtosPesquisaNula;
	private ProgressBar produtosProgress;
	private RecyclerView produtosLista;
	private ProdutosListAdapter produtosAdapter;
	private BroadcastReceiver connectivityChangeReceiver;
	private String operacaoFiscal = "";
	private BNPessoa cliente = null;
	private int STORAGE_READ_PERMISSION = 1;
	private boolean allPermissionsGranted = true;
	private boolean permissionStorageRead = true;
	/**
	 * Product codes not yet returned by a ProdutosTask; it shrinks as pages load and is rebuilt by
	 * recarregarProdutos.
	 */
	private ArrayList<String> produtosACarregar = new ArrayList<>();

	//region OnCreate & OnDestroy
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_produtos_selecionados);

		produtosPesquisaNula = findViewById(R.id.produtos_selecionados_pesquisa_nula);
		produtosProgress = findViewById(R.id.produtos_selecionados_progress);
		produtosLista = findViewById(R.id.produtos_selecionados_lista);
		produtosLista.addItemDecoration(new DividerItemDecoration(this, 1));
		produtosLista.setClickable(true);
		produtosLista.setHasFixedSize(true);
		produtosLista.setLayoutManager(new LinearLayoutManager(this));
		produtosLista.setItemAnimator(new DefaultItemAnimator());

		if (savedInstanceState == null) {
			// A missing extra becomes "", so recarregarProdutos then matches only items whose
			// fiscal operation is also "".
			operacaoFiscal = (getIntent().getStringExtra("operacao_fiscal") != null) ? getIntent().getStringExtra("operacao_fiscal") : "";
		} else {
			cliente = (BNPessoa) savedInstanceState.getSerializable("cliente");
			operacaoFiscal = (savedInstanceState.getString("operacao_fiscal") != null) ? savedInstanceState.getString("operacao_fiscal") : "";
		}

		if (connectivityChangeReceiver == null) {
			IntentFilter localFilter = new IntentFilter();
			localFilter.addAction("com.soldanex.orders.DATA_SYNCED");
			connectivityChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Configuracoes.instance.getLicenca() != null) {
						String action = intent.getAction();
						if (action != null) {
							if (action.equals("com.soldanex.orders.DATA_SYNCED")) {
								try {
									// Both datasets get the ids from the broadcast's "return" JSON
									// before the reload, which queries the database again.
									Utils.updateIds(produtosDataset, new JSONArray(intent.getStringExtra("return")));
									Utils.updateIds(produtosGradeDataset, new JSONArray(intent.getStringExtra("return")));
									recarregarProdutos();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// The flags overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps
				// from delivering this action.
				registerReceiver(connectivityChangeReceiver, localFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(connectivityChangeReceiver, localFilter);
			}
		}

		// Verificar as permissões
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
			// READ_EXTERNAL_STORAGE
			allPermissionsGranted = Utils.requestUserPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, STORAGE_READ_PERMISSION, getString(R.string.request_product_storage_read_message));
			// When the request is pending or refused, setup stops here and
			// onRequestPermissionsResult builds the adapter instead.
			if (!allPermissionsGranted) return;
		} else {
			allPermissionsGranted = true;
		}
		produtosSelecionadosActivity();
	}

	private void produtosSelecionadosActivity() {
		// Each adapter callback forwards to the base class helpers; deleting is a no-op on this
		// screen.
		produtosAdapter = new ProdutosListAdapter(ProdutosSelecionadosActivity.this, getWindow().getDecorView().getRootView(), false, produtosDataset, operacaoFiscal, saldoFlexVendedor) {
			@Override
			protected void addProduct(final ViewHolder holder, final BNProduto produto, final BigDecimalEx valorQuantidade, final String dataPrevisaoFatDesp) {
				adicionarProduto(holder, valorQuantidade);
			}
			@Override
			protected void removeProduct(final ViewHolder holder, final BNProduto produto, final BigDecimalEx valorQuantidade, final String dataPrevisaoFatDesp) {
				removerProduto(holder, valorQuantidade);
			}
			@Override
			protected void deleteProduct(final ViewHolder holder, final BNProduto produto) {
			}
			@Override
			protected void setExibicao(final ViewHolder holder, final BNProduto produto) {
				// allPermissionsGranted is false only after the early return in onCreate, so this
				// is true unless the later permission result was denied.
				listarProdutos(holder, produto, allPermissionsGranted || permissionStorageRead);
			}
			@Override
			public void onPaginate() {
				// Passes only the still-pending codes and does not clear, so the next page is
				// appended.
				new ProdutosTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.implode(", ", produtosACarregar));
			}
		};

		produtosAdapter.setOnSelecionarListener(new OnSelectListener<BNProduto>() {
			@Override
			public void onSelecionar(BNProduto item) {
				if (item.isKIT()) {
					// Kits open through their own task; acerto records skip details; other items
					// post themselves and the atendimento as sticky events before startActivity,
					// so ProdutosDetalhesActivity can read them after it starts.
					new ListarProdutosKitTask(ProdutosSelecionadosActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
				} else {
					if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
						// Em um acerto de consignação não é possível abrir os detalhes de um item
						return;
					} else {
						EventBus.getDefault().postSticky(item);
						Intent it = new Intent(ProdutosSelecionadosActivity.this, ProdutosDetalhesActivity.class);
						EventBus.getDefault().postSticky(atendimento); // Atendimento
						it.putExtra("operacao_fiscal", operacaoFiscal);
						startActivity(it);
						overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
					}
				}
			}
			@Override
			public void onLongSelecionar(BNProduto item) {

			}
		});
		produtosLista.setAdapter(produtosAdapter);

		recarregarProdutos();
	}

	public void recarregarProdutos() {
		// Cleared first so codes from an earlier load are not queried twice.
		produtosACarregar.clear();
		DatabaseHelper dh = DatabaseHelper.getInstance(this);

		// If getDadosAtendimentoAcerto returns null, the normal branch runs over the atendimento's
		// own items.
		if (atendimento.isOperacaoAcertoConsignacao() && atendimento.getDadosAtendimentoAcerto(dh) != null) {
			// Se for um acerto de consignação, usa os itens de operação "3" do atendimento do acerto
			for (BNAtendimentoItem item : atendimento.getDadosAtendimentoAcerto(dh).getITENS()) {
				if (item.getOPERACAO_FISCAL().equals("3")) {
					produtosACarregar.add(item.getPRODUTO());
				}
			}
		} else {
			// Preenche com os itens usados no atendimento
			for (BNAtendimentoItem item : atendimento.getITENS()) {
				if (item.getOPERACAO_FISCAL().equals(operacaoFiscal)) {
					produtosACarregar.add(item.getPRODUTO());
				}
			}
		}

		// With no codes the task is not started and the empty message shows at once.
		if (!produtosACarregar.isEmpty()) {
			new ProdutosTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Utils.implode(", ", produtosACarregar));
		} else {
			produtosPesquisaNula.setVisibility(View.VISIBLE);
			produtosProgress.setVisibility(View.GONE);
			produtosLista.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_produtos_selecionados;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == STORAGE_READ_PERMISSION) {
			// An empty grantResults counts as denied; the adapter is built either way, and the
			// flag only changes what listarProdutos receives.
			permissionStorageRead = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
			produtosSelecionadosActivity();
		}
		// permissionStorageRead starts true, so the toast appears only after a denied result.
		if (!permissionStorageRead) {
			Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Restoring cliente lets ProdutosTask skip its database lookup after recreation.
		outState.putSerializable("cliente", cliente);
		outState.putString("operacao_fiscal", operacaoFiscal);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (connectivityChangeReceiver != null) {
			unregisterReceiver(connectivityChangeReceiver);
			// Nulling the field stops a second unregisterReceiver call, which would throw.
			connectivityChangeReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onRestart() {
		// Recarrega a lista de produtos
		recarregarProdutos();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		View oGlass = findViewById(R.id.glass);
		// An open overlay is closed through its own click handler instead of leaving the screen.
		if (oGlass != null && oGlass.getVisibility() == View.VISIBLE) {
			oGlass.performClick();
		} else {
			// Verificar se deve fechar as notificações
			if (!AtendimentosTasks.fecharTelaNotificacoes(this)) {
				finish();
			}
		}
	}
	//endregion

	//region Carregar Produtos
	private class ProdutosTask extends AsyncTask<String, Void, List<BNProduto>> {
		/**
		 * The constructor runs on the calling UI thread, so clearing the dataset and showing the
		 * progress bar happen before the background query; with limpar false, earlier rows stay
		 * and results append.
		 */
		public ProdutosTask(boolean limpar) {
			if (limpar) {
				produtosDataset.clear();
				produtosProgress.setVisibility(View.VISIBLE);
				produtosPesquisaNula.setVisibility(View.GONE);
				produtosLista.setVisibility(View.GONE);
			}
		}

		@Override
		protected List<BNProduto> doInBackground(String... params) {
			DatabaseHelper dh = DatabaseHelper.getInstance(ProdutosSelecionadosActivity.this);

			// The client and its addresses are loaded once, only when the atendimento names a
			// client, and then stay cached for later loads.
			if (!atendimento.getCLIENTE().isEmpty()
					&& cliente == null) {
				cliente = dh.getPessoa(atendimento.getCLIENTE());
				cliente = dh.getEnderecosPessoa(cliente);
			}

			if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
				// Utiliza para filtrar a lista dos itens que pertencem a esse acerto de consignação
				AtendimentoTmp atendimentoTmp = new AtendimentoTmp(atendimento.getDadosAtendimentoAcerto(dh));
				atendimentoTmp.setATENDIMENTO_ACERTO_CONSIGNACAO(atendimento.getATENDIMENTO_ACERTO_CONSIGNACAO());
				return dh.getProdutosCodigos(params[0], 0, atendimentoTmp);
			} else {
				return dh.getProdutosCodigos(params[0], 0, atendimento);
			}
		}

		@Override
		protected void onPostExecute(List<BNProduto> result) {
			// Define a visibilidade do progresso
			if (produtosDataset.size() > 0 || result.size() > 0) {
				produtosPesquisaNula.setVisibility(View.GONE);
				produtosProgress.setVisibility(View.GONE);
				produtosLista.setVisibility(View.VISIBLE);
			} else {
				produtosPesquisaNula.setVisibility(View.VISIBLE);
				produtosProgress.setVisibility(View.GONE);
				produtosLista.setVisibility(View.GONE);
			}

			if (result.size() > 0) {
				produtosDataset.addAll(result);
				produtosAdapter.notifyDataSetChanged();

				// Remove da lista a carregar os produtos já carregados
				for (BNProduto produto : result) {
					// remove drops only the first occurrence, so a code listed twice in
					// produtosACarregar stays pending once after its product loads.
					if (produtosACarregar.contains(produto.getCODIGO())) produtosACarregar.remove(produto.getCODIGO());
				}
			}
			// A page of fewer than 35 results tells the adapter to stop calling onPaginate; e.g.
			// 40 pending codes give 35 rows, then 5 rows and the end.
			produtosAdapter.setSearchEnd(result.size() < 35);
			super.onPostExecute(result);
		}
	}
	//endregion
}
