package com.soldanex.orders.notaFiscal;

import android.content.Context;
import android.util.Base64;

import br.com.rentetix.notasfiscais.geracaoxml.GeradorQrCode;
import br.com.rentetix.notasfiscais.geracaoxml.GeradorXml;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FormasEmissao;
import br.com.rentetix.notasfiscais.modelos.ModelosNotaFiscal;
import br.com.rentetix.notasfiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.notasfiscais.utilitarios.CertificadoUtils;
import br.com.rentetix.shared.assinatura.AssinadorXml;
import br.com.rentetix.shared.assinatura.CertificadoA1;
import br.com.rentetix.shared.parametros.Ambientes;
import br.com.soldanex.exceptions.ConfiguracaoException;
import br.com.soldanex.notasFiscais.NotaFiscalGeracao;
import br.com.soldanex.notasFiscais.SATCupomFiscalCancelamentoXML;
import br.com.soldanex.notasFiscais.SATCupomFiscalXML;
import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.tributacao.MovimentacaoValores;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.BuildConfig;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNAtendimentoTransporteVolume;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.BNPessoaUnidadeNotaFiscal;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.coreUtils.PessoaEnderecoImpl;
import com.soldanex.orders.coreUtils.PessoaImpl;
import com.soldanex.orders.coreUtils.ProdutoImpl;
import com.soldanex.orders.coreUtils.UnidadeNegocioImpl;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.DadosNotaHolder;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Ponte entre o atendimento (DadosNotaHolder) e o núcleo fiscal: gera a nota (NotaFiscalGeracao),
 * o XML (SATCupomFiscalXML para o SAT, NotaFiscalImpl + GeradorXml para NF-e/NFC-e) e a salva.
 * Erros ficam em getErro() ("" = sucesso).
 */
public class NotaFiscalGerador {

    private final Context context;
    private final NotaFiscalDatabase notaDb;
    private BNNotaFiscal notaFiscal;
    private boolean notaDeCupomFiscal = false;
    private String erro = "";

    public NotaFiscalGerador(Context context, NotaFiscalDatabase notaDb, DadosNotaHolder dadosNota) {
        this.context = context;
        this.notaDb = notaDb;
        this.notaFiscal = dadosNota.getNotaFiscal();
    }

    public String getErro() {
        return erro;
    }

    public void setNotaDeCupomFiscal(boolean notaDeCupomFiscal) {
        this.notaDeCupomFiscal = notaDeCupomFiscal;
    }

    public BNNotaFiscal gerarNotaFiscal(DadosNotaHolder dadosNota) {
        return gerar(dadosNota, "1");
    }

    public BNNotaFiscal gerarNotaFiscalOffline(DadosNotaHolder dadosNota) {
        return gerar(dadosNota, "2");
    }

    private BNNotaFiscal gerar(DadosNotaHolder dadosNota, String origem) {
        erro = "";
        BNAtendimento atendimento = dadosNota.getAtendimento();
        String tipo = atendimento.getTIPO_DOCUMENTO_FISCAL();
        BNNotaFiscal nota = new BNNotaFiscal();
        nota.setCODIGO(UUID.randomUUID().toString());

        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            if (MovimentacaoUtils.cfops.isEmpty()) {
                MovimentacaoUtils.cfops.addAll(db.getCFOPs());
            }

            NotaFiscalGeracao geracao = new NotaFiscalGeracao();
            geracao.iniciarNota(nota, tipo);
            geracao.setNotaDeCupomFiscal(notaDeCupomFiscal);
            geracao.setOrigemNota(origem);

            BNVendedor vendedor = Configuracoes.instance.getVendedor();
            geracao.setResponsavel(vendedor.getCODIGO());
            geracao.setVendedor(vendedor.getCODIGO(), vendedor.getNOME());
            geracao.setTipoOperacao(AtendimentoUtils.getTipoOperacaoNota(atendimento));
            if (atendimento.isOperacaoDevolucao() && !atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) {
                geracao.setTipoMovimentacao("E");
            }
            geracao.setForaEstabelecimento(true);
            geracao.setRecebimentoFuturo(atendimento.getRECEBIMENTO_FUTURO().equals("S"));
            if (!atendimento.getCANAL_VENDA().isEmpty()) {
                geracao.setCanalVenda(atendimento.getCANAL_VENDA());
            }
            geracao.configurarUnidadeNegocio(new UnidadeNegocioImpl(context, Configuracoes.instance.getConfiguracoesUnidade()));

            // destinatário
            BNPessoa cliente = atendimento.getDADOS_CLIENTE();
            if (cliente == null && !atendimento.getCLIENTE().isEmpty()) {
                cliente = db.getPessoa(atendimento.getCLIENTE());
                db.getEnderecosPessoa(cliente);
            }
            if (cliente == null || (!tipo.equals("1") && !dadosNota.getIdentificarCliente())) {
                geracao.configurarDestinatario(dadosNota.getCpfNaNota(), dadosNota.getEmail(), null);
            } else {
                PessoaImpl destinatario = new PessoaImpl(cliente);
                for (BNPessoaEndereco endereco : cliente.getENDERECOS()) {
                    if (endereco.getCODIGO().equals(atendimento.getENDERECO()) && !endereco.getEXCLUIDO().equals("S")) {
                        destinatario.setENDERECO(new PessoaEnderecoImpl(endereco));
                    }
                }
                geracao.configurarDestinatario(destinatario, dadosNota.getEmail(), atendimento.getCONSUMIDOR_FINAL().equals("S") ? Boolean.TRUE : null);
            }

            // transporte
            if (!atendimento.getTRANSPORTADORA().isEmpty()) {
                BNPessoa transportadora = db.getPessoa(atendimento.getTRANSPORTADORA());
                if (transportadora != null) {
                    db.getEnderecosPessoa(transportadora);
                    geracao.configurarTransportadora(new PessoaImpl(transportadora));
                }
            }
            for (BNAtendimentoTransporteVolume volume : atendimento.getTRANSPORTE_VOLUMES()) {
                BNNotaFiscalTransporteVolume volumeNota = new BNNotaFiscalTransporteVolume();
                volumeNota.setCODIGO(UUID.randomUUID().toString());
                volumeNota.setQUANTIDADE(volume.getQUANTIDADE());
                volumeNota.setESPECIE(volume.getESPECIE());
                volumeNota.setMARCA(volume.getMARCA());
                volumeNota.setNUMERACAO(volume.getNUMERACAO());
                volumeNota.setPESO_LIQUIDO(volume.getPESO_LIQUIDO());
                volumeNota.setPESO_BRUTO(volume.getPESO_BRUTO());
                geracao.adicionarTransporteVolume(volumeNota);
            }
            if (!atendimento.getFRETE_MODALIDADE().isEmpty()) {
                geracao.setTransporteFreteModalidade(atendimento.getFRETE_MODALIDADE());
            }
            geracao.setTransporteDataSaida(atendimento.getFRETE_DATA_SAIDA());

            // pagamentos
            String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
                BNNotaFiscalPagamento pagamentoNota = new BNNotaFiscalPagamento();
                pagamentoNota.setCODIGO(UUID.randomUUID().toString());
                pagamentoNota.setCONDICAO_PAGAMENTO(pagamento.getCONDICAO_PAGAMENTO());
                pagamentoNota.setMEIO_PAGAMENTO(pagamento.getMEIO_PAGAMENTO());
                pagamentoNota.setMEIO_PAGAMENTO_TIPO(pagamento.getMEIO_PAGAMENTO_TIPO());
                for (BNFinanceiroReceita receita : pagamento.getRECEITAS()) {
                    adicionarParcela(pagamentoNota, receita.getDATA_VENCIMENTO().isEmpty() ? hoje : receita.getDATA_VENCIMENTO().substring(0, 10), receita.getVALOR());
                }
                if (pagamentoNota.getPARCELAS().isEmpty()) {
                    adicionarParcela(pagamentoNota, hoje, pagamento.getVALOR());
                }
                geracao.adicionarPagamento(pagamentoNota);
            }

            // itens
            for (BNAtendimentoItem item : atendimento.getITENS()) {
                if (item.getEXCLUIDO().equals("S")) {
                    continue;
                }
                if (item.getDADOS_PRODUTO() == null || item.getDADOS_PRODUTO().getCODIGO().isEmpty()) {
                    item.setDADOS_PRODUTO(db.getDadosProduto(item.getPRODUTO()));
                }
                if (item.getDADOS_PRODUTO().getTRIBUTARIO().getICMS_SIMPLES_NACIONAL().isEmpty()) {
                    db.getProdutoDadosTributarios(item.getDADOS_PRODUTO());
                }

                BNNotaFiscalItem itemNota = new BNNotaFiscalItem();
                itemNota.setCODIGO(UUID.randomUUID().toString());
                itemNota.setATENDIMENTO(atendimento.getCODIGO());
                itemNota.setATENDIMENTO_ITEM(item.getCODIGO());

                MovimentacaoValores valores = new MovimentacaoValores(item.getVALOR_UNITARIO(), item.getQUANTIDADE());
                valores.setDESCONTO(new BigDecimalEx(item.getDESCONTO_VALOR()).add(item.getDESCONTO_TOTALIZACAO()));
                valores.setACRESCIMO(new BigDecimalEx(item.getACRESCIMO_VALOR()).add(item.getACRESCIMO_TOTALIZACAO()));
                valores.setFRETE(new BigDecimalEx(item.getFRETE()));
                valores.setOPERACAO_FISCAL(item.getOPERACAO_FISCAL());
                if (!item.getDADOS_PRODUTO().getPRECOS().isEmpty()) {
                    valores.setCUSTO_DIRETO(new BigDecimalEx(item.getDADOS_PRODUTO().getPRECOS().get(0).getPRECO_CUSTO()));
                }

                geracao.adicionarItem(itemNota, new ProdutoImpl(item.getDADOS_PRODUTO()), item.getGRADE(), valores);

                String informacoes = notaDb.getItemInformacoesAdicionais(atendimento.getCODIGO(), item);
                if (!informacoes.isEmpty()) {
                    geracao.adicionarItemInformacaoAdicional(itemNota, informacoes);
                }
            }

            if (!dadosNota.getNotasReferenciadas().trim().isEmpty()) {
                for (String chave : dadosNota.getNotasReferenciadas().split(",")) {
                    geracao.adicionarNFeReferenciada(chave.trim());
                }
            }

            if (!dadosNota.getObservacao().isEmpty()) {
                geracao.adicionarObservacao(dadosNota.getObservacao());
            }
            geracao.adicionarObservacaoAtendimento(atendimento.getCODIGO(), atendimento.getTIPO_ATENDIMENTO_TIPO());
            geracao.setOrdemDeCompra(dadosNota.getOrdemDeCompra());

            // série e número offline do vendedor (o SAT recebe os seus do equipamento)
            if (tipo.equals("1")) {
                geracao.setSerie(String.valueOf(notaDb.getNFeOfflineSerie()));
                geracao.setNumero(String.valueOf(notaDb.getNFeOfflineNumero() + 1));
            } else if (tipo.equals("2")) {
                geracao.setSerie(String.valueOf(notaDb.getNFCeOfflineSerie()));
                geracao.setNumero(String.valueOf(notaDb.getNFCeOfflineNumero() + 1));
            }

            geracao.setDataEmissao(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            geracao.gerarNota();
        } catch (ConfiguracaoException e) {
            erro = e.getMessage() + "\n\n* " + String.join("\n* ", e.getConfiguracoesInvalidas());
            return null;
        } catch (Exception e) {
            erro = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            return null;
        }

        notaFiscal = nota;
        return nota;
    }

    private void adicionarParcela(BNNotaFiscalPagamento pagamento, String vencimento, String valor) {
        BNNotaFiscalPagamentoParcela parcela = new BNNotaFiscalPagamentoParcela();
        parcela.setCODIGO(UUID.randomUUID().toString());
        parcela.setNUMERO(String.valueOf(pagamento.getPARCELAS().size() + 1));
        parcela.setDATA_VENCIMENTO(vencimento);
        parcela.setVALOR(valor);
        pagamento.getPARCELAS().add(parcela);
    }

    public void gerarXML() {
        gerarXML(notaFiscal == null || !notaFiscal.getTIPO().equals("3"));
    }

    /**
     * @param salvar grava a nota (ou apenas os dados do XML, se ela já existir) ao final
     */
    public void gerarXML(boolean salvar) {
        erro = "";
        if (notaFiscal == null) {
            erro = "Nota fiscal não gerada";
            return;
        }

        boolean producao = PermissionChecker.funcaoHabilitada("Faturamento|NFeProducao");
        boolean contingencia = notaFiscal.getORIGEM_NOTA().equals("2");
        BNNotaFiscalNFe nfe = notaFiscal.getNFE();

        try {
            if (notaFiscal.getTIPO().equals("3")) {
                SATCupomFiscalXML geradorSAT = new SATCupomFiscalXML();
                geradorSAT.setModeloDANFE("6");
                geradorSAT.setTipoNota("3");
                geradorSAT.setAmbienteEmissao(producao ? "1" : "2");
                geradorSAT.setVersaoSistema(BuildConfig.VERSION_NAME);
                geradorSAT.gerarXML(notaFiscal);
            } else {
                boolean nfce = notaFiscal.getTIPO().equals("2");
                NotaFiscalImpl notaFiscalImpl = new NotaFiscalImpl(context, notaFiscal);
                nfe.setMODELO_DANFE(nfce ? "4" : "3");
                nfe.setVERSAO_SISTEMA(BuildConfig.VERSION_NAME);
                if (contingencia) {
                    nfe.setCONTINGENCIA_DATA(notaFiscal.getDATA_EMISSAO());
                    nfe.setCONTINGENCIA_JUSTIFICATIVA(notaFiscalImpl.getJustificativaContingencia());
                }

                ParametrosAutorizacao parametros = new ParametrosAutorizacao();
                parametros.setNotaFiscal(notaFiscalImpl);
                parametros.setAmbiente(producao ? Ambientes.PRODUCAO : Ambientes.HOMOLOGACAO);
                parametros.setEstado(Estados.valueOf(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA()));
                parametros.setModeloNotaFiscal(nfce ? ModelosNotaFiscal.NFCE : ModelosNotaFiscal.NFE);
                parametros.setFormaEmissao(!contingencia ? FormasEmissao.NORMAL : (nfce ? FormasEmissao.NFCE_OFFLINE : FormasEmissao.FORMULARIO_SEGURANCA_FS_DA));

                String xml = new GeradorXml().gerar(parametros);
                if (nfce && contingencia) {
                    // NFC-e offline: assinada com o certificado A1 da unidade, leva o QR Code e a URL de consulta (infNFeSupl)
                    BNPessoaUnidadeNotaFiscal unidadeNF = Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF();
                    CertificadoA1 certificado = new CertificadoA1(new ByteArrayInputStream(Base64.decode(unidadeNF.getCERTIFICADO_A1(), Base64.DEFAULT)), unidadeNF.getCERTIFICADO_A1_SENHA());
                    xml = new AssinadorXml(CertificadoUtils.getKeyStore(certificado), certificado).assinar(parametros, xml);
                    String qrCode = new GeradorQrCode().gerarQRCode(parametros, xml);
                    xml = xml.replace("</infNFe>", "</infNFe><infNFeSupl><qrCode><![CDATA[" + qrCode + "]]></qrCode><urlChave>" + qrCode.substring(0, qrCode.indexOf('?')) + "</urlChave></infNFeSupl>");
                }
                nfe.setXML(xml);
                nfe.setCHAVE_ACESSO(parametros.getChaveAcesso());
            }
        } catch (Exception e) {
            erro = "Falha ao gerar o XML da nota: " + e.getMessage();
            return;
        }

        if (salvar) {
            salvarNota();
        }
    }

    public void salvarNota() {
        notaDb.salvarNota(notaFiscal);
    }

    public String gerarCancelamentoCupomFiscalSAT() {
        erro = "";
        if (notaFiscal.getUNIDADE_SAT_SIGN_AC().isEmpty()) {
            notaFiscal.setUNIDADE_SAT_SIGN_AC(Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF().getSAT_SIGN_AC());
        }
        try {
            return new SATCupomFiscalCancelamentoXML().gerarXML(notaFiscal);
        } catch (Exception e) {
            erro = e.getMessage() == null ? "Não foi possível cancelar o cupom fiscal" : e.getMessage();
            return "";
        }
    }
}
