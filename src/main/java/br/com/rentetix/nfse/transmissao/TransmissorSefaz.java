/*
 * Sends one NFS-e request over HTTP or HTTPS and extracts the service's answer. The constructor
 * checks the certificate, loads its key store and builds a GeradorSoap that shares it. transmitir
 * validates the parameters, looks up the endpoint URL in the database and configures a connection,
 * using a client-certificate TLS context for https URLs. It then posts the SOAP text and cuts the
 * operation's response element out of the reply. Write, read and not-found failures are raised as
 * TransmissaoException carrying the signed XML.
 */
package br.com.rentetix.nfse.transmissao;

import br.com.rentetix.nfse.parametros.ParametrosServico;
import br.com.rentetix.notasfiscais.DatabaseHelper;
import br.com.rentetix.notasfiscais.utilitarios.CertificadoUtils;
import br.com.rentetix.shared.assinatura.Certificado;
import br.com.rentetix.shared.assinatura.CertificadoA1;
import br.com.rentetix.shared.assinatura.CertificadoA3;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.exceptions.TransmissaoException;
import br.com.rentetix.shared.exceptions.ValidacaoParametrosException;
import br.com.rentetix.shared.transmissao.CustomX509KeyManager;
import br.com.rentetix.shared.transmissao.RetornoSoap;
import br.com.rentetix.shared.transmissao.RetornoTransmissao;
import br.com.rentetix.shared.transmissao.TransmisaoTrustManager;
import br.com.rentetix.shared.validacao.ValidadorParametrosServico;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransmissorSefaz {

    private final Logger logger = LoggerFactory.getLogger(TransmissorSefaz.class.getName());
    private final Certificado certificado;
    private final ValidadorParametrosServico validadorParametrosServico;

    private final KeyStore keyStore;
    private final GeradorSoap geradorSoap;

    /**
     * The certificate is checked before the key store is loaded, so a missing certificate, file,
     * password or serial number surfaces as ValidacaoParametrosException. A key store or signer
     * setup failure is wrapped in an unchecked RuntimeException.
     */
    public TransmissorSefaz(Certificado certificado) {
        validarCertificado(certificado);
        this.certificado = certificado;
        validadorParametrosServico = new ValidadorParametrosServico();
        try {
            this.keyStore = CertificadoUtils.getKeyStore(certificado);
            this.geradorSoap = new GeradorSoap(keyStore, certificado);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void validarCertificado(Certificado certificado) {
        if (certificado == null) {
            throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_NULO);
        }

        // A1 needs both a stream and a non-blank password; A3 needs a non-blank serial number. Any
        // other Certificado subtype passes without checks.
        if (certificado instanceof CertificadoA1) {
            CertificadoA1 certificadoA1 = (CertificadoA1) certificado;
            if (certificadoA1.getCertificadoInputStream() == null) {
                throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_ARQUIVO_NULO);
            } else if (StringUtils.isBlank(certificadoA1.getSenha())) {
                throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_SENHA_NULA);
            }
        } else if (certificado instanceof CertificadoA3) {
            if (StringUtils.isBlank(((CertificadoA3)certificado).getNumeroSerie())) {
                throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_NUMERO_SERIE_NULO);
            }
        }
    }

    public RetornoTransmissao transmitir(ParametrosServico parametrosServico) throws Exception {
        logger.debug("Iniciando transmissão");
        validadorParametrosServico.validar(parametrosServico);

        logger.debug("Obtendo soapUri");
        String soapUri = getSOAPUri(parametrosServico);
        logger.debug("Obtendo url");

        logger.debug("Obtendo HttpsURLConnection");
        // Only configures the connection: openConnection does not contact the server. The
        // connection is made when the output stream is first requested below.
        HttpURLConnection httpsURLConnection = obterHttpURLConnection(soapUri, parametrosServico.getActionPath());
        logger.debug("Gerando SoapMessage");
        // Signing and schema errors are thrown here, before any byte is written to the network.
        RetornoSoap retornoSoap = geradorSoap.criarSoapMessage(parametrosServico);

        try {
            logger.debug("Criando stream para o http");
            // Any failure while connecting or writing is logged with the signed XML at info level
            // and rethrown as TransmissaoException.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream(), StandardCharsets.UTF_8);

            logger.debug("Adicionando SoapMessage ao http");
            outputStreamWriter.write(retornoSoap.getSoapMessage());
            outputStreamWriter.close();
        } catch (Exception e) {
            logger.info(retornoSoap.getXmlAssinado());
            throw new TransmissaoException(e.getMessage(), retornoSoap.getXmlAssinado());
        }

        try {
            logger.debug("Verificando status do retorno");
            InputStream inputStream;
            // Reading the status code waits for the reply. Any status other than 200 switches to
            // the error stream, which may be null. A null stream leaves result empty, so the match
            // below fails and the not-found exception is thrown.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                logger.debug("Obtendo inputStream");
                inputStream = httpsURLConnection.getInputStream();
            } else {
                logger.error("Obtendo errorStream");
                inputStream = httpsURLConnection.getErrorStream();
                logger.error(httpsURLConnection.getResponseMessage());
            }

            String result = "";
            if (inputStream != null) {
                logger.debug("Criando inputReader");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                logger.debug("Convertendo retorno para string");
                result = new BufferedReader(inputStreamReader).lines().collect(Collectors.joining("\n"));
                // Turns &lt; and &gt; back into angle brackets so escaped inner XML can be matched
                // as tags below; other entities are left as they are.
                result = new String ( result.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8).replaceAll("&lt;","<").replaceAll("&gt;",">");

                inputStreamReader.close();
                inputStream.close();
            }

            httpsURLConnection.disconnect();

            logger.debug("Verificando retorno modelo 3.00");
            // Example for AUTORIZACAO: the pattern needs <ns2:RecepcionarLoteRpsResponse, then a
            // space and attributes, then everything up to the last
            // </ns2:RecepcionarLoteRpsResponse>. DOTALL lets the body span lines. A start tag
            // without attributes does not match.
            String startTag = "ns2:" + parametrosServico.getTipoServico().getActionName() + "Response";
            Pattern pattern = Pattern.compile("<" + startTag + " [^>]*>(.*)</" + startTag + ">", Pattern.DOTALL);
            Matcher matcher = pattern.matcher(result);

            if (matcher.find()) {
                logger.debug("Transmissão encerrada");
                // Group 1, with every <return> and </return> tag removed, becomes the answer and
                // is returned together with the signed XML.
                return new RetornoTransmissao(matcher.group(1).replaceAll("<return>", "").replaceAll("</return>", ""), retornoSoap.getXmlAssinado());
            } else {
                logger.error("Erro na transmissão: " + retornoSoap.getSoapMessage());
                logger.error("Dados da transmissão: " + result);

                throw new TransmissaoException("Não foi possível encontrar os dados de retorno", retornoSoap.getXmlAssinado());
            }
        } catch (IOException e) {
            logger.info(retornoSoap.getXmlAssinado());
            InputStream errorStream = httpsURLConnection.getErrorStream();
            String errorStreamString = errorStream == null ? ""
                    : new BufferedReader(new InputStreamReader(errorStream)).lines().collect(Collectors.joining("\n"));
            throw new TransmissaoException(e.getMessage() + ": " + errorStreamString, retornoSoap.getXmlAssinado());
        }
    }

    private HttpURLConnection obterHttpURLConnection(String url, String action) throws Exception {
        URL connectUrl = new URL(url);

        // Any URL that does not contain https anywhere in its text gets a plain connection, with
        // no client certificate and no custom TLS setup.
        if (!url.contains("https")) {
            HttpURLConnection httpURLConnection = (HttpURLConnection) connectUrl.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("SOAPAction", "http://www.publica.inf.br/" + action);
            httpURLConnection.setRequestProperty("content-type", "text/xml;charset=utf-8");
            return httpURLConnection;
        }

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

        logger.debug("Iniciando keystore");
        // A1 key stores are opened with the certificate password; every other certificate type
        // passes a null password.
        if (certificado instanceof CertificadoA1) {
            keyManagerFactory.init(keyStore, ((CertificadoA1) certificado).getSenha().toCharArray());
        } else {
            keyManagerFactory.init(keyStore, null);
        }

        logger.debug("Iniciando TrustManager");
        TrustManager[] trustManagers = new TrustManager[]{ new TransmisaoTrustManager() };

        logger.debug("Obtendo SSLContext");
        // The context is fixed to TLSv1.2 and is built anew on every call.
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

        logger.debug("Obtendo X509KeyManager");
        // Only the first key manager from the factory is used. It is wrapped in
        // CustomX509KeyManager together with the same key store and certificate.
        X509KeyManager x509KeyManager = (X509KeyManager) keyManagerFactory.getKeyManagers()[0];
        CustomX509KeyManager customX509KeyManager = new CustomX509KeyManager(x509KeyManager, keyStore, certificado);

        logger.debug("Iniciando SSLContext");
        sslContext.init(new KeyManager[]{customX509KeyManager}, trustManagers, new SecureRandom());

        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connectUrl.openConnection();
        httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        httpsURLConnection.setDoOutput(true);
        httpsURLConnection.setUseCaches(false);
        httpsURLConnection.setRequestProperty("SOAPAction", "http://www.publica.inf.br/" + action);
        httpsURLConnection.setRequestProperty("content-type", "text/xml;charset=utf-8");
        return httpsURLConnection;
    }

    /**
     * Creates a new DatabaseHelper on every transmission. A database failure surfaces as
     * SQLException before any connection is configured.
     */
    private String getSOAPUri(ParametrosServico parametrosServico) throws SQLException {
        DatabaseHelper databaseConfig = new DatabaseHelper();
        return databaseConfig.getUrlWebService(parametrosServico);
    }
}
