/*
 * Calls the server functions by building a JSON payload and signing a POST to the Lambda Invoke
 * path with SigV4 and Cognito credentials. The request is sent with HttpURLConnection. invocar
 * does this for all three public methods and returns one of three results: the raw body on status
 * 200, a JSON object with MENSAGEM for any other status, or "" on any exception. Each caller then
 * interprets that result in its own way.
 */
package com.soldanex.orders.componentes;

import android.content.Context;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.rest.TransferUtilityAS3;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Funções do servidor (AWS Lambda) chamadas pelo aplicativo: emissão/cancelamento de notas fiscais e
 * relatórios (PDF ou e-mail). Invocadas pela API "Invoke" do Lambda sobre HTTPS, assinadas (SigV4) com
 * as credenciais Cognito do aplicativo, as mesmas do S3. Executar fora da thread principal.
 */
public class LambdaUtils {

    /**
     * One region serves both the endpoint host and the signature, which keeps the two consistent.
     */
    private static final Regions REGIAO = Regions.US_WEST_2;
    private static final String FUNCAO_NOTA_FISCAL = "nota-fiscal";
    private static final String FUNCAO_RELATORIOS = "relatorios";

    /** Operação de nota fiscal (params "operacao" e os dados dela); retorna o JSON da função ou "" sem conexão. */
    public static String invocarLambdaNotaFiscal(Map<String, String> params, Context context) {
        // The params become a flat JSON object of string values.
        return invocar(FUNCAO_NOTA_FISCAL, new JSONObject(params), context);
    }

    /** Envia o relatório por e-mail; retorna null se enviado, senão o texto do erro. */
    public static String enviarRelatorioPorEmail(String relatorio, Map<String, String> params, Context context) {
        String retorno = invocar(FUNCAO_RELATORIOS, dadosRelatorio(relatorio, "email", params), context);
        // A blank result, including the "" invocar returns on any exception, is reported as a
        // connection failure.
        if (StringUtils.isBlank(retorno)) {
            return context.getString(R.string.nao_possivel_estabelecer_conexao);
        }
        try {
            JSONObject json = new JSONObject(retorno);
            // JSON without MENSAGEM means success and yields null. With MENSAGEM, including the
            // error object invocar builds for a non-200 status, the message is returned.
            return json.has("MENSAGEM") ? json.getString("MENSAGEM") : null;
        } catch (JSONException e) {
            // A body that is not JSON is returned as the error text.
            return retorno;
        }
    }

    /** Gera o relatório em PDF; retorna o PDF em Base64, um JSON com MENSAGEM ou "" sem conexão. */
    public static String gerarRelatorioPDF(String tipo, Map<String, String> params, Context context) {
        return invocar(FUNCAO_RELATORIOS, dadosRelatorio(tipo, "pdf", params), context);
    }

    /**
     * Adds the seller's CHAVE and UNIDADE from Configuracoes. A JSONException is ignored, so the
     * object may be only partly filled.
     */
    private static JSONObject dadosRelatorio(String relatorio, String acao, Map<String, String> params) {
        JSONObject dados = new JSONObject();
        try {
            dados.put("relatorio", relatorio);
            dados.put("acao", acao);
            dados.put("chave", Configuracoes.instance.getVendedor().getCHAVE());
            dados.put("unidade", Configuracoes.instance.getVendedor().getUNIDADE());
            dados.put("parametros", new JSONObject(params));
        } catch (JSONException ignored) {
        }
        return dados;
    }

    private static String invocar(String funcao, JSONObject dados, Context context) {
        HttpURLConnection con = null;
        try {
            // The same bytes are used as the signed content and as the sent body, so the signature
            // matches what goes out.
            byte[] corpo = dados.toString().getBytes(StandardCharsets.UTF_8);
            DefaultRequest<Void> request = new DefaultRequest<>("lambda");
            request.setHttpMethod(HttpMethodName.POST);
            request.setEndpoint(URI.create("https://" + Region.getRegion(REGIAO).getServiceEndpoint("lambda")));
            request.setResourcePath("/2015-03-31/functions/" + funcao + "/invocations");
            request.setContent(new ByteArrayInputStream(corpo));
            request.addHeader("Content-Type", "application/json");

            AWS4Signer signer = new AWS4Signer();
            signer.setServiceName("lambda");
            signer.setRegionName(REGIAO.getName());
            // Signing adds the authorization headers to the request object; the loop below copies
            // them onto the connection.
            signer.sign(request, TransferUtilityAS3.getCognitoCredentialProvider(context).getCredentials());

            // The URL is built from the same endpoint and resource path that were signed.
            con = (HttpURLConnection) new URL(request.getEndpoint() + request.getResourcePath()).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setFixedLengthStreamingMode(corpo.length);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            con.getOutputStream().write(corpo);

            int status = con.getResponseCode();
            // Status 400 or above is read from the error stream, which may be null and then counts
            // as an empty body.
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            String resposta = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            // Any status other than 200 is wrapped: with 403, MENSAGEM holds the
            // error_remote_server text with "(403)", then the body.
            if (status != 200) {
                JSONObject erro = new JSONObject();
                erro.put("MENSAGEM", context.getString(R.string.error_remote_server, "(" + status + ")") + " " + resposta);
                return erro.toString();
            }
            return resposta;
        } catch (Exception e) {
            // Any failure, such as no network or no credentials, returns "", which the callers
            // treat as no connection.
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
