/*
 * Turns a BNAtendimento, and an optional BNNotaFiscal, into the printable Atendimento record used
 * for the printout. converter fills one shared registro field through a fixed series of private
 * steps: company, customer, transport, items, payments, totals, notes, signature, and finally the
 * nota block. When a nota is given, its data takes over from the atendimento's. The company comes
 * from the nota's issuer fields, items and the grand total are read from the nota XML when it is
 * present, and encargos are left out of the total. Missing customer, carrier and product data is
 * loaded through DatabaseHelper.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import br.com.soldanex.atendimentos.AtendimentoUtils;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.rentetix.notasfiscais.modelos.FormatosDanfe;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;
import com.soldanex.orders.printer.lib.atendimentos.shared.AtendimentoItem;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.shared.BNCidade;
import com.soldanex.orders.shared.BNEstado;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNPessoaTelefone;
import com.soldanex.orders.shared.BNUnidadeMedida;
import com.amazonaws.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

public class AtendimentoConverter {
    private final Context context;
    private final BNAtendimento atendimento;
    /**
     * Created once per converter and filled in place by every step; valorItens is added to rather
     * than reset, so one converter call per instance gives the expected sum.
     */
    private final Atendimento registro;

    public AtendimentoConverter(Context context, BNAtendimento atendimento) {
        this.registro = new Atendimento();
        this.context = context;
        this.atendimento = atendimento;
    }

    public Atendimento converter() {
        // Passing null makes every step use only the atendimento's own data and the unit
        // configuration.
        return converter(null);
    }

    public Atendimento converter(BNNotaFiscal notaFiscal) {
        // Offline codes are swapped for CODIGO_OFFLINE, so an atendimento not yet synced still
        // prints a readable number.
        this.registro.codigo = Utils.isCodigoOffline(atendimento.getCODIGO()) ? atendimento.getCODIGO_OFFLINE() : atendimento.getCODIGO();
        this.registro.data = Utils.dateTimeFromRest(atendimento.getDATA());

        this.registro.vendedor = Configuracoes.instance.getVendedor().getNOME();
        this.registro.tipoAtendimentoDescricao = atendimento.getTIPO_ATENDIMENTO_EXIBICAO();

        // Must run before converterItens and converterTotalizacao only in the sense that all steps
        // write separate fields; the order matters for valorItens, which converterItens starts
        // from its current value.
        this.converterEmpresa(notaFiscal);

        this.converterCliente();
        this.converterDadosTransporte();
        this.converterItens(notaFiscal);
        this.converterPagamentos(notaFiscal);
        this.converterTotalizacao(notaFiscal);

        this.converterObservacoes();

        this.converterAssinatura();

        // NotaFiscalConverter also receives null when no nota was passed.
        this.registro.notaFiscal = new NotaFiscalConverter(notaFiscal).converter();

        return registro;
    }

    /**
     * Converte a empresa (unidade ou emitente da nota fiscal)
     */
    private void converterEmpresa(BNNotaFiscal notaFiscal) {
        BNPessoa empresa;
        // The unit's own registered person is used unless a nota exists with a non-blank EMISSOR;
        // only then are the nota's UNIDADE_* fields used as issuer.
        if (notaFiscal == null || StringUtils.isBlank(notaFiscal.getEMISSOR())) {
            empresa = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();
        } else {
            empresa = converterEmitenteParaPessoa(notaFiscal);
        }

        this.registro.empresaNome = empresa.getNOME();
        this.registro.empresaDocumento1 = empresa.getDOCUMENTO();
        this.registro.empresaDocumento2 = empresa.getDOCUMENTO2();

        BNPessoaEndereco empresaEndereco = empresa.getENDERECO();
        this.registro.empresaEndereco = empresaEndereco.getENDERECO();
        this.registro.empresaEnderecoNumero = empresaEndereco.getNUMERO();
        this.registro.empresaEnderecoComplemento = empresaEndereco.getCOMPLEMENTO();
        this.registro.empresaEnderecoBairro = empresaEndereco.getBAIRRO();
        this.registro.empresaEnderecoCep = empresaEndereco.getCEP();
        this.registro.empresaEnderecoCidade = empresaEndereco.getCIDADE().getNOME();
        this.registro.empresaEnderecoUF = empresaEndereco.getESTADO().getSIGLA();
        this.registro.empresaTelefone = empresa.getTELEFONE().getTelefoneFormatado();
    }

    /**
     * Builds a throwaway BNPessoa from the nota's UNIDADE_* columns, so converterEmpresa can read
     * both sources the same way. The address and the phone are each wrapped in a one-element list,
     * which is the form converterEmpresa reads back through getENDERECO and getTELEFONE.
     */
    private BNPessoa converterEmitenteParaPessoa(BNNotaFiscal notaFiscal) {
        BNPessoa empresa;
        empresa = new BNPessoa();
        empresa.setNOME(notaFiscal.getUNIDADE_RAZAO_SOCIAL());
        empresa.setDOCUMENTO(notaFiscal.getUNIDADE_CNPJ());
        empresa.setDOCUMENTO2(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL());

        BNPessoaEndereco enderecoEmpresa = new BNPessoaEndereco();
        enderecoEmpresa.setENDERECO(notaFiscal.getUNIDADE_ENDERECO_LOGRADOURO());
        enderecoEmpresa.setNUMERO(notaFiscal.getUNIDADE_ENDERECO_NUMERO());
        enderecoEmpresa.setCOMPLEMENTO(notaFiscal.getUNIDADE_ENDERECO_COMPLEMENTO());
        enderecoEmpresa.setBAIRRO(notaFiscal.getUNIDADE_ENDERECO_BAIRRO());
        enderecoEmpresa.setCEP(notaFiscal.getUNIDADE_ENDERECO_CEP());

        BNCidade cidadeEnderecoEmpresa = new BNCidade();
        cidadeEnderecoEmpresa.setNOME(notaFiscal.getUNIDADE_ENDERECO_CIDADE_NOME());
        enderecoEmpresa.setCIDADE(cidadeEnderecoEmpresa);

        BNEstado estadoEnderecoEmpresa = new BNEstado();
        estadoEnderecoEmpresa.setSIGLA(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA());
        enderecoEmpresa.setESTADO(estadoEnderecoEmpresa);

        ArrayList<BNPessoaEndereco> enderecosPessoa = new ArrayList<>();
        enderecosPessoa.add(enderecoEmpresa);
        empresa.setENDERECOS(enderecosPessoa);

        BNPessoaTelefone unidadeTelefone = new BNPessoaTelefone();
        unidadeTelefone.setTELEFONE(notaFiscal.getUNIDADE_TELEFONE());
        ArrayList<BNPessoaTelefone> telefonesPessoa = new ArrayList<>();
        telefonesPessoa.add(unidadeTelefone);
        empresa.setTELEFONES(telefonesPessoa);
        return empresa;
    }

    private void converterCliente() {
        // An empty CLIENTE code means the sale has no customer, and all cliente* fields are left
        // unset.
        if (atendimento.getCLIENTE().isEmpty())
            return;

        BNPessoa cliente = atendimento.getDADOS_CLIENTE();
        // DADOS_CLIENTE is filled lazily from the database and written back to the atendimento, so
        // later conversions of the same object skip the lookup. If the person is not found
        // locally, the customer block stays empty.
        if (cliente == null) {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            BNPessoa pessoa = db.getPessoa(atendimento.getCLIENTE());
            if (pessoa == null)
                return;

            cliente = db.getDadosPessoa(pessoa);
            atendimento.setDADOS_CLIENTE(cliente);
        }

        this.registro.clienteNome = cliente.formatarNomeApelido();
        this.registro.clienteDocumento1 = cliente.getDOCUMENTO();
        this.registro.clienteDocumento2 = cliente.getDOCUMENTO2();

        BNPessoaEndereco enderecoCliente = cliente.getENDERECO();
        this.registro.clienteEndereco = enderecoCliente.getENDERECO();
        this.registro.clienteEnderecoNumero = enderecoCliente.getNUMERO();
        this.registro.clienteEnderecoComplemento = enderecoCliente.getCOMPLEMENTO();
        this.registro.clienteEnderecoBairro = enderecoCliente.getBAIRRO();
        this.registro.clienteEnderecoCep = enderecoCliente.getCEP();
        // Cities and states of a country are linked objects only when that country's tables are
        // available on the device. Otherwise the address carries free-text foreign city and state
        // fields, and those are printed instead.
        if (Utils.isPaisCidadesEstadosBaixado(enderecoCliente.getPAIS().getCODIGO())) {
            this.registro.clienteEnderecoCidade = enderecoCliente.getCIDADE().getNOME();
            this.registro.clienteEnderecoUF = enderecoCliente.getESTADO().getSIGLA();
        } else {
            this.registro.clienteEnderecoCidade = enderecoCliente.getCIDADE_ESTRANGEIRA();
            this.registro.clienteEnderecoUF = enderecoCliente.getESTADO_ESTRANGEIRO();
        }
        this.registro.clienteTelefone = cliente.getTELEFONE().getTelefoneFormatado();
    }

    private void converterDadosTransporte() {
        this.converterTransportadora();

        // The plate and its state are skipped when blank or when they hold the literal text "NULL"
        // in any letter case, which can arrive as a value instead of a real null.
        if (!StringUtils.isBlank(atendimento.getTRANSPORTE_VEICULO_PLACA()))
            if (!atendimento.getTRANSPORTE_VEICULO_PLACA().toUpperCase().equals("NULL"))
                this.registro.transporteVeiculoPlaca = atendimento.getTRANSPORTE_VEICULO_PLACA();

        if (!StringUtils.isBlank(atendimento.getTRANSPORTE_VEICULO_ESTADO_SIGLA()))
            if (!atendimento.getTRANSPORTE_VEICULO_ESTADO_SIGLA().toUpperCase().equals("NULL"))
                this.registro.transporteVeiculoEstado = atendimento.getTRANSPORTE_VEICULO_ESTADO_SIGLA();

        // The freight mode is printed only when it is set and differs from SEM_FRETE.
        if (!StringUtils.isBlank(atendimento.getFRETE_MODALIDADE()))
            if (!atendimento.getFRETE_MODALIDADE().equals(ModalidadesFrete.SEM_FRETE.getValor()))
                this.registro.transporteModalidade = atendimento.getDESCRICAO_FRETE_MODALIDADE(context);

    }

    private void converterTransportadora() {
        // The carrier is looked up by code every time. Phones and emails are loaded onto it before
        // getEMAIL and getTELEFONE are read, because getPessoa alone is not relied on to fill
        // them.
        if (atendimento.getTRANSPORTADORA().isEmpty())
            return;
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        BNPessoa transportadora = db.getPessoa(atendimento.getTRANSPORTADORA());
        if (transportadora == null)
            return;
        transportadora.setTELEFONES(db.getPessoaTelefones(transportadora.getCODIGO()));
        transportadora.setEMAILS(db.getPessoaEmails(transportadora.getCODIGO()));

        this.registro.transportadoraNome = transportadora.getNOME_EXIBICAO();
        this.registro.transportadoraEmail = transportadora.getEMAIL().getEMAIL();
        this.registro.transportadoraTelefone = transportadora.getTELEFONE().getTelefoneFormatado();
    }

    private void converterItens(BNNotaFiscal notaFiscal) {
        if (atendimento.getITENS().isEmpty())
            return;

        // Items come from the atendimento when there is no nota or its XML is empty; otherwise the
        // XML det entries are the source, so the printout matches the issued document.
        if (notaFiscal == null || notaFiscal.getNFE().getXML().isEmpty()) {
            List<AtendimentoItem> items = new ArrayList<>();
            AtendimentoUtils atendimentoUtils = new AtendimentoUtils();
            // Runs over the whole atendimento before the loop, so each AtendimentoItemConverter
            // reads item values after calcularRateioAtendimento has processed them.
            atendimentoUtils.calcularRateioAtendimento(atendimento);

            for (BNAtendimentoItem item : atendimento.getITENS()) {
                AtendimentoItem atendimentoItem = new AtendimentoItemConverter(context, item).converter();
                items.add(atendimentoItem);
                // valorItens is the running sum of item totals net of their discounts. For
                // example, items of 30 with discount 5 and 20 with discount 0 give 45.
                this.registro.valorItens = new BigDecimalEx(this.registro.valorItens).add(atendimentoItem.total).subtract(atendimentoItem.desconto).doubleValue();
            }
            this.registro.itens = items;
            // In this branch the overall discount is taken from the atendimento; the XML branch
            // leaves valorDescontos untouched.
            this.registro.valorDescontos = new BigDecimalEx(atendimento.getTOTAL_DESCONTO_VALOR()).doubleValue();
        } else {
            adicionarItensDoXMLdaNota(notaFiscal.getNFE().getXML());
        }
    }

    private void adicionarItensDoXMLdaNota(String xml) {
        List<AtendimentoItem> items = new ArrayList<>();
        int indexItem = 1;
        // det elements are fetched one at a time by their nItem attribute, starting at 1 and
        // counting up. The loop stops at the first number that returns an empty string, so a gap
        // in numbering ends the list there.
        String item = PrinterUtils.getTagValue(xml, "det", "nItem=\"" + indexItem + "\"", false);
        while (!item.isEmpty()) {
            String imposto = PrinterUtils.getTagValue(item, "imposto");

            BigDecimalEx vIPI = new BigDecimalEx(0);
            String ipi = PrinterUtils.getTagValue(imposto, "IPI");
            // vIPI stays 0 unless the item has an IPI group that contains IPITrib.
            if (!ipi.isEmpty()) {
                String ipiTrib = PrinterUtils.getTagValue(ipi, "IPITrib");
                if (!ipiTrib.isEmpty()) {
                    vIPI = new BigDecimalEx(PrinterUtils.getTagValue(ipiTrib, "vIPI"));
                }
            }

            BigDecimalEx vICMSST = new BigDecimalEx(0);
            BigDecimalEx vFCPST = new BigDecimalEx(0);
            String icms = PrinterUtils.getTagValue(imposto, "ICMS");
            // ICMS-ST and FCP-ST values are read from anywhere inside the ICMS group, whatever its
            // sub-tag; without an ICMS group both stay 0.
            if (!icms.isEmpty()) {
                vICMSST = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vICMSST"));
                vFCPST = new BigDecimalEx(PrinterUtils.getTagValue(icms, "vFCPST"));
            }

            AtendimentoItem atendimentoItem = new AtendimentoItem();
            atendimentoItem.nome = PrinterUtils.getTagValue(item, "xProd");
            atendimentoItem.codigo = PrinterUtils.getTagValue(item, "cProd");
            atendimentoItem.quantidade = new BigDecimalEx(PrinterUtils.getTagValue(item, "qCom")).doubleValue();
            atendimentoItem.unidadeMedidaVenda = PrinterUtils.getTagValue(item, "uCom").toUpperCase();
            atendimentoItem.icmsSt = vICMSST.doubleValue();
            atendimentoItem.ipi = vIPI.doubleValue();
            atendimentoItem.fcpSt = vFCPST.doubleValue();
            atendimentoItem.cfop = PrinterUtils.getTagValue(item, "CFOP");
            atendimentoItem.desconto = new BigDecimalEx(PrinterUtils.getTagValue(item, "vDesc")).doubleValue();

            DatabaseHelper db = DatabaseHelper.getInstance(context);
            BNUnidadeMedida unidadeMedida = db.getUnidadeMedidaBySigla(atendimentoItem.unidadeMedidaVenda);
            // A unit found locally decides fractional quantity by its QUANTIDADE_FRACIONADA flag.
            // An unknown unit counts as fractional unless its code is exactly "UN".
            if (unidadeMedida != null) {
                atendimentoItem.unidadeMedidaVendaFracionada = unidadeMedida.getQUANTIDADE_FRACIONADA().equals("S");
            } else {
                atendimentoItem.unidadeMedidaVendaFracionada = !atendimentoItem.unidadeMedidaVenda.equals("UN");
            }

            // The unit price spreads vOutro and the item's taxes over the quantity and adds them
            // to vUnCom, then rounds. For example, vUnCom 10, qCom 2, vIPI 1 and the rest 0 give
            // 10 + 1/2 = 10.50.
            atendimentoItem.preco = new BigDecimalEx(PrinterUtils.getTagValue(item, "vUnCom"))
                    .add(new BigDecimalEx(PrinterUtils.getTagValue(item, "vOutro")).divide(atendimentoItem.quantidade))
                    .add(new BigDecimalEx(atendimentoItem.ipi).divide(atendimentoItem.quantidade))
                    .add(new BigDecimalEx(atendimentoItem.icmsSt).divide(atendimentoItem.quantidade))
                    .add(new BigDecimalEx(atendimentoItem.fcpSt).divide(atendimentoItem.quantidade))
                    .arredondar()
                    .doubleValue();

            // The line total is vProd plus vOutro plus the three taxes. The discount is kept apart
            // and is only subtracted into valorItens.
            atendimentoItem.total = (new BigDecimalEx(PrinterUtils.getTagValue(item, "vProd")))
                    .add(PrinterUtils.getTagValue(item, "vOutro"))
                    .add(vICMSST)
                    .add(vIPI)
                    .add(vFCPST)
                    .doubleValue();
            items.add(atendimentoItem);

            this.registro.valorItens = new BigDecimalEx(this.registro.valorItens).add(atendimentoItem.total).subtract(atendimentoItem.desconto).doubleValue();

            // Totais de impostos calculado baseado nos impostos do XML
            if (!PrinterUtils.getTagValue(item, "vTotTrib").isEmpty()) {
                // vTotTrib is copied per item only when the item has that tag and the unit setting
                // TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS is "S".
                if (Configuracoes.instance.getConfiguracoesUnidade().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S")) {
                    atendimentoItem.totalImpostos = new BigDecimalEx(PrinterUtils.getTagValue(item, "vTotTrib")).doubleValue();
                }
            }

            indexItem++;
            item = PrinterUtils.getTagValue(xml, "det", "nItem=\"" + indexItem + "\"", false);
        }
        // In this branch valorDescontos is not set; each item's desconto is already taken off
        // inside valorItens.
        this.registro.itens = items;
    }

    private void converterPagamentos(BNNotaFiscal notaFiscal) {
        if (atendimento.getPAGAMENTOS().isEmpty())
            return;

        // valorTotal is the amount still to be covered by payments. With a nota, encargos are
        // taken out first, matching the total shown by converterTotalizacao.
        BigDecimalEx valorTotal = new BigDecimalEx(atendimento.getTOTAL());
        if (notaFiscal != null)
            valorTotal = new BigDecimalEx(atendimento.getTOTAL()).subtract(atendimento.getTOTAL_ENCARGOS()).arredondar();

        List<FormaPagamento> formasPagamento = new ArrayList<>();

        // Payments are applied in order until they exceed the remaining amount. For example, a
        // total of 100 with payments of 60 and 50 leaves 40 and then -10. The second payment is
        // printed as 50 + (-10) = 40, and any later payments are dropped.
        for (BNAtendimentoPagamento pagamento : com.soldanex.orders.componentes.AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
            valorTotal = valorTotal.subtract(pagamento.getVALOR()).arredondar();
            if (valorTotal.menorQue(0)) {
                // The payment is cloned before its value is cut, so the atendimento's own payment
                // list keeps the original amount.
                pagamento = SerializationUtils.clone(pagamento);
                pagamento.setVALOR(new BigDecimalEx(pagamento.getVALOR()).add(valorTotal).toString());
                formasPagamento.add(new PagamentoConverter(pagamento).converter());
                break;
            } else {
                formasPagamento.add(new PagamentoConverter(pagamento).converter());
            }
        }
        this.registro.formasPagamento = formasPagamento;
    }

    private void converterTotalizacao(BNNotaFiscal notaFiscal) {
        // valorICMS is taken from TOTAL_ICMS_ST, the substitution-tax total, not from a plain ICMS
        // total.
        this.registro.valorICMS = new BigDecimalEx(atendimento.getTOTAL_ICMS_ST()).doubleValue();
        this.registro.valorIPI = new BigDecimalEx(atendimento.getTOTAL_IPI()).doubleValue();
        this.registro.valorFCP_ST = new BigDecimalEx(atendimento.getTOTAL_FCP_ST()).doubleValue();
        this.registro.valorFrete = new BigDecimalEx(atendimento.getFRETE_VALOR()).doubleValue();
        this.registro.valorTotal = new BigDecimalEx(atendimento.getTOTAL()).doubleValue();

        // Without a nota, encargos are printed as their own line and stay inside valorTotal. With
        // a nota, they are subtracted from the total and valorTotalEncargos is left unset.
        if (notaFiscal == null)
            this.registro.valorTotalEncargos = new BigDecimalEx(atendimento.getTOTAL_ENCARGOS()).doubleValue();
        else
            this.registro.valorTotal = new BigDecimalEx(atendimento.getTOTAL()).subtract(atendimento.getTOTAL_ENCARGOS()).arredondar().doubleValue();

        // When the nota XML has a total group, its document total replaces the value computed
        // above. If the group is missing, the method returns and the computed value stays.
        if (notaFiscal != null && !notaFiscal.getNFE().getXML().isEmpty()) {
            String total = PrinterUtils.getTagValue(notaFiscal.getNFE().getXML(), "total");
            if (total.isEmpty())
                return;

            // CF-e (SAT) traz o total em vCFe; NF-e e NFC-e em vNF
            this.registro.valorTotal = new BigDecimalEx(PrinterUtils.getTagValue(total, FormatosDanfe.SAT_CFE.getValor().equals(notaFiscal.getNFE().getMODELO_DANFE()) ? "vCFe" : "vNF")).doubleValue();
            // vTotTrib is shown only when the unit setting is "S"; otherwise valorImpostos is left
            // unset.
            if (Configuracoes.instance.getConfiguracoesUnidade().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S")) {
                this.registro.valorImpostos = new BigDecimalEx(PrinterUtils.getTagValue(total, "vTotTrib")).doubleValue();
            }
        }
    }

    private void converterObservacoes() {
        this.registro.observacoes = atendimento.getTEXTOS().getOBSERVACAO();
        // A newline separates the two texts only when both are non-empty, so neither a leading nor
        // a trailing blank line is printed.
        if (!this.registro.observacoes.isEmpty()) {
            if (!atendimento.getTEXTOS().getOBSERVACAO_ENTREGA().isEmpty()) {
                this.registro.observacoes += "\n";
            }
        }
        this.registro.observacoes += atendimento.getTEXTOS().getOBSERVACAO_ENTREGA();
    }

    private void converterAssinatura() {
        // Only the flag value "N" skips the signature; any other value tries to load the image.
        if (atendimento.getASSINATURA().equals("N"))
            return;

        // The signature image is expected at the device's pictures/assinaturas folder plus the
        // atendimento code and ".jpg". It is looked up by CODIGO, not by the offline code used for
        // registro.codigo.
        String caminhoAssinatura = Utils.getDeviceDir(context, "pictures", "assinaturas");
        caminhoAssinatura += atendimento.getCODIGO() + ".jpg";

        File file = new File(caminhoAssinatura);
        if (!file.exists())
            return;

        // A decode failure is only logged, and the record is printed without a signature.
        try {
            Bitmap assinatura = BitmapFactory.decodeFile(caminhoAssinatura);
            this.registro.assinatura = assinatura;
        } catch (Exception e) {
            Log.e("Assinatura", e.getMessage());
        }
    }
}
