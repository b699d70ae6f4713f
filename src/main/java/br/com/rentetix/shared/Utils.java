/*
 * Packs XML text for a request body as UTF-8 bytes, compressed with GZip and then encoded in
 * Base64.
 */
package br.com.rentetix.shared;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

public class Utils {

    // corpo do MDFeRecepcaoSinc: XML compactado em GZip e codificado em Base64
    public static String codificaDados(String xml) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Closing the gzip stream at the end of the try writes its trailer. Reading saida before
        // that point would give truncated data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(saida)) {
            gzip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(saida.toByteArray());
    }
}
