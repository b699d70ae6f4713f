/*
 * Fills a BNBoleto for Banrisul (bank code 041) from a BNBoletoPagamento. It copies dates, rates,
 * account and payer fields, reads the payer address through DatabaseHelper and the issuing unit's
 * data from Configuracoes, then derives the barcode and the typeable line from them.
 * processarBoleto drives everything, and the private helpers supply check digits (modulo_10, two
 * modulo 11 variants, getNumeroControle) and layout (formata_numero, montarLinhaDigitavel).
 * CEDENTE in boleto holds a seven-character slice only while the barcode is built and is replaced
 * by the full value at the end.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;

import br.com.soldanex.utils.StringsUtils;

import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoaEndereco;

public class BoletoBanrisul implements BoletosInterface {

    /**
     * Used only to obtain the DatabaseHelper instance that supplies the payer's address.
     */
    private Context context;

    /**
     * Package-private, so only classes in this package can create it.
     */
    BoletoBanrisul(Context context) {
        this.context = context;
    }

    /**
     * Order matters: the nosso número is checked and padded first, CEDENTE is cut before the free
     * field reads it, and the barcode must be complete before the typeable line is cut from it.
     * The amount comes from boleto.getVALOR_BOLETO(), not from boletoPagamento, so boleto must
     * already carry it on entry.
     */
    @Override
    public void processarBoleto(BNBoleto boleto, BNBoletoPagamento boletoPagamento) {

        String nossoNumero;

        String nossoNumeroOriginal = StringsUtils.colocarZeros(boletoPagamento.getBOLETO_PREFIXO_NUMERO(), 4);
        nossoNumeroOriginal += StringsUtils.colocarZeros(boletoPagamento.getNOSSO_NUMERO(), 4);

        // Any length other than eight stops generation with an Error. Error is not a subclass of
        // Exception, so catch (Exception) blocks in callers don't intercept it.
        if (nossoNumeroOriginal.length() != 8) {
            throw new Error("A configuração da geração do nosso número está incorreta");
        }

        // Removes any dots and re-pads to eight digits. This value feeds both the free field and
        // the printed nosso número.
        nossoNumero = this.formata_numero(nossoNumeroOriginal, 8);

        boleto.setDATA_VENCIMENTO(boletoPagamento.getVENCIMENTO());
        boleto.setDATA_DOCUMENTO(boletoPagamento.getDATA());
        boleto.setDATA_PROCESSAMENTO(boletoPagamento.getPROCESSAMENTO());

        boleto.setBANCO(boletoPagamento.getBANCO());
        boleto.setBENEFICIARIO(boletoPagamento.getBENEFICIARIO());
        boleto.setPRIMEIRA_INSTRUCAO(boletoPagamento.getPRIMEIRA_INSTRUCAO());

        boleto.setPERCENTUAL_MORA(boletoPagamento.getPERCENTUAL_MORA());
        boleto.setPERCENTUAL_MULTA(boletoPagamento.getPERCENTUAL_MULTA());

        boleto.setCODIGO_BANCO("041");
        boleto.setBANCO_NOME("Banrisul");

        boleto.setPAGADOR_NOME(boletoPagamento.getCLIENTE_NOME());
        boleto.setPAGADOR_DOCUMENTO(boletoPagamento.getCLIENTE_DOCUMENTO());

        // The address is looked up by the client and address values of boletoPagamento. When the
        // lookup returns null, boleto keeps whatever payer address it already had.
        BNPessoaEndereco pagadorEndereco = DatabaseHelper.getInstance(this.context).getEnderecoPagamento(
                boletoPagamento.getCLIENTE(),
                boletoPagamento.getENDERECO()
        );

        if (pagadorEndereco != null) {
            boleto.setPAGADOR_ENDERECO(pagadorEndereco);
        }

        // Quantity and unit value stay blank, while acceptance "N", currency "R$" and document
        // kind "DM" are fixed for every slip.
        boleto.setQUANTIDADE("");
        boleto.setVALOR_UNITARIO("");
        boleto.setACEITE("N");
        boleto.setESPECIE("R$");
        boleto.setESPECIE_DOC("DM");

        boleto.setAGENCIA(boletoPagamento.getAGENCIA());
        boleto.setAGENCIA_DV(boletoPagamento.getAGENCIA_DIGITO());
        boleto.setCONTA(boletoPagamento.getCONTA());
        boleto.setCONTA_DV(boletoPagamento.getCONTA_DIGITO());

        // Keeps the seven characters that end two before the end. For "0123456789" (length 10),
        // substring(1, 8) gives "1234567". CEDENTE needs at least nine characters or substring
        // throws.
        boleto.setCEDENTE(boletoPagamento.getCEDENTE().substring(boletoPagamento.getCEDENTE().length() - 9, boletoPagamento.getCEDENTE().length() - 2));
        boleto.setCEDENTE_DV(boletoPagamento.getCEDENTE_DIGITO());

        boleto.setCARTEIRA(boletoPagamento.getCARTEIRA());


        // Issuer identification, document and name come from the configured unit's PESSOA, not
        // from boletoPagamento.
        boleto.setIDENTIFICACAO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        boleto.setDOCUMENTO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        boleto.setCEDENTE_NOME(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());

        // Builds "street, number" and appends ", complement" and ", district" only when non-empty.
        // City and state become "City / UF".
        boleto.setENDERECO(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getNUMERO());
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCOMPLEMENTO());
        }
        if (!Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO().isEmpty()) {
            boleto.setENDERECO(boleto.getENDERECO() + ", " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getBAIRRO());
        }
        boleto.setCIDADE_UF(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getCIDADE().getNOME() + " / " + Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getENDERECO().getESTADO().getSIGLA());



        // For "041", weights 2, 3 and 4 from the right give 1*2 + 4*3 + 0*4 = 14. The remainder is
        // 3 and the digit 11 - 3 = 8, so the result is "041-8".
        String codigo_banco_com_dv = this.gerarCodigoBanco(boleto.getCODIGO_BANCO());
        String fator_vencimento = GeracaoBoletoUtils.calcularFatorVencimento(boleto.getDATA_VENCIMENTO());
        // The amount has its dots stripped and is padded to ten digits, so "150.00" becomes
        // "15000" before padding.
        String valor_data = this.formata_numero(boleto.getVALOR_BOLETO(), 10, "valor");

        // Campo livre: "21" + agência + cedente + nosso número + "40" + número de controle
        String nossoNumeroString = "21" + this.formata_numero(boleto.getAGENCIA(), 4);
        // Reads the seven-character slice set above, so this must run before CEDENTE is restored.
        nossoNumeroString += this.formata_numero(boleto.getCEDENTE(), 7);
        nossoNumeroString += nossoNumero + "40";

        String dv_geral;

        // Appends two control digits computed over 2 + 4 + 7 + 8 + 2 = 23 digits, giving a
        // 25-digit free field.
        nossoNumeroString += this.getNumeroControle(nossoNumeroString);

        // Banco 041 + moeda 9
        String codigo_barras_atual = "0419";

        // The check digit covers the other 43 digits: bank and currency, due factor, amount and
        // free field.
        dv_geral = modulo_11_DAC(codigo_barras_atual + fator_vencimento + valor_data + nossoNumeroString);

        // The digit becomes the fifth character. With a four-digit due factor the total is 4 + 1 +
        // 4 + 10 + 25 = 44, the length that montarLinhaDigitavel's fixed slices expect.
        codigo_barras_atual += dv_geral + fator_vencimento + valor_data + nossoNumeroString;


        // The printed nosso número is the eight digits plus control digits computed over those
        // eight alone, not over the free field. The document number reuses it.
        boleto.setNOSSO_NUMERO(nossoNumero + getNumeroControle(nossoNumero));
        boleto.setNUMERO_DOCUMENTO(boleto.getNOSSO_NUMERO());
        boleto.setCODIGO_BARRAS(codigo_barras_atual);
        boleto.setLINHA_DIGITAVEL(montarLinhaDigitavel(codigo_barras_atual));
        boleto.setCODIGO_BANCO_COM_DV(codigo_banco_com_dv);



        // Puts the full CEDENTE back now that the slice is no longer needed.
        boleto.setCEDENTE(boletoPagamento.getCEDENTE());
    }

    /**
     * Keeps the first three characters and appends "-" and modulo_11's digit, so the input needs
     * at least three characters.
     */
    private String gerarCodigoBanco(String codigo_banco_atual) {
        String razao = codigo_banco_atual;
        String parte_numero = codigo_banco_atual;
        razao = razao.substring(0,3);
        String resto = razao;
        String modulo = this.modulo_11(resto);
        parte_numero = razao;
        String codigo_banco_atualcomDV = parte_numero + "-" + modulo;
        return codigo_banco_atualcomDV;
    }

    /**
     * Weights 2 to 7 cycle from the rightmost digit. A sum of 0 gives "0", and any other sum below
     * 11 gives 11 - sum, so a sum of 1 gives "10". For larger sums, remainder r gives "0" for r =
     * 0, "10" for r = 1 and 11 - r otherwise. A non-digit makes Integer.valueOf throw
     * NumberFormatException.
     */
    private String modulo_11(String num)
    {
        int base = 7;
        int soma = 0;
        int fator = 2;

        for (int i = num.length() - 1; i >= 0; i--) {
            int numeroAtual = Integer.valueOf(String.valueOf(num.charAt(i)));
            int parcial = numeroAtual * fator;
            fator++;
            if (fator > base) fator = 2;
            soma = soma + parcial;
        }
        int resto = soma % 11;
        if (soma >= 11) {
            soma = resto;
        }
        if ((soma == 0))
        {
            return "0";
        }
        else
            return String.valueOf(11 - soma);
    }

    /**
     * Weights 2 to 9 cycle from the right, and r is the sum modulo 11. An r of 0, 1 or 10 yields
     * "1", otherwise the result is 11 - r; for example r = 3 gives "8". The result is always one
     * digit.
     */
    private String modulo_11_DAC(String num)
    {
        int base = 9;
        int soma = 0;
        int fator = 2;
        for (int i = num.length() - 1; i >= 0; i--)
        {

            int numeroAtual = Integer.valueOf(String.valueOf(num.charAt(i)));
            int parcial = numeroAtual * fator;
            fator++;
            if (fator > base) fator = 2;
            soma = soma + parcial;
        }
        int resto = soma % 11;
        if (resto > 1 && resto != 10) {
            return String.valueOf(11 - resto);
        }
        else {
            return "1";
        }
    }

    private String formata_numero(String numero, int loop){
        return this.formata_numero(numero, loop, "geral");
    }

    /**
     * "geral" and "valor" strip dots before padding, "convenio" pads without stripping, and any
     * other mode returns an empty string.
     */
    private String formata_numero(String numero, int loop, String insert_pos) {
        String ret;
        if(insert_pos.equals("geral") || insert_pos.equals("valor")) {
            String aux = numero.replace(".","");
            ret = StringsUtils.colocarZeros(aux, loop);
        }else if(insert_pos.equals("convenio") ) {
            ret = StringsUtils.colocarZeros(numero, loop);
        }else{
            ret = "";
        }
        return ret;
    }


    /**
     * Field 1 is barcode[0,4) plus [19,24) with a modulo_10 digit. Fields 2 and 3 are [24,34) and
     * [34,end), each with its own modulo_10 digit. Each of these fields gets a dot after its fifth
     * digit, and they are followed by the barcode's check digit at index 4 and then barcode[5,19).
     */
    private String montarLinhaDigitavel(String codigo) {
        String str_auxiliar_a = codigo.substring(0, 4);
        str_auxiliar_a = str_auxiliar_a + codigo.substring(19, 24);
        String str_auxiliar_b = str_auxiliar_a + this.modulo_10(str_auxiliar_a);
        str_auxiliar_b = str_auxiliar_b.substring(0, 5) + "." + str_auxiliar_b.substring(5);

        str_auxiliar_a = codigo.substring(24,34);
        String str_auxiliar_c = this.modulo_10(str_auxiliar_a);
        str_auxiliar_c = str_auxiliar_a + str_auxiliar_c;
        str_auxiliar_c = str_auxiliar_c.substring(0, 5) + "." + str_auxiliar_c.substring(5);

        str_auxiliar_a = codigo.substring(34, codigo.length());
        str_auxiliar_a = str_auxiliar_a + this.modulo_10(str_auxiliar_a);
        str_auxiliar_a = str_auxiliar_a.substring(0, 5) + "." + str_auxiliar_a.substring(5);


        return str_auxiliar_b + " " + str_auxiliar_c + " " + str_auxiliar_a + " " + codigo.substring(4, 5) + " " + codigo.substring(5, 19);
    }


    /**
     * The first digit is modulo_10 of the input, and the second is modulo_11 over the input plus
     * that first digit. While modulo_11 returns 10, the first digit is raised by one, with 9
     * wrapping to 0, and the second is recomputed; for example, a first digit of 3 that yields
     * "10" is retried as 4.
     */
    private String getNumeroControle(String nosso_numero) {
        int numero = Integer.valueOf(modulo_10(nosso_numero));
        int numero_controle = 10;
        while (numero_controle > 9)
        {
            numero_controle = Integer.valueOf(modulo_11(nosso_numero + numero));
            if (numero_controle > 9)
            {
                numero++;
                if (numero > 9)
                {
                    numero = 0;
                }
            }
        }
        return (String.valueOf(numero)) + (String.valueOf(numero_controle));
    }

    /**
     * Weights 2 and 1 alternate from the right, and products above 9 lose 9. For "12", 2*2 + 1*1 =
     * 5 and the digit is 10 - 5 = 5. A total divisible by 10 gives "0".
     */
    private String modulo_10(String num)
    {
        int numtotal10 = 0;
        int fator = 2;

        for (int i = num.length()-1; i >= 0; i = i - 1)
        {
            int temp = Integer.valueOf(num.substring(i, i+1)) * fator;
            if (temp > 9)
            {
                temp = temp - 9;
            }
            numtotal10 = numtotal10 + temp;
            if (fator == 2)
            {
                fator = 1;
            }
            else
            {
                fator = 2;
            }
        }
        int resto = numtotal10 % 10;
        if (resto == 0)
        {
            return "0";
        }
        else {
            return String.valueOf(10 - resto);
        }
    }

}
