/*
 * Fills one printable NotaPromissoria for a single installment of a service: number, due date,
 * amount in figures and words, issuing company, customer, and signing place and date. converter
 * runs the company and customer steps before building the signing city, because that city is
 * copied from the customer fields. The customer step may load the customer from the database and
 * store it back on the service, so later conversions of the same service reuse it.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.componentes.FormatadorMoeda;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.printer.lib.nota_promissoria.NotaPromissoria;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class NotaPromissoriaConverter {

    private final NotaPromissoria registro;

    private final Context context;
    private final BNAtendimento atendimento;
    private final BNFinanceiroReceita parcela;

    public NotaPromissoriaConverter(Context context, BNAtendimento atendimento, BNFinanceiroReceita parcela) {
        this.registro = new NotaPromissoria();
        this.context = context;
        this.atendimento = atendimento;
        this.parcela = parcela;
    }

    public NotaPromissoria converter() {
        registro.numeroAtendimento = atendimento.getCodigoAtendimentoExibicao();

        registro.vencimento = Utils.dateFromRest(parcela.getDATA_VENCIMENTO());

        // Long date style in the device's default locale, used for both the due-date text and the
        // signing date.
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        // The due date is parsed with the pattern yyyy-MM-dd, so it must arrive in that form.
        Date date = Utils.converterStringParaDate("yyyy-MM-dd", parcela.getDATA_VENCIMENTO());
        registro.descritivoData = df.format(date);

        registro.valor = new BigDecimalEx(parcela.getVALOR()).formatarMoeda();
        // The amount in words comes from FormatadorMoeda, with accents then removed.
        registro.valorExtenso = DatabaseHelper.removeAccents(FormatadorMoeda.getInstance().formatar(new BigDecimalEx(parcela.getVALOR())));

        converterEmpresa();
        converterCliente();

        // Built from the customer city and state. When converterCliente returned early, this
        // converter did not fill them.
        registro.cidadeAssinatura = registro.clienteEnderecoCidade + " / " + registro.clienteEnderecoUF;
        // The signing date is the current device date, not the due date.
        registro.dataAssinatura = df.format(new Date());

        return registro;
    }

    private void converterEmpresa() {
        BNPessoa pessoa = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();
        BNPessoaEndereco endereco = pessoa.getENDERECO();
        registro.empresaNome = pessoa.formatarNomeApelido();
        registro.empresaDocumento = pessoa.getDOCUMENTO();
        registro.empresaEnderecoCidade = endereco.getCIDADE().getNOME();
        registro.empresaEnderecoUF = endereco.getESTADO().getSIGLA();
    }

    /**
     * Leaves the customer fields unset when the service has no customer code or no person is found
     * for it. Customer data cached on the service is used first. Otherwise the person is loaded,
     * completed with getDadosPessoa and cached on the service.
     */
    private void converterCliente() {
        if (atendimento.getCLIENTE().isEmpty()) {
            return;
        }

        BNPessoa pessoa = atendimento.getDADOS_CLIENTE();
        if (pessoa == null) {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

            pessoa = dbHelper.getPessoa(atendimento.getCLIENTE());
            if (pessoa == null) {
                return;
            } else {
                pessoa = dbHelper.getDadosPessoa(pessoa);
                atendimento.setDADOS_CLIENTE(pessoa);
            }
        }

        registro.clienteNome = pessoa.formatarNomeApelido();
        registro.clienteDocumento = pessoa.getDOCUMENTO();

        BNPessoaEndereco endereco = pessoa.getENDERECO();
        registro.clienteEndereco = endereco.getENDERECO();
        registro.clienteEnderecoNumero = endereco.getNUMERO();
        registro.clienteEnderecoComplemento = endereco.getCOMPLEMENTO();
        registro.clienteEnderecoBairro = endereco.getBAIRRO();
        registro.clienteEnderecoCep = endereco.getCEP();

        // City and state come from the registered lists when Utils.isPaisCidadesEstadosBaixado is
        // true for the country code, and from the free-text foreign fields otherwise.
        if (Utils.isPaisCidadesEstadosBaixado(endereco.getPAIS().getCODIGO())) {
            registro.clienteEnderecoCidade = endereco.getCIDADE().getNOME();
            registro.clienteEnderecoUF = endereco.getESTADO().getSIGLA();
        } else {
            registro.clienteEnderecoCidade = endereco.getCIDADE_ESTRANGEIRA();
            registro.clienteEnderecoUF = endereco.getESTADO_ESTRANGEIRO();
        }
    }

}
