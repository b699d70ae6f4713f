/*
 * Packs text into a transport string and back. codificarDados Base64-encodes the text's bytes,
 * gzips that Base64 text and Base64-encodes the compressed bytes, and decodificarDados undoes
 * these steps in reverse order. Null or empty input gives an empty string, and an IOException is
 * rethrown as a RuntimeException after its stack trace is printed.
 */
package br.com.soldanex.utils;

import com.google.common.io.BaseEncoding;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CodificacaoUtils {

  public static String codificarDados(String textoComprimir) {
    if (StringsUtils.isNuloOuVazio(textoComprimir)) return "";
    try {
      final String comprimir = BaseEncoding.base64().encode(textoComprimir.getBytes());
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final GZIPOutputStream gzip = new GZIPOutputStream(out);
      gzip.write(comprimir.getBytes());
      // Closing finishes the gzip stream and writes its trailer, so it must happen before out is
      // read.
      gzip.close();
      return BaseEncoding.base64().encode(out.toByteArray());
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Não foi possível codificar os dados");
    }
  }

  public static String decodificarDados(String chave) {
    if (StringsUtils.isNuloOuVazio(chave)) return "";
    try {
      final GZIPInputStream gzip = new GZIPInputStream(
          new ByteArrayInputStream(BaseEncoding.base64().decode(chave)));
      final BufferedReader bf = new BufferedReader(new InputStreamReader(gzip, "UTF-8"));
      String outStr;
      final StringBuilder sb = new StringBuilder();
      String linha;
      // Lines are joined without separators; the inner payload is Base64 text with no line breaks,
      // so nothing is lost.
      while ((linha = bf.readLine()) != null) {
        sb.append(linha);
      }
      outStr = sb.toString();
      return new String(BaseEncoding.base64().decode(outStr), "UTF-8");
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Não foi possível decodificar os dados");
    }
  }
}
