package br.com.soldanex.notasFiscais;

import br.com.soldanex.exceptions.NotaFiscalAmbienteEmissaoInvalidoException;
import br.com.soldanex.exceptions.NotaFiscalContingenciaJustificativaInvalidaException;
import br.com.soldanex.exceptions.NotaFiscalFormaEmissaoInvalidaException;
import br.com.soldanex.exceptions.NotaFiscalModeloDANFEInvalidoException;
import br.com.soldanex.exceptions.NotaFiscalSemAmbienteEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalSemContingenciaDataHoraException;
import br.com.soldanex.exceptions.NotaFiscalSemContingenciaJustificativaException;
import br.com.soldanex.exceptions.NotaFiscalSemDataEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalSemFormaEmissaoException;
import br.com.soldanex.exceptions.NotaFiscalSemModeloDANFEException;
import br.com.soldanex.exceptions.NotaFiscalSemNumeroException;
import br.com.soldanex.exceptions.NotaFiscalSemSerieException;
import br.com.soldanex.exceptions.NotaFiscalSemVersaoSistemaException;
import br.com.soldanex.exceptions.NotaFiscalTipoNotaInvalidoException;
import br.com.soldanex.exceptions.NotaFiscalURLNaoLocalizadaException;
import br.com.soldanex.exceptions.NotaFiscalValidarException;
import br.com.soldanex.tributacao.MovimentacaoUtils;
import br.com.soldanex.utils.BigDecimalEx;
import br.com.soldanex.utils.FormatadorDataHora;
import br.com.soldanex.utils.StringsUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the note XML by string concatenation into the xml field. Each generation overwrites the
 * key and the xml on this instance, and subclasses can override the protected build steps.
 */
public class DocumentoFiscalXML {

  /**
   * getVersao and getURLdoServico only read this list; it is never filled here.
   */
  protected final List<NotaFiscalNFeURL> nfesURLs = new ArrayList<NotaFiscalNFeURL>();

  protected NotaFiscal notaFiscal = null;
  protected String fusoHorario = "";
  protected String modeloDANFE = "";
  protected String tipoNota = "";
  protected String formaEmissao = "";
  protected String ambienteEmissao = "";
  protected String versaoSistema = "";
  protected String contingenciaDataHora = "";
  protected String contingenciaJustificativa = "";
  protected String chaveAcesso = "";
  protected String xml = "";


  /**
   * BigInteger drops leading zeros, so the hex string can be shorter than 40 characters. It
   * returns "" if SHA-1 or UTF-8 is unavailable.
   */
  private static String sha1(String texto) {
    try {
      MessageDigest algoritmo = MessageDigest.getInstance("SHA-1");
      algoritmo.reset();
      algoritmo.update(texto.getBytes("UTF-8"));
      return new BigInteger(1, algoritmo.digest()).toString(16);
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      return "";
    }
  }


  /**
   * Computed once per instance and cached in the field. After the first call the field holds an
   * offset like "-03:00", not a zone name, so later notes handled by the same instance reuse that
   * offset whatever their state.
   */
  public String getFusoHorario() {

    // se nao foi definido, busca pela cidade/estado do emitente
    if (fusoHorario.isEmpty()) {

      FormatadorDataHora dataHora = new FormatadorDataHora("Z");

      if (notaFiscal.getUNIDADE_ENDERECO_CIDADE_IBGE().equals("2605459")) {
        fusoHorario = "America/Noronha"; // Fernando de Noronha
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("AC")) {
        fusoHorario = "America/Rio_Branco";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("AL")) {
        fusoHorario = "America/Maceio";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("AM")) {
        fusoHorario = "America/Manaus";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("BA")) {
        fusoHorario = "America/Bahia";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("CE")) {
        fusoHorario = "America/Fortaleza";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("MS")) {
        fusoHorario = "America/Campo_Grande";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("PA")) {
        fusoHorario = "America/Belem";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("PE")) {
        fusoHorario = "America/Recife";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("RO")) {
        fusoHorario = "America/Porto_Velho";
      }
      else if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("RR")) {
        fusoHorario = "America/Boa_Vista";
      }
      else {
        fusoHorario = "America/Sao_Paulo";
      }

      // substitui alguns fusos por equivalentes de mesmo deslocamento

      ArrayList<String> fusosSaoPaulo = new ArrayList<String>();
      fusosSaoPaulo.add("America/Sao_Paulo");

      ArrayList<String> fusosCuiaba = new ArrayList<String>();
      fusosCuiaba.add("America/Cuiaba");
      fusosCuiaba.add("America/Campo_Grande");

      // Only the zone name is swapped. The formatted offset, not the name, is what gets stored.
      if (fusosSaoPaulo.contains(fusoHorario)) {
        fusoHorario = "America/Bahia";
      }
      else if (fusosCuiaba.contains(fusoHorario)) {
        fusoHorario = "America/Manaus";
      }

      dataHora.setFusoHorario(fusoHorario);
      fusoHorario = dataHora.formatar();

      // converte de "+HHMM" para "+HH:MM"
      fusoHorario = fusoHorario.substring(0, 3) + ":" + fusoHorario.substring(3, 5);
    }

    return fusoHorario;
  }


  public void setModeloDANFE(String modeloDANFE) throws NotaFiscalModeloDANFEInvalidoException {
    // matches() checks the whole string, so values like "11" or " 1" are rejected.
    if (!modeloDANFE.matches("1|3|4|6")) {
      throw new NotaFiscalModeloDANFEInvalidoException();
    }
    this.modeloDANFE = modeloDANFE;
  }


  public void setTipoNota(String tipoNota) throws NotaFiscalTipoNotaInvalidoException {
    if (!tipoNota.matches("1|2|3")) {
      throw new NotaFiscalTipoNotaInvalidoException();
    }
    this.tipoNota = tipoNota;
  }


  /**
   * With tipoNota empty none of these checks is true. The key and mod then use 55, which SAT also
   * gets.
   */
  private boolean isNFCe() {
    return tipoNota.equals("2");
  }


  private boolean isNFe() {
    return tipoNota.equals("1");
  }


  private boolean isSAT() {
    return tipoNota.equals("3");
  }


  public void setFormaEmissao(String formaEmissao) throws NotaFiscalFormaEmissaoInvalidaException {
    if (!formaEmissao.matches("1|5|6|7|9")) {
      throw new NotaFiscalFormaEmissaoInvalidaException();
    }
    this.formaEmissao = formaEmissao;
  }


  public void setAmbienteEmissao(String ambienteEmissao) throws NotaFiscalAmbienteEmissaoInvalidoException {
    if (!ambienteEmissao.matches("1|2")) {
      throw new NotaFiscalAmbienteEmissaoInvalidoException();
    }
    this.ambienteEmissao = ambienteEmissao;
  }


  public void setVersaoSistema(String versaoSistema) {
    this.versaoSistema = versaoSistema;
  }


  public void setContingenciaDataHora(String contingenciaDataHora) {
    this.contingenciaDataHora = contingenciaDataHora;
  }


  /**
   * Justifications under 15 characters are rejected. The XML keeps at most 256 characters after
   * escaping.
   */
  public void setContingenciaJustificativa(String contingenciaJustificativa) throws NotaFiscalContingenciaJustificativaInvalidaException {
    if (contingenciaJustificativa.length() < 15) {
      throw new NotaFiscalContingenciaJustificativaInvalidaException();
    }
    this.contingenciaJustificativa = contingenciaJustificativa;
  }


  public String getCodigoNumerico() throws NotaFiscalSemDataEmissaoException {

    if (notaFiscal.getDATA_EMISSAO().isEmpty()) {
      throw new NotaFiscalSemDataEmissaoException();
    }

    // Builds the eight-digit code from single characters of DATA_EMISSAO, expected as "AAAA-MM-DD
    // HH:MM:SS". In order it takes the minute tens, day units, hour tens, day tens, minute units,
    // month tens, hour units and month units. The year and seconds are never used, so two notes
    // emitted in the same minute of the same month and day get the same code. A non-empty date
    // shorter than 16 characters throws StringIndexOutOfBoundsException.
    return notaFiscal.getDATA_EMISSAO().substring(14, 15)
         + notaFiscal.getDATA_EMISSAO().substring(9, 10)
         + notaFiscal.getDATA_EMISSAO().substring(11, 12)
         + notaFiscal.getDATA_EMISSAO().substring(8, 9)
         + notaFiscal.getDATA_EMISSAO().substring(15, 16)
         + notaFiscal.getDATA_EMISSAO().substring(5, 6)
         + notaFiscal.getDATA_EMISSAO().substring(12, 13)
         + notaFiscal.getDATA_EMISSAO().substring(6, 7);
  }


  /**
   * The order is fixed. notaFiscal must be set first because every step reads it. Validation runs
   * before the key is built because the key needs the date, series and number. The key must exist
   * before montarXML, which uses it in Id and cDV. The results are written back into the note only
   * after the XML is complete.
   */
  public String gerarXML(NotaFiscal notaFiscal) throws NotaFiscalValidarException {

    this.notaFiscal = notaFiscal;

    validarDados();
    montarChaveAcesso();
    montarXML();
    salvarDadosNFe();

    return xml;
  }


  protected void validarDados() throws NotaFiscalValidarException {

    NotaFiscalGeracao.validarDados(notaFiscal);

    // The message names the two services getVersao looks for.
    if (getVersao().isEmpty()) {
      throw new NotaFiscalURLNaoLocalizadaException("10" + " ou " + "1");
    }
    if (notaFiscal.getDATA_EMISSAO().isEmpty()) throw new NotaFiscalSemDataEmissaoException();
    if (notaFiscal.getSERIE().isEmpty()) throw new NotaFiscalSemSerieException();
    if (notaFiscal.getNUMERO().isEmpty()) throw new NotaFiscalSemNumeroException();
    if (modeloDANFE.isEmpty()) throw new NotaFiscalSemModeloDANFEException();
    if (formaEmissao.isEmpty()) throw new NotaFiscalSemFormaEmissaoException();
    if (ambienteEmissao.isEmpty()) throw new NotaFiscalSemAmbienteEmissaoException();
    if (versaoSistema.isEmpty()) throw new NotaFiscalSemVersaoSistemaException();
    // Any emission form other than "1" is a contingency and needs both its date-time and a
    // justification.
    if (!formaEmissao.equals("1")) {
      if (contingenciaDataHora.isEmpty()) throw new NotaFiscalSemContingenciaDataHoraException();
    }
    if (!formaEmissao.equals("1")) {
      if (contingenciaJustificativa.isEmpty()) throw new NotaFiscalSemContingenciaJustificativaException();
		}
    if (!formaEmissao.equals("1")) {
      if (contingenciaJustificativa.isEmpty()) throw new NotaFiscalSemContingenciaJustificativaException();
		}
  }
	
	/**
	 * Service "10" wins and stops the search. Otherwise the version of the last service "1" entry
	 * is used, and it is empty when neither exists.
	 */
	protected String getVersao() {
	  String versao = "";
  	for (NotaFiscalNFeURL url : nfesURLs) {
	  	if (url.getSERVICO().equals("10")) {
		  	versao = url.getVERSAO();
				break;
		  } 
		  else if (url.getSERVICO().equals("1")) {
  			versao = url.getVERSAO();
      }
		}
    return versao;
  }


  /**
   * Returns the first entry matching both service and environment, or an empty string when none
   * does.
   */
  private String getURLdoServico(String ambiente, String servico) {

    for (NotaFiscalNFeURL url : nfesURLs) {
      if (url.getSERVICO().equals(servico) && url.getAMBIENTE().equals(ambiente)) {
        return url.getURL();
      }
    }

    return "";
  }


  /**
   * Key layout: state code (2), year and month (4), CNPJ (14), model (2), series (3), number (9),
   * emission form (1), numeric code (8) and check digit (1), for 44 characters in all.
   * montarIdentificacao reads the check digit with substring(43, 44), so a state code or CNPJ of
   * another length shifts it or throws.
   */
  private void montarChaveAcesso() throws NotaFiscalSemDataEmissaoException {

    // ESTADO DO EMITENTE
    chaveAcesso = notaFiscal.getUNIDADE_ENDERECO_ESTADO_IBGE();

    // ANO E MÊS DA EMISSÃO
    chaveAcesso += notaFiscal.getDATA_EMISSAO().substring(2, 4);
    chaveAcesso += notaFiscal.getDATA_EMISSAO().substring(5, 7);

    // CNPJ DO EMITENTE
    chaveAcesso += StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_CNPJ());

    // MODELO
    chaveAcesso += (isNFCe() ? "65" : "55");

    // SÉRIE
    chaveAcesso += StringsUtils.colocarZeros(notaFiscal.getSERIE(), 3);

    // NÚMERO DA NOTA
    chaveAcesso += StringsUtils.colocarZeros(notaFiscal.getNUMERO(), 9);

    // FORMA DE EMISSÃO
    chaveAcesso += formaEmissao;

    // CÓDIGO NUMÉRICO
    chaveAcesso += getCodigoNumerico();

    // DÍGITO VERIFICADOR DA CHAVE
    chaveAcesso += NotaFiscalUtils.calcularDigitoChave(chaveAcesso);
  }


  protected void montarXML() throws NotaFiscalValidarException {

    xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";

    // início da tag NFe
    xml += "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">";

    // início da tag infNFe
    xml += "<infNFe versao=\"" + getVersao() + "\" Id=\"NFe" + chaveAcesso + "\">";

    montarIdentificacao();
    montarEmitente();

    if (!notaFiscal.getDESTINATARIO_NOME().isEmpty()) {
      montarDestinatario();
    }

    montarDownloadCopias();
    montarItens();
    montarTotalizacao();
    montarTransporte();
    montarCobranca();
    montarInformacoesAdicionais();

    // fim da tag infNFe
    xml += "</infNFe>";

    // fim da tag NFe
    xml += "</NFe>";
  }


  protected void montarIdentificacao() throws NotaFiscalSemDataEmissaoException {

    // início da tag ide
    xml += "<ide>";

    // CÓDIGO DO ESTADO DO EMITENTE
    xml += "<cUF>" + notaFiscal.getUNIDADE_ENDERECO_ESTADO_IBGE() + "</cUF>";

    // CÓDIGO NUMÉRICO
    xml += "<cNF>" + getCodigoNumerico() + "</cNF>";

    // NATUREZA DA OPERAÇÃO
    xml += "<natOp>" + codificarCaracteresEspeciais(notaFiscal.getNATUREZA_OPERACAO(), 60) + "</natOp>";

    // FORMA DE PAGAMENTO
    // (0-PagamentoÀVista/1-PagamentoàPrazo/2-Outros)
    // SERÁ CONSIDERADO PAGAMENTO À PRAZO SE ALGUM PAGAMENTO TIVER MAIS DE UMA PARCELA OU SE A PRIMEIRA PARCELA TIVER DATA DE VENCIMENTO DIFERENTE DA DATA DE EMISSÃO
    String indPag = "0";
    // Only the date part is compared, so a first parcel due later on the emission day still counts
    // as paid in cash. A payment with no parcels throws on get(0).
    for (NotaFiscalPagamento pagamento : notaFiscal.getPAGAMENTOS()) {
      int parcelas = pagamento.getPARCELAS().size();
      String dataVencimento = pagamento.getPARCELAS().get(0).getDATA_VENCIMENTO().substring(0, 10); // DATA no formato AAAA-MM-DD
      if (parcelas > 1 || !dataVencimento.equals(notaFiscal.getDATA_EMISSAO().substring(0, 10))) {
        indPag = "1";
        break;
      }
		}
    xml += "<indPag>" + indPag + "</indPag>";

    // MODELO DA NOTA FISCAL
    xml += "<mod>" + (isNFCe() ? "65" : "55") + "</mod>";

    // SÉRIE
    xml += "<serie>" + notaFiscal.getSERIE() + "</serie>";

    // NÚMERO DA NOTA
    xml += "<nNF>" + notaFiscal.getNUMERO() + "</nNF>";

    // DATA E HORA DA EMISSÃO
    xml += "<dhEmi>" + dataComFusoHorario() + "</dhEmi>";

    // DATA E HORA DA SAIDA (apenas NFe)
    if (isNFe() && !notaFiscal.getTRANSPORTE_DATA_SAIDA().isEmpty()) {
      // data de saída sem hora recebe a hora da emissão
      String dataSaida = notaFiscal.getTRANSPORTE_DATA_SAIDA().length() == 10 ? notaFiscal.getTRANSPORTE_DATA_SAIDA() + notaFiscal.getDATA_EMISSAO().substring(10) : notaFiscal.getTRANSPORTE_DATA_SAIDA();
      xml += "<dhSaiEnt>" + dataSaida.replace(" ", "T") + getFusoHorario() + "</dhSaiEnt>";
    }

    // TIPO DE MOVIMENTAÇÃO (0-Entrada/1-Saída)
    xml += "<tpNF>" + (notaFiscal.getTIPO_MOVIMENTACAO().equals("E") ? "0" : "1") + "</tpNF>";

    // LOCALIZAÇÃO DO DESTINATÁRIO (1-Interna/2-Interestadual/3-Exterior)
    xml += "<idDest>" + localDestino() + "</idDest>";

    // CÓDIGO DO MUNICÍPIO DA EMISSÃO (TABELA DO IBGE)
    xml += "<cMunFG>" + notaFiscal.getUNIDADE_ENDERECO_CIDADE_IBGE() + "</cMunFG>";

    // TIPO DO DANFE
    xml += "<tpImp>" + modeloDANFE + "</tpImp>";

    // TIPO DE EMISSÃO
    xml += "<tpEmis>" + formaEmissao + "</tpEmis>";

    // DÍGITO VERIFICADOR DA CHAVE DE ACESSO
    xml += "<cDV>" + chaveAcesso.substring(43, 44) + "</cDV>";

    // AMBIENTE DE EMISSÃO (1-Produção/2-Homologação)
    xml += "<tpAmb>" + ambienteEmissao + "</tpAmb>";

    // FINALIDADE DE EMISSÃO DA NFe (1-Normal/2-Complementar/3-Ajuste/4-Devolução)
    xml += "<finNFe>" + finalidadeEmissao() + "</finNFe>";

    // INDICADOR DE CONSUMIDOR FINAL (0-Normal/1-ConsumidorFinal)
    xml += "<indFinal>" + (notaFiscal.getCONSUMIDOR_FINAL().equals("S") ? "1" : "0") + "</indFinal>";

    // INDICADOR DE PRESENÇA DO COMPRADOR NO ESTABELECIMENTO COMERCIAL NO MOMENTO DA OPERAÇÃO
    xml += "<indPres>" + presenca() + "</indPres>";

    // PROCESSO DE EMISSÃO
    xml += "<procEmi>0</procEmi>"; // 0 = aplicativo do contribuinte

    // VERSÃO DO APLICATIVO EMISSOR
    xml += "<verProc>" + versaoSistema + "</verProc>";

    // DATA E HORA E JUSTIFICATIVA DA CONTINGÊNCIA
    if (!formaEmissao.equals("1")) {
      xml += "<dhCont>" + contingenciaDataHora.replace(" ", "T") + getFusoHorario() + "</dhCont>";
      xml += "<xJust>" + codificarCaracteresEspeciais(contingenciaJustificativa, 256) + "</xJust>";
    }

    if (isNFe()) {

      // NF-es REFERENCIADAS (NOTAS COMPLEMENTARES/DEVOLUÇÕES)
      for (String chaveReferenciada : notaFiscal.getNFES_REFERENCIADAS()) {
        if (NotaFiscalUtils.isChaveAcessoValida(chaveReferenciada)) {
          xml += "<NFref><refNFe>" + chaveReferenciada + "</refNFe></NFref>";
        }
      }

    }

    // fim da tag ide
    xml += "</ide>";
  }


  protected String codificarCaracteresEspeciais(String texto, int tamanhoMaximo) {

    // remove espaços duplicados
    texto = texto.trim();
    // A single replace pass turns three spaces into two, so the loop repeats until no double space
    // is left.
    while (texto.contains("  ")) {
      texto = texto.replace("  ", " ");
    }

    // codifica ou remove caracteres inválidos nas notas fiscais
    texto = texto.replace("&", "&amp;"); // este substituto deve ser o primeiro
    texto = texto.replace("\"", "&quot;");
    texto = texto.replace("'", "&#39;");
    texto = texto.replace("<", "&lt;");
    texto = texto.replace(">", "&gt;");
    texto = texto.replace("–", "-");
    texto = texto.replace("™", "");
    texto = texto.replace("©", "");
    texto = texto.replace("®", "");
    texto = texto.replace("¹", "");
    texto = texto.replace("²", "");
    texto = texto.replace("³", "");
    texto = texto.replace("£", "");
    texto = texto.replace("¢", "");
    texto = texto.replace("¬", "");

    // verifica o tamanho máximo
    if (tamanhoMaximo > 0) {
      // Truncation runs after escaping, so entities count toward the limit: "&amp;" uses 5 of the
      // allowed characters.
      texto = texto.substring(0, tamanhoMaximo > texto.length() ? texto.length() : tamanhoMaximo).trim();

      // verifica se o texto ficou partido no meio de uma codigo escapado, como ficaria "J&amp;J"
      int posEComercial = texto.lastIndexOf("&");
      int posPontoVirgula = texto.lastIndexOf(";");
      if (posEComercial > -1) {
        if (posPontoVirgula == -1 || posPontoVirgula < posEComercial) {
          // corta o texto para ignorar a parte do código quebrado
          texto = texto.substring(0, posEComercial).trim();
        }
      }
    }

    // Accents are stripped for emitters in AM or MT, and in SC only in homologation for NFC-e or
    // SAT. This runs after truncation.
    if (notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().matches("AM|MT") || (ambienteEmissao.equals("2") && notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals("SC") && !isNFe())) {
      texto = StringsUtils.filtrarAcentuacao(texto);
    }

    return texto;
  }

  private String dataComFusoHorario() {
    return notaFiscal.getDATA_EMISSAO().replace(" ", "T") + getFusoHorario();
  }


  /**
   * An identical state returns 1 for every note type. A different state gives 2 or 3 only on NF-e,
   * with "EX" meaning abroad.
   */
  private String localDestino() {
    if (notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals(notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA())) {
      return "1"; // destino é o mesmo estado
    }
    else if (isNFe()) {
      if (notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("EX")) {
        return "3"; // destino é exterior
      }
      return "2"; // destino é outro estado
    }
    return "1"; // NFCe e SAT considera a operação no 'mesmo' estado
  }


  /**
   * Numeric codes pass through unchanged. The letters D, A and C are mapped, and anything else
   * becomes 1.
   */
  private String finalidadeEmissao() {
    if (notaFiscal.getFINALIDADE_EMISSAO().matches("1|2|3|4")) {
      return notaFiscal.getFINALIDADE_EMISSAO();
    }
    else {
      if (notaFiscal.getFINALIDADE_EMISSAO().equals("D")) {
        return "4"; // Devolução
      }
      if (notaFiscal.getFINALIDADE_EMISSAO().equals("A")) {
        return "3"; // Ajuste
      }
      if (notaFiscal.getFINALIDADE_EMISSAO().equals("C")) {
        return "2"; // Complementar
      }
      return "1"; // Normal
    }
  }


  private String presenca() {
    // Complementary and adjustment notes report 0 regardless of the sales channel.
    if (finalidadeEmissao().matches("2|3")) {
      return "0"; // (nota complementar ou de ajuste)
    }
    else if (notaFiscal.getCANAL_VENDA().matches("1|2|4")) {
      return "2"; // (venda por catálogo/telemarketing ou Internet/E-commerce/marketplace)
    }
    else {
      return "1"; // presencial
    }
  }


  protected void montarEmitente() {

    // início da tag emit
    xml += "<emit>";

    // CNPJ DO EMITENTE
    xml += "<CNPJ>" + StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_CNPJ()) + "</CNPJ>";

    // NOME COMPLETO DO EMITENTE
    xml += "<xNome>" + codificarCaracteresEspeciais(notaFiscal.getUNIDADE_RAZAO_SOCIAL(), 60) + "</xNome>";

    // NOME FANTASIA DO EMITENTE
    xml += "<xFant>" + codificarCaracteresEspeciais(notaFiscal.getUNIDADE_NOME_FANTASIA(), 60) + "</xFant>";

    montarEmitenteEndereco();

    // INSCRIÇÃO ESTADUAL DO EMITENTE
    xml += "<IE>" + tratarInscricaoEstadual(notaFiscal.getUNIDADE_INSCRICAO_ESTADUAL()) + "</IE>";

    // INSCRIÇÃO MUNICIPAL DO EMITENTE (OPCIONAL)
    String im = StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_INSCRICAO_MUNICIPAL());
    String cnae = StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_CNAE());
    if (!im.isEmpty()) {
      xml += "<IM>" + im + "</IM>";
      // CODIGO CNAE FISCAL (quando informada a IM)
      if (!cnae.isEmpty()) {
        xml += "<CNAE>" + cnae + "</CNAE>";
      }
    }

    // CÓDIGO DE REGIME TRIBUTÁRIO
    xml += "<CRT>" + regimeTributario() + "</CRT>";

    // fim da tag emit
    xml += "</emit>";
  }


  private void montarEmitenteEndereco() {

    xml += "<enderEmit>";

    // LOGRADOURO
    String logradouro = notaFiscal.getUNIDADE_ENDERECO_LOGRADOURO();
    // A street shorter than two characters gets the "R-" prefix, so an empty value becomes "R-".
    String logradouroFormatado = (logradouro.length() < 2 ? ("R-" + logradouro) : logradouro);
    xml += "<xLgr>" + codificarCaracteresEspeciais(logradouroFormatado, 60) + "</xLgr>";

    // NÚMERO
    xml += "<nro>" + codificarCaracteresEspeciais(notaFiscal.getUNIDADE_ENDERECO_NUMERO(), 60) + "</nro>";

    // COMPLEMENTO
    String complemento = codificarCaracteresEspeciais(notaFiscal.getUNIDADE_ENDERECO_COMPLEMENTO(), 60);
    if (!complemento.isEmpty()) {
      xml += "<xCpl>" + complemento + "</xCpl>";
    }

    // BAIRRO
    xml += "<xBairro>" + codificarCaracteresEspeciais(notaFiscal.getUNIDADE_ENDERECO_BAIRRO(), 60) + "</xBairro>";

    // CÓDIGO DO MUNICÍPIO (TABELA DO IBGE)
    xml += "<cMun>" + notaFiscal.getUNIDADE_ENDERECO_CIDADE_IBGE() + "</cMun>";

    // NOME DO MUNICÍPIO
    xml += "<xMun>" + codificarCaracteresEspeciais(notaFiscal.getUNIDADE_ENDERECO_CIDADE_NOME(), 60) + "</xMun>";

    // SIGLA DO ESTADO
    xml += "<UF>" + notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA() + "</UF>";

    // CEP (OPCIONAL)
    String cep = StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_ENDERECO_CEP());
    // CEP is written only with exactly 8 digits, and the phone only with 6 to 14 digits. Other
    // values are silently dropped.
    if (cep.length() == 8) {
      xml += "<CEP>" + cep + "</CEP>";
    }

    // CÓDIGO DO PAIS (TABELA DO BACEN)
    xml += "<cPais>" + notaFiscal.getUNIDADE_ENDERECO_PAIS_CODIGO_BACEN() + "</cPais>";

    // NOME DO PAIS
    xml += "<xPais>" + codificarCaracteresEspeciais(notaFiscal.getUNIDADE_ENDERECO_PAIS_NOME(), 60) + "</xPais>";

    // TELEFONE DO EMITENTE (OPCIONAL)
    String telefone = StringsUtils.removerNaoNumericos(notaFiscal.getUNIDADE_TELEFONE());
    if (telefone.length() >= 6 && telefone.length() <= 14) {
      xml += "<fone>" + telefone + "</fone>";
    }

    xml += "</enderEmit>";
  }


  /**
   * "ISENTO" or "ISENTA" in any letter case becomes empty, so callers leave out the IE tag.
   */
  protected String tratarInscricaoEstadual(String ie) {
    String ieMaiuscula = ie.trim().toUpperCase();
    if (ieMaiuscula.matches("ISENTO|ISENTA")) {
      return "";
    }
    else {
      return StringsUtils.removerNaoNumericos(ieMaiuscula);
    }
  }


  /**
   * "N" maps to 3 and "W" to 2. Anything that is neither numeric 1–3 nor one of these letters
   * becomes 1.
   */
  private String regimeTributario() {
    if (notaFiscal.getUNIDADE_REGIME_TRIBUTARIO().matches("1|2|3")) {
      return notaFiscal.getUNIDADE_REGIME_TRIBUTARIO();
    }
    else {
      if (notaFiscal.getUNIDADE_REGIME_TRIBUTARIO().equals("N")) {
        return "3"; // Normal
      }
      if (notaFiscal.getUNIDADE_REGIME_TRIBUTARIO().equals("W")) {
        return "2";
      }
      return "1"; // Simples Nacional
    }
  }


  protected void montarDestinatario() {

    // Returns without emitting dest when there is no recipient, even though montarXML only checks
    // the name.
    if (notaFiscal.getDESTINATARIO() == null || notaFiscal.getDESTINATARIO().isEmpty()) {
      return;
    }

    // início da tag dest
    xml += "<dest>";

    boolean exterior = notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("EX");
    String ie = "";

    // DOCUMENTOS DO DESTINATÁRIO
    if (!exterior) {
      String documento = StringsUtils.removerNaoNumericos(notaFiscal.getDESTINATARIO_DOCUMENTO());
      if (notaFiscal.getDESTINATARIO_TIPO_PESSOA().equals("J")) {
        xml += "<CNPJ>" + documento + "</CNPJ>";
        // Only legal entities ("J") get a state registration. For individuals ie stays empty,
        // which on NF-e yields indicator 2 unless they are marked as ICMS non-contributors.
        ie = tratarInscricaoEstadual(notaFiscal.getDESTINATARIO_DOCUMENTO2());
      }
      else {
        xml += "<CPF>" + documento + "</CPF>";
      }
    }
    else {
      // A foreign document goes in as given, without the digit filtering used for CPF and CNPJ.
      xml += "<idEstrangeiro>" + notaFiscal.getDESTINATARIO_DOCUMENTO() + "</idEstrangeiro>";
    }

    // NOME DO DESTINATÁRIO
    String nomeDestinatario = notaFiscal.getDESTINATARIO_NOME();
    if (ambienteEmissao.equals("2")) {
      // In homologation the recipient name is always replaced, with different text for NF-e and
      // for NFC-e or SAT.
      nomeDestinatario = (isNFe() ? "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL" : "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
    }
    xml += "<xNome>" + codificarCaracteresEspeciais(nomeDestinatario, 120) + "</xNome>";

    // ENDEREÇO DO DESTINATÁRIO
    montarDestinatarioEndereco();

    // INDICADOR DA IE DO DESTINATÁRIO (1-ContribuinteICMS/2-ContribuinteISENTOdeIE/9-Não Contribuinte)
    String indIE;
    // NFC-e and SAT always use 9, whatever the recipient data.
    if (!isNFe() || notaFiscal.getDESTINATARIO_ICMS_NAO_CONTRIBUINTE().equals("S")) { // NFCe ou SAT nao usa esse campo
      indIE = "9";
    }
    else {
      // se possuir IE
      if (!ie.isEmpty()) {
        indIE = "1";
      }
      else {
        indIE = "2";
      }
    }
    xml += "<indIEDest>" + indIE + "</indIEDest>";

		// INSCRICAO ESTADUAL (apenas em NFe, nao usado em NFCe nem SAT)
    if (isNFe() && !ie.isEmpty()) {
      xml += "<IE>" + ie + "</IE>";
    }

    // INSCRICAO SUFRAMA
    String suframa = StringsUtils.removerNaoNumericos(notaFiscal.getDESTINATARIO_SUFRAMA());
    if (!suframa.isEmpty()) {
      xml += "<ISUF>" + suframa + "</ISUF>";
    }

    // EMAIL
    String email = codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_EMAIL(), 60);
    if (!email.isEmpty()) {
      xml += "<email>" + email + "</email>";
    }

    // fim da tag dest
    xml += "</dest>";
  }


  protected void montarDestinatarioEndereco() {

    // início da tag enderDest
    xml += "<enderDest>";

    // LOGRADOURO
    String destinatario_ENDERECO_LOGRADOURO = notaFiscal.getDESTINATARIO_ENDERECO_LOGRADOURO();
    String logradouro = (destinatario_ENDERECO_LOGRADOURO.length() < 2 ? ("R-" + destinatario_ENDERECO_LOGRADOURO) : destinatario_ENDERECO_LOGRADOURO);
    xml += "<xLgr>" + codificarCaracteresEspeciais(logradouro, 60) + "</xLgr>";

    // NÚMERO
    xml += "<nro>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_NUMERO(), 60) + "</nro>";

    // COMPLEMENTO
    String complemento = codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_COMPLEMENTO(), 60);
    if (!complemento.isEmpty()) {
      xml += "<xCpl>" + complemento + "</xCpl>";
    }

    // BAIRRO
    xml += "<xBairro>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_BAIRRO(), 60) + "</xBairro>";

    // CÓDIGO DO MUNICÍPIO (TABELA DO IBGE)
    xml += "<cMun>" + notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_IBGE() + "</cMun>";

    // NOME DO MUNICÍPIO
    xml += "<xMun>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_CIDADE_NOME(), 60) + "</xMun>";

    // SIGLA DO ESTADO
    xml += "<UF>" + notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA() + "</UF>";

    // CEP (OPCIONAL)
    String cep = StringsUtils.removerNaoNumericos(notaFiscal.getDESTINATARIO_ENDERECO_CEP());
    if (cep.length() == 8) {
      xml += "<CEP>" + cep + "</CEP>";
    }

    // CÓDIGO DO PAIS (TABELA DO BACEN)
    xml += "<cPais>" + notaFiscal.getDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN() + "</cPais>";

    // NOME DO PAIS
    xml += "<xPais>" + codificarCaracteresEspeciais(notaFiscal.getDESTINATARIO_ENDERECO_PAIS_NOME(), 60) + "</xPais>";

    // TELEFONE DO DESTINATÁRIO (OPCIONAL)
    String telefone = StringsUtils.removerNaoNumericos(notaFiscal.getDESTINATARIO_TELEFONE());
    if (telefone.length() >= 6 && telefone.length() <= 14) {
      xml += "<fone>" + telefone + "</fone>";
    }

    // fim da tag enderDest
    xml += "</enderDest>";
  }


  protected void montarItens() {

    // em ambiente de homologacao, substitui o nome do primeiro item (exceto NFe)
    if (!isNFe() && ambienteEmissao.equals("2") && !notaFiscal.getITENS().isEmpty()) {
      // This changes the caller's item object itself, so the replaced name remains after
      // generation.
      notaFiscal.getITENS().get(0).setPRODUTO_NOME("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
    }

    // ITENS
    for (NotaFiscalItem item : notaFiscal.getITENS()) {

      // início da tag det
      xml += "<det nItem=\"" + item.getITEM() + "\">";

      montarItemProduto(item);
      montarItemImpostos(item);

      // INFORMAÇÕES ADICIONAIS DO PRODUTO
      String infAdicional = codificarCaracteresEspeciais(item.getINFORMACAO_ADICIONAL(), 500);
      if (!infAdicional.isEmpty()) {
        xml += "<infAdProd>" + infAdicional + "</infAdProd>";
      }

      // fim da tag det
      xml += "</det>";
    }
  }


  protected void montarItemProduto(NotaFiscalItem item) {

    xml += "<prod>";

    // CÓDIGO DO PRODUTO
    xml += "<cProd>" + codificarCaracteresEspeciais(item.getPRODUTO_CODIGO(), 60) + "</cProd>";

    // CÓDIGO DE BARRAS DO PRODUTO
    xml += "<cEAN>" + StringsUtils.removerNaoNumericos(item.getPRODUTO_CODIGO_BARRAS()) + "</cEAN>";

    // NOME DO PRODUTO
    xml += "<xProd>" + codificarCaracteresEspeciais(item.getPRODUTO_NOME(), 120) + "</xProd>";

    // NCM DO PRODUTO
    xml += "<NCM>" + StringsUtils.removerNaoNumericos(item.getPRODUTO_NCM()) + "</NCM>";

    // CEST DO PRODUTO (OPCIONAL, APENAS PARA ICMS 10, 30, 60, 70, 90, 201, 202, 203, 500 e 900)
    if (item.getICMS().getCST_CSOSN().matches("10|30|60|70|90|201|202|203|500|900") && !item.getPRODUTO_CEST().isEmpty()) {
      xml += "<CEST>" + StringsUtils.removerNaoNumericos(item.getPRODUTO_CEST()) + "</CEST>";
    }

    // CÓDIGO FISCAL DE OPERAÇÕES
    xml += "<CFOP>" + item.getCFOP() + "</CFOP>";

    // UNIDADE DE MEDIDA DE COMERCIALIZAÇÃO
    xml += "<uCom>" + codificarCaracteresEspeciais(item.getPRODUTO_UNIDADE_MEDIDA(), 6) + "</uCom>";

    // QUANTIDADE
    xml += "<qCom>" + converterValor(item.getQUANTIDADE()) + "</qCom>";

    // VALOR UNITARIO DE COMERCIALIZAÇÃO
    xml += "<vUnCom>" + converterValor(item.getVALOR_UNITARIO()) + "</vUnCom>";

    // VALOR TOTAL BRUTO DO ITEM
    xml += "<vProd>" + converterValor(item.getTOTAL_BRUTO()) + "</vProd>";

    // CÓDIGO DE BARRAS DA UNIDADE TRIBUTÁVEL
    xml += "<cEANTrib>" + StringsUtils.removerNaoNumericos(item.getPRODUTO_CODIGO_BARRAS()) + "</cEANTrib>";

    // UNIDADE DE MEDIDA DE TRIBUTAÇÃO (IDEM QUE O PRINCIPAL)
    xml += "<uTrib>" + codificarCaracteresEspeciais(item.getPRODUTO_UNIDADE_MEDIDA(), 6) + "</uTrib>";

    // QUANTIDADE TRIBUTÁVEL
    xml += "<qTrib>" + converterValor(item.getQUANTIDADE()) + "</qTrib>";

    // VALOR UNITÁRIO DE TRIBUTAÇÃO
    xml += "<vUnTrib>" + converterValor(item.getVALOR_UNITARIO()) + "</vUnTrib>";

    // VALOR TOTAL DO FRETE
    montarItemCampoOpcionalValor("vFrete", item.getFRETE());

    // VALOR TOTAL DO SEGURO
    montarItemCampoOpcionalValor("vSeg", item.getSEGURO());

    // VALOR TOTAL DO DESCONTO
    montarItemCampoOpcionalValor("vDesc", item.getDESCONTO_TOTAL());

    // VALOR TOTAL DE OUTRAS DESPESAS ACESSORIAS
    montarItemCampoOpcionalValor("vOutro", item.getACRESCIMO_TOTAL());

    // INDICA SE O VALOR DO ITEM COMPÕE O VALOR DA NOTA FISCAL (0-não/1-sim)
    xml += "<indTot>" + (item.getSOMAR_TOTAL_NOTA().equals("S") ? "1" : "0") + "</indTot>";


    // COMBUSTÍVEIS (apenas NFe)
    if (isNFe() && !item.getPRODUTO_COMBUSTIVEL_CODIGO_ANP().isEmpty()) {

      xml += "<comb>";

      // CÓDIGO DE ANP DO PRODUTO
      xml += "<cProdANP>" + item.getPRODUTO_COMBUSTIVEL_CODIGO_ANP() + "</cProdANP>";

      // para "GLP"
      if (item.getPRODUTO_COMBUSTIVEL_CODIGO_ANP().equals("210203001")) {
        // PERCENTUAL DE GLP DERIVADO
        xml += "<pGLP>" + converterValor(item.getPRODUTO_GLP_PERCENTUAL_DERIVADO(), 4) + "</pGLP>";
        // PERCENTUAL DE GÁS NATURAL NACIONAL
        xml += "<pGNn>" + converterValor(item.getPRODUTO_GLP_PERCENTUAL_NACIONAL(), 4) + "</pGNn>";
        // PERCENTUAL DE GÁS NATURAL IMPORTADO
        xml += "<pGNi>" + converterValor(item.getPRODUTO_GLP_PERCENTUAL_IMPORTADO(), 4) + "</pGNi>";
        // VALOR DE PARTIDA
        xml += "<vPart>" + converterValor(item.getPRODUTO_GLP_VALOR_PARTIDA(), 2) + "</vPart>";
      }

      // UF DE CONSUMO (estado do endereço de entrega, se informado)
      xml += "<UFCons>" + (!notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_LOGRADOURO().isEmpty() ?
        notaFiscal.getDESTINATARIO_ENDERECO_ENTREGA_ESTADO_SIGLA() :
        notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA()) + "</UFCons>";

      xml += "</comb>";
    }

    // fim da tag prod
    xml += "</prod>";
  }


  private String converterDecimaisPeloTipoNota(BigDecimalEx valor) {
    if (isSAT()) {
      // SAT receives the rate as a fraction with four decimals, so 1.65 becomes 0.0165. Other
      // types keep the percentage with two decimals.
      return converterValor(valor.divide(100), 4); // decimais com 4 casas
    }
    else {
      return converterValor(valor);
    }
  }

	
	protected String converterValor(String valor) {
		return converterValor(new BigDecimalEx(valor), 2);
	}


  protected String converterValor(String valor, int casasDecimais) {
    return new BigDecimalEx(valor).formatar(casasDecimais).replace(".", "").replace(',', '.');
  }
	
	
  private void montarItemCampoOpcionalValor(String nomeCampo, String valorTexto) {
		montarItemCampoOpcionalValor(nomeCampo, new BigDecimalEx(valorTexto));
	}
	
	/**
	 * Zero and negative values are omitted entirely, so the tag appears only for positive amounts.
	 */
	protected void montarItemCampoOpcionalValor(String nomeCampo, BigDecimalEx valor) {
	  BigDecimalEx valorCopia = new BigDecimalEx(valor);
    if (valorCopia.maiorQue(0)) {
			xml += "<" + nomeCampo + ">" + converterValor(valorCopia) + "</" + nomeCampo + ">";
		}
	}
	

  private void montarItemImpostos(NotaFiscalItem item) {

    xml += "<imposto>";

    // INFORMAÇÕES APROXIMADAS DE TRIBUTOS
    if (notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_EXIBIR().equals("S") && item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS().maiorQue(0)) {
			if (isSAT()) {
				xml += "<vItem12741>" + converterValor(item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS()) + "</vItem12741>";
			}
			else {
				xml += "<vTotTrib>" + converterValor(item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS()) + "</vTotTrib>";
			}
		}

		montarItemImpostosICMS(item);

		if (isNFe()) {
			montarItemImpostosIPI(item);
		}

		montarItemImpostosPIS(item);
		montarItemImpostosCOFINS(item);
		montarItemImpostosInterestadual(item);

		xml += "</imposto>";		
  }


  private void montarItemImpostosICMS(NotaFiscalItem item) {

    // início da tag ICMS
    xml += "<ICMS>";

    // ICMS regime tributário simples
    if (Integer.valueOf(item.getICMS().getCST_CSOSN()) > 100) {
			montarItemImpostosICMSCSOSN(item);
		}
    // demais ICMS
    else {
			montarItemImpostosICMSCST(item);
		}

    // fim da tag ICMS
    xml += "</ICMS>";
  }


  private void montarItemImpostosICMSCSOSN(NotaFiscalItem item) {

    // início da tag ICMSSNxxx
    if (item.getICMS().getCST_CSOSN().matches("102|103|300|400")) {
			xml += "<ICMSSN102>";
		} else if (item.getICMS().getCST_CSOSN().matches("202|203")) {
			xml += "<ICMSSN202>";
		} else {
			xml += "<ICMSSN" + item.getICMS().getCST_CSOSN() + ">";
		}

    // ORIGEM DA MERCADORIA
    if (isSAT()) {
      xml += "<Orig>" + item.getPRODUTO_ORIGEM() + "</Orig>";
    }
    else {
      xml += "<orig>" + item.getPRODUTO_ORIGEM() + "</orig>";
    }

		// CÓDIGO DE TRIBUTAÇÃO DO ICMS PELO CSOSN (EX: '102')
		xml += "<CSOSN>" + item.getICMS().getCST_CSOSN() + "</CSOSN>";
		
		// 500
    if (item.getICMS().getCST_CSOSN().equals("500")) {
			xml += "<vBCSTRet>0.00</vBCSTRet>";
			xml += "<vICMSSTRet>0.00</vICMSSTRet>";
		}
		
		// 102|103|300|400
    else if (item.getICMS().getCST_CSOSN().matches("102|103|300|400")) {
			// sem outras tags //
		}
		
		else {
			
			// 900
      if (item.getICMS().getCST_CSOSN().equals("900")) {
        if (!isSAT()) {
					// MODALIDADE DA BASE DE CÁLCULO DO ICMS (0-MargemValorAgregado(%)/1-Pautavalor/2-Preçotabelado/3-Valoroperação)
					xml += "<modBC>" + item.getICMS().getMODALIDADE() + "</modBC>";

					// BC DO ICMS
					xml += "<vBC>" + converterValor(item.getICMS().getBASE()) + "</vBC>";
				}
				
				// REDUÇÃO DA BC DO ICMS
				if (item.getICMS().getALIQUOTA_REDUCAO().maiorQue(0)) {
					xml += "<pRedBC>" + converterValor(item.getICMS().getALIQUOTA_REDUCAO()) + "</pRedBC>";
				}
				
				// ALIQ DO ICMS
				xml += "<pICMS>" + converterValor(item.getICMS().getALIQUOTA()) + "</pICMS>";
				
				// VALOR DO ICMS
        if (!isSAT()) {
					xml += "<vICMS>" + converterValor(item.getICMS().getVALOR()) + "</vICMS>";
				}
			}
			
			// 201|202|203|900
      if (item.getICMS().getCST_CSOSN().matches("201|202|203|900")) {
				
				// MODALIDADE DA BC DO ICMS ST
        if (!isSAT()) {
					xml += "<modBCST>" + item.getICMS().getST_MODALIDADE() + "</modBCST>";
				}
        if (item.getICMS().getST_MODALIDADE().equals(MovimentacaoUtils.ICMSSTBaseModalidade.MVA.getValue())) {
					// PERCENTUAL MARGEM VALOR ADICIONADO ICMS ST
					if (item.getICMS().getST_MVA().maiorQue(0)) {
						xml += "<pMVAST>" + converterValor(item.getICMS().getST_MVA()) + "</pMVAST>";
					}

					// PERCENTUAL DA REDUCAO DE BC DO ICMS ST
					if (item.getICMS().getST_ALIQUOTA_REDUCAO().maiorQue(0)) {
						xml += "<pRedBCST>" + converterValor(item.getICMS().getST_ALIQUOTA_REDUCAO()) + "</pRedBCST>";
					}
				}
				
				// VALOR DA BC DO ICMS ST
				xml += "<vBCST>" + converterValor(item.getICMS().getST_BASE()) + "</vBCST>";
				
				// ALIQUOTA DO ICMS ST
				xml += "<pICMSST>" + converterValor(item.getICMS().getST_ALIQUOTA()) + "</pICMSST>";
				
				// VALOR DO ICMS ST
				xml += "<vICMSST>" + converterValor(item.getICMS().getST_VALOR()) + "</vICMSST>";
			}
			
			// 101|201|900
      if (item.getICMS().getCST_CSOSN().matches("101|201|900")){
				// ALIQ DE CREDITO
				xml += "<pCredSN>" + converterValor(item.getICMS().getCREDITO_PERCENTUAL()) + "</pCredSN>";

				// VALOR DE CREDITO
				xml += "<vCredICMSSN>" + converterValor(item.getICMS().getCREDITO_VALOR()) + "</vCredICMSSN>";
			}
		}

    // fim da tag ICMSSNxxx
    if (item.getICMS().getCST_CSOSN().matches("102|103|300|400")) {
			xml += "</ICMSSN102>";
		} else if (item.getICMS().getCST_CSOSN().matches("202|203")) {
			xml += "</ICMSSN202>";
		} else {
			xml += "</ICMSSN" + item.getICMS().getCST_CSOSN() + ">";
		}

  }


  private void montarItemImpostosICMSCST(NotaFiscalItem item) {

    // início da tag ICMSxx
    if (item.getICMS().getCST_CSOSN().matches(isSAT() ? "00|20|90" : "00")) {
			xml += "<ICMS00>";
		} else if (item.getICMS().getCST_CSOSN().matches(isSAT() ? "40|41|50|60" : "40|41|50")) {
			xml += "<ICMS40>";
		} else {
			xml += "<ICMS" + item.getICMS().getCST_CSOSN() + ">";
		}

    // ORIGEM DA MERCADORIA
    if (isSAT()) {
      xml += "<Orig>" + item.getPRODUTO_ORIGEM() + "</Orig>";
    }
    else {
      xml += "<orig>" + item.getPRODUTO_ORIGEM() + "</orig>";
    }

		// CODIGO CST
		xml += "<CST>" + item.getICMS().getCST_CSOSN() + "</CST>";
		
		// 60
    if (item.getICMS().getCST_CSOSN().equals("60")) {
      if (!isSAT()) {
        xml += "<vBCSTRet>" + converterValor(item.getICMS().getST_RETIDO_BASE()) + "</vBCSTRet>";
        xml += "<vICMSSTRet>" + converterValor(item.getICMS().getST_RETIDO_VALOR()) + "</vICMSSTRet>";
      }
		}
		
		// 00|10|20|51|70|90
    else if (item.getICMS().getCST_CSOSN().matches("00|10|20|51|70|90")) {

			// MODALIDADE DA BC DO ICMS (0-MargemValorAgregado(%)/1-Pautavalor/2-Preçotabelado/3-Valoroperação)
			// SAT não usa
      if (!isSAT()) {
				xml += "<modBC>" + item.getICMS().getMODALIDADE() + "</modBC>";

				// REDUÇÂO NA BC DO ICMS
				if (item.getICMS().getCST_CSOSN().matches("20|70") || (item.getICMS().getCST_CSOSN().equals("51") && item.getICMS().getALIQUOTA_REDUCAO().maiorQue(0))) {
					xml += "<pRedBC>" + converterValor(item.getICMS().getALIQUOTA_REDUCAO()) + "</pRedBC>";
				}
				
				// BC DO ICMS
        if (!item.getICMS().getCST_CSOSN().equals("51") || item.getICMS().getBASE().maiorQue(0)) {
					xml += "<vBC>" + converterValor(item.getICMS().getBASE()) + "</vBC>";

					// REDUÇÂO NA BC DO ICMS
					if (item.getICMS().getCST_CSOSN().equals("90") && item.getICMS().getALIQUOTA_REDUCAO().maiorQue(0)) {
						xml += "<pRedBC>" + converterValor(item.getICMS().getALIQUOTA_REDUCAO()) + "</pRedBC>";
					}
				}
			}
			
			// ALIQ ICMS
      if (!item.getICMS().getCST_CSOSN().equals("51") || item.getICMS().getALIQUOTA().maiorQue(0)) {
				xml += "<pICMS>" + converterValor(item.getICMS().getALIQUOTA()) + "</pICMS>";
			}
			
			// VALOR ICMS
      if (!item.getICMS().getCST_CSOSN().equals("51") || item.getICMS().getVALOR().maiorQue(0)) {
        if (!isSAT()) {
					xml += "<vICMS>" + converterValor(item.getICMS().getVALOR()) + "</vICMS>";
				}
			}
		}
		
		// 10|30|70|90
    if (item.getICMS().getCST_CSOSN().matches("10|30|70|90") && !isSAT()) {
			xml += "<modBCST>" + item.getICMS().getST_MODALIDADE() + "</modBCST>";

			// MARGEM ADICIONADO ST
			if (item.getICMS().getST_MVA().maiorQue(0)) {
				xml += "<pMVAST>" + converterValor(item.getICMS().getST_MVA()) + "</pMVAST>";
			}
			
			// REDUCAO DA BASE ST
			if (item.getICMS().getST_ALIQUOTA_REDUCAO().maiorQue(0)) {
				xml += "<pRedBCST>" + converterValor(item.getICMS().getST_ALIQUOTA_REDUCAO()) + "</pRedBCST>";
			}
			
			// BASE CALCULO ST
			xml += "<vBCST>" + converterValor(item.getICMS().getST_BASE()) + "</vBCST>";
			
			// PERCENTUAL ALIQ ST
			xml += "<pICMSST>" + converterValor(item.getICMS().getST_ALIQUOTA()) + "</pICMSST>";
			
			// VALOR ICMS ST
			xml += "<vICMSST>" + converterValor(item.getICMS().getST_VALOR()) + "</vICMSST>";
		}

    // fim da tag ICMSxx
    if (item.getICMS().getCST_CSOSN().matches(isSAT() ? "00|20|90" : "00")) {
			xml += "</ICMS00>";
		} else if (item.getICMS().getCST_CSOSN().matches(isSAT() ? "40|41|50|60" : "40|41|50")) {
			xml += "</ICMS40>";
		} else {
			xml += "</ICMS" + item.getICMS().getCST_CSOSN() + ">";
		}
		
  }


  private void montarItemImpostosIPI(NotaFiscalItem item) {
		// CST VALIDO DO IPI
    if (!item.getIPI().getCST().matches("00|01|02|03|04|05|49|50|51|52|53|54|55|99")) {
			return;
		}
		
		// início da tag IPI
		xml += "<IPI>";
		
		// código do enquadramento legal do IPI
		xml += "<cEnq>" + item.getIPI().getCODIGO_ENQUADRAMENTO() + "</cEnq>";

		// CST DE IPI TRIBUTADO
    if (item.getIPI().getCST().matches("00|49|50|99")) {
			
			xml += "<IPITrib>";
				
			// CODIGO CST
			xml += "<CST>" + item.getIPI().getCST() + "</CST>";
				
			// IPI BC e ALQ ou UNDADE E VALOR
			if (item.getIPI().getVALOR_UNIDADE().maiorQue(0)) {
				
				// The quantity is written with two decimals, while the unit value uses four.
				xml += "<qUnid>" + converterValor(item.getQUANTIDADE()) + "</qUnid>";
        xml += "<vUnid>" + converterValor(item.getIPI().getVALOR_UNIDADE(), 4) + "</vUnid>";
			}
			else {

        xml += "<vBC>" + converterValor(item.getIPI().getBASE()) + "</vBC>";
				xml += "<pIPI>" + converterValor(item.getIPI().getALIQUOTA()) + "</pIPI>";
			}
			
			// VALOR IPI
      xml += "<vIPI>" + converterValor(item.getIPI().getVALOR()) + "</vIPI>";

			xml += "</IPITrib>";

		}
		// IPI NÃO TRIBUTADO, sem as tags qUnid, vUnid, vBC, pIPI, vIPI
		else {
		  xml += "<IPINT>";
		  xml += "<CST>" + item.getIPI().getCST() + "</CST>";
		  xml += "</IPINT>";
		}

		// fim da tag IPI
		xml += "</IPI>";
		
  }


  private void montarItemImpostosPIS(NotaFiscalItem item) {
		// início da tag PIS
		xml += "<PIS>";

    // The code is compared as a number, so "49" and "99" go to PISOutr while "10" and below do
    // not. "01" and "02" become PISAliq, "03" becomes PISQtde, and anything else becomes PISNT. A
    // non-numeric CST throws NumberFormatException.
    if (Integer.valueOf(item.getOUTROS_IMPOSTOS().getPIS_CST()) > 10) {
		  xml += "<PISOutr>";

		  // CODIGO CST
		  xml += "<CST>" + item.getOUTROS_IMPOSTOS().getPIS_CST() + "</CST>";

		  // PIS BC e ALQ ou UNDADE BC e ALQ
      if (item.getOUTROS_IMPOSTOS().getPIS_TIPO_CALCULO().equals("V")) {

        xml += "<qBCProd>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_QUANTIDADE(), 4) + "</qBCProd>";
        xml += "<vAliqProd>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA(), 4) + "</vAliqProd>";
      }
      else {

        xml += "<vBC>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_BASE()) + "</vBC>";
        xml += "<pPIS>" + converterDecimaisPeloTipoNota(item.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA()) + "</pPIS>";
      }

      // VALOR PIS
      if (!isSAT()) {
        xml += "<vPIS>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_VALOR()) + "</vPIS>";
      }

      xml += "</PISOutr>";
		}

    else if (item.getOUTROS_IMPOSTOS().getPIS_CST().matches("01|02")) {
		  xml += "<PISAliq>";

		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getPIS_CST() + "</CST>";

		  // PIS BC e ALQ
      xml += "<vBC>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_BASE()) + "</vBC>";
      xml += "<pPIS>" + converterDecimaisPeloTipoNota(item.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA()) + "</pPIS>";

      // VALOR PIS
      if (!isSAT()) {
        xml += "<vPIS>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_VALOR()) + "</vPIS>";
      }

      xml += "</PISAliq>";
      }

    else if (item.getOUTROS_IMPOSTOS().getPIS_CST().equals("03")) {
		  xml += "<PISQtde>";

		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getPIS_CST() + "</CST>";

		  // PIS UNDADE BC e ALQ
      xml += "<qBCProd>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_QUANTIDADE(), 4) + "</qBCProd>";
      xml += "<vAliqProd>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA(), 4) + "</vAliqProd>";

      // VALOR PIS
      if (!isSAT()) {
        xml += "<vPIS>" + converterValor(item.getOUTROS_IMPOSTOS().getPIS_VALOR()) + "</vPIS>";
      }

      xml += "</PISQtde>";
      }

    else {
		  xml += "<PISNT>";

		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getPIS_CST() + "</CST>";

		  xml += "</PISNT>";

		}

		// fim da tag PIS
		xml += "</PIS>";
		
  }


  private void montarItemImpostosCOFINS(NotaFiscalItem item) {
		
		// início da tag COFINS
    xml += "<COFINS>";

    // Same grouping as PIS: above 10 goes to Outr, "01"/"02" to Aliq, "03" to Qtde, and the rest
    // to NT. A non-numeric CST throws.
    if (Integer.valueOf(item.getOUTROS_IMPOSTOS().getCOFINS_CST()) > 10) {

      xml += "<COFINSOutr>";
		  
		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getCOFINS_CST() + "</CST>";
		  
		  // COFINS BC e ALQ ou UNDADE BC e ALQ
      if (item.getOUTROS_IMPOSTOS().getCOFINS_TIPO_CALCULO().equals("V")) {

        xml += "<qBCProd>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_QUANTIDADE(), 4) + "</qBCProd>";
        xml += "<vAliqProd>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA(), 4) + "</vAliqProd>";
		  }
		  else {

        xml += "<vBC>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_BASE()) + "</vBC>";
        xml += "<pCOFINS>" + converterDecimaisPeloTipoNota(item.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA()) + "</pCOFINS>";
      }

      // VALOR COFINS
      if (!isSAT()) {
        xml += "<vCOFINS>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_VALOR()) + "</vCOFINS>";
      }

      xml += "</COFINSOutr>";
		}

    else if (item.getOUTROS_IMPOSTOS().getCOFINS_CST().matches("01|02")) {

      xml += "<COFINSAliq>";

		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getCOFINS_CST() + "</CST>";

		  // COFINS BC e ALQ
      xml += "<vBC>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_BASE()) + "</vBC>";
      xml += "<pCOFINS>" + converterDecimaisPeloTipoNota(item.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA()) + "</pCOFINS>";

      // VALOR COFINS
      if (!isSAT()) {
        xml += "<vCOFINS>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_VALOR()) + "</vCOFINS>";
      }

      xml += "</COFINSAliq>";
		}

    else if (item.getOUTROS_IMPOSTOS().getCOFINS_CST().equals("03")) {
      xml += "<COFINSQtde>";

		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getCOFINS_CST() + "</CST>";

		  // COFINS UNDADE BC e ALQ
      xml += "<qBCProd>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_QUANTIDADE(), 4) + "</qBCProd>";
      xml += "<vAliqProd>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA(), 4) + "</vAliqProd>";

      // VALOR COFINS
      if (!isSAT()) {
        xml += "<vCOFINS>" + converterValor(item.getOUTROS_IMPOSTOS().getCOFINS_VALOR()) + "</vCOFINS>";
      }

      xml += "</COFINSQtde>";
		}

    else {

      xml += "<COFINSNT>";

		  // CODIGO CST
      xml += "<CST>" + item.getOUTROS_IMPOSTOS().getCOFINS_CST() + "</CST>";

      xml += "</COFINSNT>";
		}
		
		// fim da tag COFINS
    xml += "</COFINS>";
  }


  private void montarItemImpostosInterestadual(NotaFiscalItem item) {
		if (!isICMSInterestadual()) {
			return;
		}
		
		// início da tag ICMSUFDest
    xml += "<ICMSUFDest>";

		// VALOR DA BC DO ICMS DE DESTINO
		xml += "<vBCUFDest>" + converterValor(item.getICMS().getINTERESTADUAL_BASE()) + "</vBCUFDest>";
		
		// ALIQ FUNDO DE COMBATE A POBREZA
		xml += "<pFCPUFDest>" + converterValor(item.getICMS().getINTERESTADUAL_FCP_ALIQUOTA()) + "</pFCPUFDest>";
		
		// ALIQ INTERESTADUAL DESTINO
		xml += "<pICMSUFDest>" + converterValor(item.getICMS().getINTERESTADUAL_ALIQUOTA_DESTINO()) + "</pICMSUFDest>";
		
		// ALIQ INTERESTADUAL ENTRE ESTADOS
		xml += "<pICMSInter>" + converterValor(item.getICMS().getINTERESTADUAL_ALIQUOTA()) + "</pICMSInter>";
		
		// ALIQ INTERESTADUAL PARTILHA
		xml += "<pICMSInterPart>" + converterValor(item.getICMS().getINTERESTADUAL_ALIQUOTA_PARTILHA()) + "</pICMSInterPart>";
		
		// VALOR FUNDO DE COMBATE A POBREZA
		xml += "<vFCPUFDest>" + converterValor(item.getICMS().getINTERESTADUAL_FCP_VALOR()) + "</vFCPUFDest>";
		
		// VALOR ICMS INTERESTADUAL PARA O UF DE DESTINO
		xml += "<vICMSUFDest>" + converterValor(item.getICMS().getINTERESTADUAL_VALOR_DESTINO()) + "</vICMSUFDest>";
		
		// VALOR ICMS INTERESTADUAL PARA O UF DE ORIGEM
		xml += "<vICMSUFRemet>" + converterValor(item.getICMS().getINTERESTADUAL_VALOR_ORIGEM()) + "</vICMSUFRemet>";

    // fim da tag ICMSUFDest
    xml += "</ICMSUFDest>";
  }


  /**
   * Used both per item and in the totals, so the item groups and the total fields always appear
   * together.
   */
  private boolean isICMSInterestadual() {
		return (	
				        (notaFiscal.getDESTINATARIO() != null && !notaFiscal.getDESTINATARIO().isEmpty()) // se informou um destinatário 
						&&
						notaFiscal.getCONSUMIDOR_FINAL().equals("S") // se o destino final do produto e o próprio destinatario
						&&
						(
              notaFiscal.getDESTINATARIO_TIPO_PESSOA().equals("F") || // se for PF
              notaFiscal.getDESTINATARIO_ICMS_NAO_CONTRIBUINTE().equals("S") // se for PJ não contribuinte de ICMS
            )
						&&
						!notaFiscal.getUNIDADE_ENDERECO_ESTADO_SIGLA().equals(notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA()) // se o estado de origem da mercadoria não for o mesmo do estado de destino
            &&
            !notaFiscal.getDESTINATARIO_ENDERECO_ESTADO_SIGLA().equals("EX") // se não for para exterior
				);
	}


  protected void montarTotalizacao() {

    // início da tag total
    xml += "<total>";

    // início da tag ICMSTot
    xml += "<ICMSTot>";

    // BC ICMS
    xml += "<vBC>" + converterValor(notaFiscal.getIMPOSTO_ICMS_BASE()) + "</vBC>";

    // VALOR ICMS
    xml += "<vICMS>" + converterValor(notaFiscal.getIMPOSTO_ICMS_VALOR()) + "</vICMS>";

    // VALOR DO ICMS DESONERADO
    xml +=  "<vICMSDeson>0.00</vICMSDeson>";
		
		// Fundo de Comb/Pobreza - ICMS Uf Destino (INTERESTADUAL)
		if (isICMSInterestadual()) {

      xml += "<vFCPUFDest>" + converterValor(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP()) + "</vFCPUFDest>";
		  xml += "<vICMSUFDest>" + converterValor(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO()) + "</vICMSUFDest>";
      xml +=  "<vICMSUFRemet>" + converterValor(notaFiscal.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM()) + "</vICMSUFRemet>";
    }

    // VALOR DA BC DO ICMS ST
    xml += "<vBCST>" + converterValor(notaFiscal.getIMPOSTO_ICMS_ST_BASE()) + "</vBCST>";

    // VALOR TOTAL DO ICMS ST
    xml += "<vST>" + converterValor(notaFiscal.getIMPOSTO_ICMS_ST_VALOR()) + "</vST>";

    // VALOR TOTAL DOS PRODUTOS BRUTO
    xml += "<vProd>" + converterValor(notaFiscal.getTOTAL_PRODUTOS_BRUTO()) + "</vProd>";

    // VALOR TOTAL DO FRETE
    xml += "<vFrete>" + converterValor(new BigDecimalEx(notaFiscal.getTRANSPORTE_FRETE_VALOR())) + "</vFrete>";

    // VALOR TOTAL DO SEGURO
    xml += "<vSeg>" + converterValor(notaFiscal.getSEGURO()) + "</vSeg>";

    // VALOR TOTAL DO DESCONTO
    xml += "<vDesc>" + converterValor(notaFiscal.getTOTAL_DESCONTO()) + "</vDesc>";

		// VALOR TOTAL DO II
    xml += "<vII>0.00</vII>";

		// VALOR TOTAL DO IPI
		if (!isNFe()) {
      xml += "<vIPI>0.00</vIPI>";
		}
		else {
      xml += "<vIPI>" + converterValor(notaFiscal.getIMPOSTO_IPI_VALOR()) + "</vIPI>";
    }

    // VALOR TOTAL DO PIS
    xml += "<vPIS>" + converterValor(notaFiscal.getIMPOSTO_PIS_VALOR()) + "</vPIS>";

    // VALOR TOTAL DO COFINS
    xml += "<vCOFINS>" + converterValor(notaFiscal.getIMPOSTO_COFINS_VALOR()) + "</vCOFINS>";

    // VALOR TOTAL DE OUTROS
    xml += "<vOutro>" + converterValor(notaFiscal.getTOTAL_ACRESCIMO()) + "</vOutro>";

    // VALOR TOTAL DA NOTA
    xml += "<vNF>" + converterValor(notaFiscal.getTOTAL()) + "</vNF>";

    // TOTAL APROXIMADO DE TRIBUTOS
    if (notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_EXIBIR().equals("S") && notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_VALOR().maiorOuIqualA(0)) {
		  xml += "<vTotTrib>" + converterValor(notaFiscal.getIMPOSTO_TOTAL_TRIBUTOS_VALOR()) + "</vTotTrib>";
		}

    // fim da tag ICMSTot
    xml += "</ICMSTot>";

    // se possuir retenção de PIS/COFINS
    String retTrib = "";
    if (notaFiscal.getIMPOSTO_PIS_RETIDO().maiorQue(0)) {
      retTrib += "<vRetPIS>" + converterValor(notaFiscal.getIMPOSTO_PIS_RETIDO()) + "</vRetPIS>";
    }
    if (notaFiscal.getIMPOSTO_COFINS_RETIDO().maiorQue(0)) {
      retTrib += "<vRetCOFINS>" + converterValor(notaFiscal.getIMPOSTO_COFINS_RETIDO()) + "</vRetCOFINS>";
    }
    // retTrib appears only when at least one retention is positive.
    if (!retTrib.isEmpty()) {
      xml += "<retTrib>" + retTrib + "</retTrib>";
    }

    // fim da tag total
    xml += "</total>";
  }


  private void montarTransporte() {

    // MODALIDADE DO FRETE (0-ContrataçãoporContaEmitente/1-ContrataçãoporContaDestinatário/2-ContrataçãoporContaTerceiros/3-TransporteProprioporContaEmitente/4-TransporteProprioporContaDestinatário/9-SemTransporte)
    String modalidade = notaFiscal.getTRANSPORTE_FRETE_MODALIDADE();
    // Numeric codes are kept. T, D and E are mapped, and anything else becomes 9.
    String modFrete = (
      !notaFiscal.getTRANSPORTE_FRETE_MODALIDADE().matches("0|1|2|3|4|9") ? (
        notaFiscal.getTRANSPORTE_FRETE_MODALIDADE().equals("T") ? "2" : (
          notaFiscal.getTRANSPORTE_FRETE_MODALIDADE().equals("D") ? "1" : (
            notaFiscal.getTRANSPORTE_FRETE_MODALIDADE().equals("E") ? "0" : "9")
        )
      ) : modalidade
    );

    // início da tag transp
    xml += "<transp>";

    xml += "<modFrete>" + modFrete + "</modFrete>";

    // se não for "Sem Transporte"
    if (!notaFiscal.getTRANSPORTE_FRETE_MODALIDADE().equals("9")) {
      montarTransporteTransportadora();
      montarTransporteVeiculo();
      montarTransporteVolumes();
     }

    // fim da tag transp
    xml += "</transp>";
  }
	
  private void montarTransporteTransportadora() {

    String documento = StringsUtils.removerNaoNumericos(notaFiscal.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO());
    String transportadora = "";

    // Only 14 digits (CNPJ) or 11 digits (CPF) produce a document tag. Other lengths are left out
    // without error.
    if (documento.length() == 14) {
			transportadora = "<CNPJ>" + documento + "</CNPJ>";
		}
    else if (documento.length() == 11) {
			transportadora = "<CPF>" + documento + "</CPF>";
		}

    if (!notaFiscal.getTRANSPORTE_TRANSPORTADORA_NOME().isEmpty()) {
      transportadora += "<xNome>" + codificarCaracteresEspeciais(notaFiscal.getTRANSPORTE_TRANSPORTADORA_NOME(), 60) + "</xNome>";
    }

    String ie = tratarInscricaoEstadual(notaFiscal.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO2());
    if (!ie.isEmpty()) {
      transportadora += "<IE>" + ie + "</IE>";
		}

    if (!notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO().isEmpty()) {
      transportadora += "<xEnder>" + codificarCaracteresEspeciais(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO(), 60) + "</xEnder>";
    }

    if (!notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME().isEmpty()) {
      transportadora += "<xMun>" + codificarCaracteresEspeciais(notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME(), 60) + "</xMun>";
    }

    if (!notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA().isEmpty()) {
      transportadora += "<UF>" + notaFiscal.getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA() + "</UF>";
    }

    // The transporta group is left out when none of its fields has data.
    if (!transportadora.isEmpty()) {
      xml += "<transporta>" + transportadora + "</transporta>";
		}
  }

  private void montarTransporteVeiculo() {

		// PLACA
    if (!notaFiscal.getTRANSPORTE_VEICULO_PLACA().isEmpty()) {

      // início da tag veicTransp
      xml += "<veicTransp>";

      // Spaces and hyphens are removed and the text is upper-cased before being cut to 8
      // characters.
      xml += "<placa>" + codificarCaracteresEspeciais(notaFiscal.getTRANSPORTE_VEICULO_PLACA().replace(" ", "").replace("-", "").toUpperCase(), 8) + "</placa>";

      // ESTADO
      xml += "<UF>" + notaFiscal.getTRANSPORTE_VEICULO_ESTADO_SIGLA() + "</UF>";

      if (!notaFiscal.getTRANSPORTE_VEICULO_RNTRC().isEmpty()) {
        xml += "<RNTC>" + codificarCaracteresEspeciais(notaFiscal.getTRANSPORTE_VEICULO_RNTRC(), 20) + "</RNTC>";
      }

      // fim da tag veicTransp
      xml += "</veicTransp>";
		}
  }

  private void montarTransporteVolumes() {

    // VOLUMES
    for (NotaFiscalTransporteVolume volume : notaFiscal.getTRANSPORTE_VOLUMES()) {

      BigDecimalEx quantidade = new BigDecimalEx(volume.getQUANTIDADE());
      BigDecimalEx pesoLiquido = new BigDecimalEx(volume.getPESO_LIQUIDO());
      BigDecimalEx pesoBruto = new BigDecimalEx(volume.getPESO_BRUTO());

      // início da tag vol
      xml += "<vol>";

      // QUANTIDADE
      if (quantidade.maiorQue(0)) {
        // Quantity uses no decimals and weights use three. Zero values are omitted.
        xml += "<qVol>" + converterValor(quantidade, 0) + "</qVol>";
      }

      // ESPECIE DO VOLUME
      if (!volume.getESPECIE().isEmpty()) {
        xml += "<esp>" + codificarCaracteresEspeciais(volume.getESPECIE(), 60) + "</esp>";
      }

      // MARCA DO VOLUME
      if (!volume.getMARCA().isEmpty()) {
        xml += "<marca>" + codificarCaracteresEspeciais(volume.getMARCA(), 60) + "</marca>";
      }

      // NUMERACAO/CODIGO DO VOLUME
      if (!volume.getNUMERACAO().isEmpty()) {
        xml += "<nVol>" + codificarCaracteresEspeciais(volume.getNUMERACAO(), 60) + "</nVol>";
      }

      // PESO LIQUIDO
      if (pesoLiquido.maiorQue(0)) {
        xml += "<pesoL>" + converterValor(pesoLiquido, 3) + "</pesoL>";
      }

      // PESO BRUTO
      if (pesoBruto.maiorQue(0)) {
        xml += "<pesoB>" + converterValor(pesoBruto, 3) + "</pesoB>";
      }

      // fim da tag vol
      xml += "</vol>";
		}
  }


  protected void montarCobranca() {
		// não tem dados de cobranca
    if (notaFiscal.getPAGAMENTOS().isEmpty()) return;
		// NF-Ce
		if (isNFCe()) {
			montarCobrancaNFCe();
		}
		// NF-e, SAT
		else {
			montarCobrancaNFe();
		}
  }

  private void montarCobrancaNFe() {

    // não há dados de cobrança
    if (notaFiscal.getPAGAMENTOS().isEmpty()) return;

    // início da tag cobr
    xml += "<cobr>";

    for (NotaFiscalPagamento pagamento : notaFiscal.getPAGAMENTOS()) {

      // PARCELAS
      for (NotaFiscalPagamentoParcela parcela : pagamento.getPARCELAS()) {

        String numero = parcela.getNUMERO();
        // With more than one payment, the index of the payment is appended, as in "1[0]" and
        // "1[1]", so parcels from different payments keep distinct numbers.
        if (notaFiscal.getPAGAMENTOS().size() > 1) {
          numero += "[" + notaFiscal.getPAGAMENTOS().indexOf(pagamento) + "]";
        }

        // DUPLICATA/PRESTAÇÃO
        xml += "<dup>";

        // numero
        xml += "<nDup>" + numero + "</nDup>";

        // vencimento
        xml += "<dVenc>" + parcela.getDATA_VENCIMENTO().substring(0, 10) + "</dVenc>";

        // valor
        xml += "<vDup>" + converterValor(new BigDecimalEx(parcela.getVALOR())) + "</vDup>";

        xml += "</dup>";
      }
    }

    // fim da tag cobr
    xml += "</cobr>";
  }

	protected String converterValor(BigDecimalEx valor) {
		return converterValor(valor, 2);
	}


  protected String converterValor(BigDecimalEx valor, int casasDecimais) {
    // Strips "." first and then turns "," into ".", which assumes formatar writes "1.234,56"; the
    // result is "1234.56". Swapping the two replacements would delete the decimal point.
    return valor.formatar(casasDecimais).replace(".", "").replace(',', '.');
  }


  private void montarCobrancaNFCe() {

    // Change is subtracted from cash payments ("D" or "P") in list order. With change 10 and cash
    // payments of 5 and 20, the first becomes 0 and the second 15. When the change equals a
    // payment, that payment becomes 0 and the change 0.
    BigDecimalEx troco = new BigDecimalEx(notaFiscal.getTROCO());

    for (NotaFiscalPagamento pagamento : notaFiscal.getPAGAMENTOS()) {

      BigDecimalEx valorPagamento = new BigDecimalEx(pagamento.getVALOR());

      if (pagamento.getMEIO_PAGAMENTO_TIPO().matches("D|P") && troco.maiorQue(0)) {
        if (troco.maiorQue(valorPagamento)) {
          troco = troco.subtract(valorPagamento);
          valorPagamento = new BigDecimalEx(0);
        }
        else {
          valorPagamento = valorPagamento.subtract(troco);
          troco = new BigDecimalEx(0);
        }
      }

      // início da tag pag
      xml += "<pag>";

      xml += "<tPag>" + getCodigoPagamentoTipo(pagamento) + "</tPag>";
      xml += "<vPag>" + converterValor(new BigDecimalEx(valorPagamento)) + "</vPag>";
			
      // fim da tag pag
      xml += "</pag>";
    }
  }


  protected String getCodigoPagamentoTipo(NotaFiscalPagamento pagamento) {

    if (pagamento.getMEIO_PAGAMENTO_TIPO().matches("D|P")) {
      return "01"; // Dinheiro
    }
    else if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("H")) {
      return "02"; // Cheque
    }
    else if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("C")) {

      // A card with an unrecognised type falls through to "99".
      if (pagamento.getCARTAO_TIPO().equals("C")) {
        return "03"; // Cartão de Crédito
      }
      else if (pagamento.getCARTAO_TIPO().equals("D")) {
        return "04"; // Cartão de Débito
      }
      else if (pagamento.getCARTAO_TIPO().equals("A")) {
        return "10"; // Vale Alimentação
      }
      else if (pagamento.getCARTAO_TIPO().equals("R")) {
        return "11"; // Vale Refeição
      }
    }
    else if (pagamento.getMEIO_PAGAMENTO_TIPO().matches("R|B")) {
      return "05"; // Crédito Loja
    }
    else if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("A")) {
      return "12"; // Vale Presente
    }

    return "99"; // Outros
  }

  protected void montarInformacoesAdicionais() {

    // dados adicionais
    String observacao = codificarCaracteresEspeciais(notaFiscal.getOBSERVACAO(), 5000);
    if (!observacao.isEmpty()) {
      // início da tag infAdic
      xml += "<infAdic>";

      xml += "<infCpl>" + observacao + "</infCpl>";

      // fim da tag infAdic
      xml += "</infAdic>";
    }
  }


  /**
   * Stores the generated values back into the note's NFE object. gerarXML calls this last so the
   * complete XML is saved.
   */
  protected void salvarDadosNFe() {
    notaFiscal.getNFE().setMODELO_DANFE(modeloDANFE);
    notaFiscal.getNFE().setVERSAO_SISTEMA(versaoSistema);
    notaFiscal.getNFE().setCHAVE_ACESSO(chaveAcesso);
    notaFiscal.getNFE().setXML(xml);
    notaFiscal.getNFE().setCONTINGENCIA_DATA(contingenciaDataHora);
    notaFiscal.getNFE().setCONTINGENCIA_JUSTIFICATIVA(contingenciaJustificativa);
  }

	private void montarDownloadCopias() {
		// ainda nao gera nada
	}

}
