/*
 * Service type contract exposing a single integer operation code.
 */
package br.com.rentetix.shared.parametros;

public interface TiposServicosInterface {
    int getCodigoOperacao();
}
