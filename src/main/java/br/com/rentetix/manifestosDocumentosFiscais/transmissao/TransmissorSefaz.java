/*
 * Sends one service request over client-certificate TLS to the endpoint stored for that service,
 * and extracts the result from the reply. The constructor checks the certificate, loads its key
 * store once, and builds a GeradorSoap that signs with that same key store. Each transmitir call
 * validates the parameters, builds a fresh TLS 1.2 context from the stored key store, looks up the
 * URL in the database, posts the envelope, and cuts the result element's content out of the
 * response with a regular expression. A failed write, an I/O error while reading, or a missing
 * result element each surface as TransmissaoException carrying the XML that was sent.
 */
package br.com.rentetix.manifestosDocumentosFiscais.transmissao;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosServico;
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
    private final Logger logger;
    private final Certificado certificado;
    private final ValidadorParametrosServico validadorParametrosServico;
    private KeyStore keyStore;
    private GeradorSoap geradorSoap;


    /**
     * validarCertificado runs before any field is set, so an invalid certificate fails with
     * ValidacaoParametrosException before the key store is loaded. Any failure while loading the
     * key store or creating the generator is rethrown unchecked, which is why the constructor has
     * no throws clause.
     */
    public TransmissorSefaz(final Certificado certificado){
        this.logger = LoggerFactory.getLogger(TransmissorSefaz.class.getName());
        this.validarCertificado(certificado);
        this.certificado = certificado;
        this.validadorParametrosServico = new ValidadorParametrosServico();

        try {
            keyStore = CertificadoUtils.getKeyStore(certificado);
            geradorSoap = new GeradorSoap(keyStore, certificado);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null is rejected for every certificate. A1 certificates also need an input stream and a
     * non-blank password, and A3 certificates need a non-blank serial number; any other subtype
     * passes unchecked. StringUtils.isBlank counts null, empty and whitespace-only strings as
     * blank.
     */
    private void validarCertificado(Certificado certificado) {
        if(certificado == null){
            throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_NULO);
        }

        if(certificado instanceof CertificadoA1){
            CertificadoA1 certificadoA1 = (CertificadoA1) certificado;
            if(certificadoA1.getCertificadoInputStream() == null){
                throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_ARQUIVO_NULO);
            }

            if(StringUtils.isBlank(certificadoA1.getSenha())){
                throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_SENHA_NULA);
            }
        }else if(certificado instanceof CertificadoA3){
            CertificadoA3 certificadoA3 = (CertificadoA3) certificado;
            if(StringUtils.isBlank(certificadoA3.getNumeroSerie())){
                throw new ValidacaoParametrosException(TiposValidacao.CERTIFICADO_NUMERO_SERIE_NULO);
            }
        }
    }


    public RetornoTransmissao transmitir(ParametrosServico parametrosServico) throws Exception {
        logger.debug("Iniciando transmissão");
        validadorParametrosServico.validar(parametrosServico);

        // A new KeyManagerFactory is built on each call from the stored key store. A1 key stores
        // are opened with their password, and every other kind with a null password.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        logger.debug("Iniciando keystore");
        if (certificado instanceof CertificadoA1) {
            kmf.init(this.keyStore , ((CertificadoA1)certificado).getSenha().toCharArray());
        }else{
            kmf.init(this.keyStore , null);
        }

        logger.debug("Iniciando TrustManager");
        // TransmisaoTrustManager alone decides which server certificates this connection accepts.
        TrustManager[] byPassTrustManagers = new TrustManager[]{new TransmisaoTrustManager() };

        // Get SSL context
        logger.debug("Obtendo SSLContext");
        SSLContext sc = SSLContext.getInstance("TLSv1.2");

        // wrap the key store-based manager in a custom X509KeyManager bound to the certificate
        logger.debug("Obtendo X509KeyManager");
        // Only the first key manager is used, cast to X509KeyManager. The wrapper receives it
        // together with the key store and certificate.
        X509KeyManager x509KeyManager = (X509KeyManager) kmf.getKeyManagers()[0];
        CustomX509KeyManager customKeyManager = new CustomX509KeyManager(x509KeyManager, keyStore, certificado);

        logger.debug("Iniciando SSLContext");
        sc.init(new KeyManager[]{customKeyManager}, byPassTrustManagers , new SecureRandom());

        logger.debug("Obtendo soapUri");
        // The endpoint is read from the database on every call, so a changed stored URL applies to
        // the next transmission; a failed lookup propagates as SQLException.
        String soapUri = getSOAPUri(parametrosServico);

        logger.debug("Obtendo url");
        URL url = new URL(soapUri);
        logger.debug("Obtendo HttpsURLConnection");
        HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
        con.setDoOutput(true);
        con.setUseCaches(false);
        // SOAPAction uses getActionPath(), the same suffix GeradorSoap puts in the mdfeCabecMsg
        // namespace.
        con.setRequestProperty("SOAPAction","http://www.portalfiscal.inf.br/mdfe/wsdl/"+ parametrosServico.getActionPath());

        con.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        // Only this connection gets the client-certificate socket factory; the JVM-wide default
        // SSL settings are left as they are.
        con.setSSLSocketFactory(sc.getSocketFactory());
        // application/soap+xml is the SOAP 1.2 media type, which matches the protocol GeradorSoap
        // builds envelopes with.
        con.setRequestProperty("content-type","application/soap+xml; charset=utf-8" );

        //Cria soapMessage
        logger.debug("Gerando SoapMessage");
        // The envelope is built before getOutputStream opens the connection, so generation,
        // signing or validation errors propagate unchanged without any network traffic.
        RetornoSoap soapMessage = geradorSoap.criarSoapMessage(parametrosServico);
        try{
            //Adiciona soapMessage
            logger.debug("Criando stream para o http");
            OutputStreamWriter ow = new OutputStreamWriter( con.getOutputStream(), StandardCharsets.UTF_8 );
            logger.debug("Adicionando SoapMessage ao http");
            ow.write(soapMessage.getSoapMessage());
            ow.close();
        }catch (Exception e) {
            logger.info(soapMessage.getXmlAssinado());
            throw new TransmissaoException(e.getMessage(), soapMessage.getXmlAssinado());
        }

        try{
            InputStream inputStream;
            logger.debug("Verificando status do retorno");
            int responseCode = con.getResponseCode();
            // Any status other than 200 reads the error stream instead, so the body of a failed
            // response still reaches the pattern match below.
            if( responseCode == 200 ){
                logger.debug("Obtendo inputStream");
                inputStream = con.getInputStream();
            }else{
                logger.debug("Obtendo errorStream");
                inputStream = con.getErrorStream();
            }

            logger.debug("Criando inputReader");
            InputStreamReader inputReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            logger.debug("Convertendo retorno para string");
            String dadosRetorno = new BufferedReader(inputReader).lines().collect(Collectors.joining("\n"));

            inputReader.close();
            inputStream.close();
            con.disconnect();
            logger.debug("Verificando retorno modelo 3.00");
            // Derives the result element name from the service action name. It drops Sinc, lowers
            // the MDFe prefix, strips one trailing 4, appends Result, and then renames two
            // results. For example, MDFeRecepcaoSinc becomes mdfeRecepcaoResult, and
            // MDFeStatusServico becomes mdfeStatusServicoResult and then
            // mdfeStatusServicoMDFResult.
            String XmlItemRegex = (parametrosServico.getTipoServico().getActionName().replace("Sinc","").replace("MDFe", "mdfe").replaceAll("4$","")+"Result")
                    .replace("mdfeStatusServicoResult", "mdfeStatusServicoMDFResult")
                    .replace("mdfeConsultaResult", "mdfeConsultaMDFResult");

            // The opening tag must be followed by a space, so a result element written with no
            // attributes does not match. With DOTALL and a greedy group, the capture runs from the
            // first opening tag to the last closing tag, newlines included.
            Pattern xmlPattern = Pattern.compile("<"+XmlItemRegex+" [^>]*>(.*)</"+XmlItemRegex+">", Pattern.DOTALL);
            Matcher matcher = xmlPattern.matcher(dadosRetorno);
            if(matcher.find()){
                logger.debug("Transmissão encerrada");
                return new RetornoTransmissao(matcher.group(1), soapMessage.getXmlAssinado());
            }else{
                String mensagemErro = "Não foi possível encontrar os dados de retorno";
                // A 403 gets a certificate-related message, and any other unmatched response keeps
                // the generic one. Both the envelope that was sent and the raw reply are logged
                // before throwing.
                if(responseCode == 403){
                    mensagemErro = "Você não tem permissão para acessar a SEFAZ, verifique se o certificado digital está válido e configurado com a senha correta.";
                }
                logger.error("Erro na transmissão: "+soapMessage.getSoapMessage());
                logger.error("Dados da transmissão: "+dadosRetorno);
                throw new TransmissaoException(mensagemErro, soapMessage.getXmlAssinado());
            }

        } catch (IOException e){
            logger.info(soapMessage.getXmlAssinado());
            InputStream inputStream = con.getErrorStream();
            String dadosRetorno = "";
            if (inputStream != null) {
                dadosRetorno = new BufferedReader(new InputStreamReader(inputStream)).lines().collect(Collectors.joining("\n"));
            }
            throw new TransmissaoException(e.getMessage()+": "+dadosRetorno, soapMessage.getXmlAssinado());
        }
    }

    /**
     * A new DatabaseHelper is created on each call, and the URL returned depends on what
     * getUrlWebService reads from the parameters.
     */
    private String getSOAPUri(ParametrosServico parametrosServico) throws SQLException {
        DatabaseHelper databaseHelper = new DatabaseHelper();
        return databaseHelper.getUrlWebService(parametrosServico);
    }

}
