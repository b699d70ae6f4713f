/*
 * Builds the printable receipt-of-payment record (RecebimentoValores) from one BNAtendimento,
 * pulling company data from Configuracoes, client data and receipts from the local database, and
 * payment methods from the atendimento itself. converter() fills one RecebimentoValores held in a
 * field, so each converter instance yields a single record, and repeat calls write onto that same
 * object. Each receipt line is delegated to RecebimentoValoresItemConverter and each payment to
 * PagamentoConverter. The step methods are independent, except that converterCliente may cache
 * client details on the atendimento.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNAtendimentoRecebimento;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.RecebimentoValores;
import com.soldanex.orders.printer.lib.recebimento_valores.shared.RecebimentoValoresItem;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;

import java.util.ArrayList;
import java.util.List;

public class RecebimentoValoresConverter {

    private final Context context;
    private final BNAtendimento atendimento;
    private final RecebimentoValores registro = new RecebimentoValores();

    public RecebimentoValoresConverter(Context context, BNAtendimento atendimento) {
        this.context = context;
        this.atendimento = atendimento;
    }

    public RecebimentoValores converter() {
        // Picks CODIGO_OFFLINE instead of CODIGO whenever Utils.isCodigoOffline says the main code
        // is an offline one. Both data and dataHora are parsed from the same DATA value.
        registro.codigo = Utils.isCodigoOffline(atendimento.getCODIGO()) ? atendimento.getCODIGO_OFFLINE() : atendimento.getCODIGO();
        registro.data = Utils.dateFromRest(atendimento.getDATA());
        registro.dataHora = Utils.dateTimeFromRest(atendimento.getDATA());
        registro.vendedor = Configuracoes.instance.getVendedor().getNOME();

        converterEmpresa();
        converterCliente();
        converterRecebimentosItens();
        converterPagamentos();
        converterTotalizacao();

        return registro;
    }

    private void converterEmpresa() {
        final BNPessoa empresa = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();

        registro.empresaNome = empresa.getNOME();
        registro.empresaDocumento1 = empresa.getDOCUMENTO();
        registro.empresaDocumento2 = empresa.getDOCUMENTO2();

        final BNPessoaEndereco endereco = empresa.getENDERECO();
        registro.empresaEndereco = endereco.getENDERECO();
        registro.empresaEnderecoNumero = endereco.getNUMERO();
        registro.empresaEnderecoComplemento = endereco.getCOMPLEMENTO();
        registro.empresaEnderecoBairro = endereco.getBAIRRO();
        registro.empresaEnderecoCep = endereco.getCEP();
        registro.empresaEnderecoCidade = endereco.getCIDADE().getNOME();
        registro.empresaEnderecoUF = endereco.getESTADO().getSIGLA();

        registro.empresaTelefone = empresa.getTELEFONE().getTelefoneFormatado();
    }

    /**
     * Leaves every client field unset when the atendimento has no client code, or when that code
     * is not found in the database.
     */
    private void converterCliente() {
        if (atendimento.getCLIENTE().isEmpty()) {
            return;
        }

        BNPessoa cliente = atendimento.getDADOS_CLIENTE();

        // Loads client details only if the atendimento lacks them. It stores the result back with
        // setDADOS_CLIENTE, so later conversions of the same atendimento skip the database.
        if (cliente == null) {
            final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

            final BNPessoa pessoa = dbHelper.getPessoa(atendimento.getCLIENTE());
            if (pessoa == null) {
                return;
            }

            cliente = dbHelper.getDadosPessoa(pessoa);
            atendimento.setDADOS_CLIENTE(cliente);
        }

        registro.clienteNome = cliente.formatarNomeApelido();
        registro.clienteDocumento1 = cliente.getDOCUMENTO();
        registro.clienteDocumento2 = cliente.getDOCUMENTO2();

        final BNPessoaEndereco endereco = cliente.getENDERECO();
        registro.clienteEndereco = endereco.getENDERECO();
        registro.clienteEnderecoNumero = endereco.getNUMERO();
        registro.clienteEnderecoComplemento = endereco.getCOMPLEMENTO();
        registro.clienteEnderecoBairro = endereco.getBAIRRO();
        registro.clienteEnderecoCep = endereco.getCEP();

        // Uses city and state from the lookup tables only when those tables are downloaded for the
        // client's country. Otherwise it prints the free-text foreign city and state.
        if (Utils.isPaisCidadesEstadosBaixado(endereco.getPAIS().getCODIGO())) {
            registro.clienteEnderecoCidade = endereco.getCIDADE().getNOME();
            registro.clienteEnderecoUF = endereco.getESTADO().getSIGLA();
        } else {
            registro.clienteEnderecoCidade = endereco.getCIDADE_ESTRANGEIRA();
            registro.clienteEnderecoUF = endereco.getESTADO_ESTRANGEIRO();
        }

        registro.clienteTelefone = cliente.getTELEFONE().getTelefoneFormatado();
    }

    private void converterRecebimentosItens() {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        // Always replaces the atendimento's RECEBIMENTOS with a fresh database read keyed by
        // CODIGO, not by the offline code. Any receipts already held in memory are discarded.
        atendimento.setRECEBIMENTOS(dbHelper.getAtendimentoRecebimentos(atendimento.getCODIGO()));

        // With no receipts, registro.itens keeps whatever the RecebimentoValores constructor gave
        // it.
        if (atendimento.getRECEBIMENTOS().isEmpty()) {
            return;
        }

        final List<RecebimentoValoresItem> items = new ArrayList<>();

        for (final BNAtendimentoRecebimento recebimento : atendimento.getRECEBIMENTOS()) {
            items.add(new RecebimentoValoresItemConverter(context, recebimento).converter());
        }

        registro.itens = items;
    }

    private void converterPagamentos() {
        // The emptiness check covers all payments, but only the active ones are converted. An
        // atendimento whose payments are all inactive therefore gets an empty formasPagamento list
        // rather than the default value.
        if (atendimento.getPAGAMENTOS().isEmpty()) {
            return;
        }

        final List<FormaPagamento> pagamentos = new ArrayList<>();

        for (final BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
            pagamentos.add(new PagamentoConverter(pagamento).converter());
        }

        registro.formasPagamento = pagamentos;
    }

    private void converterTotalizacao() {
        // Open instalments are summed for the client code and rounded once here, so saldoDevedor
        // and valorTotalDebitos start from the same rounded figure.
        final BigDecimalEx valorDebitosEmAberto = DatabaseHelper.getInstance(context).getValorTotalParcelasEmAberto(atendimento.getCLIENTE()).arredondar();

        registro.totalRecebido = new BigDecimalEx(atendimento.getTOTAL()).doubleValue();
        registro.saldoDevedor = valorDebitosEmAberto.doubleValue();
        // Total debts combine what is still open with what this atendimento received. For example,
        // 150.00 open plus 50.00 received gives 200.00, rounded again after the addition.
        registro.valorTotalDebitos = valorDebitosEmAberto.add(atendimento.getTOTAL()).arredondar().doubleValue();
    }
}
