/*
 * Answers two kinds of access questions from the global Configuracoes state. Page permissions are
 * bit masks looked up per page code from the current seller, tested with AND. Licensed functions
 * are "Modulo|Nome" keys matched against the licence's function list. Invoice emission checks
 * combine both kinds, and the offline variants also need a configured series number from
 * NotaFiscalDatabase.
 */
package com.soldanex.orders.componentes;

import android.content.Context;

import com.soldanex.orders.configuracoes.BNLicencaFuncao;
import com.soldanex.orders.configuracoes.BNPermissao;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.notaFiscal.NotaFiscalDatabase;

public class PermissionChecker {

    /**
     * Sum of the bits 2 through 64, which is 126; it grants every flag defined here plus bits 2
     * and 32.
     */
    public static final int TOTAL = 2 | 4 | 8 | 16 | 32 | 64;
    public static final int ADICIONAR = 4;
    public static final int EDITAR = 8;
    public static final int DESATIVAR = 16;
    public static final int AUTORIZACAO = 64;

    public static boolean permissaoAutorizacao(int permissao) {
        return possuiPermissao(permissao, AUTORIZACAO);
    }

    public static boolean adicaoHabilitada(int page) {
        return permissaoHabilitada(page, ADICIONAR);
    }

    public static boolean edicaoHabilitada(int page) {
        return permissaoHabilitada(page, EDITAR);
    }

    public static boolean desativacaoHabilitada(int page) {
        return permissaoHabilitada(page, DESATIVAR);
    }

    /**
     * True only if every bit in value is set; for a page value of 12, EDITAR (8) passes because 12
     * & 8 is 8.
     */
    private static boolean permissaoHabilitada(int page, int value) {
        return (getPermissao(page) & value) == value;
    }

    /**
     * A seller with an empty code also gets TOTAL, whatever the page code.
     */
    public static int getPermissao(int codigo) {

        // Administrators get every permission, except on pages that are always checked
        if (Configuracoes.instance.getVendedor().getCODIGO().isEmpty() ||
                (codigo != 42 && codigo != 6 && codigo != 28 && codigo != 43 && Configuracoes.instance.getVendedor().isADMIN()))
            return TOTAL;

        // The first entry whose code string equals the page code decides; no match gives 0, so
        // every flag check fails.
        for (BNPermissao permissao : Configuracoes.instance.getVendedor().getPERMISSOES()) {
            if (permissao.getPERMISSAO().equals(String.valueOf(codigo)))
                return permissao.getVALOR();
        }
        return 0;
    }

    public static boolean autorizacaoHabilitada(int page) {
        return permissaoHabilitada(page, AUTORIZACAO);
    }

    public static boolean atendimentosControleCredito() {
        return funcaoHabilitada("Atendimentos|ControleCredito");
    }

    /**
     * Returns false instead of failing when the configuration or licence is not loaded yet.
     */
    public static boolean funcaoHabilitada(String key) {
        return Configuracoes.instance != null
                && Configuracoes.instance.getLicenca() != null
                && PermissionChecker.possuiFuncao(key);
    }

    private static boolean possuiFuncao(String funcao) {

        if (Configuracoes.instance.getLicenca().getFUNCOES().isEmpty())
            return false;

        if (!funcao.contains("|"))
            return false;

        // Split on a literal pipe: "Faturamento|NFe" gives module "Faturamento" and name "NFe",
        // while "A|B|C" gives three parts and is rejected. Both module and name must match
        // exactly.
        String[] split = funcao.split("\\|");
        if (split.length != 2)
            return false;

        String modulo = split[0];
        String nome = split[1];

        for (BNLicencaFuncao licencaFuncao : Configuracoes.instance.getLicenca().getFUNCOES()) {
            if (licencaFuncao.getFUNCAO().getNOME().equals(nome) && licencaFuncao.getFUNCAO().getMODULO().equals(modulo))
                return true;
        }
        return false;
    }

    public static boolean atendimentosControleComissao() {
        return funcaoHabilitada("Atendimentos|ControleComissao");
    }

    public static boolean produtosMedicamentos() {
        return funcaoHabilitada("Produtos|Medicamentos");
    }

    public static boolean atendimentosMetas() {
        return funcaoHabilitada("Atendimentos|Metas");
    }

    public static boolean atendimentosTradeMarketing() {
        return funcaoHabilitada("Atendimentos|TradeMarketing");
    }

    public static boolean atendimentosRotas() {
        return funcaoHabilitada("Atendimentos|Rotas");
    }

    public static boolean geralIntegracaoAPI() {
        return funcaoHabilitada("Geral|IntegracaoAPI");
    }

    public static boolean emitirNFCe() {
        return funcaoHabilitada("ForcaVendas|NFCe");
    }

    public static boolean emitirNFe() {
        return PermissionChecker.faturamentoNFeOnline() || PermissionChecker.faturamentoNFeOffline();
    }

    /**
     * Needs the authorisation flag on page 89 and either the add or the edit flag on page 67.
     */
    public static boolean permissaoEmitirNota() {
        return autorizacaoHabilitada(89)
                && (adicaoHabilitada(67) || edicaoHabilitada(67));
    }

    /**
     * Each call opens a NotaFiscalDatabase and reads the series; a series of zero or less means
     * offline NFe is unavailable even when licensed.
     */
    public static boolean emitirNFeOffline(Context context) {
        return PermissionChecker.faturamentoNFeOffline() && new NotaFiscalDatabase(context).getNFeOfflineSerie() > 0;
    }

    public static boolean emitirNFCeOffline(Context context) {
        return PermissionChecker.emitirNFCe() && new NotaFiscalDatabase(context).getNFCeOfflineSerie() > 0;
    }

    public static boolean faturamentoNFeOnline() {
        return PermissionChecker.faturamentoNFe() && PermissionChecker.funcaoHabilitada("ForcaVendas|NFeOnline");
    }

    public static boolean faturamentoNFeOffline() {
        return PermissionChecker.faturamentoNFe() && PermissionChecker.funcaoHabilitada("ForcaVendas|NFeOffline");
    }

    public static boolean faturamentoNFe() {
        return PermissionChecker.funcaoHabilitada("Faturamento|NFe");
    }

    public static boolean possuiEmissaoNotaFiscal() {
        return PermissionChecker.possuiEmissaoNotaFiscal(true);
    }

    /**
     * With true, a licensed NFe or NFC-e also needs the seller's emission permissions; with false,
     * the licence alone decides.
     */
    public static boolean possuiEmissaoNotaFiscal(boolean permissao) {
        return permissao
                ? (PermissionChecker.emitirNFe() || PermissionChecker.emitirNFCe()) && PermissionChecker.permissaoEmitirNota()
                : PermissionChecker.emitirNFe() || PermissionChecker.emitirNFCe();
    }

    public static boolean possuiEmissaoNotaFiscalOffline(Context context) {
        return PermissionChecker.emitirNFeOffline(context) || PermissionChecker.emitirNFCeOffline(context);
    }

    public static boolean emitirBoleto() {
        return funcaoHabilitada("ForcaVendas|Boleto");
    }

    public static boolean produtosEstoqueExterno() {
        return funcaoHabilitada("Produtos|EstoqueExterno");
    }

    /**
     * Plain mask test on a value supplied by the caller, without any page lookup.
     */
    public static boolean possuiPermissao(int permissao, int mask) {
        return (permissao & mask) == mask;
    }
}
