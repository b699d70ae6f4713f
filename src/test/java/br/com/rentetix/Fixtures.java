/*
 * Shared test data and helpers: a person or company with a fixed address in state SC, XPath reads
 * of generated or returned XML, and an A1 keystore created on demand with the JDK's keytool.
 * certificadoA1 keeps its keystores in one temporary directory per JVM and runs keytool only when
 * a file is missing.
 */
package br.com.rentetix;

import br.com.rentetix.notasfiscais.modelos.Endereco;
import br.com.rentetix.notasfiscais.modelos.Estados;
import br.com.rentetix.notasfiscais.modelos.IndicadoresIE;
import br.com.rentetix.notasfiscais.modelos.Municipio;
import br.com.rentetix.notasfiscais.modelos.Pessoa;
import br.com.rentetix.notasfiscais.modelos.TiposCRT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Dados e utilidades comuns dos testes da biblioteca fiscal. */
public class Fixtures {

    public static final String CNPJ_EMITENTE = "11222333000181";
    public static final String CNPJ_CLIENTE = "11444777000161";
    public static final String DATA = "2024-05-10 10:30:00";
    /**
     * Created on the first certificadoA1 call and kept for the JVM's lifetime; only touched inside
     * that synchronized method.
     */
    private static Path pasta;

    /**
     * Every call builds fresh objects with the same town (4205407), state, registrations and tax
     * regime. Only the document, name and street differ, so callers may change the result freely.
     */
    public static Pessoa pessoa(String documento, String nome, String logradouro) {
        Municipio municipio = new Municipio();
        municipio.setCodigo(4205407);
        municipio.setNome("Florianopolis");
        Endereco endereco = new Endereco();
        endereco.setLogradouro(logradouro);
        endereco.setNumero("100");
        endereco.setBairro("Centro");
        endereco.setCep("88010-000");
        endereco.setMunicipio(municipio);
        endereco.setEstado(Estados.SC);
        Pessoa pessoa = new Pessoa();
        pessoa.setDocumento(documento);
        pessoa.setNome(nome);
        pessoa.setIe("255123456");
        pessoa.setIm("12345");
        pessoa.setCrt(TiposCRT.SIMPLES_NACIONAL);
        pessoa.setIndicadorIE(IndicadoresIE.CONTRIBUINTE);
        pessoa.setEndereco(endereco);
        return pessoa;
    }

    /** Lê um valor do XML por XPath (documento lido sem namespaces: //infNFe/@Id). */
    public static String valor(String xml, String xpath) throws Exception {
        // The default factory is not namespace-aware, so paths use bare element names. evaluate
        // returns the string value, which is empty when nothing matches.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
    }

    /** Gera (uma vez) com o keytool um PKCS#12 com chave RSA e certificado autoassinado. */
    public static synchronized byte[] certificadoA1(String senha) throws Exception {
        // Synchronized so concurrent tests neither create two directories nor run keytool twice
        // for the same file.
        if (pasta == null) {
            pasta = Files.createTempDirectory("rentetix");
        }
        // One file per password, so later calls with the same password reuse the stored keystore,
        // certificate and serial number.
        Path arquivo = pasta.resolve("cliente-" + senha + ".p12");
        if (!Files.exists(arquivo)) {
            keytool("-genkeypair", "-alias", "cliente", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=EMPRESA TESTE:" + CNPJ_EMITENTE, "-storetype", "PKCS12",
                    "-keystore", arquivo.toString(), "-storepass", senha);
        }
        return Files.readAllBytes(arquivo);
    }

    public static InputStream stream(byte[] dados) {
        return new ByteArrayInputStream(dados);
    }

    public static void keytool(String... argumentos) throws Exception {
        String[] comando = new String[argumentos.length + 1];
        // Uses the keytool of the JDK running the tests, not whichever one is on the PATH.
        comando[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(argumentos, 0, comando, 1, argumentos.length);
        // Standard error is merged into the output, so a failure message shows both.
        Process processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        // Draining the output before waitFor keeps the process from blocking on a full pipe.
        processo.getInputStream().transferTo(saida);
        if (processo.waitFor() != 0) {
            throw new IllegalStateException("keytool: " + saida);
        }
    }
}
