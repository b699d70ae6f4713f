/*
 * Builds a printable Boleto record from a stored boleto, the service record and lookups from the
 * local database and the current unit's settings. converter fills the one registro instance in a
 * fixed order and returns it. The helper methods read boleto, and getInstrucoes also reads the
 * invoice references already stored on registro, so converter must set those first. Calling
 * converter again refills and returns the same object.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.componentes.boletos.Boletos;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.printer.lib.boletos.Boleto;
import com.soldanex.orders.shared.BNPessoa;

import java.util.ArrayList;

public class BoletoConverter {

    private final Boleto registro;

    private final Context context;
    private final BNBoleto boleto;
    private final BNAtendimento atendimento;

    public BoletoConverter(Context context, BNBoleto boleto, BNAtendimento atendimento) {
        this.registro = new Boleto();
        this.context = context;
        this.boleto = boleto;
        this.atendimento = atendimento;
    }

    public Boleto converter() {
        DatabaseHelper dh = DatabaseHelper.getInstance(context);

        // Invoice references are looked up by the service's code. getInstrucoes reads them back
        // from registro, so this assignment must stay ahead of the setInstrucoesCedente call.
        String refNota = dh.getReferenciaNotasFiscaisBoleto(atendimento.getCODIGO());
        BNPessoa pessoa = dh.getPessoa(boleto.getBENEFICIARIO());
        // Uses the bank code with check digit when it is present and non-empty, otherwise the
        // plain bank code.
        String codBanco = boleto.getCODIGO_BANCO_COM_DV() != null && !boleto.getCODIGO_BANCO_COM_DV().isEmpty() ? boleto.getCODIGO_BANCO_COM_DV() : boleto.getCODIGO_BANCO();

        registro.setNotasReferenciadas(refNota);

        registro.setCodBanco(codBanco);
        registro.setLinhaDigitavel(boleto.getLINHA_DIGITAVEL());
        registro.setLocalPagamento(boleto.getLOCAL_PAGAMENTO());
        registro.setVencimento(Utils.dateFromRest(boleto.getDATA_VENCIMENTO()));

        registro.setBeneficiario(pessoa.getNOME());
        registro.setBeneficiarioDocumento(pessoa.getDOCUMENTO());
        registro.setBeneficiarioEndereco(boleto.getENDERECO() + ", " + boleto.getCIDADE_UF());
        registro.setAgenciaCodigoCedente(getAgenciaCodigoCedente());

        registro.setDataDocumento(Utils.dateFromRest(boleto.getDATA_DOCUMENTO()));
        registro.setNumeroDocumento(boleto.getNUMERO_DOCUMENTO());
        registro.setEspecieMoeda(boleto.getESPECIE());
        registro.setEspecieDocumento("DM");
        registro.setAceite("N");
        registro.setDataProcessamento(Utils.dateFromRest(boleto.getDATA_PROCESSAMENTO()));

        registro.setNossoNumero(boleto.getNOSSO_NUMERO());
        registro.setCarteira(boleto.getCARTEIRA());
        registro.setValorDocumento(new BigDecimalEx(boleto.getVALOR_BOLETO()).formatar());
        registro.setInstrucoesCedente(getInstrucoes());

        registro.setPagadorNome(boleto.getPAGADOR_NOME());
        registro.setPagadorEndereco(boleto.getPAGADOR_ENDERECO().getENDERECO());
        registro.setPagadorCep(boleto.getPAGADOR_ENDERECO().getCEP());
        registro.setPagadorCidade(boleto.getPAGADOR_ENDERECO().getCIDADE().getNOME());
        registro.setPagadorUF(boleto.getPAGADOR_ENDERECO().getESTADO().getSIGLA());
        registro.setPagadorDocumento(boleto.getPAGADOR_DOCUMENTO());

        BNPessoa empresaAtual = Configuracoes.instance.getConfiguracoesUnidade().getPESSOA();
        // When the current unit's person is not the beneficiary, that person is printed as
        // guarantor. Otherwise the guarantor fields are left as the new record had them.
        if (!empresaAtual.getCODIGO().equals(boleto.getBENEFICIARIO())) {
            registro.setAvalistaNome(empresaAtual.getNOME());
            registro.setAvalistaDocumento(empresaAtual.getDOCUMENTO());
        }

        return registro;
    }

    /**
     * Builds the agency/account text according to the bank code. It takes the first three
     * characters of the code, so the code needs at least three. For a code outside the listed
     * ones, with agency "1234", agency digit "5", account "678" and account digit "9", the result
     * is "1234-5 / 678-9".
     */
    private String getAgenciaCodigoCedente() {
        String cAux = boleto.getAGENCIA();

        // The agency check digit is appended for every bank code that does not start with "041".
        if (boleto.getAGENCIA_DV() != null && !boleto.getAGENCIA_DV().isEmpty() && !boleto.getCODIGO_BANCO().startsWith("041")) {
            cAux += ("-" + boleto.getAGENCIA_DV());
        }

        // For these four codes the cedente comes before the account, and the account is used only
        // when cedente is empty.
        if (boleto.getCODIGO_BANCO().substring(0, 3).matches("033|104|756|041")) {
            if (!boleto.getCEDENTE().isEmpty()) {
                if (boleto.getCODIGO_BANCO().startsWith("041")) {
                    // For "041" the cedente drops its first three characters and its last one, so
                    // "0012345678" becomes "234567".
                    cAux += (" / " + boleto.getCEDENTE().substring(3, boleto.getCEDENTE().length() - 1));
                } else {
                    cAux += (" / " + boleto.getCEDENTE());
                }

                if (boleto.getCEDENTE_DV() != null && !boleto.getCEDENTE_DV().isEmpty()) {
                    cAux += ("-" + boleto.getCEDENTE_DV());
                }
            } else if (!boleto.getCONTA().isEmpty()) {
                cAux += (" / " + boleto.getCONTA());
                if (boleto.getCONTA_DV() != null && !boleto.getCONTA_DV().isEmpty()) {
                    cAux += ("-" + boleto.getCONTA_DV());
                }
            }
        } else if (boleto.getCODIGO_BANCO().startsWith("748")) {
            // Replaces everything built so far, including any agency digit, with agency, cedente
            // and account joined by dots; "0101", "22" and "333" give "0101.22.333".
            cAux = boleto.getAGENCIA() + "." + boleto.getCEDENTE() + "." + boleto.getCONTA();
        } else if (!boleto.getCONTA().isEmpty()) {
            cAux += (" / " + boleto.getCONTA());
            if (boleto.getCONTA_DV() != null && !boleto.getCONTA_DV().isEmpty()) {
                cAux += ("-" + boleto.getCONTA_DV());
            }
        } else if (!boleto.getCEDENTE().isEmpty()) {
            cAux += (" / " + boleto.getCEDENTE());
            if (boleto.getCEDENTE_DV() != null && !boleto.getCEDENTE_DV().isEmpty()) {
                cAux += ("-" + boleto.getCEDENTE_DV());
            }
        }
        return cAux;
    }

    /**
     * Returns exactly seven lines. It takes up to four non-blank lines from the first four lines
     * of the cashier instructions, then up to three from the first three lines of the customer
     * information, and pads the rest with empty strings. Blank lines inside those windows are
     * dropped, not replaced, so later lines move up.
     */
    private String[] getInstrucoes() {
        String[] retorno = new String[]{};
        ArrayList<String> instrucoes = new ArrayList<>();

        String auxInstCaixa = Boletos.configurarInstrucoes(boleto.getINSTRUCOES_CAIXA());
        String[] inst = auxInstCaixa.split("\n");

        for (int i = 0; i < Math.min(inst.length, 4); i++) {
            if (inst[i] != null && !inst[i].trim().isEmpty()) {
                instrucoes.add(inst[i]);
            }
        }

        // The customer text is formatted with the service's display code and the invoice
        // references, which converter must already have set on registro.
        String auxInfoCliente = Boletos.configurarInstrucoes(boleto.getINFORMACOES_CLIENTE(), atendimento.getCodigoAtendimentoExibicao(), registro.getNotasReferenciadas());
        inst = auxInfoCliente.split("\n");
        for (int i = 0; i < Math.min(inst.length, 3); i++) {
            if (inst[i] != null && !inst[i].trim().isEmpty()) {
                instrucoes.add(inst[i]);
            }
        }

        for (int i = instrucoes.size(); i < 7; i++) {
            instrucoes.add("");
        }

        retorno = instrucoes.toArray(retorno);

        return retorno;
    }

}
