package com.soldanex.orders.printer.lib;

/**
 * Interface para envio de comandos a impressora
 *
 * @param <T> A classe de conteúdo a ser imprimido
 */
public interface PrinterInteface<T> {

    /**
     * Habilita Bluetooth e faz o envio dos dados
     *
     * @param MAC  - Endereço do dispositivo alvo
     * @param data - Conteúdo a ser Imprimido
     */
    public void imprimir(String MAC, T data);
}
