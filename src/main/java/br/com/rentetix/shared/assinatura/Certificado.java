package br.com.rentetix.shared.assinatura;

/**
 * Certificado digital do emitente (A1: arquivo PKCS#12; A3: token/cartão).
 */
public abstract class Certificado {
}
