// Stand-in for the SEFAZ web services the fiscal library (br.com.rentetix) calls: the SVRS MDF-e services
// (MDFeStatusServico, MDFeRecepcaoSinc, MDFeRetRecepcao, MDFeRecepcaoEvento, MDFeConsulta, MDFeConsNaoEnc; SOAP 1.2,
// HTTPS with client certificate) and the municipal NFS-e service of publica.inf.br (RecepcionarLoteRps,
// ConsultarSituacaoLoteRps; SOAP 1.1). The host names of urls_webservices resolve to 127.0.0.2 through
// src/test/resources/hosts; TLS key = the build's stand-in certificate (-Dstandin.keystore).
// It checks the SOAP envelope and the XML signature, keeps the authorised manifests, receipts, events and batches,
// and answers from that state in the SEFAZ reply formats; an RPS batch is checked (RPS count, provider, ISS value,
// repeated RPS) and each RPS numbered as an NFS-e, which the batch status query returns.
package br.com.rentetix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Unlike the SEFAZ services, all state sits in static in-memory maps and is lost when the JVM
 * ends, and every MDF-e reply claims the homologation environment (tpAmb 2) with verAplic STANDIN,
 * whatever tpAmb the request carries.
 */
public class SefazStandIn {

    private static final String MDFE = "http://www.portalfiscal.inf.br/mdfe";
    private static final String WSDL = MDFE + "/wsdl/";
    private static final String PUBLICA = "http://www.publica.inf.br/";
    private static HttpsServer servidor;

    /** Manifestos autorizados: chave -> {cnpj, protocolo, recibo, situacao, protocolos dos eventos...}. */
    public static final Map<String, List<String>> MANIFESTOS = new ConcurrentHashMap<>();
    private static final Map<String, String> RECIBOS = new ConcurrentHashMap<>();
    /** Lotes de RPS recebidos: protocolo -> {cnpj, numero do lote, situacao (3 erro, 4 sucesso), NFS-e ou mensagem}. */
    public static final Map<String, String[]> LOTES = new ConcurrentHashMap<>();
    /** RPS convertidos: cnpj/serie/numero do RPS -> numero da NFS-e (sequência de cada prestador). */
    private static final Map<String, Integer> NFSE = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCIA = new AtomicLong();

    public static synchronized void iniciar() throws Exception {
        if (servidor != null) {
            return;
        }
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (FileInputStream entrada = new FileInputStream(System.getProperty("standin.keystore"))) {
            chaves.load(entrada, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaves, "standin".toCharArray());
        // o certificado do cliente é pedido e registrado; a cadeia de confiança ICP-Brasil não é verificada
        TrustManager aceitaCliente = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), new TrustManager[]{aceitaCliente}, null);
        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters parametros) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                // The client certificate is only wanted, not needed, so the TLS handshake succeeds
                // without one. An MDF-e call without a certificate then gets an HTTP 403 text
                // reply, and NFS-e calls are not checked for one at all. SEFAZ instead demands the
                // certificate during the handshake.
                ssl.setWantClientAuth(true);
                parametros.setSSLParameters(ssl);
            }
        });
        servidor.createContext("/", SefazStandIn::atender);
        servidor.start();
    }

    private static void atender(HttpExchange troca) {
        try {
            String acao = String.valueOf(troca.getRequestHeaders().getFirst("SOAPAction"));
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (acao.startsWith(WSDL)) {
                try {
                    ((HttpsExchange) troca).getSSLSession().getPeerCertificates();
                } catch (Exception semCertificado) {
                    responder(troca, 403, "text/plain", "certificado digital do cliente ausente");
                    return;
                }
                String servico = acao.substring(WSDL.length());
                String retorno = mdfe(servico, corpo);
                String resultado = servico.replace("Sinc", "").replace("MDFe", "mdfe") + "Result";
                resultado = resultado.replace("mdfeStatusServicoResult", "mdfeStatusServicoMDFResult")
                        .replace("mdfeConsultaResult", "mdfeConsultaMDFResult");
                responder(troca, 200, "application/soap+xml; charset=utf-8",
                        "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><" + resultado
                                + " xmlns=\"" + WSDL + servico + "\">" + retorno + "</" + resultado + "></soap:Body></soap:Envelope>");
            } else if (acao.startsWith(PUBLICA)) {
                String servico = acao.substring(PUBLICA.length());
                String retorno = nfse(servico, corpo).replace("<", "&lt;").replace(">", "&gt;");
                responder(troca, 200, "text/xml;charset=utf-8",
                        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:" + servico
                                + "Response xmlns:ns2=\"http://service.nfse.integracao.ws.publica/\"><return>" + retorno
                                + "</return></ns2:" + servico + "Response></S:Body></S:Envelope>");
            } else {
                responder(troca, 404, "text/plain", "servico desconhecido: " + acao);
            }
        } catch (Exception e) {
            try {
                responder(troca, 500, "text/plain", "SOAP invalido: " + e);
            } catch (Exception ignorada) {
                troca.close();
            }
        }
    }

    private static String mdfe(String servico, String corpo) throws Exception {
        Document envelope = ler(corpo);
        Element dados = filho(envelope, "http://www.w3.org/2003/05/soap-envelope", "Body", WSDL + servico, "mdfeDadosMsg");
        String cUF = "43";
        if (!servico.equals("MDFeRecepcaoSinc")) {
            Element cabecalho = filho(envelope, "http://www.w3.org/2003/05/soap-envelope", "Header", WSDL + servico, "mdfeCabecMsg");
            cUF = texto(cabecalho, "cUF");
            if (!"3.00".equals(texto(cabecalho, "versaoDados")) || !cUF.matches("\\d{2}")) {
                throw new IllegalArgumentException("mdfeCabecMsg invalido");
            }
        }
        String agora = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
        String inicio = " versao=\"3.00\" xmlns=\"" + MDFE + "\"><tpAmb>2</tpAmb><verAplic>STANDIN</verAplic>";
        switch (servico) {
            case "MDFeStatusServico": {
                exigir(documento(dados), "consStatServMDFe");
                // The status service always answers cStat 107 (in operation). The real service can
                // also report 108 or 109 when it is paralysed, and this stub never returns either.
                return "<retConsStatServMDFe" + inicio + "<cStat>107</cStat><xMotivo>Servico em Operacao</xMotivo><cUF>"
                        + cUF + "</cUF><dhRecbto>" + agora + "</dhRecbto><tMed>1</tMed></retConsStatServMDFe>";
            }
            case "MDFeRecepcaoSinc": {
                byte[] compactado = Base64.getDecoder().decode(dados.getTextContent().trim());
                Document mdfe = ler(new String(new GZIPInputStream(new ByteArrayInputStream(compactado)).readAllBytes(), StandardCharsets.UTF_8));
                Element inf = exigir(mdfe, "infMDFe");
                String chave = inf.getAttribute("Id").substring(4);
                String recibo = String.format("%s1%012d", chave.substring(0, 2), SEQUENCIA.incrementAndGet());
                String cabecalho = "<retMDFe" + inicio + "<cUF>" + chave.substring(0, 2) + "</cUF>";
                // Only the signature and a repeated key can reject a manifest here. SEFAZ also
                // validates the manifest against its schema and many business rules, none of which
                // this stub applies.
                if (!assinaturaValida(mdfe)) {
                    return cabecalho + "<cStat>297</cStat><xMotivo>Rejeicao: Assinatura difere do calculado</xMotivo></retMDFe>";
                }
                if (MANIFESTOS.containsKey(chave)) {
                    return cabecalho + "<cStat>204</cStat><xMotivo>Rejeicao: Duplicidade de MDF-e</xMotivo></retMDFe>";
                }
                String protocolo = protocolo(chave);
                List<String> estado = new ArrayList<>(List.of(texto(mdfe.getDocumentElement(), "CNPJ"), protocolo, recibo, "autorizado"));
                MANIFESTOS.put(chave, estado);
                RECIBOS.put(recibo, chave);
                return cabecalho + "<cStat>104</cStat><xMotivo>Arquivo processado</xMotivo><nRec>" + recibo + "</nRec>"
                        + protocoloMdfe(chave, estado) + "</retMDFe>";
            }
            case "MDFeRetRecepcao": {
                String recibo = texto(exigir(documento(dados), "consReciMDFe"), "nRec");
                String chave = RECIBOS.get(recibo);
                String cabecalho = "<retConsReciMDFe" + inicio + "<nRec>" + recibo + "</nRec>";
                if (chave == null) {
                    return cabecalho + "<cStat>248</cStat><xMotivo>Rejeicao: Recibo nao encontrado</xMotivo><cUF>" + cUF + "</cUF></retConsReciMDFe>";
                }
                return cabecalho + "<cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>" + cUF + "</cUF>"
                        + protocoloMdfe(chave, MANIFESTOS.get(chave)) + "</retConsReciMDFe>";
            }
            case "MDFeRecepcaoEvento": {
                Document evento = documento(dados);
                Element inf = exigir(evento, "infEvento");
                String chave = texto(inf, "chMDFe");
                String tipo = texto(inf, "tpEvento");
                List<String> estado = MANIFESTOS.get(chave);
                String cStat = "135";
                String motivo = "Evento registrado e vinculado a MDF-e";
                String protocoloEvento = "";
                if (!assinaturaValida(evento)) {
                    cStat = "297";
                    motivo = "Rejeicao: Assinatura difere do calculado";
                } else if (estado == null) {
                    cStat = "217";
                    motivo = "Rejeicao: MDF-e nao consta na base de dados da SEFAZ";
                } else if (!estado.get(1).equals(texto(inf, "nProt"))) {
                    cStat = "222";
                    motivo = "Rejeicao: Protocolo de Autorizacao de Uso difere do cadastrado";
                } else if (!estado.get(3).equals("autorizado")) {
                    cStat = "609";
                    motivo = "Rejeicao: MDF-e ja " + estado.get(3);
                } else {
                    protocoloEvento = protocolo(chave);
                    // Any event type other than 110111 (cancellation) marks the manifest closed.
                    // SEFAZ has further MDF-e event types, such as driver inclusion, that leave it
                    // open. No deadline is enforced for cancelling, unlike SEFAZ's 24-hour limit,
                    // and the reply always gives nSeqEvento 1.
                    estado.set(3, tipo.equals("110111") ? "cancelado" : "encerrado");
                    estado.add(protocoloEvento);
                }
                return "<retEventoMDFe versao=\"3.00\" xmlns=\"" + MDFE + "\"><infEvento><tpAmb>2</tpAmb><verAplic>STANDIN</verAplic><cOrgao>"
                        + texto(inf, "cOrgao") + "</cOrgao><cStat>" + cStat + "</cStat><xMotivo>" + motivo + "</xMotivo><chMDFe>"
                        + chave + "</chMDFe><tpEvento>" + tipo + "</tpEvento><nSeqEvento>1</nSeqEvento><dhRegEvento>" + agora
                        + "</dhRegEvento>" + (protocoloEvento.isEmpty() ? "" : "<nProt>" + protocoloEvento + "</nProt>")
                        + "</infEvento></retEventoMDFe>";
            }
            case "MDFeConsulta": {
                String chave = texto(exigir(documento(dados), "consSitMDFe"), "chMDFe");
                List<String> estado = MANIFESTOS.get(chave);
                String cabecalho = "<retConsSitMDFe" + inicio;
                if (estado == null) {
                    return cabecalho + "<cStat>217</cStat><xMotivo>Rejeicao: MDF-e nao consta na base de dados da SEFAZ</xMotivo><cUF>"
                            + cUF + "</cUF></retConsSitMDFe>";
                }
                String situacao = estado.get(3);
                StringBuilder eventos = new StringBuilder();
                for (String protocolo : estado.subList(4, estado.size())) {
                    eventos.append("<procEventoMDFe versao=\"3.00\"><retEventoMDFe versao=\"3.00\"><infEvento><cStat>135</cStat><chMDFe>")
                            .append(chave).append("</chMDFe><nProt>").append(protocolo).append("</nProt></infEvento></retEventoMDFe></procEventoMDFe>");
                }
                return cabecalho + "<cStat>" + (situacao.equals("autorizado") ? "100" : situacao.equals("cancelado") ? "101" : "132")
                        + "</cStat><xMotivo>MDF-e " + situacao + "</xMotivo><cUF>" + cUF + "</cUF>" + protocoloMdfe(chave, estado)
                        + eventos + "</retConsSitMDFe>";
            }
            case "MDFeConsNaoEnc": {
                Element consulta = exigir(documento(dados), "consMDFeNaoEnc");
                String documento = texto(consulta, "CNPJ");
                StringBuilder abertos = new StringBuilder();
                MANIFESTOS.forEach((chave, estado) -> {
                    if (estado.get(0).equals(documento) && estado.get(3).equals("autorizado")) {
                        abertos.append("<infMDFe><chMDFe>").append(chave).append("</chMDFe><nProt>").append(estado.get(1)).append("</nProt></infMDFe>");
                    }
                });
                return "<retConsMDFeNaoEnc" + inicio + (abertos.length() > 0
                        ? "<cStat>111</cStat><xMotivo>Consulta nao encerrados localizou MDF-e</xMotivo>"
                        : "<cStat>112</cStat><xMotivo>Consulta nao encerrados nao localizou MDF-e</xMotivo>")
                        + "<cUF>" + cUF + "</cUF>" + abertos + "</retConsMDFeNaoEnc>";
            }
            default:
                throw new IllegalArgumentException("servico MDF-e desconhecido: " + servico);
        }
    }

    private static String nfse(String servico, String corpo) throws Exception {
        Element operacao = filho(ler(corpo), "http://schemas.xmlsoap.org/soap/envelope/", "Body",
                "http://service.nfse.integracao.ws.publica/", servico);
        Document xml = ler(texto(operacao, "XML"));
        if (!assinaturaValida(xml)) {
            return erroNfse(servico, "E510", "Assinatura invalida");
        }
        if (servico.equals("RecepcionarLoteRps")) {
            Element lote = exigir(xml, "LoteRps");
            String protocolo = "PROT" + SEQUENCIA.incrementAndGet();
            // The batch is checked and numbered at once on receipt, so the first status query
            // already finds situation 3 or 4. An asynchronous ABRASF service can also answer 2
            // (received, not yet processed), which this stub never returns.
            LOTES.put(protocolo, processarLote(lote));
            return "<EnviarLoteRpsResposta><NumeroLote>" + texto(lote, "NumeroLote") + "</NumeroLote><DataRecebimento>"
                    + OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toLocalDateTime() + "</DataRecebimento><Protocolo>"
                    + protocolo + "</Protocolo></EnviarLoteRpsResposta>";
        }
        if (servico.equals("ConsultarSituacaoLoteRps")) {
            String[] lote = LOTES.get(texto(exigir(xml, "ConsultarSituacaoLoteRpsEnvio"), "Protocolo"));
            if (lote == null || !lote[0].equals(texto(xml.getDocumentElement(), "Cnpj"))) {
                return erroNfse(servico, "E86", "Numero do protocolo de recebimento do lote inexistente na base de dados");
            }
            return "<ConsultarSituacaoLoteRpsResposta><NumeroLote>" + lote[1] + "</NumeroLote><Situacao>" + lote[2]
                    + "</Situacao>" + lote[3] + "</ConsultarSituacaoLoteRpsResposta>";
        }
        throw new IllegalArgumentException("servico NFS-e desconhecido: " + servico);
    }

    /** Confere os RPS do lote (quantidade, prestador, ISS, RPS repetido) e numera uma NFS-e para cada um. */
    private static synchronized String[] processarLote(Element lote) {
        String cnpj = texto(lote, "Cnpj");
        NodeList rps = lote.getElementsByTagNameNS("*", "InfRps");
        String erro = rps.getLength() == Integer.parseInt(texto(lote, "QuantidadeRps")) ? null
                : mensagens("E69", "Quantidade de RPS diferente da informada no lote");
        List<String> identificacoes = new ArrayList<>();
        for (int i = 0; i < rps.getLength() && erro == null; i++) {
            Element infRps = (Element) rps.item(i);
            Element prestador = (Element) infRps.getElementsByTagNameNS("*", "Prestador").item(0);
            BigDecimal iss = new BigDecimal(texto(infRps, "ValorServicos")).multiply(new BigDecimal(texto(infRps, "Aliquota")))
                    .movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
            String identificacao = cnpj + "/" + texto(infRps, "Serie") + "/" + texto(infRps, "Numero");
            if (!cnpj.equals(texto(prestador, "Cnpj"))) {
                erro = mensagens("E46", "CNPJ do prestador do RPS diferente do CNPJ do lote");
            } else if (iss.compareTo(new BigDecimal(texto(infRps, "ValorIss"))) != 0) {
                erro = mensagens("E33", "Valor do ISS diferente do valor dos servicos vezes a aliquota");
            } else if (NFSE.containsKey(identificacao) || identificacoes.contains(identificacao)) {
                erro = mensagens("E10", "RPS ja informado");
            }
            identificacoes.add(identificacao);
        }
        if (erro != null) {
            return new String[]{cnpj, texto(lote, "NumeroLote"), "3", erro};
        }
        StringBuilder nfses = new StringBuilder("<ListaNfse>");
        for (int i = 0; i < rps.getLength(); i++) {
            Element infRps = (Element) rps.item(i);
            int numero = (int) NFSE.keySet().stream().filter(chave -> chave.startsWith(cnpj + "/")).count() + 1;
            NFSE.put(identificacoes.get(i), numero);
            nfses.append("<CompNfse><Nfse><InfNfse><Numero>").append(numero).append("</Numero><CodigoVerificacao>")
                    .append(Integer.toHexString(identificacoes.get(i).hashCode()).toUpperCase())
                    .append("</CodigoVerificacao><IdentificacaoRps><Numero>").append(texto(infRps, "Numero")).append("</Numero><Serie>")
                    .append(texto(infRps, "Serie")).append("</Serie></IdentificacaoRps></InfNfse></Nfse></CompNfse>");
        }
        return new String[]{cnpj, texto(lote, "NumeroLote"), "4", nfses.append("</ListaNfse>").toString()};
    }

    private static String erroNfse(String servico, String codigo, String mensagem) {
        String raiz = servico.equals("RecepcionarLoteRps") ? "EnviarLoteRpsResposta" : "ConsultarSituacaoLoteRpsResposta";
        return "<" + raiz + ">" + mensagens(codigo, mensagem) + "</" + raiz + ">";
    }

    private static String mensagens(String codigo, String mensagem) {
        return "<ListaMensagemRetorno><MensagemRetorno><Codigo>" + codigo + "</Codigo><Mensagem>" + mensagem
                + "</Mensagem></MensagemRetorno></ListaMensagemRetorno>";
    }

    private static String protocolo(String chave) {
        return String.format("9%s%012d", chave.substring(0, 2), SEQUENCIA.incrementAndGet());
    }

    private static String protocoloMdfe(String chave, List<String> estado) {
        return "<protMDFe versao=\"3.00\"><infProt><tpAmb>2</tpAmb><verAplic>STANDIN</verAplic><chMDFe>" + chave
                + "</chMDFe><nProt>" + estado.get(1) + "</nProt><cStat>100</cStat><xMotivo>Autorizado o uso do MDF-e</xMotivo></infProt></protMDFe>";
    }

    /** Valida a assinatura XMLDSig envelopada com a chave do certificado que vem no KeyInfo. */
    private static boolean assinaturaValida(Document documento) throws Exception {
        NodeList assinaturas = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (assinaturas.getLength() != 1) {
            return false;
        }
        NodeList todos = documento.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Element elemento = (Element) todos.item(i);
            if (elemento.hasAttribute("Id")) {
                elemento.setIdAttribute("Id", true);
            }
        }
        DOMValidateContext contexto = new DOMValidateContext(new KeySelector() {
            @Override
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                    throws KeySelectorException {
                for (Object dado : keyInfo.getContent()) {
                    if (dado instanceof X509Data) {
                        for (Object certificado : ((X509Data) dado).getContent()) {
                            if (certificado instanceof X509Certificate) {
                                Key chave = ((X509Certificate) certificado).getPublicKey();
                                return () -> chave;
                            }
                        }
                    }
                }
                throw new KeySelectorException("certificado ausente no KeyInfo");
            }
        }, assinaturas.item(0));
        contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto);
    }

    private static Document ler(String xml) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        return fabrica.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** O documento dentro de mdfeDadosMsg, separado do envelope (a assinatura é conferida fora dele). */
    private static Document documento(Element dados) throws Exception {
        Element raiz = null;
        for (int i = 0; i < dados.getChildNodes().getLength() && raiz == null; i++) {
            if (dados.getChildNodes().item(i) instanceof Element) {
                raiz = (Element) dados.getChildNodes().item(i);
            }
        }
        StringWriter saida = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(raiz), new StreamResult(saida));
        return ler(saida.toString());
    }

    private static Element filho(Document envelope, String soap, String parte, String ns, String nome) {
        NodeList partes = envelope.getDocumentElement().getElementsByTagNameNS(soap, parte);
        NodeList elementos = partes.getLength() == 1 ? ((Element) partes.item(0)).getElementsByTagNameNS(ns, nome) : null;
        if (!envelope.getDocumentElement().getNamespaceURI().equals(soap) || elementos == null || elementos.getLength() != 1) {
            throw new IllegalArgumentException("envelope sem " + parte + "/" + nome);
        }
        return (Element) elementos.item(0);
    }

    private static Element exigir(Document documento, String nome) {
        NodeList elementos = documento.getElementsByTagNameNS("*", nome);
        if (elementos.getLength() == 0) {
            throw new IllegalArgumentException("documento sem " + nome);
        }
        return (Element) elementos.item(0);
    }

    private static String texto(Element elemento, String nome) {
        NodeList elementos = elemento.getElementsByTagNameNS("*", nome);
        return elementos.getLength() == 0 ? "" : elementos.item(0).getTextContent();
    }

    private static void responder(HttpExchange troca, int status, String tipo, String corpo) throws Exception {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
