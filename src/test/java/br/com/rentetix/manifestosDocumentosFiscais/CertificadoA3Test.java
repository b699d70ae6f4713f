/*
 * Runs an MDF-e authorization signed by a key held in a PKCS#11 token. The test rebuilds an empty
 * token and copies the key and chain from the Fixtures A1 keystore into it through the SunPKCS11
 * provider. CertificadoA3 then finds the certificate by serial number, with the PIN supplied by
 * the Pin callback handler.
 */
package br.com.rentetix.manifestosDocumentosFiscais;

import static br.com.rentetix.Fixtures.*;
import static br.com.rentetix.manifestosDocumentosFiscais.GeradorXmlManifestoTest.autorizacao;
import static org.junit.Assert.*;

import br.com.rentetix.manifestosDocumentosFiscais.parametros.ParametrosAutorizacao;
import br.com.rentetix.manifestosDocumentosFiscais.transmissao.TransmissorSefaz;
import br.com.rentetix.shared.assinatura.CertificadoA3;
import br.com.rentetix.standin.SefazStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Comparator;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import org.junit.Test;

/** Certificado A3 num token PKCS#11: o softhsm2 (SOFTHSM2_CONF dado pelo surefire) faz o papel do token. */
public class CertificadoA3Test {

    /**
     * Answers the token login prompt with PIN 1234; it assumes the first callback is a
     * PasswordCallback.
     */
    public static class Pin implements CallbackHandler {
        @Override
        public void handle(Callback[] callbacks) {
            ((PasswordCallback) callbacks[0]).setPassword("1234".toCharArray());
        }
    }

    @Test
    public void autorizaComCertificadoDoToken() throws Exception {
        Path configuracao = Paths.get(System.getenv("SOFTHSM2_CONF"));
        Path tokens = configuracao.resolveSibling("softhsm-tokens");
        if (Files.exists(tokens)) {
            // Reverse order deletes files before their directories, so any earlier token is gone
            // and the init below starts from an empty store.
            Files.walk(tokens).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Files.createDirectories(tokens);
        Files.writeString(configuracao, "directories.tokendir = " + tokens + "\nobjectstore.backend = file\n");
        // Creates a token in the first free slot, labelled a3, with user and security officer PIN
        // both 1234.
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "a3",
                "--pin", "1234", "--so-pin", "1234").inheritIO().start();
        assertEquals(0, init.waitFor());

        KeyStore a1 = KeyStore.getInstance("PKCS12");
        a1.load(stream(certificadoA1("senha123")), "senha123".toCharArray());
        Provider provider = Security.getProvider("SunPKCS11").configure("--name=gravacao\nlibrary=/usr/lib/softhsm/libsofthsm2.so");
        KeyStore token = KeyStore.getInstance("PKCS11", provider);
        token.load(null, "1234".toCharArray());
        token.setKeyEntry("a3", a1.getKey("cliente", "senha123".toCharArray()), null, a1.getCertificateChain("cliente"));
        // Hex serial number that CertificadoA3 uses to pick this certificate out of the token.
        String numeroSerie = ((X509Certificate) a1.getCertificate("cliente")).getSerialNumber().toString(16);

        // The handler is named through a security property, so the provider can instantiate Pin
        // when it logs in.
        Security.setProperty("auth.login.defaultCallbackHandler", Pin.class.getName());
        SefazStandIn.iniciar();
        ParametrosAutorizacao parametros = autorizacao(301);
        // Manifest number 301 keeps this key apart from those the other tests authorize on the
        // service SefazStandIn starts.
        String retorno = new TransmissorSefaz(new CertificadoA3(numeroSerie)).transmitir(parametros).getRetornoSefaz();
        assertEquals("100", valor(retorno, "//protMDFe/infProt/cStat"));
        assertEquals(parametros.getChaveAcesso(), valor(retorno, "//protMDFe/infProt/chMDFe"));
    }
}
