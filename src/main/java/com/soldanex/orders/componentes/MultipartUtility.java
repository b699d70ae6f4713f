package com.soldanex.orders.componentes;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.UUID;

/**
 * POST por HttpURLConnection: multipart/form-data (campos e arquivos) ou, quando outro
 * content type é informado (ex.: "application/json"), o corpo bruto (campos em JSON).
 * {@link #finish()} devolve o corpo da resposta, também nos status de erro.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    /**
     * A random boundary for each instance, used for the part delimiters and in the Content-Type
     * header.
     */
    private final String boundary = "----VendasExternas" + UUID.randomUUID().toString().replace("-", "");
    private final String charset;
    private final boolean multipart;
    private final HttpURLConnection httpConn;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private int statusCode;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this(requestURL, charset, null);
    }

    public MultipartUtility(String requestURL, String charset, String contentType) throws IOException {
        this.charset = charset;
        // A null content type means multipart.
        this.multipart = contentType == null || contentType.startsWith("multipart/");

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        // The charset is appended to the header only in raw mode; in multipart mode each text part
        // declares its own.
        httpConn.setRequestProperty("Content-Type", multipart
                ? "multipart/form-data; boundary=" + boundary
                : contentType + "; charset=" + charset);
        httpConn.setRequestProperty("User-Agent", "VendasExternas 1.89.1 (Android/APK)");
    }

    /**
     * Each part is a delimiter line, its headers, a blank line, the value and CRLF. A null value
     * becomes empty text.
     */
    public void addFormField(String name, String value) {
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
                + "Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED
                + (value == null ? "" : value) + LINE_FEED);
    }

    /** Corpo JSON com os campos (requisição criada com content type "application/json"). */
    public void addFormFieldsAsJson(HashMap<String, String> fields) {
        // Appends the JSON as is, with no part delimiters, so it belongs in raw mode.
        write(new Gson().toJson(fields));
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        write("--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
                + "Content-Type: " + (URLConnection.guessContentTypeFromName(fileName) == null ? "application/octet-stream" : URLConnection.guessContentTypeFromName(fileName)) + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED + LINE_FEED);
        // The whole file is read into memory before sending.
        body.write(FileUtils.readFileToByteArray(uploadFile));
        write(LINE_FEED);
    }

    /** Envia a requisição e devolve o corpo da resposta (também nos status de erro). */
    public String finish() throws IOException {
        if (multipart) {
            // The closing delimiter ends with "--" and is added only in multipart mode.
            write("--" + boundary + "--" + LINE_FEED);
        }
        // The body is fully buffered, so its exact size is known and no chunking is needed.
        httpConn.setFixedLengthStreamingMode(body.size());
        try (OutputStream out = httpConn.getOutputStream()) {
            body.writeTo(out);
        }

        try {
            statusCode = httpConn.getResponseCode();
            // Status 400 or above is read from the error stream. A null stream returns an empty
            // string.
            InputStream in = statusCode < 400 ? httpConn.getInputStream() : httpConn.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream resposta = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            try (InputStream stream = in) {
                while ((lidos = stream.read(buffer)) != -1) {
                    resposta.write(buffer, 0, lidos);
                }
            }
            // The response is decoded with the same charset as the request.
            return resposta.toString(charset);
        } finally {
            // Disconnects even when reading fails.
            httpConn.disconnect();
        }
    }

    /**
     * Stays 0 until finish receives a response code.
     */
    public int getStatusCode() {
        return statusCode;
    }

    private void write(String texto) {
        // Charset.forName throws for an unknown charset name.
        byte[] bytes = texto.getBytes(java.nio.charset.Charset.forName(charset));
        body.write(bytes, 0, bytes.length);
    }
}
