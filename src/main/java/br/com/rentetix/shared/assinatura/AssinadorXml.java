/*
 * Signs an XML string with an enveloped XML signature and returns the original text with the
 * Signature element inserted. The text is parsed into a DOM only to find the target element and
 * compute the signature. The result is built by splicing the serialized Signature into the input
 * string, so every other character of the input comes back unchanged. The key and certificate are
 * read from keyStore under the alias that CertificadoUtils resolves for certificado.
 */
package br.com.rentetix.shared.assinatura;

import br.com.rentetix.notasfiscais.utilitarios.CertificadoUtils;
import br.com.rentetix.shared.exceptions.AssinaturaException;
import br.com.rentetix.shared.exceptions.TiposValidacao;
import br.com.rentetix.shared.parametros.ParametrosServicoInterface;

import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Assinatura XMLDSig envelopada (RSA-SHA1, C14N) do elemento com atributo Id
 * (infNFe, infMDFe, infEvento, ...), ou do documento inteiro quando não há Id.
 */
public class AssinadorXml {

    private final KeyStore keyStore;
    private final Certificado certificado;

    public AssinadorXml(KeyStore keyStore, Certificado certificado) {
        this.keyStore = keyStore;
        this.certificado = certificado;
    }

    public String assinar(ParametrosServicoInterface parametros, String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document document = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

            Element assinado = document.getDocumentElement();
            // An empty URI references the whole document; it is used when no element has an Id.
            String uri = "";
            // Elements come in document order, so the outermost, earliest Id-bearing element wins.
            // For example, if both evento and a nested infEvento had an Id, evento would be
            // signed.
            NodeList elementos = document.getElementsByTagName("*");
            for (int i = 0; i < elementos.getLength(); i++) {
                Element elemento = (Element) elementos.item(i);
                if (elemento.hasAttribute("Id")) {
                    // Marking Id as an ID attribute lets the signer resolve the "#" reference.
                    // Without it, looking up the fragment fails.
                    elemento.setIdAttribute("Id", true);
                    assinado = elemento;
                    uri = "#" + elemento.getAttribute("Id");
                    break;
                }
            }

            String alias = CertificadoUtils.getAlias(keyStore, certificado);
            // An A1 certificate unlocks its key with its password. Any other Certificado type asks
            // for the key with a null password.
            char[] senha = certificado instanceof CertificadoA1 ? ((CertificadoA1) certificado).getSenha().toCharArray() : null;
            PrivateKey chave = (PrivateKey) keyStore.getKey(alias, senha);
            X509Certificate x509 = (X509Certificate) keyStore.getCertificate(alias);

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            // The enveloped transform drops the Signature itself from the digested content, and
            // canonicalization runs after it.
            Reference reference = fac.newReference(uri, fac.newDigestMethod(DigestMethod.SHA1, null),
                    Arrays.asList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                            fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)),
                    null, null);
            SignedInfo signedInfo = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(reference));
            KeyInfoFactory kif = fac.getKeyInfoFactory();
            KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(x509))));

            // For a nested target, the Signature becomes the last child of that element's parent,
            // a sibling placed after it. When the root is the target, the Signature goes inside
            // the root.
            Element pai = assinado == document.getDocumentElement() ? assinado : (Element) assinado.getParentNode();
            fac.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(chave, pai));

            // a assinatura entra no texto original, que fica como foi gerado (ordem dos atributos)
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter assinatura = new StringWriter();
            // DOMSignContext appends the Signature as the last child of pai, so getLastChild
            // returns it. Only that node is serialized, without an XML declaration.
            transformer.transform(new DOMSource(pai.getLastChild()), new StreamResult(assinatura));
            // The last closing tag of pai in the original text marks where the Signature is
            // inserted, and getTagName keeps any prefix as parsed. If the tag isn't found,
            // substring throws and the catch reports a signing error.
            int fim = xml.lastIndexOf("</" + pai.getTagName() + ">");
            return xml.substring(0, fim) + assinatura + xml.substring(fim);
        } catch (Exception e) {
            // Any failure, from parsing through key lookup to splicing, leaves as an
            // AssinaturaException that carries only the cause's message.
            throw new AssinaturaException(TiposValidacao.ERRO_ASSINATURA_XML, e.getMessage());
        }
    }
}
