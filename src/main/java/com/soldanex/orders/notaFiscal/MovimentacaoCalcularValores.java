/*
 * Adapts an order (BNAtendimento) and its items to the inherited tax calculator. Construction
 * fixes the fiscal document type and movement direction, loads the shared CFOP list and the
 * business unit, and then selects the order, resolving the customer, address, consumer-final flag
 * and the cash-payment flag. For each item, product and tax data are loaded from the database on
 * demand, taxes are configured and then calculated, and IPI, ICMS ST and FCP ST are written back
 * onto the item. Every public entry point first checks the license and returns a neutral result
 * ("" or an empty TributacaoValores) when it fails.
 */
package com.soldanex.orders.notaFiscal;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import br.com.soldanex.exceptions.ConfiguracaoTributariaException;
import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.tributacao.TributacaoValores;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.PessoasUtils;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.coreUtils.PessoaEnderecoImpl;
import com.soldanex.orders.coreUtils.PessoaImpl;
import com.soldanex.orders.coreUtils.ProdutoImpl;
import com.soldanex.orders.coreUtils.UnidadeNegocioImpl;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNProduto;

import java.util.ArrayList;

public class MovimentacaoCalcularValores extends br.com.soldanex.tributacao.MovimentacaoCalcularValores {

    //region ===== Atributos =====

    private Context context = null;
    /**
     * Set by selecionarAtendimento and read by carregarDadosClientes and by the customer callback
     * when it runs.
     */
    private BNAtendimento atendimento = null;

    //endregion

    //region ===== Construtores =====

    public MovimentacaoCalcularValores(Context context, BNAtendimento atendimento, BNAtendimentoItem item) {
        // Any error string returned by selecionarItemAtendimento is dropped here, so a
        // construction failure is not reported.
        this(context, atendimento);
        this.selecionarItemAtendimento(item);
    }

    public MovimentacaoCalcularValores(Context context, BNAtendimento atendimento) {
        // Direction is "E" only for a return that is not a consignment settlement. For example, a
        // return flagged as a consignment settlement gives "S", and so does a normal sale.
        this(context, atendimento.getTIPO_DOCUMENTO_FISCAL(), ((atendimento.isOperacaoDevolucao()) && !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO() ? "E" : "S"));
        this.setTipoOperacao(AtendimentoUtils.getTipoOperacaoNota(atendimento));
        this.selecionarAtendimento(atendimento);
    }

    private MovimentacaoCalcularValores(Context context, String tipoDocumentoFiscal, String tipoMovimentacao) {
        super(tipoDocumentoFiscal);
        // On a failed license check the constructor returns early, which leaves context null and
        // skips the CFOP and business-unit setup.
        if (!verificarLicenca()) {
            return;
        }

        super.setForaEstabelecimento(true);

        // Must run before anything that uses this.context, since this is where the field is
        // assigned.
        verificarInicializacao(context);

        super.setTipoMovimentacao(tipoMovimentacao);
        super.setRetornarErrosValidacao(true);
    }

    //endregion

    //region ===== Métodos =====

    private void verificarInicializacao(Context context) {
        this.context = context;
        // The CFOP list is static and shared by all instances, so the database is queried only
        // while the list is empty. If the query returns nothing, each new instance queries again.
        if (MovimentacaoUtils.cfops.isEmpty()) {
            MovimentacaoUtils.cfops.addAll(DatabaseHelper.getInstance(this.context).getCFOPs());
        }

        super.setUnidadeNegocio(new UnidadeNegocioImpl(context, Configuracoes.instance.getConfiguracoesUnidade()));
    }

    /**
     * Loads synchronously. The customer is read by code, its addresses are loaded on that same
     * object, and then it is stored on the order before the callback runs.
     */
    private void carregarDadosClientes(Runnable aposCarregar) {
        BNPessoa cliente = DatabaseHelper.getInstance(this.context).getPessoa(this.atendimento.getCLIENTE());
        DatabaseHelper.getInstance(this.context).getEnderecosPessoa(cliente);
        this.atendimento.setDADOS_CLIENTE(cliente);
        aposCarregar.run();
    }


    public void selecionarAtendimento(BNAtendimento atendimento) {
        if (!verificarLicenca()) {
            return;
        }

        this.atendimento = atendimento;
        ArrayList<BNAtendimentoPagamento> pagamentos = AtendimentoUtils.getPagamentosAtivos(this.atendimento.getPAGAMENTOS());

        if (context != null) {
            // Cash payment is set true only with exactly one active payment whose condition is
            // cash. Zero or two payments give false, and the size check avoids get(0) on an empty
            // list. When context is null the flag is not touched at all.
            super.setPagamentoAVista(pagamentos.size() == 1 && DatabaseHelper.getInstance(context).isCondicaoPagamentoAVista(pagamentos.get(0).getCONDICAO_PAGAMENTO()));
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BNPessoa cliente = MovimentacaoCalcularValores.this.atendimento.getDADOS_CLIENTE();
                PessoaImpl clienteImpl = null;

                if (cliente != null) {
                    clienteImpl = new PessoaImpl(cliente);
                    carregarEnderecoCliente(clienteImpl, cliente, atendimento.getENDERECO());
                }
                // When the order has no customer data, null is passed as the customer.
                MovimentacaoCalcularValores.super.setCliente(clienteImpl);

                // A missing customer, an IE-exempt customer or a non-contributor forces
                // consumer-final to true. Otherwise the order's CONSUMIDOR_FINAL must be "S".
                if ((MovimentacaoCalcularValores.this.getCliente() == null) || (PessoasUtils.isIsentoIE(MovimentacaoCalcularValores.this.getCliente())) || (PessoasUtils.isNaoContribuinte(MovimentacaoCalcularValores.this.getCliente()))) {
                    MovimentacaoCalcularValores.super.setConsumidorFinal(true);
                } else {
                    MovimentacaoCalcularValores.super.setConsumidorFinal(MovimentacaoCalcularValores.this.atendimento.getCONSUMIDOR_FINAL().equals("S"));
                }
            }
        };

        // Customer data is fetched only if it is absent and a customer code exists. With an empty
        // code the callback runs with no customer, so the order is treated as consumer final.
        if ((this.atendimento.getDADOS_CLIENTE() == null) && (!this.atendimento.getCLIENTE().isEmpty())) {
            this.carregarDadosClientes(runnable);
        } else {
            runnable.run();
        }
    }

    private void carregarEnderecoCliente(PessoaImpl pessoaImpl, BNPessoa cliente, String codigoEndereco) {
        // The search runs only when the customer has no usable current address (null or with an
        // empty code). Otherwise pessoaImpl keeps what it was built with. An empty address list
        // makes the loop do nothing.
        if (((cliente.getENDERECO() == null || cliente.getENDERECOS().isEmpty() || cliente.getENDERECO().getCODIGO().isEmpty()))) {
            for (int i = 0; i < cliente.getENDERECOS().size(); i++) {
                BNPessoaEndereco endereco = cliente.getENDERECOS().get(i);
                // Deleted addresses are skipped, and so is any address that is not principal, not
                // the requested code and not of type "C".
                if ((endereco.getEXCLUIDO().equals("S")) || (
                        !endereco.getPRINCIPAL().equals("S") &&
                                !endereco.getCODIGO().equals(codigoEndereco) &&
                                !endereco.getTIPO().equals("C"))) {
                    continue;
                }

                // Each candidate overwrites the previous one, so the last one wins unless the loop
                // breaks. For example, with code "X" and candidates A (principal) and B (type
                // "C"), neither matches "X", so the address ends as B. With an empty code, A is
                // taken and the loop stops.
                pessoaImpl.setENDERECO(new PessoaEnderecoImpl(endereco));
                // Para no endereço informado ou, sem código informado, no principal
                if ((endereco.getCODIGO().equals(codigoEndereco)) || ((codigoEndereco.isEmpty()) && (endereco.getPRINCIPAL().equals("S")))) {
                    break;
                }
            }
        }
    }

    /**
     * Returns "" on success or when the license check fails; otherwise it returns the
     * configuration error text.
     */
    public String selecionarItemAtendimento(BNAtendimentoItem item) {
        if (!this.verificarLicenca()) {
            return "";
        }

        this.carregarDadosProduto(item);
        String retorno = this.configurarImpostosProduto(item.getDADOS_PRODUTO(), item.getOPERACAO_FISCAL());
        // A null result is reported as "Erro desconhecido", the same as in
        // calcularImpostosProduto.
        if ((retorno == null) || !retorno.isEmpty()) {
            return (retorno == null ? "Erro desconhecido" : retorno);
        }

        calcularImpostosProduto(item);
        return "";
    }

    public String configurarImpostosProduto(BNProduto produto, String operacaoFiscal) {
        // A unit value of one is used only to configure taxes. With a null product, the cost is
        // skipped and the overload returns its "product not informed" message.
        MovimentacaoValores movimentacaoValores = new MovimentacaoValores(BigDecimalEx.um);
        if (produto != null) {
            movimentacaoValores.setCUSTO_DIRETO(new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_CUSTO()));
        }
        movimentacaoValores.setOPERACAO_FISCAL(operacaoFiscal);
        return this.configurarImpostosProduto(produto, movimentacaoValores);
    }

    public void calcularImpostosProduto(BNAtendimentoItem item) {
        // Discount is the item's own discount value plus its share of the total discount, and the
        // surcharge is built the same way.
        MovimentacaoValores movimentacaoValores = new MovimentacaoValores(item.getVALOR_UNITARIO(), item.getQUANTIDADE());
        movimentacaoValores.setDESCONTO(new BigDecimalEx(item.getDESCONTO_VALOR()).add(item.getDESCONTO_TOTALIZACAO()));
        movimentacaoValores.setACRESCIMO(new BigDecimalEx(item.getACRESCIMO_VALOR()).add(item.getACRESCIMO_TOTALIZACAO()));
        movimentacaoValores.setOPERACAO_FISCAL(item.getOPERACAO_FISCAL());

        // The product must be loaded before its first price is read, and getPRECOS() needs at
        // least one entry.
        this.carregarDadosProduto(item);
        movimentacaoValores.setCUSTO_DIRETO(new BigDecimalEx(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_CUSTO()));

        // Only IPI, ICMS ST and FCP ST are copied back to the item, as formatted strings. The
        // other computed values are discarded.
        TributacaoValores tributacaoValores = this.calcularImpostosProduto(item.getDADOS_PRODUTO(), movimentacaoValores);
        item.setVALOR_IPI(tributacaoValores.getIPI().getVALOR().formatar());

        item.setVALOR_ICMS_ST(tributacaoValores.getICMS().getST_VALOR().formatar());
        item.setVALOR_FCP_ST(tributacaoValores.getICMS().getFCP_ST_VALOR().formatar());
    }

    /**
     * Unit-value variant for a product without an order item. It needs a non-null product with at
     * least one price.
     */
    public TributacaoValores calcularImpostosProduto(BNProduto produto, String operacaoFiscal, BigDecimalEx valorUnitario) {
        MovimentacaoValores movimentacaoValores = new MovimentacaoValores(valorUnitario);
        movimentacaoValores.setCUSTO_DIRETO(new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_CUSTO()));
        movimentacaoValores.setOPERACAO_FISCAL(operacaoFiscal);

        return this.calcularImpostosProduto(produto, movimentacaoValores);
    }

    public TributacaoValores calcularImpostosProduto(final BNProduto produto, MovimentacaoValores movimentacaoValores) {
        if (!this.verificarLicenca()) {
            return new TributacaoValores();
        }

        String retorno = this.configurarImpostosProduto(produto, movimentacaoValores);
        // Calculation runs only after a successful configuration, so any error skips the inherited
        // calculation.
        if ((retorno != null) && (retorno.isEmpty())) {
            return super.calcularImpostosProduto();
        }

        // The error is shown as a toast on the UI thread, which requires context to be an
        // Activity, and an empty TributacaoValores is returned.
        final String mensagemErro = (retorno == null ? "Erro desconhecido" : retorno);
        ((Activity) this.context).runOnUiThread(() -> Toast.makeText(MovimentacaoCalcularValores.this.context, mensagemErro + " - " + produto.getNOME(), Toast.LENGTH_SHORT).show());

        return new TributacaoValores();
    }

    /** Carrega os dados do produto do item quando ainda não foram carregados */
    private void carregarDadosProduto(BNAtendimentoItem item) {
        // An empty product code counts as not loaded, so a placeholder product is replaced by the
        // database record.
        if ((item.getDADOS_PRODUTO() == null) || item.getDADOS_PRODUTO().getCODIGO().isEmpty()) {
            item.setDADOS_PRODUTO(DatabaseHelper.getInstance(this.context).getDadosProduto(item.getPRODUTO()));
        }
    }

    private boolean verificarLicenca() {
        // A license object must exist and nota fiscal emission must be permitted.
        return ((Configuracoes.instance.getLicenca() != null) && (PermissionChecker.possuiEmissaoNotaFiscal(false)));
    }

    public String configurarImpostosProduto(BNProduto produto, MovimentacaoValores movimentacaoValores) {
        if (!this.verificarLicenca()) {
            return "";
        }

        if (produto == null) {
            return "Não foi informado os dados do produto (MovimentacaoCalcularValores.configurarImpostosProduto)";
        }

        // Tax data is loaded onto the product before it is wrapped, so ProdutoImpl sees it.
        this.carregarDadosTributariosProduto(produto);
        try {
            super.configurarImpostosProduto(new ProdutoImpl(produto), movimentacaoValores);
            return "";
        } catch (ConfiguracaoTributariaException e) {
            // Invalid settings are listed one per line after a blank line. For example, message
            // "M" with settings a and b gives "M\n\n* a\n* b".
            return e.getMessage() + "\n\n* " + Utils.join(e.getConfiguracoesInvalidas().toArray(), "\n* ");
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private void carregarDadosTributariosProduto(BNProduto produto) {
        // An empty Simples Nacional ICMS field is taken as the sign that the tax data has not been
        // loaded yet.
        if (produto.getTRIBUTARIO().getICMS_SIMPLES_NACIONAL().isEmpty()) {
            DatabaseHelper.getInstance(this.context).getProdutoDadosTributarios(produto);
        }
    }

    //endregion
}
