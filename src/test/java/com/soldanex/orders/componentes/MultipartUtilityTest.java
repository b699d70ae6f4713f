/*
 * Starts a local HTTP server on a free port that records each request's Content-Type and body, and
 * answers with whatever status and body the test set. The handler runs on the server's thread and
 * shares the fields with the tests. Each test therefore sets statusResposta and resposta before
 * calling finish, then reads contentType and corpo afterwards.
 */
package com.soldanex.orders.componentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The request as a server receives it, from the POSTs of RemoteServer (multipart) and RestService (JSON). */
public class MultipartUtilityTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private HttpServer server;
    private String contentType;
    private String corpo;
    private int statusResposta;
    private String resposta;

    @Before
    public void iniciarServidor() throws Exception {
        // Port 0 makes the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", troca -> {
            contentType = troca.getRequestHeaders().getFirst("Content-Type");
            corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // resposta must be set before the request arrives, or reading it fails inside the
            // handler.
            byte[] bytes = resposta.getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(statusResposta, bytes.length);
            troca.getResponseBody().write(bytes);
            troca.close();
        });
        server.start();
    }

    @After
    public void pararServidor() {
        // Stopping with no delay frees the port as soon as each test ends.
        server.stop(0);
    }

    private String url() {
        // The "/" context catches every path, so "/upload.php" is never checked.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload.php";
    }

    @Test
    public void multipartLevaCamposEArquivoComoOServidorLe() throws Exception {
        statusResposta = 200;
        resposta = "{\"STATUS\":\"1\"}";
        File arquivo = pasta.newFile("backup.db");
        Files.write(arquivo.toPath(), "conteúdo binário".getBytes(StandardCharsets.UTF_8));

        MultipartUtility multipart = new MultipartUtility(url(), "UTF-8");
        multipart.addFormField("VENDEDOR", "João");
        multipart.addFilePart("arquivo", arquivo);

        assertEquals("{\"STATUS\":\"1\"}", multipart.finish());
        assertEquals(200, multipart.getStatusCode());
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        // The boundary is whatever follows "boundary=", which is 9 characters long.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String[] partes = corpo.split("--" + boundary);
        assertEquals(4, partes.length); // preâmbulo vazio, 2 partes, "--" final
        assertTrue(partes[1].contains("Content-Disposition: form-data; name=\"VENDEDOR\""));
        // A part's content starts after the blank line that ends its headers. The last two
        // characters, the CRLF before the next boundary, are dropped.
        assertEquals("João", partes[1].substring(partes[1].indexOf("\r\n\r\n") + 4, partes[1].length() - 2));
        assertTrue(partes[2].contains("name=\"arquivo\"; filename=\"backup.db\""));
        // The file is read back as UTF-8 text and must equal what was written.
        assertEquals("conteúdo binário", partes[2].substring(partes[2].indexOf("\r\n\r\n") + 4, partes[2].length() - 2));
        assertEquals("--\r\n", partes[3]);
    }

    @Test
    public void jsonDevolveCorpoEStatusDeErro() throws Exception {
        statusResposta = 400;
        resposta = "{\"message\":\"Token inválido\"}";
        HashMap<String, String> campos = new HashMap<>();
        campos.put("USUARIO", "ana@example.com");
        campos.put("NOME", "Ana Müller");

        // The third argument switches the body to JSON.
        MultipartUtility multipart = new MultipartUtility(url(), "UTF-8", "application/json");
        multipart.addFormFieldsAsJson(campos);

        assertEquals("{\"message\":\"Token inválido\"}", multipart.finish());
        // A 400 response still comes back through finish as the body, with the status available
        // separately.
        assertEquals(400, multipart.getStatusCode());
        assertTrue(contentType.startsWith("application/json"));
        // The body is parsed back into a map to compare, so the order of fields doesn't matter.
        assertEquals(campos, new Gson().fromJson(corpo, Map.class));
    }
}
