/*
 * Adapts one stored BNNotaFiscal record to the notasfiscais library's NotaFiscal model by
 * overriding its getters, so each value is read from the record and converted when it is asked for
 * rather than copied at construction. String fields become doubles, ints and library enums through
 * BigDecimalEx and through lookups that compare each enum constant's getValor, and blank inputs
 * usually yield null or an unset field. Payments, installments, parties, addresses, per-item taxes
 * and products are all derived from the same record. Item data is rebuilt on every getItens call,
 * which also reads NCM and fuel-origin rows through DatabaseHelper. The adapter holds only the
 * final context and record fields, and a few getters return fixed values whatever the record
 * holds.
 */
package com.soldanex.orders.notaFiscal;

import android.content.Context;

import br.com.soldanex.notasFiscais.NotaFiscalPagamento;
import br.com.soldanex.notasFiscais.NotaFiscalPagamentoParcela;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.StringsUtils;
import br.com.rentetix.notasfiscais.modelos.CSC;
import br.com.rentetix.notasfiscais.modelos.DestinosOperacao;
import br.com.rentetix.notasfiscais.modelos.Duplicata;
import br.com.rentetix.notasfiscais.modelos.Endereco;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.FinalidadesNotaFiscal;
import br.com.rentetix.notasfiscais.modelos.FormasAtendimento;
import br.com.rentetix.notasfiscais.modelos.FormatosDanfe;
import br.com.rentetix.notasfiscais.modelos.IndicadoresFormaPagamento;
import br.com.rentetix.notasfiscais.modelos.IndicadoresIE;
import br.com.rentetix.notasfiscais.modelos.IndicativoIntermediador;
import br.com.rentetix.notasfiscais.modelos.Intermediador;
import br.com.rentetix.notasfiscais.modelos.MeioPagamento;
import br.com.rentetix.notasfiscais.modelos.ModalidadesFrete;
import br.com.rentetix.notasfiscais.modelos.Municipio;
import br.com.rentetix.notasfiscais.modelos.NotaFiscal;
import br.com.rentetix.notasfiscais.modelos.NotaFiscalItem;
import br.com.rentetix.notasfiscais.modelos.NotaFiscalReferenciada;
import br.com.rentetix.notasfiscais.modelos.OrigensICMS;
import br.com.rentetix.notasfiscais.modelos.Pais;
import br.com.rentetix.notasfiscais.modelos.Pessoa;
import br.com.rentetix.notasfiscais.modelos.Produto;
import br.com.rentetix.notasfiscais.modelos.ProdutoCombustivelOrigem;
import br.com.rentetix.notasfiscais.modelos.ResponsavelTecnico;
import br.com.rentetix.notasfiscais.modelos.TiposCRT;
import br.com.rentetix.notasfiscais.modelos.TiposDocumentoFiscal;
import br.com.rentetix.notasfiscais.modelos.TiposMeioPagamento;
import br.com.rentetix.notasfiscais.modelos.TransportadoraVolumes;
import br.com.rentetix.notasfiscais.modelos.Transporte;
import br.com.rentetix.notasfiscais.modelos.Veiculo;
import br.com.rentetix.notasfiscais.modelos.impostos.COFINS;
import br.com.rentetix.notasfiscais.modelos.impostos.ICMS;
import br.com.rentetix.notasfiscais.modelos.impostos.ICMSInterestadual;
import br.com.rentetix.notasfiscais.modelos.impostos.ICMSST;
import br.com.rentetix.notasfiscais.modelos.impostos.IPI;
import br.com.rentetix.notasfiscais.modelos.impostos.ModalidadesICMS;
import br.com.rentetix.notasfiscais.modelos.impostos.ModalidadesICMSST;
import br.com.rentetix.notasfiscais.modelos.impostos.PIS;
import br.com.rentetix.notasfiscais.modelos.impostos.TiposCalculo;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNNCM;
import com.soldanex.orders.shared.BNProdutoCombustivelOrigem;
import com.soldanex.orders.shared.UnidadeMedidaTributavel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Each getter reads the wrapped record directly, so a later change to that record shows up in the
 * next call. Calling one getter twice repeats its conversions and any database reads it makes.
 */
public class NotaFiscalImpl extends NotaFiscal {

    /**
     * Used only to reach DatabaseHelper.getInstance when looking up NCM data and fuel origins for
     * items.
     */
    private final Context context;
    /**
     * Source record for every value this adapter reports. Nearly every getter dereferences it and
     * its string fields without a null check, so the record and the fields those getters read must
     * be filled in.
     */
    private final BNNotaFiscal notaFiscal;

    /**
     * Package-private, so instances are built from inside this package. Neither argument is
     * checked for null here; a null record fails only when a getter first reads it.
     */
    NotaFiscalImpl(Context context, BNNotaFiscal notaFiscal) {
        this.context = context;
        this.notaFiscal = notaFiscal;
    }

    /**
     * Outside contingency this returns null. Inside contingency the emission date also serves as
     * the date contingency started, so both values match.
     */
    @Override
    public String getDataContingencia() {
        return isContingencia() ? getDataEmissao() : null;
    }

    /**
     * A note counts as contingency only when ORIGEM_NOTA is exactly "2". Any other value,
     * including an empty string, means normal emission, and a null ORIGEM_NOTA throws.
     */
    private boolean isContingencia() {
        return notaFiscal.getORIGEM_NOTA().equals("2");
    }

    @Override
    public String getDataEmissao() {
        return notaFiscal.getDATA_EMISSAO();
    }

    /**
     * Uses the same test as getDataContingencia, so the justification is present exactly when the
     * contingency date is, and it is a fixed text whatever caused the contingency.
     */
    @Override
    public String getJustificativaContingencia() {
        return isContingencia() ? "Indisponibilidade de internet móvel e/ou problemas técnicos durante a emissão" : null;
    }

    /**
     * The freight value is always set, even when zero. The carrier, vehicle and volumes are always
     * attached as objects, even when their source fields are empty. The city code is set only when
     * the carrier city field is non-empty.
     */
    @Override
    public Transporte getTransporte() {
        Transporte transporte = new Transporte();

        transporte.setValor(new BigDecimalEx(notaFiscal.getTRANSPORTE_FRETE_VALOR()).doubleValue());

        transporte.setTransportadora(getTransportadora());
        transporte.setVeiculo(getTransporteVeiculo());
        transporte.setVolumes(getTransporteVolumes());
        if (!notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE().isEmpty()) {
            transporte.setCidade(new BigDecimalEx(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE()).intValue());
        }

        return transporte;
    }

    /**
     * A Veiculo is returned even with no vehicle data. The state is set only when the abbreviation
     * is non-blank, and Estados.valueOf must recognise it. Plate and RNTRC are copied as they are,
     * null included.
     */
    private Veiculo getTransporteVeiculo() {
        Veiculo veiculo = new Veiculo();

        if (StringUtils.isNotBlank(notaFiscal.getTRANSPORTE_VEICULO_ESTADO_SIGLA())) {
            veiculo.setEstado(Estados.valueOf(notaFiscal.getTRANSPORTE_VEICULO_ESTADO_SIGLA()));
        }

        veiculo.setPlaca(notaFiscal.getTRANSPORTE_VEICULO_PLACA());
        veiculo.setRntc(notaFiscal.getTRANSPORTE_VEICULO_RNTRC());

        return veiculo;
    }

    /**
     * A null volume list gives an empty list rather than null. Otherwise there is one
     * TransportadoraVolumes per stored volume, in the same order.
     */
    private List<TransportadoraVolumes> getTransporteVolumes() {
        if (notaFiscal.getTRANSPORTE_VOLUMES() == null) {
            return new ArrayList<>();
        }

        List<TransportadoraVolumes> volumes = new ArrayList<>();

        for (BNNotaFiscalTransporteVolume trnotaFiscalTransporteVolume : notaFiscal.getTRANSPORTE_VOLUMES()) {
            TransportadoraVolumes volume = new TransportadoraVolumes();

            volume.setEspecie(trnotaFiscalTransporteVolume.getESPECIE());
            volume.setMarca(trnotaFiscalTransporteVolume.getMARCA());
            volume.setNumeracao(trnotaFiscalTransporteVolume.getNUMERACAO());

            // Each numeric field is converted only when its string is non-empty, so an empty
            // quantity leaves the library's field unset instead of turning it into zero.
            if (!trnotaFiscalTransporteVolume.getQUANTIDADE().isEmpty())
                volume.setQuantidade(new BigDecimalEx(trnotaFiscalTransporteVolume.getQUANTIDADE()).intValue());

            // Stored weights are divided by 1000 before they are passed on. For example, a stored
            // net weight of 2500 becomes 2.5, and the gross weight is scaled the same way.
            if (!trnotaFiscalTransporteVolume.getPESO_LIQUIDO().isEmpty())
                volume.setPesoLiquido(new BigDecimalEx(trnotaFiscalTransporteVolume.getPESO_LIQUIDO()).divide(1000).doubleValue());

            if (!trnotaFiscalTransporteVolume.getPESO_BRUTO().isEmpty())
                volume.setPesoBruto(new BigDecimalEx(trnotaFiscalTransporteVolume.getPESO_BRUTO()).divide(1000).doubleValue());

            volumes.add(volume);
        }

        return volumes;
    }

    /**
     * A Pessoa is built even when the carrier fields are empty. The name is capped by
     * abreviarTextoNota, and the state registration goes through tratarInscricaoEstadual, so an
     * exempt carrier gets a null registration.
     */
    private Pessoa getTransportadora() {
        Pessoa pessoa = new Pessoa();

        pessoa.setNome(abreviarTextoNota(notaFiscal.getTRANSPORTE_TRANSPORTADORA_NOME()));
        pessoa.setDocumento(notaFiscal.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO());
        pessoa.setIe(tratarInscricaoEstadual(notaFiscal.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO2()));
        pessoa.setEndereco(getTransportadoraEndereco());

        return pessoa;
    }

    /**
     * Null, empty, or a value matching ISENTO or ISENTA in any letter case all return null,
     * meaning no registration number. Any other value is passed through
     * StringsUtils.removerNaoNumericos. The regex has to match the whole string, so text with
     * extra characters around ISENTO is not treated as exempt.
     */
    private String tratarInscricaoEstadual(String inscricaoEstadual) {
        if (inscricaoEstadual == null || inscricaoEstadual.isEmpty() || inscricaoEstadual.toUpperCase().matches("(?i:ISENT[OA])"))
            return null;

        return StringsUtils.removerNaoNumericos(inscricaoEstadual);
    }

    /**
     * The city code and city name are passed together to getMunicipio. The state is set only when
     * non-blank. The country can come back null from getPais when it has no name.
     */
    private Endereco getTransportadoraEndereco() {
        Endereco endereco = new Endereco();

        endereco.setLogradouro(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO());
        endereco.setMunicipio(getMunicipio(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE(), notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME()));
        if (StringUtils.isNotBlank(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA()))
            endereco.setEstado(Estados.valueOf(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA()));
        endereco.setPais(getPais(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS(), notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME()));

        return endereco;
    }

    /**
     * A Municipio is always returned. The numeric code is set only for a non-blank code string, so
     * a name-only city keeps a null code, and the name is capped by abreviarTextoNota.
     */
    private Municipio getMunicipio(String codigo, String nome) {
        Municipio municipio = new Municipio();

        if (StringUtils.isNotBlank(codigo)) {
            municipio.setCodigo(new BigDecimalEx(codigo).intValue());
        }

        municipio.setNome(abreviarTextoNota(nome));

        return municipio;
    }

    /**
     * The country name decides whether a Pais exists: a blank name returns null even when a code
     * is present. A blank code with a name gives a Pais that has only a name. The name is not
     * shortened here.
     */
    private Pais getPais(String codigo, String nome) {
        if (StringUtils.isBlank(nome))
            return null;

        Pais pais = new Pais();

        if (StringUtils.isNotBlank(codigo)) {
            pais.setCodigo(new BigDecimalEx(codigo).intValue());
        }

        pais.setNome(nome);

        return pais;
    }

    /**
     * Caps free text for the note's fields. Text longer than 60 characters is truncated, while
     * null and shorter strings pass through unchanged.
     */
    private String abreviarTextoNota(String texto) {
        return texto != null && texto.length() > 60 ? texto.substring(0, 59) : texto;
    }


    /**
     * An operation is treated as interstate or foreign only when TIPO is "1" and the recipient's
     * state abbreviation differs from the issuing unit's. A recipient state of "EX" then selects
     * EXTERIOR. Any other TIPO gives INTERNA even across states.
     */
    @Override
    public DestinosOperacao getDestinoOperacao() {
        if (!notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA()) &&
                notaFiscal.getTIPO().equals("1")) {
            if (notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("EX")) {
                return DestinosOperacao.EXTERIOR;
            } else {
                return DestinosOperacao.INTERESTADUAL;
            }
        } else {
            return DestinosOperacao.INTERNA;
        }
    }


    /**
     * Only "E" is an entry. Every other movement code, including an empty one, is reported as an
     * exit.
     */
    @Override
    public TiposDocumentoFiscal getTiposDocumentoFiscal() {
        return notaFiscal.getTIPO_MOVIMENTACAO().equals("E") ? TiposDocumentoFiscal.ENTRADA : TiposDocumentoFiscal.SAIDA;
    }

    @Override
    public String getNaturezaOperacao() {
        return notaFiscal.getNATUREZA_OPERACAO();
    }

    /**
     * Scans ModalidadesFrete for the constant whose getValor equals the stored freight code. It
     * returns null when none matches, for example when the code is empty.
     */
    @Override
    public ModalidadesFrete getModalidadeFrete() {
        for (ModalidadesFrete modalidadesFrete : ModalidadesFrete.values()) {
            if (modalidadesFrete.getValor().equals(notaFiscal.getTRANSPORTE_FRETE_MODALIDADE())) {
                return modalidadesFrete;
            }
        }

        return null;
    }

    /**
     * Wraps each stored access key in its own NotaFiscalReferenciada, keeping the order. A null
     * list gives an empty result, and duplicate keys stay duplicated.
     */
    @Override
    public List<NotaFiscalReferenciada> getNotasReferenciadas() {
        if (notaFiscal.getNFES_REFERENCIADAS() == null)
            return new ArrayList<>();

        List<NotaFiscalReferenciada> notaFiscalReferenciadas = new ArrayList<>();

        for (String chaveAcesso : notaFiscal.getNFES_REFERENCIADAS()) {
            NotaFiscalReferenciada notaFiscalReferenciada = new NotaFiscalReferenciada();
            notaFiscalReferenciada.setChaveAcesso(chaveAcesso);

            notaFiscalReferenciadas.add(notaFiscalReferenciada);
        }

        return notaFiscalReferenciadas;
    }

    /**
     * Builds one MeioPagamento per stored payment, using that payment's first installment to
     * decide between cash and deferred payment. When no payment produces an entry, the list is
     * filled by adicionarDadosPagamentoPadrao instead of being left empty.
     */
    @Override
    public List<MeioPagamento> getMeioPagamentos() {
        List<MeioPagamento> meioPagamentos = new ArrayList<>();

        for (BNNotaFiscalPagamento notaFiscalPagamento : notaFiscal.getPAGAMENTOS()) {
            // This test does not depend on the payment, so for an exit note with a zero total
            // every payment is skipped. The empty list then falls through to the default payment
            // entry.
            if (notaFiscal.getTIPO_MOVIMENTACAO().equals("S") && new BigDecimalEx(notaFiscal.getTOTAL()).igualA(0))
                continue;

            MeioPagamento meioPagamento = new MeioPagamento();

            meioPagamento.setCartaoBandeira(notaFiscalPagamento.getCARTAO_BANDEIRA());
            meioPagamento.setTipo(getCodigoPagamentoTipo(notaFiscalPagamento));
            meioPagamento.setValor(new BigDecimalEx(notaFiscalPagamento.getVALOR()).doubleValue());

            // Each payment must have at least one installment, because get(0) is read
            // unconditionally. Only the yyyy-MM-dd part of the due date, its first 10 characters,
            // takes part in the comparison.
            int quantidade = notaFiscalPagamento.getPARCELAS().size();
            String dataVencimento = notaFiscalPagamento.getPARCELAS().get(0).getDATA_VENCIMENTO().substring(0, 10);

            // Two or more installments, or a single one due on a day other than the emission day,
            // mark the payment as deferred. One installment due on the emission day marks it as
            // paid on the spot.
            if (quantidade > 1 || !dataVencimento.equals(notaFiscal.getDATA_EMISSAO().substring(0, 10)))
                meioPagamento.setIndicadorFormaPagamento(IndicadoresFormaPagamento.PAGAMENTO_A_PRAZO);
            else
                meioPagamento.setIndicadorFormaPagamento(IndicadoresFormaPagamento.PAGAMENTO_A_VISTA);

            meioPagamentos.add(meioPagamento);
        }

        // Also reached when PAGAMENTOS is empty to begin with, not only after the zero-total skip
        // above.
        if (meioPagamentos.isEmpty())
            adicionarDadosPagamentoPadrao(meioPagamentos);

        return meioPagamentos;
    }

    /**
     * Adds one no-payment entry worth 0. For entry notes it adds it only if every item's
     * OPERACAO_FISCAL is exactly one character among 3, 4 and 6; the first item that fails this
     * ends the method with nothing added. For exit notes, or when there are no items, the entry is
     * always added.
     */
    private void adicionarDadosPagamentoPadrao(List<MeioPagamento> meios) {
        for (BNNotaFiscalItem item : notaFiscal.getITENS()) {
            if (notaFiscal.getTIPO_MOVIMENTACAO().equals("E") && !item.getOPERACAO_FISCAL().matches("[346]"))
                return;
        }

        MeioPagamento meio = new MeioPagamento();
        meio.setTipo(TiposMeioPagamento.SEM_PAGAMENTO);
        meio.setValor(0D);
        meios.add(meio);
    }

    /**
     * Maps the stored payment code to a library type. D and P both mean cash. H means cheque, R
     * store credit, B bank slip, A gift voucher, and "90" means no payment. C is refined by
     * CARTAO_TIPO: D, C, A and R pick debit, credit, food voucher and meal voucher. A null card
     * type, or any code not listed here, ends in OUTROS.
     */
    private TiposMeioPagamento getCodigoPagamentoTipo(NotaFiscalPagamento notaFiscalPagamento) {
        if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().matches("[DP]")) {
            return TiposMeioPagamento.DINHEIRO;
        } else if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().equals("H")) {
            return TiposMeioPagamento.CHEQUE;
        } else if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().equals("C")) {
            if (notaFiscalPagamento.getCARTAO_TIPO() == null)
                return TiposMeioPagamento.OUTROS;

            // A card type outside D, C, A and R leaves the switch without returning and falls
            // through to the final OUTROS.
            switch (notaFiscalPagamento.getCARTAO_TIPO()) {
                case "D":
                    return TiposMeioPagamento.CARTAO_DEBITO;
                case "C":
                    return TiposMeioPagamento.CARTAO_CREDITO;
                case "A":
                    return TiposMeioPagamento.VALE_ALIMENTACAO;
                case "R":
                    return TiposMeioPagamento.VALE_REFEICAO;
            }
        } else if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().equals("R")) {
            return TiposMeioPagamento.CREDITO_LOJA;
        } else if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().equals("B")) {
            return TiposMeioPagamento.BOLETO_BANCARIO;
        } else if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().equals("A")) {
            return TiposMeioPagamento.VALE_PRESENTE;
        } else if (notaFiscalPagamento.getMEIO_PAGAMENTO_TIPO().equals("90")) {
            return TiposMeioPagamento.SEM_PAGAMENTO;
        }

        return TiposMeioPagamento.OUTROS;
    }

    /**
     * The contingency date takes priority over the emission date when it is non-blank, so the
     * numeric code follows whichever timestamp the note was actually issued under.
     */
    @Override
    public Integer getCodigoNotaFiscal() {
        String dataEmissao;

        if (StringUtils.isBlank(notaFiscal.getNFE().getCONTINGENCIA_DATA())) {
            dataEmissao = notaFiscal.getDATA_EMISSAO();
        } else {
            dataEmissao = notaFiscal.getNFE().getCONTINGENCIA_DATA();
        }

        // Código numérico montado com dígitos da data/hora de emissão em ordem embaralhada
        return Integer.valueOf(dataEmissao.substring(14, 15) + dataEmissao.substring(9, 10) +
                dataEmissao.substring(11, 12) + dataEmissao.substring(8, 9) + dataEmissao.substring(15, 16) +
                dataEmissao.substring(5, 6) + dataEmissao.substring(12, 13) +dataEmissao.substring(6, 7));
    }

    /**
     * Only "S" counts as final consumer. Any other value is false, and a null field throws.
     */
    @Override
    public Boolean isConsumidorFinal() {
        return notaFiscal.getCONSUMIDOR_FINAL().equals("S");
    }


    /**
     * Copies the unit's CSC code and number unchanged. Blank values are not filtered out here.
     */
    @Override
    public CSC getCsc() {
        CSC csc = new CSC();

        csc.setCodigo(notaFiscal.getUNIDADE_CSC_CODIGO());
        csc.setNumero(notaFiscal.getUNIDADE_CSC_NUMERO());

        return csc;
    }


    /**
     * An empty departure date gives null, and a null field throws. A full date-time string is
     * returned as stored. A 10-character, date-only value gets the device's current time appended,
     * and the result is raised to the emission timestamp if it would come before emission.
     */
    @Override
    public String getDataSaida() {
        if (notaFiscal.getTRANSPORTE_DATA_SAIDA().isEmpty())
            return null;

        String dataColocadaSistemaTransportadora = notaFiscal.getTRANSPORTE_DATA_SAIDA();

        try {
            if (dataColocadaSistemaTransportadora.length() == 10) {
                // Locale.getDefault only affects how the clock digits are rendered. The appended
                // time is taken from new Date() at the moment this getter runs, so repeated calls
                // can return different times.
                SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String horaColocadaSistemaTransportadora = sdfHora.format(new Date());
                dataColocadaSistemaTransportadora = dataColocadaSistemaTransportadora + " " + horaColocadaSistemaTransportadora;
                Date dataTransportadora = Utils.converterStringParaDate(dataColocadaSistemaTransportadora);
                Date dataEmissao = Utils.converterStringParaDate(notaFiscal.getDATA_EMISSAO());
                if (dataTransportadora.before(dataEmissao)) {
                    dataColocadaSistemaTransportadora = Utils.converterDateParaString("yyyy-MM-dd HH:mm:ss", dataEmissao);
                }
            }
        } catch (Exception ex) { }

        return dataColocadaSistemaTransportadora;
    }

    /**
     * With no linked recipient, TIPO "1" returns null. Other types return a recipient that has
     * only a document and the non-contributor indicator, or null when that document is also blank.
     * With a linked recipient the full party is built, with address and tax indicator.
     */
    @Override
    public Pessoa getDestinatario() {
        if (StringUtils.isBlank(notaFiscal.getDESTINATARIO())) {
            if (notaFiscal.getTIPO().equals("1"))
                return null;

            if (StringUtils.isBlank(notaFiscal.getDESTINATARIO_DOCUMENTO()))
                return null;

            Pessoa pessoa = new Pessoa();

            pessoa.setDocumento(notaFiscal.getDESTINATARIO_DOCUMENTO());
            pessoa.setIndicadorIE(IndicadoresIE.NAO_CONTRIBUINTE);

            return pessoa;
        }
        
        String destinatarioIe = null;

        // Only a legal person, "J", contributes a state registration. For anyone else
        // destinatarioIe stays null, which getDestinatarioIndicadorIE reads as exempt when TIPO is
        // "1".
        if (notaFiscal.getDESTINATARIO_TIPO_PESSOA().equals("J"))
            destinatarioIe = tratarInscricaoEstadual(notaFiscal.getDESTINATARIO_DOCUMENTO2());

        Pessoa pessoa = new Pessoa();

        pessoa.setNome(abreviarTextoNota(notaFiscal.getDESTINATARIO_NOME()));
        pessoa.setDocumento(notaFiscal.getDESTINATARIO_DOCUMENTO());
        pessoa.setIe(destinatarioIe);
        pessoa.setIndicadorIE(getDestinatarioIndicadorIE(destinatarioIe));
        pessoa.setSuframa(notaFiscal.getDESTINATARIO_SUFRAMA());
        pessoa.setEmail(notaFiscal.getDESTINATARIO_EMAIL());
        pessoa.setEndereco(getDestinatarioEndereco());

        return pessoa;
    }

    /**
     * A TIPO other than "1", or the non-contributor flag set to "S", always gives
     * NAO_CONTRIBUINTE. Otherwise a blank registration gives ISENTO and a present one
     * CONTRIBUINTE. For example, a company registered as ISENTO has its registration nulled by
     * tratarInscricaoEstadual and ends as ISENTO.
     */
    private IndicadoresIE getDestinatarioIndicadorIE(String destinatarioIe) {
        if (!notaFiscal.getTIPO().equals("1") || notaFiscal.getDESTINATARIO_ICMS_NAO_CONTRIBUINTE().equals("S"))
            return IndicadoresIE.NAO_CONTRIBUINTE;
        else
            return StringUtils.isBlank(destinatarioIe) ? IndicadoresIE.ISENTO : IndicadoresIE.CONTRIBUINTE;
    }

    /**
     * Street and complement are capped by abreviarTextoNota, while number and district are copied
     * as they are. The city uses the IBGE code, the country uses the BACEN code, and hyphens are
     * stripped from a non-null CEP.
     */
    private Endereco getDestinatarioEndereco() {
        Endereco endereco = new Endereco();

        endereco.setLogradouro(abreviarTextoNota(notaFiscal.getDESTINATARIO_ENDERECO_LOGRADOURO()));
        endereco.setNumero(notaFiscal.getDESTINATARIO_ENDERECO_NUMERO());
        endereco.setComplemento(abreviarTextoNota(notaFiscal.getDESTINATARIO_ENDERECO_COMPLEMENTO()));
        endereco.setBairro(notaFiscal.getDESTINATARIO_ENDERECO_BAIRRO());
        endereco.setMunicipio(getMunicipio(notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_IBGE(), notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_NOME()));
        endereco.setPais(getPais(notaFiscal.getDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN(), notaFiscal.getDESTINATARIO_ENDERECO_PAIS_NOME()));
        endereco.setTelefoneContato(retornarTelefoneValido(notaFiscal.getDESTINATARIO_TELEFONE()));

        if (notaFiscal.getDESTINATARIO_ENDERECO_CEP() != null)
            endereco.setCep(notaFiscal.getDESTINATARIO_ENDERECO_CEP().replace("-", ""));

        if (StringUtils.isNotBlank(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA())) {
            endereco.setEstado(Estados.valueOf(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA()));
        }

        return endereco;
    }

    /**
     * A phone of 6 to 14 characters, inclusive, is kept as it is. Anything shorter, longer or null
     * is dropped as null. Only the length is checked, not the content.
     */
    private String retornarTelefoneValido(String telefone) {
        if (telefone == null)
            return null;

        if (telefone.length() < 6 || telefone.length() > 14)
            return null;

        return telefone;
    }

    /**
     * Flattens every installment of every payment into one Duplicata each, then sorts them. An
     * exit note with a zero total returns an empty list. Unlike getMeioPagamentos, there is no
     * default entry when the result is empty.
     */
    @Override
    public List<Duplicata> getDuplicatas() {

        if (notaFiscal.getTIPO_MOVIMENTACAO().equals("S") && new BigDecimalEx(notaFiscal.getTOTAL()).igualA(0)) {
            return new ArrayList<>();
        }

        List<Duplicata> duplicatas = new ArrayList<>();

        // Montando parcelas
        for (NotaFiscalPagamento notaFiscalPagamento : notaFiscal.getPAGAMENTOS()) {
            for (NotaFiscalPagamentoParcela notaFiscalPagamentoParcela : notaFiscalPagamento.getPARCELAS()) {
                Duplicata parcela = new Duplicata();

                // Keeps only the first 10 characters of the due date, the date without time. The
                // value goes through BigDecimalEx.arredondar before it is converted to double.
                parcela.setDataVencimento(notaFiscalPagamentoParcela.getDATA_VENCIMENTO().substring(0, 10));
                parcela.setValor(new BigDecimalEx(notaFiscalPagamentoParcela.getVALOR()).arredondar().doubleValue());

                duplicatas.add(parcela);
            }
        }

        // Ordering comes from Duplicata's own compareTo, so installments from different payments
        // are interleaved by that ordering rather than grouped by payment.
        Collections.sort(duplicatas);

        return duplicatas;
    }


    /**
     * The registration is always passed through tratarInscricaoEstadual, so an exempt issuer gets
     * null. The substitute-taxpayer registration is set only when non-blank. The regime code is
     * mapped by getTipoCRT.
     */
    @Override
    public Pessoa getEmitente() {
        Pessoa emitente = new Pessoa();

        emitente.setNome(abreviarTextoNota(notaFiscal.getUNIDADE_RAZAO_SOCIAL()));
        emitente.setApelido(abreviarTextoNota(notaFiscal.getUNIDADE_NOME_FANTASIA()));
        emitente.setDocumento(notaFiscal.getUNIDADE_CNPJ());
        emitente.setIe(tratarInscricaoEstadual(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL()));

        if (StringUtils.isNotBlank(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL_ST()))
            emitente.setIest(tratarInscricaoEstadual(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL_ST()));

        emitente.setCnae(getUNIDADE_CNAE(notaFiscal.getUNIDADE_CNAE()));
        emitente.setIm(notaFiscal.getUNIDADE_INSCRICAO_MUNICIPAL());
        emitente.setCrt(getTipoCRT());
        emitente.setEmail(notaFiscal.getUNIDADE_EMAIL());
        emitente.setEndereco(getUnidadeEndereco());

        return emitente;
    }


    /**
     * The values 1, 2 and 3 are looked up against TiposCRT getValor. N maps to normal regime and W
     * to Simples Nacional over the gross-revenue limit. Any other code, including an empty one,
     * maps to Simples Nacional.
     */
    private TiposCRT getTipoCRT() {
        String regimeTributario = notaFiscal.getUNIDADE_REGIME_TRIBUTARIO();

        if (regimeTributario.matches("[123]")) {
            return getTiposCRT(notaFiscal.getUNIDADE_REGIME_TRIBUTARIO());
        }

        switch (notaFiscal.getUNIDADE_REGIME_TRIBUTARIO()) {
            case "N":
                return TiposCRT.REGIME_NORMAL;
            case "W":
                return TiposCRT.SIMPLES_NACIONAL_RECEITA_BRUTA;
            default:
                return TiposCRT.SIMPLES_NACIONAL;
        }
    }

    /**
     * Returns null when no TiposCRT constant has the given value.
     */
    private TiposCRT getTiposCRT(String valor) {
        for (TiposCRT tiposCRT : TiposCRT.values()) {
            if (tiposCRT.getValor().equals(valor)) {
                return tiposCRT;
            }
        }

        return null;
    }


    /**
     * Keeps only the digits returned by Utils.somenteNumeros and converts them to an Integer. It
     * returns null when nothing numeric is left.
     */
    private Integer getUNIDADE_CNAE(String cnae) {
        cnae = Utils.somenteNumeros(cnae);

        return StringUtils.isNotBlank(cnae) ? new BigDecimalEx(cnae).intValue() : null;
    }


    /**
     * Built the same way as the recipient address, but from the issuing unit's fields: capped
     * street and complement, CEP without hyphens, and the state only when non-blank.
     */
    private Endereco getUnidadeEndereco() {
        Endereco endereco = new Endereco();

        endereco.setLogradouro(abreviarTextoNota(notaFiscal.getUNIDADE_ENDERECO_LOGRADOURO()));
        endereco.setNumero(notaFiscal.getUNIDADE_ENDERECO_NUMERO());
        endereco.setComplemento(abreviarTextoNota(notaFiscal.getUNIDADE_ENDERECO_COMPLEMENTO()));
        endereco.setBairro(notaFiscal.getUNIDADE_ENDERECO_BAIRRO());
        endereco.setMunicipio(getMunicipio(notaFiscal.getUNIDADE_ENDERECO_CIDADE_IBGE(), notaFiscal.getUNIDADE_ENDERECO_CIDADE_NOME()));
        endereco.setPais(getPais(notaFiscal.getUNIDADE_ENDERECO_PAIS_CODIGO_BACEN(), notaFiscal.getUNIDADE_ENDERECO_PAIS_NOME()));
        endereco.setTelefoneContato(retornarTelefoneValido(notaFiscal.getUNIDADE_TELEFONE()));

        if (notaFiscal.getUNIDADE_ENDERECO_CEP() != null)
            endereco.setCep(notaFiscal.getUNIDADE_ENDERECO_CEP().replace("-", ""));

        if (StringUtils.isNotBlank(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA())) {
            endereco.setEstado(Estados.valueOf(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA()));
        }

        return endereco;
    }


    /**
     * Returns null unless both the delivery street and the delivery city code are non-blank, so a
     * partly filled delivery address is left out rather than sent incomplete.
     */
    @Override
    public Endereco getEnderecoEntrega() {
        if (StringUtils.isBlank(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO()) ||
                StringUtils.isBlank(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_CIDADE()))
            return null;

        Endereco endereco = new Endereco();

        endereco.setLogradouro(abreviarTextoNota(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO()));
        endereco.setNumero(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_NUMERO());
        endereco.setComplemento(abreviarTextoNota(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO()));
        endereco.setBairro(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_BAIRRO());
        endereco.setMunicipio(getMunicipio(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_CIDADE(), notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME()));
        endereco.setPais(getPais(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_PAIS(), notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME()));
        endereco.setTelefoneContato(retornarTelefoneValido(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_TELEFONE()));

        if (notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_CEP() != null)
            endereco.setCep(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_CEP().replace("-", ""));

        if (StringUtils.isNotBlank(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA())) {
            endereco.setEstado(Estados.valueOf(notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA()));
        }

        return endereco;
    }


    /**
     * Checked in this order: a finalidade value of 2 or 3 always gives NAO_SE_APLICA, whatever the
     * sales channel. Channels 1, 2, 4, 5 and 6 give INTERNET. Channel 3 gives FORA_ESTABELECIMENTO
     * only when referenced notes exist. Everything else, including a null channel, is PRESENCIAL.
     */
    @Override
    public FormasAtendimento getFormaAtendimento() {
        if (getFinalidade().getValor().matches("[23]")) {
            return FormasAtendimento.NAO_SE_APLICA;
        } else if (notaFiscal.getCANAL_VENDA() != null && notaFiscal.getCANAL_VENDA().matches("[12456]")) {
            return FormasAtendimento.INTERNET;
        } else if (notaFiscal.getCANAL_VENDA() != null && notaFiscal.getCANAL_VENDA().equals("3")
                && notaFiscal.getNFES_REFERENCIADAS() != null && !notaFiscal.getNFES_REFERENCIADAS().isEmpty()) {
            return FormasAtendimento.FORA_ESTABELECIMENTO;
        } else {
            return FormasAtendimento.PRESENCIAL;
        }
    }

    /**
     * Codes 1 to 4 are looked up by getValor and can return null when no constant matches. Letters
     * A, C and D map to adjustment, complementary, and return or devolution. Any other value,
     * empty included, falls back to NORMAL.
     */
    @Override
    public FinalidadesNotaFiscal getFinalidade() {
        String finalidadeEmissao = notaFiscal.getFINALIDADE_EMISSAO();

        if (finalidadeEmissao.matches("[1234]")) {
            return getFinalidadesEmissao(notaFiscal.getFINALIDADE_EMISSAO());
        }

        switch (finalidadeEmissao) {
            case "A":
                return FinalidadesNotaFiscal.AJUSTE;
            case "C":
                return FinalidadesNotaFiscal.COMPLEMENTAR;
            case "D":
                return FinalidadesNotaFiscal.DEVOLUCAO_RETORNO;
            default:
                return FinalidadesNotaFiscal.NORMAL;
        }
    }

    private FinalidadesNotaFiscal getFinalidadesEmissao(String valor) {
        for (FinalidadesNotaFiscal finalidadesEmissao : FinalidadesNotaFiscal.values()) {
            if (finalidadesEmissao.getValor().equals(valor)) {
                return finalidadesEmissao;
            }
        }

        return null;
    }

    /**
     * Matches the NFE's MODELO_DANFE against each FormatosDanfe getValor. It returns null when
     * none matches, so an unknown model leaves the format unset.
     */
    @Override
    public FormatosDanfe getFormatoDanfe() {
        for (FormatosDanfe formatosDanfe : FormatosDanfe.values()) {
            if (formatosDanfe.getValor().equals(notaFiscal.getNFE().getMODELO_DANFE())) {
                return formatosDanfe;
            }
        }

        return null;

    }

    /**
     * Removes the fiscal-information text built by getInformacaoFisco from the observation, so the
     * FCP totals are not repeated in the complementary field. A null observation gives an empty
     * string.
     */
    @Override
    public String getInformacaoComplementar() {
        return notaFiscal.getOBSERVACAO() != null ? notaFiscal.getOBSERVACAO().replace(getInformacaoFisco(), "") : "";
    }

    /**
     * Adds one entry for each FCP total above zero, so with both totals at zero the joined result
     * has no entries. For example, an FCP total of 12.5 contributes "Total do FCP: " followed by
     * BigDecimalEx.formatar's rendering of 12.5.
     */
    @Override
    public String getInformacaoFisco() {
        ArrayList<String> campos = new ArrayList<>();

        if (getTotalValorFcp() > 0)
            campos.add("Total do FCP: " + new BigDecimalEx(getTotalValorFcp()).formatar());

        if (getTotalValorFcpSt() > 0)
            campos.add("Total do FCP ST: " + new BigDecimalEx(getTotalValorFcpSt()).formatar());

        return Utils.implode(";", campos);
    }

    @Override
    public Double getTotalValorFcp() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_FCP_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorFcpSt() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_FCP_ST_VALOR()).doubleValue();
    }


    /**
     * Builds the item list again on every call, including the NCM and fuel-origin database reads
     * in getNotaItemProduto. The ICMS and IPI groups may be null for an item, while COFINS, PIS
     * and the product are always filled.
     */
    @Override
    public List<NotaFiscalItem> getItens() {
        List<NotaFiscalItem> itens = new ArrayList<>();

        for (BNNotaFiscalItem item : notaFiscal.getITENS()) {
            NotaFiscalItem dadosItemNota = new NotaFiscalItem();

            dadosItemNota.setCofins(getNotaItemCofins(item));
            dadosItemNota.setIcms(getNotaItemICMS(item));
            dadosItemNota.setItem(new BigDecimalEx(item.getITEM()).intValue());
            dadosItemNota.setInformacoesAdicionais(item.getINFORMACAO_ADICIONAL());
            dadosItemNota.setIpi(getNotaItemIPI(item));
            dadosItemNota.setPis(getNotaItemPIS(item));
            dadosItemNota.setProduto(getNotaItemProduto(item));

            dadosItemNota.setValorTotalTributos(new BigDecimalEx(item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS()).doubleValue());

            itens.add(dadosItemNota);
        }

        return itens;
    }


    /**
     * OUTROS_IMPOSTOS must be present, because every field is read from it without a check. The
     * calculation type is set only when non-blank and stays null when no TiposCalculo value
     * matches.
     */
    private COFINS getNotaItemCofins(BNNotaFiscalItem notaFiscalItem) {
        COFINS cofins = new COFINS();

        cofins.setAliquota(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA().doubleValue());
        cofins.setCst(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_CST()).intValue());
        cofins.setQuantidade(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_QUANTIDADE()).doubleValue());
        cofins.setValor(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_VALOR()).doubleValue());
        cofins.setValorBase(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_BASE()).doubleValue());

        if (StringUtils.isNotBlank(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_TIPO_CALCULO())) {
            cofins.setTipoCalculo(getTiposCalculo(notaFiscalItem.getOUTROS_IMPOSTOS().getCOFINS_TIPO_CALCULO()));
        }

        return cofins;
    }

    private TiposCalculo getTiposCalculo(String valor) {
        for (TiposCalculo tiposCalculo : TiposCalculo.values()) {
            if (tiposCalculo.getValor().equals(valor)) {
                return tiposCalculo;
            }
        }

        return null;
    }


    /**
     * The per-item ICMS group. All nested reads go through getICMS(), which the guard below has
     * already confirmed is non-null.
     */
    private ICMS getNotaItemICMS(BNNotaFiscalItem notaFiscalItem) {
        // Sem ICMS, ou com alíquota zerada e sem CST/CSOSN, não há informação do ICMS
        if (notaFiscalItem.getICMS() == null ||
                (notaFiscalItem.getICMS().getALIQUOTA().igualA(0) &&
                        StringUtils.isBlank(notaFiscalItem.getICMS().getCST_CSOSN())))
            return null;

        ICMS icms = new ICMS();

        // Interstate and ST subgroups are always attached when ICMS exists, even if their values
        // are zero.
        icms.setAliquota(new BigDecimalEx(notaFiscalItem.getICMS().getALIQUOTA()).doubleValue());
        icms.setCreditoAliquota(new BigDecimalEx(notaFiscalItem.getICMS().getCREDITO_PERCENTUAL()).doubleValue());
        icms.setCreditoValor(new BigDecimalEx(notaFiscalItem.getICMS().getCREDITO_VALOR()).doubleValue());
        icms.setInterestadual(getNotaItemICMSInterestadual(notaFiscalItem));
        icms.setModalidade(getModalidadeICMS(notaFiscalItem.getICMS().getMODALIDADE()));
        icms.setOrigem(getOrigemICMS(notaFiscalItem.getPRODUTO_ORIGEM()));
        icms.setPercentualReducao(new BigDecimalEx(notaFiscalItem.getICMS().getALIQUOTA_REDUCAO()).doubleValue());
        icms.setValor(new BigDecimalEx(notaFiscalItem.getICMS().getVALOR()).doubleValue());
        icms.setValorBase(new BigDecimalEx(notaFiscalItem.getICMS().getBASE()).doubleValue());
        icms.setValorSubstituto(new BigDecimalEx(notaFiscalItem.getICMS().getVALOR_SUBSTITUTO()).doubleValue());
        icms.setSt(getNotaItemICMS_ST(notaFiscalItem));

        icms.setPercentualFcp(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_ALIQUOTA()).doubleValue());
        icms.setValorFcp(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_VALOR()).doubleValue());
        icms.setDiferimentoAliquota(new BigDecimalEx(notaFiscalItem.getICMS().getDIFERIMENTO_ALIQUOTA()).doubleValue());
        icms.setDiferimentoValor(new BigDecimalEx(notaFiscalItem.getICMS().getDIFERIMENTO_VALOR()).doubleValue());
        icms.setFcpDiferimentoAliquota(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_DIFERIMENTO_ALIQUOTA()).doubleValue());
        icms.setFcpDiferimentoValor(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_DIFERIMENTO_VALOR()).doubleValue());

        icms.setValorICMSOperacao(new BigDecimalEx(notaFiscalItem.getICMS().getVALOR_ICMS_OPERACAO()).doubleValue());

        // Exemption reason and exempted value are set only when the reason code is above zero, so
        // a zero or empty reason leaves both unset.
        if (new BigDecimalEx(notaFiscalItem.getICMS().getMOTIVO_DESONERACAO()).maiorQue(0)) {
            icms.setMotivoDesoneracao(new BigDecimalEx(notaFiscalItem.getICMS().getMOTIVO_DESONERACAO()).intValue());
            icms.setValorDesonerado(new BigDecimalEx(notaFiscalItem.getICMS().getVALOR_DESONERADO()).doubleValue());
        }

        // An empty CST/CSOSN leaves getCstCsosn null, which the check below relies on to skip the
        // CST 61 calculation.
        if (notaFiscalItem.getICMS().getCST_CSOSN().isEmpty() == false) {
            icms.setCstCsosn(new BigDecimalEx(notaFiscalItem.getICMS().getCST_CSOSN()).intValue());
        }

        // For CST 61 the retained base is QUANTIDADE_TRIBUTAVEL times QUANTIDADE, rounded to 4
        // places, and the value is that base times the ad rem rate, rounded by arredondar. For
        // example, 2 units with a taxable quantity of 50 give a base of 100, and at a rate of 1.2
        // the value is 120.
        if (icms.getCstCsosn() != null && icms.getCstCsosn() == 61) {
            BigDecimalEx adRemRetidoAliquota = new BigDecimalEx(notaFiscalItem.getICMS().getAD_REM_RETIDO_ALIQUOTA());

            icms.setAdRemRetidoAliquota(adRemRetidoAliquota.doubleValue());
            icms.setBaseMonoRetido(new BigDecimalEx(notaFiscalItem.getQUANTIDADE_TRIBUTAVEL()).multiply(notaFiscalItem.getQUANTIDADE()).arredondar(4).doubleValue());
            icms.setValorMonoRetido(new BigDecimalEx(icms.getBaseMonoRetido()).multiply(adRemRetidoAliquota).arredondar().doubleValue());
        }

        return icms;
    }

    /**
     * Returns null when the item's PRODUTO_ORIGEM matches no OrigensICMS value.
     */
    private OrigensICMS getOrigemICMS(String valor) {
        for (OrigensICMS origensICMS : OrigensICMS.values()) {
            if (origensICMS.getValor().equals(valor)) {
                return origensICMS;
            }
        }

        return null;
    }


    /**
     * Returns null when the stored modality matches no ModalidadesICMS value.
     */
    private ModalidadesICMS getModalidadeICMS(String valor) {
        for (ModalidadesICMS modalidadeICMS : ModalidadesICMS.values()) {
            if (modalidadeICMS.getValor().equals(valor)) {
                return modalidadeICMS;
            }
        }

        return null;
    }


    /**
     * Both valorBase and valorBaseFcp are filled from INTERESTADUAL_BASE.
     */
    private ICMSInterestadual getNotaItemICMSInterestadual(BNNotaFiscalItem notaFiscalItem) {
        ICMSInterestadual icmsInterestadual = new ICMSInterestadual();

        icmsInterestadual.setAliquotaDestino(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA_DESTINO()).doubleValue());
        icmsInterestadual.setAliquotaInterestadual(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA()).doubleValue());
        icmsInterestadual.setPercentualFcp(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_FCP_ALIQUOTA()).doubleValue());
        icmsInterestadual.setPercentualPartilha(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_ALIQUOTA_PARTILHA()).doubleValue());
        icmsInterestadual.setValorBase(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_BASE()).doubleValue());
        icmsInterestadual.setValorDestino(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_VALOR_DESTINO()).doubleValue());
        icmsInterestadual.setValorBaseFcp(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_BASE()).doubleValue());
        icmsInterestadual.setValorFcp(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_FCP_VALOR()).doubleValue());
        icmsInterestadual.setValorRemetente(new BigDecimalEx(notaFiscalItem.getICMS().getINTERESTADUAL_VALOR_ORIGEM()).doubleValue());

        return icmsInterestadual;
    }


    /**
     * The FCP-ST base depends on whether the operation stays in one state. A blank recipient state
     * is treated as the issuing unit's state.
     */
    private ICMSST getNotaItemICMS_ST(BNNotaFiscalItem notaFiscalItem) {
        ICMSST st = new ICMSST();

        st.setAliquota(new BigDecimalEx(notaFiscalItem.getICMS().getST_ALIQUOTA()).doubleValue());
        st.setModalidade(getModalidadesICMSST(notaFiscalItem.getICMS().getST_MODALIDADE()));
        st.setMva(new BigDecimalEx(notaFiscalItem.getICMS().getST_MVA()).doubleValue());
        st.setPercentualReducao(new BigDecimalEx(notaFiscalItem.getICMS().getST_ALIQUOTA_REDUCAO()).doubleValue());
        st.setValor(new BigDecimalEx(notaFiscalItem.getICMS().getST_VALOR()).doubleValue());
        st.setValorBase(new BigDecimalEx(notaFiscalItem.getICMS().getST_BASE()).doubleValue());

        st.setPercentualFcp(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_ALIQUOTA_ST()).doubleValue());
        st.setValorFcp(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_ST_VALOR()).doubleValue());
        String estadoUnidade = notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA();
        String estadoDestino = StringUtils.isBlank(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA()) ? estadoUnidade : notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA();
        // In the same state the FCP-ST base is the ST base minus the ICMS base. For example, an ST
        // base of 150 and an ICMS base of 100 give 50. Across states the whole ST base is used.
        // Both results are rounded by arredondar.
        if (estadoUnidade.equals(estadoDestino)) {
            st.setValorBaseFcp(new BigDecimalEx(notaFiscalItem.getICMS().getST_BASE()).subtract(notaFiscalItem.getICMS().getBASE()).arredondar().doubleValue());
        } else {
            st.setValorBaseFcp(new BigDecimalEx(notaFiscalItem.getICMS().getST_BASE()).arredondar().doubleValue());
        }
        st.setValorBaseRetido(new BigDecimalEx(notaFiscalItem.getICMS().getST_RETIDO_BASE()).doubleValue());
        st.setValorRetido(new BigDecimalEx(notaFiscalItem.getICMS().getST_RETIDO_VALOR()).doubleValue());
        st.setAliquotaRetido(new BigDecimalEx(notaFiscalItem.getICMS().getST_RETIDO_ALIQUOTA()).doubleValue());

        st.setBaseFcpRetido(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_ST_RETIDO_BASE()).doubleValue());
        st.setAliquotaFcpRetido(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_ST_RETIDO_ALIQUOTA()).doubleValue());
        st.setValorFcpRetido(new BigDecimalEx(notaFiscalItem.getICMS().getFCP_ST_RETIDO_VALOR()).doubleValue());

        return st;
    }

    /**
     * Returns null when the ST modality matches no ModalidadesICMSST value.
     */
    private ModalidadesICMSST getModalidadesICMSST(String valor) {

        for (ModalidadesICMSST modalidadesICMSST : ModalidadesICMSST.values()) {
            if (modalidadesICMSST.getValor().equals(valor)) {
                return modalidadesICMSST;
            }
        }

        return null;
    }


    /**
     * No IPI group, or one with an empty CST and a zero rate, gives null, so the item carries no
     * IPI. The quantity comes from the item's commercial quantity, not from the IPI record.
     */
    private IPI getNotaItemIPI(BNNotaFiscalItem notaFiscalItem) {
        if (notaFiscalItem.getIPI() == null || (notaFiscalItem.getIPI().getCST().isEmpty() && notaFiscalItem.getIPI().getALIQUOTA().igualA(0)))
            return null;

        IPI ipi = new IPI();

        ipi.setAliquota(new BigDecimalEx(notaFiscalItem.getIPI().getALIQUOTA()).doubleValue());
        ipi.setCst(new BigDecimalEx(notaFiscalItem.getIPI().getCST()).intValue());
        ipi.setEnquadramentoCodigo((notaFiscalItem.getIPI().getCODIGO_ENQUADRAMENTO()));
        ipi.setQuantidade(new BigDecimalEx(notaFiscalItem.getQUANTIDADE()).doubleValue());
        ipi.setValor(new BigDecimalEx(notaFiscalItem.getIPI().getVALOR()).doubleValue());
        ipi.setValorBase(new BigDecimalEx(notaFiscalItem.getIPI().getBASE()).doubleValue());
        ipi.setValorUnitario(new BigDecimalEx(notaFiscalItem.getIPI().getVALOR_UNIDADE()).doubleValue());

        return ipi;
    }


    /**
     * "V" selects value per quantity, and any other type, empty included, selects percentage over
     * base. A null type throws.
     */
    private PIS getNotaItemPIS(BNNotaFiscalItem notaFiscalItem) {
        PIS pis = new PIS();

        pis.setAliquota(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA()).doubleValue());
        pis.setCst(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_CST()).intValue());
        pis.setQuantidade(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_QUANTIDADE()).doubleValue());
        pis.setTipoCalculo(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_TIPO_CALCULO().equals("V") ? TiposCalculo.VALOR_POR_QUANTIDADE : TiposCalculo.PERCENTUAL_SOBRE_BASE);
        pis.setValor(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_VALOR()).doubleValue());
        pis.setValorBase(new BigDecimalEx(notaFiscalItem.getOUTROS_IMPOSTOS().getPIS_BASE()).doubleValue());

        return pis;
    }


    /**
     * Fills the product from the item. NCM lookup, taxable unit, GTIN and fuel data each depend on
     * their source fields being present.
     */
    private Produto getNotaItemProduto(BNNotaFiscalItem notaFiscalItem) {
        Produto produto = new Produto();

        produto.setCodigo(notaFiscalItem.getPRODUTO_CODIGO());
        produto.setNome(notaFiscalItem.getPRODUTO_NOME());
        produto.setCest(notaFiscalItem.getPRODUTO_CEST());
        produto.setNcm(notaFiscalItem.getPRODUTO_NCM());

        // The NCM row is read only to copy a non-blank EXTIPI. A missing row or a blank EXTIPI
        // leaves the product's EXTIPI unset.
        DatabaseHelper dbh = DatabaseHelper.getInstance(context);

        if (StringUtils.isNotBlank(notaFiscalItem.getPRODUTO_NCM())) {
            BNNCM ncm = dbh.getNCM(notaFiscalItem.getPRODUTO_NCM());

            if (ncm != null) {
                if (StringUtils.isNotBlank(ncm.getEXTIPI())) {
                    produto.setExtipi(ncm.getEXTIPI());
                }
            }
        }

        produto.setCfop(notaFiscalItem.getCFOP());
        produto.setCodigoBeneficioFiscal(notaFiscalItem.getPRODUTO_CODIGO_BENEFICIO_FISCAL());
        produto.setFichaConteudoImportacao(notaFiscalItem.getFICHA_CONTEUDO_IMPORTACAO());
        produto.setSomarTotalNota(notaFiscalItem.getSOMAR_TOTAL_NOTA().equals("S"));
        produto.setQuantidade(new BigDecimalEx(notaFiscalItem.getQUANTIDADE()).doubleValue());
        produto.setUnidadeMedida(notaFiscalItem.getPRODUTO_UNIDADE_MEDIDA());
        produto.setValorDesconto(new BigDecimalEx(notaFiscalItem.getDESCONTO_TOTAL()).doubleValue());
        produto.setValorFrete(new BigDecimalEx(notaFiscalItem.getFRETE()).doubleValue());
        produto.setValorOutros(new BigDecimalEx(notaFiscalItem.getACRESCIMO_TOTAL()).doubleValue());
        produto.setValorTotal(new BigDecimalEx(notaFiscalItem.getTOTAL_BRUTO()).doubleValue());
        produto.setValorUnitario(new BigDecimalEx(notaFiscalItem.getVALOR_UNITARIO()).doubleValue());

        // Without a usable taxable unit and quantity, the commercial unit, quantity and unit price
        // are reused as the taxable ones, which also avoids dividing by a zero taxable quantity
        // below.
        if (StringUtils.isBlank(notaFiscalItem.getUNIDADE_MEDIDA_TRIBUTAVEL()) || StringUtils.isBlank(notaFiscalItem.getQUANTIDADE_TRIBUTAVEL()) || new BigDecimalEx(notaFiscalItem.getQUANTIDADE_TRIBUTAVEL()).igualA(0)) {
            produto.setUnidadeMedidaTributavel(notaFiscalItem.getPRODUTO_UNIDADE_MEDIDA());
            produto.setQuantidadeTributavel(new BigDecimalEx(notaFiscalItem.getQUANTIDADE()).doubleValue());
            produto.setValorUnitarioTributavel(new BigDecimalEx(notaFiscalItem.getVALOR_UNITARIO()).doubleValue());
        } else {
            // An unknown unit code falls back to the commercial unit symbol. A known code uses
            // that unit's sigla.
            UnidadeMedidaTributavel unidadeMedidaTributavel = UnidadeMedidaTributavel.getUsandoCodigo(notaFiscalItem.getUNIDADE_MEDIDA_TRIBUTAVEL());
            if (unidadeMedidaTributavel == null) {
                produto.setUnidadeMedidaTributavel(notaFiscalItem.getPRODUTO_UNIDADE_MEDIDA());
            } else {
                produto.setUnidadeMedidaTributavel(unidadeMedidaTributavel.getSigla());
            }
            // The taxable quantity is the commercial quantity times the conversion factor, rounded
            // to 4 places, and the taxable unit price is the gross total divided by it, rounded to
            // 10. For example, 3 boxes of 12 with a total of 72 give 36 taxable units at 2 each.
            BigDecimalEx quantidadeTributavel = new BigDecimalEx(notaFiscalItem.getQUANTIDADE()).multiply(notaFiscalItem.getQUANTIDADE_TRIBUTAVEL()).arredondar(4);
            produto.setQuantidadeTributavel(quantidadeTributavel.doubleValue());
            produto.setValorUnitarioTributavel(new BigDecimalEx(produto.getValorTotal()).divide(produto.getQuantidadeTributavel()).arredondar(10).doubleValue());
        }

        // A blank barcode is sent as the literal "SEM GTIN" rather than left empty.
        if (StringUtils.isBlank(notaFiscalItem.getPRODUTO_CODIGO_BARRAS())) {
            produto.setEan("SEM GTIN");
        } else {
            produto.setEan(notaFiscalItem.getPRODUTO_CODIGO_BARRAS());
        }

        // Fuel and LPG fields, and the origin list, are filled only when an ANP code is present.
        // Other products leave them unset.
        if (StringUtils.isNotBlank(notaFiscalItem.getPRODUTO_COMBUSTIVEL_CODIGO_ANP())) {
            produto.setAnp(new BigDecimalEx(notaFiscalItem.getPRODUTO_COMBUSTIVEL_CODIGO_ANP()).intValue());
            produto.setDescricaoProdutoANP(notaFiscalItem.getPRODUTO_COMBUSTIVEL_DESCRICAO_ANP());
            produto.setGlpPercentualDerivado(new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_DERIVADO()).doubleValue());
            produto.setGlpPercentualImportado(new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_IMPORTADO()).doubleValue());
            produto.setGlpPercentualNacional(new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_PERCENTUAL_NACIONAL()).doubleValue());
            produto.setGlpValorPartida(new BigDecimalEx(notaFiscalItem.getPRODUTO_GLP_VALOR_PARTIDA()).doubleValue());
            produto.setCombustivelOrigens(getCombustivelOrigens(notaFiscalItem.getPRODUTO_CODIGO()));
        }

        if (StringUtils.isNotBlank(notaFiscalItem.getPRODUTO_CODIGO_BENEFICIO_FISCAL()))
            produto.setCodigoBeneficioFiscal(notaFiscalItem.getPRODUTO_CODIGO_BENEFICIO_FISCAL());

        if (StringUtils.isNotBlank(notaFiscalItem.getFICHA_CONTEUDO_IMPORTACAO()))
            produto.setFichaConteudoImportacao(notaFiscalItem.getFICHA_CONTEUDO_IMPORTACAO());

        return produto;
    }


    /**
     * One origin per database row for the product code, in the order the rows are returned.
     * Integer.parseInt throws NumberFormatException for a non-numeric ORIGEM, and the row's state
     * must be non-null for its IBGE code to be read.
     */
    private List<ProdutoCombustivelOrigem> getCombustivelOrigens(String codigoProduto) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);

        List<ProdutoCombustivelOrigem> origens = new ArrayList<>();

        for (BNProdutoCombustivelOrigem notaFiscalItemOrigem : db.getProdutoCombustivelOrigens(codigoProduto)) {
            ProdutoCombustivelOrigem produtoOrigem = new ProdutoCombustivelOrigem();

            produtoOrigem.setOrigem(Integer.parseInt(notaFiscalItemOrigem.getORIGEM()));
            produtoOrigem.setUf(notaFiscalItemOrigem.getESTADO().getCODIGO_IBGE());
            produtoOrigem.setPercentual(new BigDecimalEx(notaFiscalItemOrigem.getPERCENTUAL()).doubleValue());

            origens.add(produtoOrigem);
        }

        return origens;
    }


    /**
     * The total getters below each convert one record field with BigDecimalEx and doubleValue,
     * without recomputing anything from the items.
     */
    @Override
    public Double getTotalBaseIcms() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_BASE()).doubleValue();
    }

    @Override
    public Double getTotalBaseIcmsSt() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_ST_BASE()).doubleValue();
    }

    @Override
    public Double getTotalValorCofins() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_COFINS_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorDesconto() {
        return new BigDecimalEx(notaFiscal.getTOTAL_DESCONTO()).doubleValue();
    }

    @Override
    public Double getTotalValorDespesas() {
        return new BigDecimalEx(notaFiscal.getTOTAL_ACRESCIMO()).doubleValue();
    }

    @Override
    public Double getTotalValorRetidoFcpSt() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_FCP_ST_RETIDO_VALOR()).doubleValue();
    }

    /**
     * Always zero, whatever the record holds. getTotalValorIi below follows the same rule.
     */
    @Override
    public Double getTotalValorDevolucaoIpi() {
        return 0D;
    }

    @Override
    public Double getTotalValorProduto() {
        return new BigDecimalEx(notaFiscal.getTOTAL_PRODUTOS_BRUTO()).doubleValue();
    }

    /**
     * Reads the same freight field as getTransporte, so the freight total and the transport value
     * always agree.
     */
    @Override
    public Double getTotalValorFrete() {
        return new BigDecimalEx(notaFiscal.getTRANSPORTE_FRETE_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorIcms() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorIcmsDestino() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO()).doubleValue();
    }

    @Override
    public Double getTotalValorIcmsDesonerado() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_DESONERADO_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorIcmsFcp() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP()).doubleValue();
    }

    @Override
    public Double getTotalValorIcmsRemetente() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM()).doubleValue();
    }

    @Override
    public Double getTotalValorIcmsSt() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_ICMS_ST_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorIi() {
        return 0D;
    }

    @Override
    public Double getTotalValorIpi() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_IPI_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorNota() {
        return new BigDecimalEx(notaFiscal.getTOTAL()).doubleValue();
    }

    @Override
    public Double getTotalValorPis() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_PIS_VALOR()).doubleValue();
    }

    @Override
    public Double getTotalValorRetidoCofins() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_COFINS_RETIDO()).doubleValue();
    }

    @Override
    public Double getTotalValorRetidoPis() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_PIS_RETIDO()).doubleValue();
    }

    @Override
    public Double getTotalValorSeguro() {
        return new BigDecimalEx(notaFiscal.getSEGURO()).doubleValue();
    }

    @Override
    public Double getTotalValorTroco() {
        return new BigDecimalEx(notaFiscal.getTROCO()).doubleValue();
    }

    @Override
    public Double getTotalValorTributos() {
        return new BigDecimalEx(notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_VALOR()).doubleValue();
    }

    /**
     * Collects the documents of the unit's configured copy recipients whose DOWNLOAD flag is "S".
     * Entries with no person, or a null or empty document, are skipped. Duplicates and order are
     * kept as configured.
     */
    @Override
    public List<String> getDocumentosAutorizados() {
        ArrayList<String> documentos = new ArrayList<>();

        for (BNPessoaUnidadeNotaFiscalCopia copia : Configuracoes.instance.getConfiguracoesUnidade().getPESSOAS_UNIDADE_NF().getCOPIAS()) {
            if (copia.getDOWNLOAD() != null && copia.getDOWNLOAD().equals("S")) {
                if (copia.getPESSOA() != null && copia.getPESSOA().getDOCUMENTO() != null) {
                    if (!copia.getPESSOA().getDOCUMENTO().isEmpty()) {
                        documentos.add(copia.getPESSOA().getDOCUMENTO());
                    }
                }
            }
        }

        return documentos;
    }

    @Override
    public String getVersaoProcesso() {
        return notaFiscal.getNFE().getVERSAO_SISTEMA();
    }

    /**
     * Number and series are parsed through BigDecimalEx and truncated to int.
     */
    @Override
    public Integer getNumeroNotaFiscal() {
        return new BigDecimalEx(notaFiscal.getNUMERO()).intValue();
    }

    @Override
    public Integer getSerie() {
        return new BigDecimalEx(notaFiscal.getSERIE()).intValue();
    }


    /**
     * Returns the same fixed CNPJ, contact, email and phone on every call, without reading the
     * record.
     */
    @Override
    public ResponsavelTecnico getResponsavelTecnico() {
        ResponsavelTecnico responsavelTecnico = new ResponsavelTecnico();

        responsavelTecnico.setCnpj("00000000000000");
        responsavelTecnico.setContato("Empresa Exemplo - Contato");
        responsavelTecnico.setEmail("contato@empresa.example");
        responsavelTecnico.setFone("1100000000");

        return responsavelTecnico;
    }

    @Override
    public String getOrdemCompra() {
        return notaFiscal.getFATURA_NUMERO();
    }

    /**
     * Always reports no intermediary, which matches getIntermediador returning null.
     */
    @Override
    public IndicativoIntermediador getIndicativoIntermediador() {
        return IndicativoIntermediador.SEM_INTERMEDIADOR;
    }

    /**
     * Calls getItens twice, once for the null check and once for the loop, so the item list and
     * its database reads are built twice. Items without ICMS are skipped. A sum that is not above
     * zero gives null instead of 0.
     */
    @Override
    public Double getTotalBaseMonoRetido() {
        if (getItens() == null) return null;

        BigDecimalEx baseMonoRetido = new BigDecimalEx();

        for (NotaFiscalItem item : getItens()) {
            if (item.getIcms() == null) continue;
            baseMonoRetido = baseMonoRetido.add(item.getIcms().getBaseMonoRetido());
        }

        return baseMonoRetido.maiorQue(0) ? baseMonoRetido.doubleValue() : null;
    }

    /**
     * Same pattern as getTotalBaseMonoRetido, but summing each item's retained value. Null is
     * returned when the sum is not above zero.
     */
    @Override
    public Double getTotalValorMonoRetido() {
        if (getItens() == null) return null;

        BigDecimalEx valorMonoRetido = new BigDecimalEx();

        for (NotaFiscalItem item : getItens()) {
            if (item.getIcms() == null) continue;
            valorMonoRetido = valorMonoRetido.add(item.getIcms().getValorMonoRetido());
        }

        return valorMonoRetido.maiorQue(0) ? valorMonoRetido.doubleValue() : null;
    }

    @Override
    public Intermediador getIntermediador() {
        return null;
    }

}
