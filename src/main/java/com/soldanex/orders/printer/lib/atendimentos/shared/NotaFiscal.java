/*
 * Fiscal note details attached to an Atendimento: number, series, access key, authorization,
 * timestamps and QR and query links. homologacao starts false.
 */
package com.soldanex.orders.printer.lib.atendimentos.shared;

public class NotaFiscal {
    public String numero;
    public String serie;
    public String chaveAcesso;
    public String protocoloAutorizacao;
    public boolean contingencia;
    public String dataHoraEmissao;
    public String dataHoraSaida;
    public String urlQrCode;
    public String urlConsulta;
    public String informacoesComplementares;
    public String naturezaDaOperacao;
    public String dataHoraAutorizacao;
    public boolean homologacao = false;
}
