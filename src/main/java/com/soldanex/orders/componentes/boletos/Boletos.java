/*
 * Generates boletos for an atendimento. It reads the boleto entries configured for it from the
 * local database. If the first entry's bank is the online-emission one, the server emits them;
 * otherwise they are built locally. The local path first replaces each entry's value with its
 * receivable installment and spreads any configured discount per payment. Then, inside one
 * database transaction, it gives each entry a sequential nosso número, hands it to a bank-specific
 * class chosen by bank code, validates the barcode and digitable line, saves it and adds a history
 * note. Failures are written as text to the shared message holder, and an empty list is returned.
 */
package com.soldanex.orders.componentes.boletos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.atendimentos.BNPagamentoInformacoesAdicionais;
import com.soldanex.orders.atendimentos.DescontoBoletoDialog;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.rest.services.BoletosService;
import com.soldanex.orders.componentes.rest.services.JavaRestService;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Boletos {

    private DatabaseHelper databaseHelper;
    private Context context;
    /**
     * Receives the user-facing message on the failure paths of generation, and callers read the
     * reason here after getting an empty list. An empty list can also come back with no message,
     * when every entry's bank falls to the default branch of the bank switch.
     */
    private final ValueHolder<String> retornoGeracao;

    public Boletos(Context activity, ValueHolder<String> ret) {
        databaseHelper = DatabaseHelper.getInstance(activity);
        context = activity;
        this.retornoGeracao = ret;
    }

    /**
     * Fills instructions with no order number or document, so those two tags become empty text.
     */
    public static String configurarInstrucoes(String instrucoes) {
        return configurarInstrucoes(instrucoes, "", "");
    }

    /**
     * Normalizes line endings to \n, then replaces each [#NAME#] tag whose NAME is a map key with
     * its value; company fields come from the unit configuration and EMPRESA_SITE is always empty.
     * Unknown tags are left as written: "Pedido [#PEDIDO_NUMERO#] [#X#]" with number "15" gives
     * "Pedido 15 [#X#]".
     */
    public static String configurarInstrucoes(String instrucoes, String atendimentoNumero, String atendimentoDocumento) {
        instrucoes = instrucoes.replace("\r\n", "\n").replace("\r", "\n");

        HashMap<String, String> doc = new HashMap<>();
        doc.put("PEDIDO_NUMERO", atendimentoNumero);
        doc.put("PEDIDO_NOTA", atendimentoDocumento);
        doc.put("EMPRESA_NOME", Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getNOME());
        doc.put("EMPRESA_APELIDO", Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getAPELIDO());
        doc.put("EMPRESA_CNPJ", Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getDOCUMENTO());
        doc.put("EMPRESA_SITE", "");
        doc.put("EMPRESA_EMAIL_CONTATO", Configuracoes.instance.getConfiguracoesUnidade().getPESSOA().getEMAIL().getEMAIL());

        // The reluctant group makes two tags on one line match separately instead of as one long
        // span.
        Pattern pattern = Pattern.compile("\\[#(.+?)#\\]");
        Matcher matcher = pattern.matcher(instrucoes);
        while (matcher.find()) {
            String var = matcher.group(1);

            if (var != null && doc.containsKey(var)) {
                String val = doc.get(var);
                // String.replace swaps every occurrence of the tag at once, while the matcher
                // keeps scanning the text it was created with, so a repeated tag is already filled
                // when it is found again.
                instrucoes = instrucoes.replace(matcher.group(0), Objects.requireNonNull(val));
            }
        }

        return instrucoes;
    }

    /**
     * Loads the boleto entries configured for the atendimento's code and delegates to
     * gerarDadosBoletos; a database error becomes a holder message plus an empty list.
     */
    public ArrayList<BNBoleto> gerarBoleto(BNAtendimento atendimentoSelecionado) {
        ArrayList<BNBoletoPagamento> boletosConfigurados;

        try {
            // consultar os boletos que deverão ser criados
            boletosConfigurados = databaseHelper.getAtendimentosPagamentosBoletos(atendimentoSelecionado.getCODIGO());
        } catch (Exception ex) {
            retornoGeracao.setValue("Ocorreu um erro na geração dos boletos.\n\n" + ex.getMessage());
            return new ArrayList<>();
        }

        return gerarDadosBoletos(atendimentoSelecionado, boletosConfigurados);
    }

    /**
     * Returns true only when the atendimento's payment is not marked synchronized and at least one
     * of its boleto banks uses online emission; any exception yields false.
     */
    public static boolean atendimentoDeveSincronizar(String atendimentoCodigo, Context context) {
        try {
            boolean sinc = DatabaseHelper.getInstance(context).isAtendimentoPagamentoSincronizado(atendimentoCodigo);

            if (sinc) {
                return false;
            } else {
                ArrayList<String> bancos = DatabaseHelper.getInstance(context).getBancosBoletosAtendimento(atendimentoCodigo);

                for (String banco : bancos) {
                    if (isBancoEmissaoOnline(banco)) {
                        return true;
                    }
                }

                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Bank code "14" is the only one routed to server-side emission.
     */
    private static boolean isBancoEmissaoOnline(String banco) {
        return banco != null && (banco.equals("14"));
    }

    /**
     * Server-side emission requires a code that is not an offline one, network access and a
     * synchronized payment, and then stores the returned BOLETOS together with their RECEITAS.
     * Each failed check throws its message, which the catch turns into holder text and an empty
     * list.
     */
    private ArrayList<BNBoleto> emitirBoletosApiJava(BNAtendimento atdEmissao) {
        if (Utils.isCodigoOffline(atdEmissao.getCODIGO())) {
            retornoGeracao.setValue("O atendimento precisa ser sincronizado para realizar esta operação");
            return new ArrayList<>();
        }

        ArrayList<BNBoleto> boletos;

        try {
            if (Utils.isOnline(context)) {
                if (DatabaseHelper.getInstance(context).isAtendimentoPagamentoSincronizado(atdEmissao.getCODIGO())) {
                    JavaRestService javaRestService = SoldanexDatabaseHelper.getInstance(context).getJavaRestService();
                    BoletosService service = new BoletosService(javaRestService);
                    JsonObject jsonObjectObject = service.gerarBoletos(context, atdEmissao.getCODIGO());

                    // A missing or empty BOLETOS array is treated as a server failure.
                    if (jsonObjectObject.has("BOLETOS") && jsonObjectObject.getAsJsonArray("BOLETOS").size() != 0) {
                        boletos = DatabaseHelper.getInstance(context).inserirBoletosBaixados(atdEmissao, jsonObjectObject.getAsJsonArray("BOLETOS"), jsonObjectObject.getAsJsonArray("RECEITAS"));

                        if (boletos == null) {
                            throw new Exception("Não foi possivel salvar os boletos");
                        }
                    } else {
                        throw new Exception("Não foi possivel gerar os boletos no servidor");
                    }
                } else {
                    throw new Exception("O atendimento precisa ser sincronizado para realizar esta operação");
                }
            } else {
                throw new Exception("Você precisa estar online para realizar esta operação");
            }
        } catch (Exception ex) {
            retornoGeracao.setValue(ex.getMessage());
            return new ArrayList<>();
        }

        return boletos;
    }

    /**
     * Takes the starting nosso número and the emission mode from the first entry only, so all
     * entries share one sequence and the online decision is made once for the whole list.
     */
    private ArrayList<BNBoleto> gerarDadosBoletos(
            BNAtendimento atendimentoSelecionado, ArrayList<BNBoletoPagamento> boletosConfigurados
    ) {
        ArrayList<BNBoleto> boletos = new ArrayList<>();
        if (boletosConfigurados.isEmpty()) {
            retornoGeracao.setValue("Não foram encontrados boletos configurados para o atendimento");
            return boletos;
        }

        String proximo = boletosConfigurados.get(0).getPROXIMO_NOSSO_NUMERO();
        // An empty next number stops generation before anything is written.
        if (proximo.isEmpty()) {
            retornoGeracao.setValue("Não foi configurado o próximo número ao cadastrar o funcionario");
            return boletos;
        }

        if (isBancoEmissaoOnline(boletosConfigurados.get(0).getBANCO())) {
            return emitirBoletosApiJava(atendimentoSelecionado);
        }

        try {
            // Runs before the transaction because it only rewrites entry values in memory; a
            // missing receivable aborts with no rows written.
            totalizarBoletos(boletosConfigurados);
        } catch (Exception ex) {
            retornoGeracao.setValue(ex.getMessage());
            return boletos;
        }

        databaseHelper.iniciarTransacao();
        try {
            for (BNBoletoPagamento boletoConfigurado : boletosConfigurados) {
                BigDecimalEx valor = new BigDecimalEx(boletoConfigurado.getVALOR());

                // Rounds the value to two places and stores it back, so the boleto and the saved
                // entry carry the same amount.
                boletoConfigurado.setVALOR(valor.arredondar(2).toString());
                // Each built entry uses the current number, which advances only after its boleto
                // passes validation.
                boletoConfigurado.setNOSSO_NUMERO(proximo);

                BNBoleto boleto = new BNBoleto();
                boleto.setVALOR_BOLETO(boletoConfigurado.getVALOR());
                boleto.setVALOR_DESCONTO(boletoConfigurado.getVALOR_DESCONTO());
                boleto.setDIAS_DESCONTO_ANTECIPACAO(boletoConfigurado.getDIAS_DESCONTO_ANTECIPACAO());
                boleto.setINFORMACOES_CLIENTE(boletoConfigurado.getINFORMACOES_CLIENTE());
                boleto.setINSTRUCOES_CAIXA(boletoConfigurado.getINSTRUCOES_CAIXA());

                // Replaces the instructions copied above when the entry has a discount.
                gerarInstrucoesDesconto(boletoConfigurado, boleto);

                // The bank code comes from the entry, or from BANCO_EMISSOR in its extra payment
                // data; codes 5 and 10 share one class.
                switch (getBancoEmissor(boletoConfigurado)) {
                    case "1":
                        new BoletoBB(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "5":
                    case "10":
                        new BoletoBradesco(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "6":
                        new BoletoItau(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "7":
                        new BoletoHSBC(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "3":
                        new BoletoSantander(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "2":
                        new BoletoCEF(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "8":
                        new BoletoSicoob(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "11":
                        new BoletoCecred(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "9":
                        new BoletoSicredi(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "12":
                        new BoletoBanrisul(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    case "13":
                        new BoletoCresol(context).processarBoleto(boleto, boletoConfigurado);
                        break;
                    default:
                        // Unknown banks are skipped without building or saving a boleto and
                        // without using up a number.
                        continue;
                }

                // Throws on a bad barcode or digitable line, and the catch then rolls back every
                // boleto of this run.
                GeracaoBoletoUtils.validarBoletoGerado(boleto);

                boletos.add(boleto);

                boolean sav = databaseHelper.setBoletos(atendimentoSelecionado, boleto, boletoConfigurado);
                // Parsing drops leading zeros: "0042" becomes "43". The number advances before the
                // save result is checked.
                proximo = String.valueOf(Integer.parseInt(proximo) + 1);

                // A failed save ends the transaction as failed, and the advanced number is then
                // written.
                if (!sav) {
                    databaseHelper.concluirTransacaoFalha();

                    databaseHelper.setProximoNumeroBoleto(Configuracoes.instance.getVendedor().getCODIGO(), proximo);
                    retornoGeracao.setValue("Não foi salvar o boleto pois o mesmo encontra-se duplicado");
                    return new ArrayList<>();
                }

                // After 9999 the sequence wraps to 0. For example, prefix "3" gives 4, which is
                // stored for the seller and on the entry; prefix "4" gives 5, which is odd, so
                // neither is changed and numbering restarts under the old prefix.
                if (proximo.equals("10000")) {
                    // um novo prefixo deve ser gerado, para quando o numero chegar ao fim
                    int prefixo = Integer.parseInt(boletoConfigurado.getBOLETO_PREFIXO_NUMERO()) + 1;

                    // somente prefixos pares são gravados
                    if (prefixo % 2 == 0) {
                        databaseHelper.setPrefixoNumeroBoleto(Configuracoes.instance.getVendedor().getCODIGO(), String.valueOf(prefixo));

                        boletoConfigurado.setBOLETO_PREFIXO_NUMERO(String.valueOf(prefixo));
                    }

                    proximo = "0";
                }

                gravarHistorico(atendimentoSelecionado.getCODIGO(), "Boleto gerado sob número: " + boleto.getNUMERO_DOCUMENTO());
            }

            // The final next number is stored once for the configured seller, before the
            // transaction is committed.
            databaseHelper.setProximoNumeroBoleto(Configuracoes.instance.getVendedor().getCODIGO(), proximo);
            databaseHelper.concluirTransacaoSucesso();

        } catch (Exception ex) {
            // Any failure rolls back and empties the list, so the caller gets no boletos from this
            // run.
            databaseHelper.concluirTransacaoFalha();
            boletos.clear();

            if (ex.getMessage() != null)
                retornoGeracao.setValue(ex.getMessage());

            Log.i("Erro", ex.getMessage());
        }

        return boletos;
    }

    /**
     * Defaults to the entry's BANCO. A BANCO_EMISSOR value in the extra JSON replaces it only when
     * BancoBoleto recognizes it. Non-empty text that is not a JSON object makes parsing throw,
     * which aborts the whole run.
     */
    private String getBancoEmissor(BNBoletoPagamento pagamento) {
        String banco = pagamento.getBANCO();

        if (pagamento.getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO() != null && !pagamento.getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO().trim().isEmpty()) {
            JsonObject json = JsonParser.parseString(pagamento.getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO()).getAsJsonObject();

            if (json.has("BANCO_EMISSOR") && !json.get("BANCO_EMISSOR").isJsonNull()) {
                BancoBoleto bancoBoleto = BancoBoleto.getUsandoCodigoBanco(json.get("BANCO_EMISSOR").getAsString());

                if (bancoBoleto != null) {
                    banco = bancoBoleto.getCodigo();
                }
            }
        }

        return banco;
    }

    /**
     * Acts only for a discount above zero. The last discount day is the due date minus
     * DIAS_DESCONTO_ANTECIPACAO; zero or null days means the due date itself, written as text.
     * With 3 days, the line names the date 3 days before the dd/MM/yyyy due date.
     */
    private void gerarInstrucoesDesconto(BNBoletoPagamento boletoConfigurado, BNBoleto boleto) throws ParseException {
        BigDecimalEx valorDesconto = new BigDecimalEx(boletoConfigurado.getVALOR_DESCONTO());

        if (valorDesconto.maiorQue(0)) {
            int diasAntecipacao = 0;

            if (boletoConfigurado.getDIAS_DESCONTO_ANTECIPACAO() != null) {
                diasAntecipacao = Integer.parseInt(boletoConfigurado.getDIAS_DESCONTO_ANTECIPACAO());
            }

            String vencimentoDesconto;

            if (diasAntecipacao == 0) {
                vencimentoDesconto = "o vencimento";
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                Date vencimento = dateFormat.parse(boletoConfigurado.getVENCIMENTO());
                Calendar descontoVencimento = Calendar.getInstance();
                descontoVencimento.setTime(vencimento);
                descontoVencimento.add(Calendar.DAY_OF_MONTH, -diasAntecipacao);
                vencimentoDesconto = dateFormat.format(descontoVencimento.getTime());
            }

            List<String> instrucoesList = new ArrayList<>(Arrays.asList(boletoConfigurado.getINSTRUCOES_CAIXA().split("\n")));
            String desconto = "- Conceder R$ " + valorDesconto.formatar(2) + " de desconto caso pago até " + vencimentoDesconto;

            // With fewer than 4 lines, the discount line is added on top (2 lines become 3). With
            // 4 or more, the first line is overwritten and the count stays the same.
            if (instrucoesList.size() < 4) {
                instrucoesList.add(0, desconto);
            } else {
                instrucoesList.set(0, desconto);
            }

            boleto.setINSTRUCOES_CAIXA(TextUtils.join("\n", instrucoesList));
        }
    }

    /**
     * Groups entries by PAGAMENTO_CODIGO and sets each entry's VALOR from the receivable
     * installment matching its payment code and PARCELA. Discounts are then applied group by
     * group. A missing installment throws and stops generation.
     */
    private void totalizarBoletos(ArrayList<BNBoletoPagamento> boletosConfigurados) throws Exception {
        HashMap<String, ArrayList<BNBoletoPagamento>> grupoBoletos = new HashMap<>();

        for (BNBoletoPagamento boletoConfigurado : boletosConfigurados) {
            if (grupoBoletos.containsKey(boletoConfigurado.getPAGAMENTO_CODIGO())) {
                ArrayList<BNBoletoPagamento> i = grupoBoletos.get(boletoConfigurado.getPAGAMENTO_CODIGO());
                Objects.requireNonNull(i).add(boletoConfigurado);
            } else {
                ArrayList<BNBoletoPagamento> i = new ArrayList<>();
                i.add(boletoConfigurado);

                grupoBoletos.put(boletoConfigurado.getPAGAMENTO_CODIGO(), i);
            }
        }

        for (ArrayList<BNBoletoPagamento> grupoBolCon : grupoBoletos.values()) {
            for (BNBoletoPagamento boletoConfigurado : grupoBolCon) {
                BNFinanceiroReceita atendimentoReceita = databaseHelper.getAtendimentoReceitaParcela(boletoConfigurado.getPAGAMENTO_CODIGO(), boletoConfigurado.getPARCELA());
                if (atendimentoReceita == null) {
                    throw new Exception("Receita não encontrada para o boleto");
                }

                boletoConfigurado.setVALOR(atendimentoReceita.getVALOR());
            }

            processarDescontosBoletos(grupoBolCon);
        }
    }

    /**
     * The first entry's extra data decides the discount type, the value kind and the days for the
     * whole group; the value kind defaults to a fixed amount.
     */
    private void processarDescontosBoletos(ArrayList<BNBoletoPagamento> boletosConfigurado) {
        BNPagamentoInformacoesAdicionais informacoesAdicionais = boletosConfigurado.get(0).getINFORMACOES_ADICIONAIS();
        if (informacoesAdicionais != null && informacoesAdicionais.getTIPO_DESCONTO() != null) {
            int tipoDesconto = informacoesAdicionais.getTIPO_DESCONTO();

            int tipoValor = DescontoBoletoDialog.TipoValor.VALOR.getValor();
            if (informacoesAdicionais.getTIPO_VALOR() != null) {
                tipoValor = informacoesAdicionais.getTIPO_VALOR();
            }

            // Only a positive discount type applies a discount; the days are then copied onto
            // every entry of the group.
            if (tipoDesconto > 0) {
                BigDecimalEx totalBoletos = new BigDecimalEx();
                for (BNBoletoPagamento boletoConfigurado : boletosConfigurado) {
                    totalBoletos = totalBoletos.add(boletoConfigurado.getVALOR());
                }

                BigDecimalEx descontoTotal;
                // With a fixed amount, the total discount is the configured value; otherwise it is
                // that percentage of the group total.
                if (tipoValor == DescontoBoletoDialog.TipoValor.VALOR.getValor()) {
                    descontoTotal = new BigDecimalEx(informacoesAdicionais.getVALOR_DESCONTO());
                } else {
                    descontoTotal = totalBoletos.valorPercentual(informacoesAdicionais.getVALOR_DESCONTO());
                }

                BigDecimalEx descontoConfigurado = new BigDecimalEx();
                for (BNBoletoPagamento boletoConfigurado : boletosConfigurado) {
                    boletoConfigurado.setDIAS_DESCONTO_ANTECIPACAO(informacoesAdicionais.getNUMERO_DIAS() != null ? String.valueOf(informacoesAdicionais.getNUMERO_DIAS()) : null);
                    BigDecimalEx valorBoleto = new BigDecimalEx(boletoConfigurado.getVALOR());

                    BigDecimalEx descontoBoleto;
                    // A fixed amount is split in proportion to each entry's value; a percentage is
                    // applied to each value directly. For example, 10.00 over three entries of
                    // 100.00 gives 3.33 each.
                    if (tipoValor == DescontoBoletoDialog.TipoValor.VALOR.getValor()) {
                        descontoBoleto = valorBoleto.divide(totalBoletos).multiply(descontoTotal).arredondar(2);
                    } else {
                        descontoBoleto = valorBoleto.valorPercentual(informacoesAdicionais.getVALOR_DESCONTO()).arredondar(2);
                    }

                    // FIXO lowers the boleto value itself, while ANTECIPACAO_VALOR keeps the value
                    // and records the discount for early payment.
                    if (tipoDesconto == DescontoBoletoDialog.TipoDesconto.FIXO.getValor()) {
                        boletoConfigurado.setVALOR(valorBoleto.subtract(descontoBoleto).toString());
                    } else if (tipoDesconto == DescontoBoletoDialog.TipoDesconto.ANTECIPACAO_VALOR.getValor()) {
                        boletoConfigurado.setVALOR_DESCONTO(descontoBoleto.toString());
                    }

                    descontoConfigurado = descontoConfigurado.add(descontoBoleto);
                }

                // In the example above, the three shares sum to 9.99 rather than 10.00, so the
                // rounded difference is applied to the first entry, either to its value or to its
                // discount.
                if (!descontoConfigurado.igualA(descontoTotal)) {
                    BNBoletoPagamento boleto = boletosConfigurado.get(0);

                    BigDecimalEx diferenca = descontoTotal.subtract(descontoConfigurado).arredondar();
                    if (tipoDesconto == DescontoBoletoDialog.TipoDesconto.FIXO.getValor()) {
                        boleto.setVALOR(new BigDecimalEx(boleto.getVALOR()).subtract(diferenca).toString());
                    } else if (tipoDesconto == DescontoBoletoDialog.TipoDesconto.ANTECIPACAO_VALOR.getValor()) {
                        boleto.setVALOR_DESCONTO(new BigDecimalEx(boleto.getVALOR_DESCONTO()).add(diferenca).toString());
                    }
                }
            }
        }
    }

    /**
     * Copies the type of the atendimento's latest history entry and inserts a new entry carrying
     * the given note.
     */
    private void gravarHistorico(String atendimentoCodigo, String historico) {
        String pagamentoTipo = databaseHelper.getUltimoHistoricoAtendimento(atendimentoCodigo);

        BNAtendimentoHistorico atendimentoHistorico = new BNAtendimentoHistorico();
        atendimentoHistorico.setATENDIMENTO(atendimentoCodigo);
        atendimentoHistorico.setTIPO(pagamentoTipo);
        atendimentoHistorico.setOBSERVACAO(historico);
        atendimentoHistorico.setPERMISSAO("2");
        atendimentoHistorico.setSTATUS("1");

        databaseHelper.inserirAtendimentoHistorico(atendimentoHistorico);
    }
}
