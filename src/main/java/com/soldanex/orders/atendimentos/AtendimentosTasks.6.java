package com.soldanex.orders.atendimentos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.pessoas.Perfil;
import com.soldanex.orders.produtos.ProdutosBaseActivity;
import com.soldanex.orders.produtos.RegrasDePrecos;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.shared.BNProdutoPreco;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;

public class AtendimentosTasks {

	private static class PesquisarAtendimentosTask extends AsyncTask<String, Void, List<BNAtendimento>> {
		private final int registroInicial;
		private final Context context;
		private final GenericCallback<List<BNAtendimento>> callback;

		public PesquisarAtendimentosTask(Context context, int registroInicial, GenericCallback<List<BNAtendimento>> callback) {
			this.context = context;
			this.callback = callback;
			this.registroInicial = registroInicial;
		}

		@Override
		protected List<BNAtendimento> doInBackground(String... params) {
			return DatabaseHelper.getInstance(context).getAtendimentos(registroInicial, params);
		}

		@Override
		protected void onPostExecute(List<BNAtendimento> atendimentos) {
			if (callback != null) {
				callback.run(atendimentos);
			}
			super.onPostExecute(atendimentos);
		}
	}

	private static class BuscarCondicoesPagamentoTask extends AsyncTask<String, Void, ArrayList<BNCondicaoPagamento>> {
		private final Context context;
		private final GenericCallback<ArrayList<BNCondicaoPagamento>> callback;
		private ProgressDialog spinnerDialog;

		public BuscarCondicoesPagamentoTask(Context context, GenericCallback<ArrayList<BNCondicaoPagamento>> callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(context);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(context.getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<BNCondicaoPagamento> doInBackground(String... params) {
			return new ArrayList<>(DatabaseHelper.getInstance(context).getCondicoesPagamento(params[0]));
		}

		@Override
		protected void onPostExecute(ArrayList<BNCondicaoPagamento> condicoesPagamento) {
			if (spinnerDialog.isShowing()) {
				spinnerDialog.dismiss();
			}
			if (callback != null) {
				callback.run(condicoesPagamento);
			}
			super.onPostExecute(condicoesPagamento);
		}
	}

	private static class DuplicarAtendimentosTask extends AsyncTask<Boolean, Void, String> {
		private ProgressDialog spinnerDialog;
		private final Context context;
		private final GenericCallback<String> callback;
		private final String codigoAtendimentoOriginal;
		private BNAtendimento atendimentoCopia;

		public DuplicarAtendimentosTask(Context context, String codigoAtendimento, GenericCallback<String> callback) {
			this.codigoAtendimentoOriginal = codigoAtendimento;
			this.callback = callback;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(context);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(context.getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... p) {
			atendimentoCopia = DatabaseHelper.getInstance(context).getDadosAtendimento(codigoAtendimentoOriginal, true);

			if (atendimentoCopia == null) {
				return context.getString(R.string.atendimento_nao_encontrado);
			}

			//Verifica se usuario pode dar descontos e acrescimos
			if (!Utils.podeDarDescontoFinalizacao()) {
				atendimentoCopia.setTOTAL_DESCONTO_PERCENTUAL("0.00");
				atendimentoCopia.setTOTAL_DESCONTO_VALOR("0.00");
			}

			if (!Utils.podeDarAcrescimoFinalizacao()) {
				atendimentoCopia.setTOTAL_ACRESCIMO_PERCENTUAL("0.00");
				atendimentoCopia.setTOTAL_ACRESCIMO_VALOR("0.00");
			}

			//Salva num obj temporario o codigo original do atendimento, para salvar no historico mais abaixo
			String codigoOriginal = atendimentoCopia.getCODIGO();
			if (atendimentoCopia.getSTATUS().equals("1")) {
				codigoOriginal = atendimentoCopia.getCODIGO_OFFLINE();
			}

			//Remove pagamentos para Novo Cliente
			if (!AtendimentoUtils.isPagamentosNovoClienteValido(atendimentoCopia)) {
				atendimentoCopia.getPAGAMENTOS().clear();
			}

			//Remove pagamentos sem condicao ou receita
			if (!atendimentoCopia.getPAGAMENTOS().isEmpty()
				&& atendimentoCopia.getRECEBIMENTO_FUTURO().equals("N")) {
				for (BNAtendimentoPagamento pagamento : atendimentoCopia.getPAGAMENTOS()) {
					if (pagamento.getINFORMACOES_ADICIONAIS() == null || pagamento.getINFORMACOES_ADICIONAIS().getTAXA_APLICADA() == null) {
						pagamento.setINFORMACOES_ADICIONAIS(null);
					}
					if(!pagamento.getCONDICAO_PAGAMENTO().isEmpty() && pagamento.getRECEITAS().isEmpty()){
						atendimentoCopia.getPAGAMENTOS().clear();
						break;
					}
				}
			}

			//Caso tipo de documento seja Cupom Nao Fiscal, altera para Nota Fiscal
			if (atendimentoCopia.getTIPO_DOCUMENTO_FISCAL().equals("3")) {
				atendimentoCopia.setTIPO_DOCUMENTO_FISCAL("1");
			}

			//Se nao houver endereco para o atendimento marca como endereco do cliente
			if (atendimentoCopia.getENDERECO().isEmpty()
				&& atendimentoCopia.getDADOS_CLIENTE() != null
				&& !atendimentoCopia.getDADOS_CLIENTE().getENDERECOS().isEmpty()) {
				atendimentoCopia.setENDERECO(atendimentoCopia.getDADOS_CLIENTE().getENDERECO().getCODIGO());
			}

			boolean reposicao = (Configuracoes.instance.getLicenca() != null
					             && atendimentoCopia.getTEXTOS().getOBSERVACAO().equals(context.getString(R.string.reposicao_mercadorias))
					             && atendimentoCopia.getSITUACAO().equals("4"));

			//Remove tipo de atendimento caso esteja excluido
			boolean tipoAtendimentoExcluido = DatabaseHelper.getInstance(context)
					                            .getDadosTipoAtendimento(atendimentoCopia.getTIPO_ATENDIMENTO()).getEXCLUIDO().equals("S");
			if (tipoAtendimentoExcluido) {
				atendimentoCopia.setTIPO_ATENDIMENTO("");
				atendimentoCopia.setTIPO_ATENDIMENTO_TIPO("");
				atendimentoCopia.setTIPO_ATENDIMENTO_EXIBICAO("");
			}

			//Remove dados de assinatura e agendamento
			atendimentoCopia.setASSINATURA("N");
			atendimentoCopia.setAGENDAMENTO(new BNAtendimentoAgendamento());
			atendimentoCopia.setDATA_INICIO("");
			atendimentoCopia.setDATA("");
			if (Configuracoes.instance.getLicenca() != null
			    && !atendimentoCopia.getCLIENTE().isEmpty()
			    && Integer.parseInt(DatabaseHelper.getInstance(context).getPerfilPessoa(atendimentoCopia.getCLIENTE())) == Perfil.VENDA_RESTRITA
			    && !PermissionChecker.autorizacaoHabilitada(28)) {
				return "VENDA RESTRITA";
			}

			boolean manterPrecos = p[0];
			boolean recalcularPrecos = false;

			//Remove as regras de preco
			if (!manterPrecos) {
				atendimentoCopia.setREGRA_PRECO_GERAL("");
				atendimentoCopia.setDADOS_REGRA_PRECO_GERAL(null);
				atendimentoCopia.setTABELA_PRECO("");
				recalcularPrecos = true;
			}

			AtendimentoCadastroActivity.produtosAlterados.clear();

			//Gera novo codigo para o atendimento e atualiza suas informacoes
			atendimentoCopia.setCODIGO(UUID.randomUUID().toString());
			atendimentoCopia.setCODIGO_OFFLINE("");
			atendimentoCopia.setSITUACAO("1");
			atendimentoCopia.setSTATUS("1");
			atendimentoCopia.setEXCLUIDO("N");

			//Remove posicionamento
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LATITUDE("");
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LONGITUDE("");

			BNAtendimentoHistorico atendimentoHistorico = new BNAtendimentoHistorico();
			atendimentoHistorico.setATENDIMENTO(atendimentoCopia.getCODIGO());
			atendimentoHistorico.setTIPO("1");
			atendimentoHistorico.setPERMISSAO("2");
			atendimentoHistorico.setOBSERVACAO("Duplicado a partir do atendimento "+codigoOriginal);
			atendimentoHistorico.setSTATUS("1");
			atendimentoHistorico.setEXCLUIDO("N");
			atendimentoCopia.getHISTORICOS().add(atendimentoHistorico);
			atendimentoCopia.setREPONDO_MERCADORIAS(reposicao);

			ArrayList<String> removidos = new ArrayList<>();
			ArrayList<String> alterados = new ArrayList<>();
			Iterator<BNAtendimentoItem> itensIt = atendimentoCopia.getITENS().iterator();
			while(itensIt.hasNext()) {
				BNAtendimentoItem item = itensIt.next();
				BigDecimalEx quantidade = new BigDecimalEx(item.getQUANTIDADE());

				//Se licenciado e nao tem autorizador de estoque ele verifica
				//Caso nao tenha quantidade o item eh removido
				//Caso nao tenha a mesma quantidade ele altera
				if (Configuracoes.instance.getLicenca() != null
					&& !PermissionChecker.autorizacaoHabilitada(6)
					&& !atendimentoCopia.getTIPO_ATENDIMENTO_TIPO().matches("2|3")) {
					if (Utils.isProntaEntrega(atendimentoCopia.getTIPO_ATENDIMENTO_TIPO())
					    && Utils.hasControleProntaEntrega()) {
						BigDecimalEx quantidadeDisponivel = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_ATUAL());
						if (quantidadeDisponivel.menorQue(item.getQUANTIDADE())) {
							quantidade = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_ATUAL());
						}
					} else {
						BigDecimalEx quantidadeNecessaria = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_INTERNA());
						if (quantidadeNecessaria.menorQue(item.getQUANTIDADE())) {
							quantidade = new BigDecimalEx(item.getDADOS_PRODUTO().getESTOQUE().getQUANTIDADE_INTERNA());
						}
					}
					if (quantidade.menorOuIgualA(0)) {
						removidos.add(item.getPRODUTO_EXIBICAO());
						itensIt.remove();
						continue;
					} else if (!quantidade.igualA(item.getQUANTIDADE())) {
						alterados.add(item.getPRODUTO_EXIBICAO());
					}
				}

				item.setQUANTIDADE(quantidade.toString());
				item.setCODIGO(UUID.randomUUID().toString());
				item.setSTATUS("1");
				item.setCOMISSAO_REGRA("");
				item.setCOMISSAO_VALOR("0.00");

				if(!AtendimentoUtils.hasContaCorrente()){
					item.setCONTA_CORRENTE("0.00");
				}

				if (item.getREGRA_PRECIFICACAO().isEmpty()) {
					//Se houver desconto ou acrescimo manual informar que o desconto é manual para não recalcular
					BigDecimalEx descontoManual = new BigDecimalEx(item.getDESCONTO_VALOR());
					BigDecimalEx acrescimoManual = new BigDecimalEx(item.getACRESCIMO_VALOR());
					if (descontoManual.maiorQue(0) || acrescimoManual.maiorQue(0)) {
						item.set_DESCONTO_MANUAL(true);
					}

					String precoOriginal = DatabaseHelper.getInstance(context).getProdutoPreco(item.getPRODUTO(), item.getGRADE(), atendimentoCopia.getTABELA_PRECO());
					item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_ORIGINAL(precoOriginal);

					if (manterPrecos) {
						//Se nao estiver no pedido na regra de preco, salva os novos valores de venda
						if (atendimentoCopia.getREGRA_PRECO_GERAL().isEmpty()
						    && !new BigDecimalEx(precoOriginal).igualA(item.getVALOR_UNITARIO())) {
							BNProdutoPreco alteracaoPreco = new BNProdutoPreco();
							alteracaoPreco.setPRODUTO(item.getPRODUTO());
							alteracaoPreco.setGRADE(item.getGRADE());
							alteracaoPreco.setPRECO_VENDA(item.getVALOR_UNITARIO());
							alteracaoPreco.setPRECO_ORIGINAL(precoOriginal);
							AtendimentoCadastroActivity.produtosAlterados.add(alteracaoPreco);

							item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(item.getVALOR_UNITARIO());
						}
					} else {
						//Se o atendimento esta na regra de preco/tabela de preco e nao tem nenhuma outra regra specifica do item busca o valor do produto
						if (recalcularPrecos && item.getREGRA_PRECIFICACAO().isEmpty()) {
							BigDecimalEx descontoMaximo = RegrasDePrecos.calcularRegraPrecificacao(context, atendimentoCopia, item).getDescontoMaximo(atendimentoCopia.getDADOS_CLIENTE());

							item.setVALOR_UNITARIO(precoOriginal);

							//Atualiza os dados de precos com o preco original da tabela de preco ou regra de preco
							item.getDADOS_PRODUTO().getPRECOS().get(0).setPRECO_VENDA(item.getVALOR_UNITARIO());

							//Recalcula o desconto máximo para o item, pois como mudou o valor do produto o desconto saiu errado
							item.recalcularDescontoAcrescimoTotal(context, descontoMaximo, atendimentoCopia);
						}
					}
				}
				ProdutosBaseActivity.selecionarProduto(context, atendimentoCopia, item, quantidade, item.getDADOS_PRODUTO());
			}

			if (!atendimentoCopia.getITENS().isEmpty()) {
				AtendimentoUtils.atualizarTotal(context, atendimentoCopia, true);
			}

			for (BNAtendimentoPagamento pagamento : atendimentoCopia.getPAGAMENTOS()) {
				pagamento.setCODIGO(UUID.randomUUID().toString());
				if (pagamento.getEXCLUIDO().equals("N")) {
					pagamento.setSTATUS("1");
				}
				for (BNFinanceiroReceita receita : pagamento.getRECEITAS()) {
					receita.setCODIGO(UUID.randomUUID().toString());
				}

				if(AtendimentoUtils.permiteDescontoBoleto(pagamento.getMEIO_PAGAMENTO_TIPO())){
					BNPagamentoInformacoesAdicionais descontoBoleto = AtendimentoUtils.retornarDescontoBoleto(context, atendimentoCopia.getDADOS_CLIENTE());
					if(descontoBoleto != null){
						pagamento.setINFORMACOES_ADICIONAIS(descontoBoleto);
					}
				}
			}

			for (BNAtendimentoTransporteVolume volume : atendimentoCopia.getTRANSPORTE_VOLUMES()) {
				volume.setCODIGO(UUID.randomUUID().toString());
				volume.setSTATUS("1");
			}

			String erroDuplicar = "";

			if (!removidos.isEmpty() || !alterados.isEmpty()) {
				if(!removidos.isEmpty()) {
					erroDuplicar += context.getString(R.string.removidos_atendimento_estoque) + ":\n";
					for (String produto : removidos) {
						erroDuplicar += " - " + produto + "\n";
					}
				}
				if(!alterados.isEmpty()) {
					erroDuplicar += context.getString(R.string.quantidade_alterada_estoque) + ":\n";
					for (String produto : alterados) {
						erroDuplicar += " - " + produto + "\n";
					}
				}
			}

			return erroDuplicar;
		}

		@Override
		protected void onPostExecute(String erroDuplicar) {
			if (spinnerDialog.isShowing()) {
				spinnerDialog.dismiss();
			}
			if (erroDuplicar.equals(context.getString(R.string.atendimento_nao_encontrado))) {
				Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
			} else if (erroDuplicar.equals("VENDA RESTRITA")) {
				Toast.makeText(context, context.getString(R.string.cliente_venda_restrita), Toast.LENGTH_SHORT).show();
			} else {
				if (atendimentoCopia != null) {
					EventBus.getDefault().postSticky(atendimentoCopia);
					if (callback != null) {
						callback.run(erroDuplicar);
					}
				} else {
					Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(erroDuplicar);
		}
	}

	private static class DuplicarAtendimentoReporMercadoriasTask extends AsyncTask<Void, Void, String>{
		private ProgressDialog spinnerDialog;
		private final Context context;
		private final GenericCallback<String> callback;
		private final String codigoAtendimentoOriginal;
		private BNAtendimento atendimentoCopia;

		public DuplicarAtendimentoReporMercadoriasTask(Context context, String codigoAtendimento, GenericCallback<String> callback) {
			this.codigoAtendimentoOriginal = codigoAtendimento;
			this.callback = callback;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			if (spinnerDialog == null) {
				spinnerDialog = new ProgressDialog(context);
				spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spinnerDialog.setCancelable(false);
			}
			spinnerDialog.setMessage(context.getString(R.string.aguarde));
			spinnerDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... p) {
			atendimentoCopia = DatabaseHelper.getInstance(context).getDadosAtendimento(codigoAtendimentoOriginal, true);

			if (atendimentoCopia == null) {
				return "";
			}

			//Gera novo codigo para o atendimento e atualiza suas informacoes
			atendimentoCopia.setCODIGO(UUID.randomUUID().toString());
			atendimentoCopia.setCODIGO_OFFLINE("");
			atendimentoCopia.setTIPO_OPERACAO(TipoOperacao.OPERACAO_BONIFICACAO.getTipo());
			atendimentoCopia.setTIPO_ATENDIMENTO("");
			atendimentoCopia.setTIPO_ATENDIMENTO_TIPO("");
			atendimentoCopia.setTIPO_ATENDIMENTO_EXIBICAO("");
			atendimentoCopia.setDATA("");
			atendimentoCopia.setREPONDO_MERCADORIAS(true);
			atendimentoCopia.setSITUACAO("1");
			atendimentoCopia.setSTATUS("1");
			atendimentoCopia.setEXCLUIDO("N");
			atendimentoCopia.setRECEBIMENTO_FUTURO("N");
			atendimentoCopia.getTEXTOS().setOBSERVACAO("");

			//Remove posicionamento
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LATITUDE("");
			atendimentoCopia.getTEXTOS().setPOSICIONAMENTO_LONGITUDE("");

			atendimentoCopia.removerDescontosAcrescimos();

			//Remove pagamentos
			atendimentoCopia.getPAGAMENTOS().clear();

			Iterator<BNAtendimentoItem> itensIt = atendimentoCopia.getITENS().iterator();
			while(itensIt.hasNext()) {
				BNAtendimentoItem item = itensIt.next();

				item.setCODIGO(UUID.randomUUID().toString());
				item.setSTATUS("1");
				item.removerDescontosAcrescimos();

				//Consulta se o item eh Repor Mercadorias
				if (item.getOPERACAO_FISCAL().equals("4")) {
					item.setOPERACAO_FISCAL("2");
				} else {
					itensIt.remove();
				}
			}

			if (atendimentoCopia.getITENS().isEmpty()) {
				return context.getString(R.string.nenhum_item_reposicao_disponivel);
			} else {
				return "";
			}
		}

		@Override
		protected void onPostExecute(String erroDuplicar) {
			if (spinnerDialog.isShowing()) {
				spinnerDialog.dismiss();
			}
			if (!erroDuplicar.isEmpty()){
				Toast.makeText(context, erroDuplicar, Toast.LENGTH_LONG).show();
			}else {
				if (atendimentoCopia != null) {
					EventBus.getDefault().postSticky(atendimentoCopia);
					if (callback != null) {
						callback.run("");
					}
				} else {
					Toast.makeText(context, context.getString(R.string.atendimento_nao_encontrado), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(erroDuplicar);
		}
	}
}
