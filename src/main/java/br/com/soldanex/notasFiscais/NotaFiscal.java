/*
 * Declares a mutable fiscal-note record as paired getters and setters over plain String and
 * BigDecimalEx properties. The property groups cover the issuing unit, the recipient with a main
 * and a delivery address, tax amounts, totals, payment change and transport. Items, payments,
 * transport volumes, referenced notes, the NotaFiscalNFe object and LOCALIZACAO have getters only,
 * so callers can read them through this type but cannot replace them. No method depends on
 * another, and no call order is required. All state lives in the implementing class, and a value
 * read back depends on how that class stores what was set.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.tributacao.HasCodigo;
import br.com.soldanex.utils.BigDecimalEx;

import java.util.List;

/**
 * The interface extends HasCodigo, so implementers must also satisfy whatever HasCodigo declares.
 * Every member here is abstract with no default body, which means adding a property forces a
 * change in each implementing class.
 */
public interface NotaFiscal extends HasCodigo {
    /**
     * All getters are declared first and all setters follow. Comparing the two runs shows which
     * properties can be read but not written through this type.
     */
    public String getCANAL_VENDA();

    public String getCFOP();

    /**
     * CONSUMIDOR_FINAL is a String rather than a boolean, as are the other flag-like properties
     * such as ORGAO_PUBLICO, SIMPLES_NACIONAL and ICMS_NAO_CONTRIBUINTE. The interface fixes no
     * encoding for them, so callers must compare against whatever text the implementation stores,
     * and must allow for null.
     */
    public String getCONSUMIDOR_FINAL();

    /**
     * Both dates are Strings, so this type enforces no format, time zone or ordering. Comparing or
     * parsing them relies on the implementation's text layout.
     */
    public String getDATA_DIGITACAO();

    public String getDATA_EMISSAO();

    /**
     * DESTINATARIO, DESTINATARIO_NOME and the two DESTINATARIO_DOCUMENTO properties are separate
     * accessors. Nothing declared here links them, so changing one leaves the others as they were.
     */
    public String getDESTINATARIO();

    public String getDESTINATARIO_DOCUMENTO();

    public String getDESTINATARIO_DOCUMENTO2();

    public String getDESTINATARIO_EMAIL();

    /**
     * The main recipient address is split into many text fields. CIDADE, CIDADE_IBGE and
     * CIDADE_NOME are distinct, as are ESTADO, ESTADO_IBGE and ESTADO_SIGLA. Keeping a code and
     * its name consistent is left to whoever sets them.
     */
    public String getDESTINATARIO_ENDERECO();

    public String getDESTINATARIO_ENDERECO_BAIRRO();

    public String getDESTINATARIO_ENDERECO_CEP();

    public String getDESTINATARIO_ENDERECO_CIDADE();

    public String getDESTINATARIO_ENDERECO_CIDADE_IBGE();

    public String getDESTINATARIO_ENDERECO_CIDADE_NOME();

    public String getDESTINATARIO_ENDERECO_COMPLEMENTO();

    /**
     * The delivery address group mirrors the main address, but it has no CIDADE_IBGE, ESTADO_IBGE
     * or PAIS_CODIGO_BACEN accessors. It adds CONTATO, DOCUMENTO and TELEFONE. Setting a
     * main-address field does not touch the delivery fields through anything declared here.
     */
    public String getDESTINATARIO_ENDERECO_ENTREGA();

    public String getDESTINATARIO_ENDERECO_ENTREGA_BAIRRO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_CEP();

    public String getDESTINATARIO_ENDERECO_ENTREGA_CIDADE();

    public String getDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME();

    public String getDESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_CONTATO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_ESTADO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA();

    public String getDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_NUMERO();

    public String getDESTINATARIO_ENDERECO_ENTREGA_PAIS();

    public String getDESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME();

    public String getDESTINATARIO_ENDERECO_ENTREGA_TELEFONE();

    public String getDESTINATARIO_ENDERECO_ESTADO();

    public String getDESTINATARIO_ENDERECO_ESTADO_IBGE();

    public String getDESTINATARIO_ENDERECO_ESTADO_SIGLA();

    public String getDESTINATARIO_ENDERECO_LOGRADOURO();

    public String getDESTINATARIO_ENDERECO_NUMERO();

    public String getDESTINATARIO_ENDERECO_PAIS();

    public String getDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN();

    public String getDESTINATARIO_ENDERECO_PAIS_NOME();

    /**
     * ICMS_NAO_CONTRIBUINTE, ORGAO_PUBLICO, SIMPLES_NACIONAL and TIPO_PESSOA are all text. Any
     * branching on them must use string comparison against values agreed with the implementation.
     */
    public String getDESTINATARIO_ICMS_NAO_CONTRIBUINTE();

    public String getDESTINATARIO_NOME();

    public String getDESTINATARIO_ORGAO_PUBLICO();

    public String getDESTINATARIO_SIMPLES_NACIONAL();

    public String getDESTINATARIO_SUFRAMA();

    public String getDESTINATARIO_TELEFONE();

    public String getDESTINATARIO_TIPO_PESSOA();

    public String getEMISSOR();

    public String getFATURA_NUMERO();

    public String getFINALIDADE_EMISSAO();

    /**
     * Tax bases, tax values and retained amounts in this block are typed BigDecimalEx from the
     * utils package. The interface states no scale, rounding or null-versus-zero rule for them.
     */
    public BigDecimalEx getIMPOSTO_COFINS_BASE();

    public BigDecimalEx getIMPOSTO_COFINS_RETIDO();

    public BigDecimalEx getIMPOSTO_COFINS_VALOR();

    public BigDecimalEx getIMPOSTO_FCP_BASE();

    public BigDecimalEx getIMPOSTO_FCP_ST_RETIDO_VALOR();

    public BigDecimalEx getIMPOSTO_FCP_ST_VALOR();

    public BigDecimalEx getIMPOSTO_FCP_VALOR();

    public BigDecimalEx getIMPOSTO_ICMS_BASE();

    public BigDecimalEx getIMPOSTO_ICMS_CREDITO_ALIQUOTA();

    public BigDecimalEx getIMPOSTO_ICMS_CREDITO_VALOR();

    public BigDecimalEx getIMPOSTO_ICMS_DESONERADO_VALOR();

    /**
     * IMPOSTO_ICMS_GERAR_CREDITO is text even though it sits among BigDecimalEx amounts. Like
     * IMPOSTO_TOTAL_TRIBUTOS_EXIBIR, it holds a flag-like value rather than a number.
     */
    public String getIMPOSTO_ICMS_GERAR_CREDITO();

    public BigDecimalEx getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO();

    public BigDecimalEx getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP();

    public BigDecimalEx getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM();

    public BigDecimalEx getIMPOSTO_ICMS_ST_BASE();

    public BigDecimalEx getIMPOSTO_ICMS_ST_VALOR();

    public BigDecimalEx getIMPOSTO_ICMS_VALOR();

    public BigDecimalEx getIMPOSTO_IPI_BASE();

    public BigDecimalEx getIMPOSTO_IPI_VALOR();

    public BigDecimalEx getIMPOSTO_PIS_BASE();

    public BigDecimalEx getIMPOSTO_PIS_RETIDO();

    public BigDecimalEx getIMPOSTO_PIS_VALOR();

    /**
     * The estadual, federal and municipal totals and IMPOSTO_TOTAL_TRIBUTOS_VALOR are four
     * independent properties. No sum is computed here, so agreement between the parts and the
     * total depends on the code that sets them.
     */
    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS();

    public String getIMPOSTO_TOTAL_TRIBUTOS_EXIBIR();

    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS();

    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS();

    public BigDecimalEx getIMPOSTO_TOTAL_TRIBUTOS_VALOR();

    /**
     * The wildcard return type lets callers read each element as a NotaFiscalItem. However, the
     * compiler rejects adding any element other than null to the returned list. No setter exists,
     * so this type cannot replace the list either.
     */
    public List<? extends NotaFiscalItem> getITENS();

    /**
     * LOCALIZACAO has a getter but no matching setter in this interface.
     */
    public String getLOCALIZACAO();

    public String getNATUREZA_OPERACAO();

    /**
     * This method and the next omit the public modifier, but interface methods are implicitly
     * public, so they are as visible as the rest. No setter exists for the NotaFiscalNFe object.
     */
    NotaFiscalNFe getNFE();

    /**
     * Unlike the other lists, this one is List<String> without a wildcard. A caller can therefore
     * call add on it if the implementation's list permits. Whether that changes the note's state
     * depends on whether the implementation returns its own list.
     */
    List<String> getNFES_REFERENCIADAS();

    public String getNUMERO();

    public String getOBSERVACAO();

    public String getORIGEM_NOTA();

    /**
     * PAGAMENTOS uses the same wildcard pattern as ITENS. Elements come back as
     * NotaFiscalPagamento, and nothing but null can be added through the returned reference.
     */
    public List<? extends NotaFiscalPagamento> getPAGAMENTOS();

    public String getPESQUISA();

    /**
     * QUANTIDADE_ITENS is a String held apart from getITENS. Nothing here derives it from the list
     * size, so a list of 3 items and a stored count of "2" can coexist unless the implementation
     * keeps them aligned.
     */
    public String getQUANTIDADE_ITENS();

    public String getRESPONSAVEL();

    /**
     * SEGURO is a BigDecimalEx amount kept separate from the TOTAL properties. No formula here
     * adds it to any of them.
     */
    public BigDecimalEx getSEGURO();

    public String getSERIE();

    public String getSITUACAO();

    public String getTIPO();

    public String getTIPO_MOVIMENTACAO();

    public String getTIPO_OPERACAO();

    /**
     * TOTAL, TOTAL_ACRESCIMO, TOTAL_DESCONTO, TOTAL_PRODUTOS and TOTAL_PRODUTOS_BRUTO are
     * independent properties. For example, setting TOTAL_DESCONTO does not reduce TOTAL through
     * this interface; any arithmetic between them happens elsewhere.
     */
    public BigDecimalEx getTOTAL();

    public BigDecimalEx getTOTAL_ACRESCIMO();

    /**
     * TOTAL_A_PAGAR, TOTAL_PAGO and TROCO are stored values, not computed ones. A caller that
     * wants change to equal paid minus payable must set TROCO itself.
     */
    public BigDecimalEx getTOTAL_A_PAGAR();

    public BigDecimalEx getTOTAL_BONIFICADO();

    public BigDecimalEx getTOTAL_CONSIGNADO();

    public BigDecimalEx getTOTAL_DESCONTO();

    public BigDecimalEx getTOTAL_PAGO();

    public BigDecimalEx getTOTAL_PRODUTOS();

    public BigDecimalEx getTOTAL_PRODUTOS_BRUTO();

    /**
     * TRANSPORTE_DATA_SAIDA is text like the other dates, so it carries no format guarantee.
     */
    public String getTRANSPORTE_DATA_SAIDA();

    /**
     * The carrier group stores a reference, two documents, a name and address parts. As with the
     * recipient, the code-versus-name pairs such as ESTADO and ESTADO_SIGLA are not tied together
     * here.
     */
    public String getTRANSPORTE_FRETE_MODALIDADE();

    public BigDecimalEx getTRANSPORTE_FRETE_VALOR();

    public String getTRANSPORTE_TRANSPORTADORA();

    public String getTRANSPORTE_TRANSPORTADORA_DOCUMENTO();

    public String getTRANSPORTE_TRANSPORTADORA_DOCUMENTO2();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS();

    public String getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME();

    public String getTRANSPORTE_TRANSPORTADORA_NOME();

    /**
     * The vehicle state is available as ESTADO, ESTADO_IBGE and ESTADO_SIGLA. All three are
     * separate Strings with no conversion between them.
     */
    public String getTRANSPORTE_VEICULO_ESTADO();

    public String getTRANSPORTE_VEICULO_ESTADO_IBGE();

    public String getTRANSPORTE_VEICULO_ESTADO_SIGLA();

    public String getTRANSPORTE_VEICULO_PLACA();

    public String getTRANSPORTE_VEICULO_RNTRC();

    /**
     * Transport volumes use the same read-only wildcard list as items and payments. Elements are
     * typed NotaFiscalTransporteVolume, and no setter is declared.
     */
    public List<? extends NotaFiscalTransporteVolume> getTRANSPORTE_VOLUMES();

    public BigDecimalEx getTROCO();

    /**
     * The UNIDADE group carries a second party's registration numbers, contact data and a full
     * address. Its address includes the IBGE and BACEN code fields that the delivery address
     * lacks.
     */
    public String getUNIDADE();

    public String getUNIDADE_CNAE();

    public String getUNIDADE_CNPJ();

    /**
     * UNIDADE_CSC_CODIGO, UNIDADE_CSC_NUMERO and UNIDADE_SAT_SIGN_AC are plain Strings. The
     * interface places no length or format rule on them.
     */
    public String getUNIDADE_CSC_CODIGO();

    public String getUNIDADE_CSC_NUMERO();

    public String getUNIDADE_EMAIL();

    public String getUNIDADE_ENDERECO();

    public String getUNIDADE_ENDERECO_BAIRRO();

    public String getUNIDADE_ENDERECO_CEP();

    public String getUNIDADE_ENDERECO_CIDADE();

    public String getUNIDADE_ENDERECO_CIDADE_IBGE();

    public String getUNIDADE_ENDERECO_CIDADE_NOME();

    public String getUNIDADE_ENDERECO_COMPLEMENTO();

    public String getUNIDADE_ENDERECO_ESTADO();

    public String getUNIDADE_ENDERECO_ESTADO_IBGE();

    public String getUNIDADE_ENDERECO_ESTADO_SIGLA();

    public String getUNIDADE_ENDERECO_LOGRADOURO();

    public String getUNIDADE_ENDERECO_NUMERO();

    public String getUNIDADE_ENDERECO_PAIS();

    public String getUNIDADE_ENDERECO_PAIS_CODIGO_BACEN();

    public String getUNIDADE_ENDERECO_PAIS_NOME();

    public String getUNIDADE_INSCRICAO_ESTADUAL();

    public String getUNIDADE_INSCRICAO_ESTADUAL_ST();

    public String getUNIDADE_INSCRICAO_MUNICIPAL();

    public String getUNIDADE_NOME_FANTASIA();

    public String getUNIDADE_RAZAO_SOCIAL();

    /**
     * UNIDADE_REGIME_TRIBUTARIO is text, so code that branches on the regime compares strings.
     */
    public String getUNIDADE_REGIME_TRIBUTARIO();

    public String getUNIDADE_SAT_SIGN_AC();

    public String getUNIDADE_TELEFONE();

    public String getVENDEDOR();

    /**
     * Setters begin here. Each setter takes the same type its getter returns, except for the
     * getter-only properties ITENS, LOCALIZACAO, NFE, NFES_REFERENCIADAS, PAGAMENTOS and
     * TRANSPORTE_VOLUMES, which have no setter.
     */
    public void setCANAL_VENDA(String canalVenda);

    public void setCFOP(String cfop);

    public void setCONSUMIDOR_FINAL(String consumidorFinal);

    public void setDATA_DIGITACAO(String dataDigitacao);

    public void setDATA_EMISSAO(String dataEmissao);

    public void setDESTINATARIO(String destinatario);

    public void setDESTINATARIO_DOCUMENTO(String destinatarioDocumento);

    public void setDESTINATARIO_DOCUMENTO2(String destinatarioDocumento2);

    public void setDESTINATARIO_EMAIL(String destinatarioEmail);

    public void setDESTINATARIO_ENDERECO(String destinatarioEndereco);

    public void setDESTINATARIO_ENDERECO_BAIRRO(String destinatarioEnderecoBairro);

    public void setDESTINATARIO_ENDERECO_CEP(String destinatarioEnderecoCep);

    public void setDESTINATARIO_ENDERECO_CIDADE(String destinatarioEnderecoCidade);

    public void setDESTINATARIO_ENDERECO_CIDADE_IBGE(String destinatarioEnderecoCidadeIbge);

    public void setDESTINATARIO_ENDERECO_CIDADE_NOME(String destinatarioEnderecoCidadeNome);

    public void setDESTINATARIO_ENDERECO_COMPLEMENTO(String destinatarioEnderecoComplemento);

    /**
     * The delivery address setters cover the same fields as the delivery getters. There are no
     * setters for IBGE or BACEN codes on the delivery address.
     */
    public void setDESTINATARIO_ENDERECO_ENTREGA(String destinatarioEnderecoEntrega);

    public void setDESTINATARIO_ENDERECO_ENTREGA_BAIRRO(String destinatarioEnderecoEntregaBairro);

    public void setDESTINATARIO_ENDERECO_ENTREGA_CEP(String destinatarioEnderecoEntregaCep);

    public void setDESTINATARIO_ENDERECO_ENTREGA_CIDADE(String destinatarioEnderecoEntregaCidade);

    public void setDESTINATARIO_ENDERECO_ENTREGA_CIDADE_NOME(String destinatarioEnderecoEntregaCidadeNome);

    public void setDESTINATARIO_ENDERECO_ENTREGA_COMPLEMENTO(String destinatarioEnderecoEntregaComplemento);

    public void setDESTINATARIO_ENDERECO_ENTREGA_CONTATO(String destinatarioEnderecoEntregaContato);

    public void setDESTINATARIO_ENDERECO_ENTREGA_DOCUMENTO(String destinatarioEnderecoEntregaDocumento);

    public void setDESTINATARIO_ENDERECO_ENTREGA_ESTADO(String destinatarioEnderecoEntregaEstado);

    public void setDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA(String destinatarioEnderecoEntregaEstadoSigla);

    public void setDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO(String destinatarioEnderecoEntregaLogradouro);

    public void setDESTINATARIO_ENDERECO_ENTREGA_NUMERO(String destinatarioEnderecoEntregaNumero);

    public void setDESTINATARIO_ENDERECO_ENTREGA_PAIS(String destinatarioEnderecoEntregaPais);

    public void setDESTINATARIO_ENDERECO_ENTREGA_PAIS_NOME(String destinatarioEnderecoEntregaPaisNome);

    public void setDESTINATARIO_ENDERECO_ENTREGA_TELEFONE(String destinatarioEnderecoEntregaTelefone);

    public void setDESTINATARIO_ENDERECO_ESTADO(String destinatarioEnderecoEstado);

    public void setDESTINATARIO_ENDERECO_ESTADO_IBGE(String destinatarioEnderecoEstadoIbge);

    public void setDESTINATARIO_ENDERECO_ESTADO_SIGLA(String destinatarioEnderecoEstadoSigla);

    public void setDESTINATARIO_ENDERECO_LOGRADOURO(String destinatarioEnderecoLogradouro);

    public void setDESTINATARIO_ENDERECO_NUMERO(String destinatarioEnderecoNumero);

    public void setDESTINATARIO_ENDERECO_PAIS(String destinatarioEnderecoPais);

    public void setDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN(String destinatarioEnderecoPaisCodigoBacen);

    public void setDESTINATARIO_ENDERECO_PAIS_NOME(String destinatarioEnderecoPaisNome);

    public void setDESTINATARIO_ICMS_NAO_CONTRIBUINTE(String destinatarioIcmsNaoContribuinte);

    public void setDESTINATARIO_NOME(String destinatarioNome);

    public void setDESTINATARIO_ORGAO_PUBLICO(String destinatarioOrgaoPublico);

    public void setDESTINATARIO_SIMPLES_NACIONAL(String destinatarioSimplesNacional);

    public void setDESTINATARIO_SUFRAMA(String destinatarioSuframa);

    public void setDESTINATARIO_TELEFONE(String destinatarioTelefone);

    public void setDESTINATARIO_TIPO_PESSOA(String destinatarioTipoPessoa);

    public void setEMISSOR(String emissor);

    public void setFATURA_NUMERO(String faturaNumero);

    public void setFINALIDADE_EMISSAO(String finalidadeEmissao);

    /**
     * Tax setters accept BigDecimalEx. Whether null is accepted, copied or stored as zero is not
     * stated by this interface.
     */
    public void setIMPOSTO_COFINS_BASE(BigDecimalEx impostoCofinsBase);

    public void setIMPOSTO_COFINS_RETIDO(BigDecimalEx impostoCofinsRetido);

    public void setIMPOSTO_COFINS_VALOR(BigDecimalEx impostoCofinsValor);

    public void setIMPOSTO_FCP_BASE(BigDecimalEx impostoFcpBase);

    public void setIMPOSTO_FCP_ST_RETIDO_VALOR(BigDecimalEx impostoFcpStRetidoValor);

    public void setIMPOSTO_FCP_ST_VALOR(BigDecimalEx impostoFcpStValor);

    public void setIMPOSTO_FCP_VALOR(BigDecimalEx impostoFcpValor);

    public void setIMPOSTO_ICMS_BASE(BigDecimalEx impostoIcmsBase);

    public void setIMPOSTO_ICMS_CREDITO_ALIQUOTA(BigDecimalEx impostoIcmsCreditoAliquota);

    public void setIMPOSTO_ICMS_CREDITO_VALOR(BigDecimalEx impostoIcmsCreditoValor);

    public void setIMPOSTO_ICMS_DESONERADO_VALOR(BigDecimalEx impostoIcmsDesoneradoValor);

    /**
     * This setter takes a String while its neighbours take BigDecimalEx. Passing a number requires
     * converting it to text first.
     */
    public void setIMPOSTO_ICMS_GERAR_CREDITO(String impostoIcmsGerarCredito);

    public void setIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO(BigDecimalEx impostoIcmsInterestadualValorDestino);

    public void setIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP(BigDecimalEx impostoIcmsInterestadualValorFcp);

    public void setIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM(BigDecimalEx impostoIcmsInterestadualValorOrigem);

    public void setIMPOSTO_ICMS_ST_BASE(BigDecimalEx impostoIcmsStBase);

    public void setIMPOSTO_ICMS_ST_VALOR(BigDecimalEx impostoIcmsStValor);

    public void setIMPOSTO_ICMS_VALOR(BigDecimalEx impostoIcmsValor);

    public void setIMPOSTO_IPI_BASE(BigDecimalEx impostoIpiBase);

    public void setIMPOSTO_IPI_VALOR(BigDecimalEx impostoIpiValor);

    public void setIMPOSTO_PIS_BASE(BigDecimalEx impostoPisBase);

    public void setIMPOSTO_PIS_RETIDO(BigDecimalEx impostoPisRetido);

    public void setIMPOSTO_PIS_VALOR(BigDecimalEx impostoPisValor);

    public void setIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS(BigDecimalEx impostoTotalTributosEstaduais);

    public void setIMPOSTO_TOTAL_TRIBUTOS_EXIBIR(String impostoTotalTributosExibir);

    public void setIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS(BigDecimalEx impostoTotalTributosFederais);

    public void setIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS(BigDecimalEx impostoTotalTributosMunicipais);

    public void setIMPOSTO_TOTAL_TRIBUTOS_VALOR(BigDecimalEx impostoTotalTributosValor);

    /**
     * setNATUREZA_OPERACAO is followed directly by setNUMERO because LOCALIZACAO, NFE and
     * NFES_REFERENCIADAS, which fall between them, have no setters.
     */
    public void setNATUREZA_OPERACAO(String naturezaOperacao);

    public void setNUMERO(String numero);

    public void setOBSERVACAO(String observacao);

    public void setORIGEM_NOTA(String origemNota);

    public void setPESQUISA(String pesquisa);

    /**
     * The item count is written as text and is not derived from the items list. Callers that
     * change items must update it separately if the two should match.
     */
    public void setQUANTIDADE_ITENS(String quantidadeItens);

    public void setRESPONSAVEL(String responsavel);

    /**
     * SEGURO is set on its own. Setting it does not change any TOTAL property through this
     * interface.
     */
    public void setSEGURO(BigDecimalEx seguro);

    public void setSERIE(String serie);

    public void setSITUACAO(String situacao);

    public void setTIPO(String tipo);

    public void setTIPO_MOVIMENTACAO(String tipoMovimentacao);

    public void setTIPO_OPERACAO(String tipoOperacao);

    /**
     * Each total is written independently. Updating TOTAL_PRODUTOS does not recompute TOTAL,
     * TOTAL_A_PAGAR or TROCO here.
     */
    public void setTOTAL(BigDecimalEx total);

    public void setTOTAL_ACRESCIMO(BigDecimalEx totalAcrescimo);

    public void setTOTAL_A_PAGAR(BigDecimalEx totalAPagar);

    public void setTOTAL_BONIFICADO(BigDecimalEx totalBonificado);

    public void setTOTAL_CONSIGNADO(BigDecimalEx totalConsignado);

    public void setTOTAL_DESCONTO(BigDecimalEx totalDesconto);

    public void setTOTAL_PAGO(BigDecimalEx totalPago);

    public void setTOTAL_PRODUTOS(BigDecimalEx totalProdutos);

    public void setTOTAL_PRODUTOS_BRUTO(BigDecimalEx totalProdutosBruto);

    /**
     * Transport setters have no setter for the volumes list, so volumes can only be read through
     * this type.
     */
    public void setTRANSPORTE_DATA_SAIDA(String transporteDataSaida);

    public void setTRANSPORTE_FRETE_MODALIDADE(String transporteFreteModalidade);

    public void setTRANSPORTE_FRETE_VALOR(BigDecimalEx transporteFreteValor);

    public void setTRANSPORTE_TRANSPORTADORA(String transporteTransportadora);

    public void setTRANSPORTE_TRANSPORTADORA_DOCUMENTO(String transporteTransportadoraDocumento);

    public void setTRANSPORTE_TRANSPORTADORA_DOCUMENTO2(String transporteTransportadoraDocumento2);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO(String transporteTransportadoraEndereco);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE(String transporteTransportadoraEnderecoCidade);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME(String transporteTransportadoraEnderecoCidadeNome);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO(String transporteTransportadoraEnderecoEstado);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA(String transporteTransportadoraEnderecoEstadoSigla);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO(String transporteTransportadoraEnderecoLogradouro);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS(String transporteTransportadoraEnderecoPais);

    public void setTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME(String transporteTransportadoraEnderecoPaisNome);

    public void setTRANSPORTE_TRANSPORTADORA_NOME(String transporteTransportadoraNome);

    public void setTRANSPORTE_VEICULO_ESTADO(String transporteVeiculoEstado);

    public void setTRANSPORTE_VEICULO_ESTADO_IBGE(String transporteVeiculoEstadoIbge);

    public void setTRANSPORTE_VEICULO_ESTADO_SIGLA(String transporteVeiculoEstadoSigla);

    public void setTRANSPORTE_VEICULO_PLACA(String transporteVeiculoPlaca);

    public void setTRANSPORTE_VEICULO_RNTRC(String transporteVeiculoRntrc);

    /**
     * TROCO is written as a plain value. No check against TOTAL_PAGO or TOTAL_A_PAGAR is declared.
     */
    public void setTROCO(BigDecimalEx troco);

    /**
     * The UNIDADE setters mirror the UNIDADE getters one for one, including the IBGE and BACEN
     * code fields.
     */
    public void setUNIDADE(String unidade);

    public void setUNIDADE_CNAE(String unidadeCnae);

    public void setUNIDADE_CNPJ(String unidadeCnpj);

    public void setUNIDADE_CSC_CODIGO(String unidadeCscCodigo);

    public void setUNIDADE_CSC_NUMERO(String unidadeCscNumero);

    public void setUNIDADE_EMAIL(String unidadeEmail);

    public void setUNIDADE_ENDERECO(String unidadeEndereco);

    public void setUNIDADE_ENDERECO_BAIRRO(String unidadeEnderecoBairro);

    public void setUNIDADE_ENDERECO_CEP(String unidadeEnderecoCep);

    public void setUNIDADE_ENDERECO_CIDADE(String unidadeEnderecoCidade);

    public void setUNIDADE_ENDERECO_CIDADE_IBGE(String unidadeEnderecoCidadeIbge);

    public void setUNIDADE_ENDERECO_CIDADE_NOME(String unidadeEnderecoCidadeNome);

    public void setUNIDADE_ENDERECO_COMPLEMENTO(String unidadeEnderecoComplemento);

    public void setUNIDADE_ENDERECO_ESTADO(String unidadeEnderecoEstado);

    public void setUNIDADE_ENDERECO_ESTADO_IBGE(String unidadeEnderecoEstadoIbge);

    public void setUNIDADE_ENDERECO_ESTADO_SIGLA(String unidadeEnderecoEstadoSigla);

    public void setUNIDADE_ENDERECO_LOGRADOURO(String unidadeEnderecoLogradouro);

    public void setUNIDADE_ENDERECO_NUMERO(String unidadeEnderecoNumero);

    public void setUNIDADE_ENDERECO_PAIS(String unidadeEnderecoPais);

    public void setUNIDADE_ENDERECO_PAIS_CODIGO_BACEN(String unidadeEnderecoPaisCodigoBacen);

    public void setUNIDADE_ENDERECO_PAIS_NOME(String unidadeEnderecoPaisNome);

    public void setUNIDADE_INSCRICAO_ESTADUAL(String unidadeInscricaoEstadual);

    public void setUNIDADE_INSCRICAO_ESTADUAL_ST(String unidadeInscricaoEstadualSt);

    public void setUNIDADE_INSCRICAO_MUNICIPAL(String unidadeInscricaoMunicipal);

    public void setUNIDADE_NOME_FANTASIA(String unidadeNomeFantasia);

    public void setUNIDADE_RAZAO_SOCIAL(String unidadeRazaoSocial);

    public void setUNIDADE_REGIME_TRIBUTARIO(String unidadeRegimeTributario);

    public void setUNIDADE_SAT_SIGN_AC(String unidadeSatSignAc);

    public void setUNIDADE_TELEFONE(String unidadeTelefone);

    /**
     * VENDEDOR is the last property and is stored as text like RESPONSAVEL and EMISSOR. No link
     * between these three is declared.
     */
    public void setVENDEDOR(String vendedor);
}
