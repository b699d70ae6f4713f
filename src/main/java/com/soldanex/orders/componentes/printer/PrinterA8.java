/*
 * Prints business documents read from XML text on a mobile printer reached through an NfePrinterA7
 * handle. The supported documents are service receipts, sales summaries, vehicle stock lists and
 * NF-e receipts with a simplified DANFE. imprimir takes the handle and a PrinterXMLText, chooses a
 * renderer by its tipo, and runs it once per copy, polling the printer status around the work and
 * disconnecting at the end. Each renderer reads fields with PrinterUtils.getTagValue, collects
 * lines in one List<String>, and flushes them section by section through imprimirGrupo, which
 * prints and then empties the list. The impressora field and the inherited erro string are shared
 * by all methods; renderers clear erro first and report success as erro still being empty.
 */
package com.soldanex.orders.componentes.printer;

import android.content.Context;
import android.os.SystemClock;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.printer.NfePrinterA7;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Printer implementation reported as TipoImpressora.A8. It overrides the PrinterBase line
 * primitives (blank line, text line, group, total row) so the shared layout helpers write to the
 * NfePrinterA7 device, and it adds the XML renderers that imprimir dispatches to.
 */
public class PrinterA8 extends PrinterBase {

    /**
     * Marker for rule lines. imprimirGrupo widens any line made only of this character to the full
     * width, so adding "_" to a group produces a separator across the paper.
     */
    private final String caracterLinha = "_";

    /**
     * Document label used in every renderer's exception message and in the NF-e validation
     * messages. It starts as "NF-e" and imprimir assigns it only on the NF-e branch, so its value
     * carries over between calls on the same instance.
     */
    private String tipoNFe = "NF-e";

    /**
     * Device handle, assigned from the argument of imprimir and set to null after disconnect.
     * Every print primitive below dereferences it, so they can only be used while imprimir is
     * running.
     */
    private NfePrinterA7 impressora;

    protected PrinterA8(Context context) {
        super(context);
    }

    @Override
    protected TipoImpressora getTipoImpressora() {
        return TipoImpressora.A8;
    }

    @Override
    public void setTipoImpressao(String tipoImpressao) {

    }

    /**
     * Prints copias copies of one document. It returns true only if the last copy, its paper feed
     * and the final status check all succeed. A non-NfePrinterA7 objeto makes the cast throw, and
     * the outer catch reports that as a connection error. With copias at zero the loop is skipped
     * and sucesso stays false. The method still polls status and disconnects, then returns false;
     * erro stays empty unless the status check fills it.
     */
    @Override
    public boolean imprimir(Object objeto, PrinterXMLText printerXMLText, int copias) {
        boolean sucesso = false;

        try {
            // Cleared so a message from an earlier call cannot decide or colour this call's
            // result.
            erro = "";

            impressora = (NfePrinterA7) objeto;

            for (int i = 0; i < copias; i++) {

                try {
                    // Pauses 6000 ms before every copy after the first; the first copy starts
                    // straight away.
                    if (i > 0)
                        SystemClock.sleep(6000);

                    // Blocks until the device reports ready, out of paper or internal error. The
                    // result is then overwritten by the renderer call below, so a bad status here
                    // does not stop the copy by itself. Each renderer also clears erro at its
                    // start, so the status message is replaced too.
                    sucesso = aguardarStatusImpressora();

                    // Dispatch on the exact tipo string. An unrecognised tipo sets sucesso to
                    // false without a message of its own, and the break below then ends the copy
                    // loop.
                    if (printerXMLText.getTipo().equals("Atendimento")) {
                        // Only the lowercase ç in the title is replaced by c before printing. The
                        // receipt text later uses the title in both upper and lower case.
                        sucesso = imprimirAtendimento(printerXMLText.getConteudo(), printerXMLText.getTitulo().replace("ç", "c"), printerXMLText.getTituloArtigo());
                    } else if (printerXMLText.getTipo().equals("Resumo de vendas")) {
                        sucesso = imprimirResumoVendas(printerXMLText.getConteudo());
                    } else if (printerXMLText.getTipo().equals("Estoque do veiculo")) {
                        sucesso = imprimirEstoqueVeiculo(printerXMLText.getConteudo());
                    } else if (printerXMLText.getTipo().equals("Demonstrativo financeiro")) {
                        sucesso = imprimirDemonstrativoFinanceiro(printerXMLText.getConteudo());
                    } else if (printerXMLText.getTipo().matches("NF-e")) {
                        tipoNFe = printerXMLText.getTipo();
                        sucesso = imprimirNFe(printerXMLText.getConteudo());
                    } else {
                        sucesso = false;
                    }

                    // Interrompe as cópias restantes quando uma impressão falha
                    if (!sucesso)
                        break;

                    // Feeds four blank lines after each successful copy. This result replaces the
                    // renderer's result, so the copy counts as failed if the feed cannot be
                    // encoded.
                    sucesso = imprimirLinhaEmBranco(4);

                } catch (Throwable ex) {
                    // On any throwable the copy still waits for a final status and disconnects
                    // before rethrowing. Messages from this cleanup are stored only when the
                    // status check passed. That way a paper-out or internal-error message set by
                    // the check is not replaced by a disconnect error.
                    try {
                        sucesso = aguardarStatusImpressora();

                        try {
                            impressora.disconnect();
                            impressora = null;
                        } catch (Exception e) {
                            if (sucesso) {
                                erro = "Erro ao encerrar a conexão com a impressora:\n" + e.getMessage();
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        if (sucesso) {
                            erro = "Erro durante a finalização da impressão:\n" + e.getMessage();
                            e.printStackTrace();
                        }
                    }

                    // The rethrown throwable leaves the copy loop. If it is an Exception, the
                    // outer catch replaces erro with the connection message and the method returns
                    // false. An Error propagates to the caller.
                    throw ex;
                }
            }

            try {
                // Final status poll after all copies. Because the call comes first in the &&, it
                // runs even when sucesso is already false, so the device is queried before
                // disconnecting in both cases.
                sucesso = aguardarStatusImpressora() && sucesso;

                try {
                    impressora.disconnect();
                    impressora = null;
                } catch (Exception e) {
                    if (sucesso) {
                        erro = "Erro ao encerrar a conexão com a impressora:\n" + e.getMessage();
                        e.printStackTrace();
                        // A disconnect failure turns a successful run into false with its own
                        // message. If printing had already failed, the earlier message is kept and
                        // the false result falls through to the final return.
                        return false;
                    }
                }
            } catch (Exception e) {
                // Same rule for a failure in the status poll itself: it is reported only when
                // nothing had failed before.
                if (sucesso) {
                    erro = "Erro durante a finalização da impressão:\n" + e.getMessage();
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (Exception e) {
            // Reached when the cast fails or when a copy rethrows an Exception. The generic
            // message overwrites any more specific one that was set during printing or cleanup.
            sucesso = false;
            erro = "Erro ao conectar com a impressora.";
            e.printStackTrace();
        }

        return sucesso;
    }

    // Aguarda o status da impressora (Ok, término do papel ou erro de impressão)
    private boolean aguardarStatusImpressora() {
        // Resets the device before polling. Only 0, 3 and 5 end the loop: any other status goes
        // straight back to another query, with no pause or limit. On 3 or 5 the matching message
        // is stored in erro and false is returned. On 0 erro is left as it was.
        impressora.getMobilePrinter().Reset();

        int status;

        do {
            status = impressora.getMobilePrinter().QueryPrinterStatus();

            if (status == 0) /** OK **/
                return true;
            if (status == 3) /** No paper **/
                erro = "Término do papel";
            else if (status == 5) /** Internal Error **/
                erro = "Ocorreu um erro durante a impressão";
            else
                continue;

            // Reached only for status 3 or 5, after erro has been set.
            return false;
        } while (true);
    }

    /**
     * Feeds blank lines with a single send, built by PrinterUtils.completarTexto from the empty
     * string, the count numero and "\n". The device is reset first, as in every primitive here.
     * Only UnsupportedEncodingException from SendString is turned into false with a message; other
     * exceptions propagate to the caller.
     */
    @Override
    protected boolean imprimirLinhaEmBranco(int numero) {
        try {
            impressora.getMobilePrinter().Reset();
            impressora.getMobilePrinter().SendString(PrinterUtils.completarTexto("", numero, "\n", PrinterUtils.ALINHAMENTO_ESQUERDA));
            return true;
        } catch (UnsupportedEncodingException e) {
            erro = "Erro ao imprimir linha em branco:\n" + e.getMessage();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hands the text and colunas to PrinterUtils.quebrarLinhas and appends every returned piece,
     * in order. Renderers use it for free text that may not fit one line, such as names, addresses
     * and sentences. Short fixed labels are added to the list directly.
     */
    @Override
    protected void adicionaLinhaAoGrupo(List<String> itens, String linha) {
        Collections.addAll(itens, PrinterUtils.quebrarLinhas(linha, colunas));
    }

    /**
     * Builds one label/value row. The title plus a space fills the first colunas - 12 characters,
     * and formatarValor(valor, 2, 12) supplies the rest. With 32 columns the label area is 20, so
     * "TROCO " is padded to 20. "TOTAL DOS PAGAMENTOS" plus its space is 21 characters and is cut
     * back to 20, losing the space. An empty valor adds nothing, which is how every optional total
     * in this file is dropped.
     */
    @Override
    protected void adicionaTotalAoGrupo(List<String> itens, String titulo, String valor) {
        if (!valor.isEmpty()) {
            String aux = (titulo + " ");
            itens.add((aux.length() > colunas - 12 ? aux.substring(0, colunas - 12) : PrinterUtils.completarTexto(aux, colunas - 12, " ", PrinterUtils.ALINHAMENTO_ESQUERDA)) + PrinterUtils.formatarValor(valor, 2, 12));
        }
    }

    /**
     * Default flush used by the shared layout code: always with a separator.
     */
    @Override
    protected void imprimirGrupo(List<String> itens) {
        imprimirGrupo(itens, true);
    }

    /**
     * Prints the collected lines in order, then empties the list. Every renderer relies on this to
     * reuse one list for all its sections, so a caller must not expect its lines to survive the
     * call.
     */
    protected void imprimirGrupo(List<String> itens, boolean incluirSeparador) {
        /* Se não foi informado o parâmetro que indica que não é necessário incluir o separador, inclui uma linha separadora em branco e outra com "_" preenchendo a linha */
        if (incluirSeparador) {
            imprimirLinhaEmBranco();
            itens.add(caracterLinha);
        }

        for (int i = 0; i < itens.size(); i++) {
            String linha = itens.get(i);

            // Empty entries go to the blank-line primitive instead of being padded with spaces.
            if (!linha.isEmpty()) {
                // A line is treated as a rule when it is exactly "_", or when it starts and ends
                // with "_" and contains no space. It is then padded with "_" to colunas, so the
                // "_" added above becomes a full-width line. The substring call cannot fail here
                // because empty lines were excluded just before.
                if (linha.equals(caracterLinha) || (linha.substring(0, 1).equals(caracterLinha) && linha.endsWith(caracterLinha) && !linha.contains(" ")))
                    linha = PrinterUtils.completarTexto(linha, colunas, caracterLinha);

                imprimirLinha(linha);
            } else
                imprimirLinhaEmBranco();
        }

        // This clearing is what the renderers depend on when they start the next section in the
        // same list.
        itens.clear();

        // Waits 500 ms after each group. An interruption is only logged, and printing continues.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the line with spaces to colunas, centred or left-aligned, appends
     * PrinterUtils.colocaBranco("", 2), and sends it after a Reset. imprimirGrupo ignores the
     * boolean result. An encoding failure is therefore seen only through erro, and that is enough
     * to make the calling renderer return false.
     */
    @Override
    protected boolean imprimirLinha(String linha, boolean centralizar) {
        try {
            int alinhamento =
                    centralizar ?
                            PrinterUtils.ALINHAMENTO_CENTRALIZADO :
                            PrinterUtils.ALINHAMENTO_ESQUERDA;

            impressora.getMobilePrinter().Reset();
            impressora.getMobilePrinter().SendString(PrinterUtils.completarTexto(linha, colunas, " ", alinhamento).concat(PrinterUtils.colocaBranco("", 2)));

            return true;
        } catch (UnsupportedEncodingException e) {
            erro = "Erro ao imprimir texto:\n" + e.getMessage();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renders an atendimento receipt and returns true when erro is still empty at the end. It
     * first checks the required tags, then prints a signature stub. Only when imprimirSerrilhado()
     * is true does it print the detail part: header, company, client, carrier and items. Totals,
     * payments and observation follow in either case. identificacao and titulo are reused in
     * several texts, combined, in upper case or in lower case.
     */
    private boolean imprimirAtendimento(String xml, String titulo, String identificacao) {
        erro = "";

        try {
            String cabecalho = PrinterUtils.getTagValue(xml, "cabecalho");

            // Validation happens before anything is printed, so a missing cabecalho,
            // unidadeNegocio, itens or totalizacao produces only a message and no paper output.
            if (cabecalho.isEmpty()) {
                erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados do atendimento).";
                return false;
            }

            String unidadeNegocio = PrinterUtils.getTagValue(xml, "unidadeNegocio");

            if (unidadeNegocio.isEmpty()) {
                erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados da unidade de negócio).";
                return false;
            }

            String cliente = PrinterUtils.getTagValue(xml, "cliente");
            String itens = PrinterUtils.getTagValue(xml, "itens");
            String tipoAtendimento = PrinterUtils.getTagValue(cabecalho, "tipoAtendimento");
            String tipoOperacao = PrinterUtils.getTagValue(cabecalho, "tipoOperacao");

            // Items are optional only when tipoAtendimento is "7". Every other type must carry a
            // non-empty itens tag.
            if (itens.isEmpty() && !tipoAtendimento.equals("7")) {
                erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados dos itens).";
                return false;
            }

            String totalizacao = PrinterUtils.getTagValue(xml, "totalizacao");

            if (totalizacao.isEmpty()) {
                erro = "O arquivo selecionado não é possui um atendimento válido (faltando dados da totalização).";
                return false;
            }

            String numero = PrinterUtils.getTagValue(cabecalho, "numero");
            String razaoSocial = PrinterUtils.getTagValue(unidadeNegocio, "razaoSocial");
            String documento = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(unidadeNegocio, "cnpj"));
            // acao combines the article and the title in upper case. For example, identificacao
            // "a" and titulo "venda" give "A VENDA", which the item heading later prefixes with
            // "ITENS D" to read "ITENS DA VENDA".
            String acao = identificacao.toUpperCase(Locale.getDefault()) + " " + titulo.toUpperCase(Locale.getDefault());
            String recebemos = "Recebemos";
            List<String> itensImprimir = new ArrayList<String>();
            String clienteTexto = "";
            String identificacaoEmpresa;
            String descricao;

            // With a client, the opening word "Recebemos" is replaced by a sentence naming the
            // client. clienteTexto carries the same name for the payment text. Both get the same
            // formatted document suffix.
            if (!cliente.isEmpty()) {
                String documentoCliente = PrinterUtils.somenteNumeros(PrinterUtils.getTagValue(cliente, "documento"));
                String documentoClienteFormatado = "";

                if (!documentoCliente.isEmpty()) {
                    // The document label is chosen by digit count after non-digits are stripped.
                    // 14 digits are printed with formatarCPNJ as CNPJ, 11 digits with formatarCPF
                    // as CPF, and any other non-zero count raw as DOCUMENTO. An empty document
                    // adds no suffix at all.
                    if (documentoCliente.length() == 14) {
                        documentoClienteFormatado = ", CNPJ " + PrinterUtils.formatarCNPJ(documentoCliente);
                    } else if (documentoCliente.length() == 11) {
                        documentoClienteFormatado = ", CPF " + PrinterUtils.formatarCPF(documentoCliente);
                    } else {
                        documentoClienteFormatado = ", DOCUMENTO " + documentoCliente;
                    }
                }

                recebemos = "Nos da " + PrinterUtils.getTagValue(cliente, "nome") + documentoClienteFormatado + ", recebemos";
                clienteTexto = " de " + PrinterUtils.getTagValue(cliente, "nome") + documentoClienteFormatado + ",";
            }

            // The company is labelled CPF only when its formatted document has exactly 11 digits.
            // Any other count, including an empty document, is labelled CNPJ.
            identificacaoEmpresa = Utils.somenteNumeros(documento).length() == 11 ? "CPF " : "CNPJ ";
            identificacaoEmpresa += documento;

            // Montando a frase a ser exibida, a qual descreve o atendimento de forma resumida
            // Se for uma devolução, o texto deve deixar claro que se trata de uma devolução e não de uma venda
            if (tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo()) ||
                    tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo()) ||
                    tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo())) {
                // The devolution sentence states no amount, because the credit line added further
                // down carries the value.
                descricao =
                        recebemos +
                                " de " + razaoSocial + ", " + identificacaoEmpresa + ", " + identificacao + " " + titulo.toLowerCase(Locale.getDefault()) + " de numero " + numero + ".";
            } else if (tipoAtendimento.equals("7")) {
                // For tipoAtendimento "7" the sentence names a payment. clienteTexto inserts the
                // client, or nothing when there is no client, and the total is formatted as
                // currency.
                descricao = "Nos da " + razaoSocial + ", " + identificacaoEmpresa + ", recebemos" + clienteTexto + " o pagamento de numero " +
                        numero + " no valor de " +
                        new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "total")).formatarMoeda();
            } else {
                // Default sentence: receiver, company, identification, title, number and the total
                // formatted by formatarMoeda.
                descricao = recebemos +
                        " de " + razaoSocial + ", " + identificacaoEmpresa + ", " + identificacao + " " + titulo.toLowerCase(Locale.getDefault()) + " de numero " + numero +
                        " no valor de " +
                        new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "total")).formatarMoeda();
            }

            // The sentence is wrapped into the group. The signature block below joins it, and both
            // are printed as one stub without a separator.
            adicionaLinhaAoGrupo(itensImprimir, descricao);

            // Se for uma devolução, exibe o valor que o cliente vai ganhar como crédito nessa devolução
            if (tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO.getTipo()) ||
                    tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo()) ||
                    tipoOperacao.equals(TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo())) {
                // Credit amount for the three devolution operations; it is the same total tag used
                // in the other sentences.
                itensImprimir.add("");
                itensImprimir.add("Valor do credito: " + new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "total")).formatarMoeda());
            }

            // Signature block, with every line centred: a date mask, a caption, and a rule colunas
            // - 2 characters wide. The two trailing empty entries become blank lines after the
            // rule.
            itensImprimir.add("");
            itensImprimir.add(PrinterUtils.centralizarTexto("___/___/______", colunas));
            itensImprimir.add("");
            itensImprimir.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", colunas));
            itensImprimir.add("");
            itensImprimir.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto("_", colunas - 2, "_"), colunas));
            itensImprimir.add("");
            itensImprimir.add("");

            // After this flush the list is empty, so the detail sections below start from scratch.
            imprimirGrupo(itensImprimir, false);

            // imprimirSerrilhado is provided by the base class. When it returns false, only the
            // stub above and the totals, payments and observation below are printed.
            if (imprimirSerrilhado()) {
                itensImprimir.add(PrinterUtils.centralizarTexto(titulo.toUpperCase(Locale.getDefault()), colunas));
                itensImprimir.add("");
                itensImprimir.add("Numero: " + numero);
                // The receipt date is the cabecalho data converted by mySQLDateTimeToString.
                itensImprimir.add("Data: " + PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(cabecalho, "data")));

                imprimirGrupo(itensImprimir);

                String ieEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "ie");
                // The street and number are always joined with ", ", so the line keeps the comma
                // even when either tag is empty.
                String enderecoEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "endereco").concat(", ").concat(PrinterUtils.getTagValue(unidadeNegocio, "numero"));
                String complementoEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "complemento");
                String bairroEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "bairro");
                String cepEmpresa = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(unidadeNegocio, "cep"));
                String cidadeEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "cidade").concat(" - ").concat(PrinterUtils.getTagValue(unidadeNegocio, "estado"));
                String telefoneEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "telefone");

                itensImprimir.add("Empresa");
                itensImprimir.add("");
                adicionaLinhaAoGrupo(itensImprimir, razaoSocial);
                itensImprimir.add(identificacaoEmpresa);
                itensImprimir.add("IE " + ieEmpresa);
                itensImprimir.add("");

                // The complement is appended after " - " only when present. The result is wrapped
                // to colunas.
                if (!complementoEmpresa.isEmpty())
                    adicionaLinhaAoGrupo(itensImprimir, enderecoEmpresa + " - " + complementoEmpresa);
                else
                    adicionaLinhaAoGrupo(itensImprimir, enderecoEmpresa);

                String linhaAux = "Bairro " + bairroEmpresa + " - CEP " + cepEmpresa;

                // Bairro and CEP share a line only when the combined text fits colunas; otherwise
                // each gets its own line. The same rule is used for every address in this file.
                if (linhaAux.length() > colunas) {
                    itensImprimir.add("Bairro " + bairroEmpresa);
                    itensImprimir.add("CEP " + cepEmpresa);
                } else
                    itensImprimir.add(linhaAux);

                itensImprimir.add(cidadeEmpresa);

                // The phone line is omitted when the company has no telefone tag.
                if (!telefoneEmpresa.isEmpty())
                    itensImprimir.add("Telefone " + telefoneEmpresa);

                imprimirGrupo(itensImprimir);

                if (!cliente.isEmpty()) {
                    String nomeCliente = PrinterUtils.getTagValue(cliente, "nome");
                    String documentoCliente = PrinterUtils.somenteNumeros(PrinterUtils.getTagValue(cliente, "documento"));
                    String documento2Cliente = PrinterUtils.getTagValue(cliente, "documento2");
                    String enderecoCliente = PrinterUtils.getTagValue(cliente, "endereco").concat(", ").concat(PrinterUtils.getTagValue(cliente, "numero"));
                    String complementoCliente = PrinterUtils.getTagValue(cliente, "complemento");
                    String bairroCliente = PrinterUtils.getTagValue(cliente, "bairro");
                    String cepCliente = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(cliente, "cep"));
                    String enderecoClienteAux = PrinterUtils.getTagValue(cliente, "cidade").concat(" - ").concat(PrinterUtils.getTagValue(cliente, "estado"));
                    String paisCliente = PrinterUtils.getTagValue(cliente, "pais");

                    if (!paisCliente.isEmpty())
                        enderecoClienteAux = enderecoClienteAux.concat(" - ").concat(paisCliente);

                    String telefonesCliente = PrinterUtils.getTagValue(cliente, "telefones");
                    String telefoneCliente = "";

                    // Phones are read by numero attribute starting at "1", and the loop stops at
                    // the first missing index. With numeros 1, 2 and 4 present, only the first two
                    // are printed, joined by a space. trim removes the trailing space left after
                    // the last one.
                    String telefoneCliente1 = PrinterUtils.getTagValue(telefonesCliente, "telefone", "numero=\"1\"", false);
                    int i = 1;

                    while (!telefoneCliente1.isEmpty()) {
                        telefoneCliente += telefoneCliente1 + " ";
                        telefoneCliente1 = PrinterUtils.getTagValue(telefonesCliente, "telefone", "numero=\"" + (++i) + "\"", false);
                    }

                    telefoneCliente = telefoneCliente.trim();

                    itensImprimir.add("Cliente");
                    itensImprimir.add("");
                    adicionaLinhaAoGrupo(itensImprimir, nomeCliente);

                    // The client document is classified by digit count, as in the sentence above.
                    // A CNPJ may add an IE line, and a CPF may share its line with the RG when
                    // both fit colunas. A document with no digits prints no line.
                    if (!documentoCliente.isEmpty()) {
                        if (documentoCliente.length() == 14) {
                            itensImprimir.add("CNPJ " + PrinterUtils.formatarCNPJ(documentoCliente));

                            if (!documento2Cliente.isEmpty())
                                itensImprimir.add("IE " + documento2Cliente);
                        } else if (documentoCliente.length() == 11) {
                            String linha = PrinterUtils.formatarCPF(documentoCliente);

                            if (!documento2Cliente.isEmpty()) {
                                linhaAux = "CPF " + linha + " - RG " + documento2Cliente;

                                if (linhaAux.length() > colunas) {
                                    itensImprimir.add("CPF " + linha);
                                    itensImprimir.add("RG " + documento2Cliente);
                                } else
                                    itensImprimir.add(linhaAux);
                            } else
                                itensImprimir.add("CPF " + linha);
                        } else
                            itensImprimir.add("DOCUMENTO " + documentoCliente);
                    }

                    itensImprimir.add("");

                    // The whole address block, Bairro and city included, is printed only when the
                    // endereco tag itself is non-empty. Without a CEP only the Bairro is printed,
                    // and the country, when present, is appended after the state.
                    if (!PrinterUtils.getTagValue(cliente, "endereco").isEmpty()) {
                        if (!complementoCliente.isEmpty())
                            adicionaLinhaAoGrupo(itensImprimir, enderecoCliente + " - " + complementoCliente);
                        else
                            adicionaLinhaAoGrupo(itensImprimir, enderecoCliente);

                        if (!cepCliente.isEmpty()) {
                            linhaAux = "Bairro " + bairroCliente + " - CEP " + cepCliente;

                            if (linhaAux.length() > colunas) {
                                itensImprimir.add("Bairro " + bairroCliente);
                                itensImprimir.add("CEP " + cepCliente);
                            } else
                                itensImprimir.add(linhaAux);
                        } else
                            itensImprimir.add("Bairro " + bairroCliente);

                        itensImprimir.add(enderecoClienteAux);
                    }

                    if (!telefoneCliente.isEmpty())
                        itensImprimir.add("Telefone " + telefoneCliente);

                    imprimirGrupo(itensImprimir);
                }

                String transportadora = PrinterUtils.getTagValue(xml, "transportadora");

                // The carrier section is printed only when a transportadora tag exists. Its name
                // and e-mail are wrapped, and the phone and e-mail lines are optional.
                if (!transportadora.isEmpty()) {
                    itensImprimir.add("DADOS DE TRANSPORTE");
                    itensImprimir.add("");
                    adicionaLinhaAoGrupo(itensImprimir, "Transportadora " + PrinterUtils.getTagValue(transportadora, "nome"));

                    String telefoneTransportadora = PrinterUtils.getTagValue(transportadora, "telefone");

                    if (!telefoneTransportadora.isEmpty())
                        itensImprimir.add("Telefone " + telefoneTransportadora);

                    String emailTransportadora = PrinterUtils.getTagValue(transportadora, "email");

                    if (!emailTransportadora.isEmpty())
                        adicionaLinhaAoGrupo(itensImprimir, "E-mail " + emailTransportadora);

                    imprimirGrupo(itensImprimir);
                }

                if (!itens.isEmpty()) {
                    // Fixed-width captions (10, 10 and 12 characters, right-aligned) form the
                    // column heading for the item rows printed below.
                    String quantidadeCabecalho = PrinterUtils.completarTexto("Quantidade", 10, " ", PrinterUtils.ALINHAMENTO_DIREITA);
                    String valorUnitarioCabecalho = PrinterUtils.completarTexto("Valor unit", 10, " ", PrinterUtils.ALINHAMENTO_DIREITA);
                    String valorTotalCabecalho = PrinterUtils.completarTexto("Valor total", 12, " ", PrinterUtils.ALINHAMENTO_DIREITA);

                    itensImprimir.add(PrinterUtils.centralizarTexto("ITENS D" + acao, colunas));
                    itensImprimir.add("");
                    itensImprimir.add("Descricao");
                    itensImprimir.add(PrinterUtils.completarTexto(quantidadeCabecalho + "   " + valorUnitarioCabecalho + "   " + valorTotalCabecalho, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                    imprimirGrupo(itensImprimir);

                    // Items are fetched by numero attribute 1, 2, 3 and so on until one is
                    // missing. Each item is flushed as its own group without a separator.
                    String item = PrinterUtils.getTagValue(itens, "item", "numero=\"1\"", false);
                    // Records which operation heading has been printed. The first item whose
                    // operacao is Venda, Bonificacao or Consignacao adds a heading such as
                    // "Venda:" once. Any other operacao value gets no heading, and a type that
                    // reappears after another type is not headed again.
                    HashMap<String, Boolean> operacoes = new HashMap<>();
                    operacoes.put("Venda", false);
                    operacoes.put("Bonificacao", false);
                    operacoes.put("Consignacao", false);
                    int i = 1;

                    while (!item.isEmpty()) {
                        String unidade = PrinterUtils.getTagValue(item, "unidadeMedida").toUpperCase();
                        String quantidade = PrinterUtils.getTagValue(item, "quantidade");
                        String valorUnitario = PrinterUtils.getTagValue(item, "valorUnitario");
                        String valorProduto = PrinterUtils.getTagValue(item, "total");
                        String desconto = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "desconto"));
                        String acrescimo = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "acrescimo"));
                        BigDecimalEx ipi = new BigDecimalEx(PrinterUtils.getTagValue(item, "valorIPI"));
                        BigDecimalEx icmsSt = new BigDecimalEx(PrinterUtils.getTagValue(item, "valorICMSST"));
                        String tipoItem = PrinterUtils.getTagValue(item, "operacao");

                        if (operacoes.containsKey(tipoItem) && !operacoes.get(tipoItem)) {
                            itensImprimir.add(tipoItem + ":");
                            operacoes.put(tipoItem, true);
                        }

                        String valorLinha = PrinterUtils.getTagValue(item, "nome");

                        adicionaLinhaAoGrupo(itensImprimir, valorLinha);

                        // With a discount or surcharge, the row shows the gross value quantidade ×
                        // valorUnitario, and the adjustments follow as separate rows. Otherwise
                        // the item's total tag is printed. For example, 3 × 2.50 with a 1.00
                        // discount shows 7.50, then a discount row ending in 6.50.
                        if (new BigDecimalEx(desconto).maiorQue(0) || new BigDecimalEx(acrescimo).maiorQue(0))
                            valorLinha = PrinterUtils.formatarValor(new BigDecimalEx(quantidade).multiply(valorUnitario).doubleValue(), 2);
                        else
                            valorLinha = PrinterUtils.formatarValor(valorProduto, 2);

                        // Quantities in unit UN are printed with no decimals; any other unit is
                        // printed with two.
                        if (!unidade.equals("UN"))
                            quantidade = PrinterUtils.formatarValor(quantidade, 2);
                        else
                            quantidade = PrinterUtils.formatarValor(quantidade, 0);

                        valorUnitario = PrinterUtils.formatarValor(valorUnitario, 2);

                        linhaAux = quantidade + " " + unidade + " x " + valorUnitario + " = " + valorLinha;

                        // When quantity, unit, price and value do not fit one line, they are split
                        // into two right-aligned rows, with the "=" value on the second.
                        if (linhaAux.length() > colunas) {
                            itensImprimir.add(PrinterUtils.completarTexto(quantidade + " " + unidade + " x " + valorUnitario, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
                            itensImprimir.add(PrinterUtils.completarTexto(" = " + valorLinha, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
                        } else
                            itensImprimir.add(PrinterUtils.completarTexto(linhaAux, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                        // Running total for the adjustment rows. It starts from the printed value,
                        // subtracts the discount and then adds the surcharge, and each row shows
                        // the amount after its own step.
                        BigDecimalEx total = new BigDecimalEx(valorLinha);

                        total = total.subtract(desconto);

                        if (new BigDecimalEx(desconto).maiorQue(0))
                            itensImprimir.add(PrinterUtils.completarTexto(" desconto de " + desconto + " = " + total.formatar(2), colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                        total = total.add(acrescimo);

                        if (new BigDecimalEx(acrescimo).maiorQue(0))
                            itensImprimir.add(PrinterUtils.completarTexto(" outras despesas " + acrescimo + " = " + total.formatar(2), colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                        // The per-item IPI and ICMS-ST rows appear only when the value is
                        // positive.
                        if (ipi.maiorQue(0))
                            itensImprimir.add(PrinterUtils.completarTexto(" IPI = " + PrinterUtils.formatarValor(ipi.toString(), 2), colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                        if (icmsSt.maiorQue(0))
                            itensImprimir.add(PrinterUtils.completarTexto(" ICMS-ST = " + PrinterUtils.formatarValor(icmsSt.toString(), 2), colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                        itensImprimir.add("");

                        imprimirGrupo(itensImprimir, false);

                        item = PrinterUtils.getTagValue(itens, "item", "numero=\"" + (++i) + "\"", false);
                    }

                    BigDecimalEx totalIPI = new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "totalIPI"));
                    BigDecimalEx totalICMSST = new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "totalICMSST"));
                    BigDecimalEx totalBonificacao = new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "totalBonificacao"));
                    BigDecimalEx totalConsignacao = new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "totalConsignacao"));

                    // The items total and its breakdown appear only when at least one of the IPI,
                    // ICMS-ST, bonificacao or consignacao totals is positive. Otherwise the items
                    // section ends with just the SUB-TOTAL row.
                    if (totalIPI.maiorQue(0) || totalICMSST.maiorQue(0) || totalBonificacao.maiorQue(0) || totalConsignacao.maiorQue(0)) {
                        adicionaTotalAoGrupo(itensImprimir, "TOTAL DOS ITENS", new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "totalProdutos")).toString());

                        if (totalBonificacao.maiorQue(0))
                            adicionaTotalAoGrupo(itensImprimir, "TOTAL BONIFICACAO", totalBonificacao.toString());

                        if (totalConsignacao.maiorQue(0))
                            adicionaTotalAoGrupo(itensImprimir, "TOTAL CONSIGNACAO", totalConsignacao.toString());

                        if (totalIPI.maiorQue(0))
                            adicionaTotalAoGrupo(itensImprimir, "TOTAL IPI", totalIPI.toString());

                        if (totalICMSST.maiorQue(0))
                            adicionaTotalAoGrupo(itensImprimir, "TOTAL ICMS-ST", totalICMSST.toString());
                    }

                    adicionaTotalAoGrupo(itensImprimir, "SUB-TOTAL", new BigDecimalEx(PrinterUtils.getTagValue(totalizacao, "subTotal")).toString());

                    imprimirGrupo(itensImprimir);
                }
            }

            // For every type except "7", discounts and surcharges are shown when present and
            // non-zero. Freight is shown only when positive and is read from the root XML, not
            // from totalizacao.
            if (!tipoAtendimento.equals("7")) {
                String totalDescontos = PrinterUtils.getTagValue(totalizacao, "totalDescontos");
                String totalAcrescimos = PrinterUtils.getTagValue(totalizacao, "totalAcrescimos");
                String frete = PrinterUtils.getTagValue(xml, "frete_valor");

                if (!totalDescontos.isEmpty() && !(new BigDecimalEx(totalDescontos)).igualA(0))
                    adicionaTotalAoGrupo(itensImprimir, "DESCONTO", totalDescontos);

                if (!totalAcrescimos.isEmpty() && !(new BigDecimalEx(totalAcrescimos)).igualA(0))
                    adicionaTotalAoGrupo(itensImprimir, "ACRESCIMO", totalAcrescimos);

                if (!frete.isEmpty() && (new BigDecimalEx(frete)).maiorQue(0))
                    adicionaTotalAoGrupo(itensImprimir, "FRETE", (new BigDecimalEx(frete)).toString());
            }

            // The final total row is labelled TOTAL A RECEBER for "7" and TOTAL for all other
            // types. Both labels fit inside the label area of adicionaTotalAoGrupo, which leaves
            // room for the value.
            if (tipoAtendimento.equals("7"))
                adicionaTotalAoGrupo(itensImprimir, "TOTAL A RECEBER ", PrinterUtils.getTagValue(totalizacao, "total"));
            else
                adicionaTotalAoGrupo(itensImprimir, "TOTAL ", PrinterUtils.getTagValue(totalizacao, "total"));

            imprimirGrupo(itensImprimir);

            // Payments are printed whether or not the detail part was, and only when a pagamentos
            // tag exists.
            String pagamentos = PrinterUtils.getTagValue(xml, "pagamentos");

            if (!pagamentos.isEmpty()) {
                itensImprimir.add("FORMA DE PAGAMENTO");
                itensImprimir.add("");

                String pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"1\"", false);
                int i = 1;

                while (!pagamento.isEmpty()) {
                    String meioPagamento = PrinterUtils.getTagValue(pagamento, "meioPagamento");
                    String condicaoPagamento = PrinterUtils.getTagValue(pagamento, "condicaoPagamento");
                    String valor = PrinterUtils.getTagValue(pagamento, "valor");

                    itensImprimir.add(meioPagamento);
                    // The condition goes on the left and the value is right-aligned in the
                    // remaining colunas - length - 1 characters. For example, a 7-character
                    // condition leaves 24 columns for the value at 32.
                    itensImprimir.add(condicaoPagamento + " " + PrinterUtils.completarTexto(PrinterUtils.formatarValor(valor, 2, 12), colunas - condicaoPagamento.length() - 1, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                    String parcelas = PrinterUtils.getTagValue(pagamento, "parcelas");

                    if (!parcelas.isEmpty()) {
                        String parcela = PrinterUtils.getTagValue(parcelas, "parcela", "numero=\"1\"", false);
                        int j = 1;

                        // Installment rows use 10 characters for the number, 10 for the due date
                        // and 12 for the value. The number printed is the loop counter j, not a
                        // tag value.
                        itensImprimir.add("Parcela   Vencimento     Valor");

                        while (!parcela.isEmpty()) {
                            String vencimento = PrinterUtils.getTagValue(parcela, "vencimento");
                            String parcelaValor = PrinterUtils.getTagValue(parcela, "valor");

                            itensImprimir.add(PrinterUtils.completarTexto("" + (j), 10, " ", PrinterUtils.ALINHAMENTO_ESQUERDA) + PrinterUtils.completarTexto(vencimento, 10, " ", PrinterUtils.ALINHAMENTO_ESQUERDA) + PrinterUtils.completarTexto(PrinterUtils.formatarValor(parcelaValor, 2, 12), 12, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                            parcela = PrinterUtils.getTagValue(parcelas, "parcela", "numero=\"" + (++j) + "\"", false);
                        }
                    }

                    pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"" + (++i) + "\"", false);

                    // A blank line separates payments only when another payment follows.
                    if (!pagamento.isEmpty())
                        itensImprimir.add("");
                }

                String troco = PrinterUtils.getTagValue(totalizacao, "totalTroco");

                // Change is skipped when the tag is empty or reads exactly "0.00"; the comparison
                // is on the text.
                if (!troco.isEmpty() && !troco.equals("0.00")) {
                    itensImprimir.add("");
                    adicionaTotalAoGrupo(itensImprimir, "TROCO", troco);
                }

                imprimirGrupo(itensImprimir);
            }

            String observacao = PrinterUtils.getTagValue(xml, "observacao");

            // The observation is wrapped and printed in its own section whenever the tag is
            // non-empty.
            if (!observacao.isEmpty()) {
                itensImprimir.add("OBSERVACAO");
                itensImprimir.add("");
                adicionaLinhaAoGrupo(itensImprimir, observacao);
                imprimirGrupo(itensImprimir);
            }
        } catch (Exception e) {
            // Any exception while rendering ends the document early. The message uses tipoNFe as
            // the document label.
            erro = "Erro ao imprimir " + tipoNFe + ":\n" + e.getMessage();
            e.printStackTrace();
        }

        // Success means erro is empty. The validation branches return early with a message,
        // exceptions set one here, and a primitive that fails to encode a line also leaves one
        // behind.
        return erro.isEmpty();
    }

    /**
     * Renders a sales summary. After validation it prints a header, the company, the seller, the
     * optional vehicle stock, the sales payments, the received values, the observation and a
     * signature block. Returns true when erro is still empty.
     */
    private boolean imprimirResumoVendas(String xml) {
        erro = "";

        try {
            String cabecalho = PrinterUtils.getTagValue(xml, "cabecalho");

            if (cabecalho.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando o cabecalho).";
                return false;
            }

            String unidadeNegocio = PrinterUtils.getTagValue(xml, "unidadeNegocio");

            if (unidadeNegocio.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando dados da unidade de negócio).";
                return false;
            }

            String resumoVendas = PrinterUtils.getTagValue(xml, "resumoVendas");
            String recebimentoValores = PrinterUtils.getTagValue(xml, "recebimentoValores");
            String estoqueVeiculo = PrinterUtils.getTagValue(xml, "estoqueVeiculo");

            // At least one of resumoVendas, recebimentoValores and estoqueVeiculo must be present.
            if (resumoVendas.isEmpty() && recebimentoValores.isEmpty() && estoqueVeiculo.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando dados das vendas).";
                return false;
            }

            String totalVendas = PrinterUtils.getTagValue(resumoVendas, "total");
            String totalRecebimentos = PrinterUtils.getTagValue(recebimentoValores, "total");

            // When there is no stock block, at least one of the two totals must be present. A
            // summary made only of stock passes with no totals.
            if (totalVendas.isEmpty() && totalRecebimentos.isEmpty() && estoqueVeiculo.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando total vendido).";
                return false;
            }

            String tipoAtendimento = PrinterUtils.getTagValue(cabecalho, "tipoAtendimento");
            String dataImpressao = PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(cabecalho, "dataImpressao"));
            String dataInicial = PrinterUtils.getTagValue(cabecalho, "dataInicial");
            String dataFinal = PrinterUtils.getTagValue(cabecalho, "dataFinal");
            String observacao = PrinterUtils.getTagValue(xml, "observacao");
            String vendedor = PrinterUtils.getTagValue(xml, "vendedor");
            // Here the vehicle text is read from the localizacao tag; the stock printout reads a
            // veiculo tag instead.
            String veiculo = PrinterUtils.getTagValue(xml, "localizacao");
            String razaoSocial = PrinterUtils.getTagValue(unidadeNegocio, "razaoSocial");
            String documento = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(unidadeNegocio, "cnpj"));

            List<String> itens = new ArrayList<>();

            itens.add(PrinterUtils.centralizarTexto("RESUMO DE VENDAS", colunas));
            itens.add("");
            itens.add("Data " + dataImpressao);

            adicionaLinhaAoGrupo(itens, "Periodo de " + dataInicial + " ate " + dataFinal);

            // The atendimento type line is added only when the cabecalho has one.
            if (!tipoAtendimento.isEmpty())
                adicionaLinhaAoGrupo(itens, "Tipo de atendimento " + tipoAtendimento);

            imprimirGrupo(itens);

            String ieEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "ie");
            String enderecoEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "endereco").concat(", ").concat(PrinterUtils.getTagValue(unidadeNegocio, "numero"));
            String complementoEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "complemento");
            String bairroEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "bairro");
            String cepEmpresa = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(unidadeNegocio, "cep"));
            String cidadeEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "cidade").concat(" - ").concat(PrinterUtils.getTagValue(unidadeNegocio, "estado"));
            String telefoneEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "telefone");
            String linhaAux;

            itens.add("Empresa");
            itens.add("");
            adicionaLinhaAoGrupo(itens, razaoSocial);
            itens.add((Utils.somenteNumeros(documento).length() == 11 ? "CPF " : "CNPJ ") + documento);
            itens.add("IE " + ieEmpresa);
            itens.add("");

            if (!complementoEmpresa.isEmpty())
                adicionaLinhaAoGrupo(itens, enderecoEmpresa + " - " + complementoEmpresa);
            else
                adicionaLinhaAoGrupo(itens, enderecoEmpresa);

            linhaAux = "Bairro " + bairroEmpresa + " - CEP " + cepEmpresa;

            if (linhaAux.length() > colunas) {
                itens.add("Bairro " + bairroEmpresa);
                itens.add("CEP " + cepEmpresa);
            } else
                itens.add(linhaAux);

            itens.add(cidadeEmpresa);

            if (!telefoneEmpresa.isEmpty())
                itens.add("Telefone " + telefoneEmpresa);

            imprimirGrupo(itens);

            if (!vendedor.isEmpty()) {
                // The section heading mentions the vehicle only when a vehicle text exists, and
                // the seller section is printed only when vendedor is present.
                itens.add(!veiculo.isEmpty() ? "VENDEDOR/VEICULO" : "VENDEDOR");
                itens.add("");

                adicionaLinhaAoGrupo(itens, vendedor);

                if (!veiculo.isEmpty())
                    adicionaLinhaAoGrupo(itens, veiculo);

                imprimirGrupo(itens);
            }

            if (!estoqueVeiculo.isEmpty()) {
                String produtos = PrinterUtils.getTagValue(estoqueVeiculo, "produtos");

                if (!produtos.isEmpty()) {
                    itens.add("");
                    itens.add(PrinterUtils.centralizarTexto("ESTOQUE DO VEICULO", colunas));
                    itens.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita("PRODUTO", "ESTOQUE", colunas));
                    itens.add("");

                    // The first product is the first produto tag, found without an attribute
                    // filter. Later ones are found only by numero 2, 3 and onward, stopping at the
                    // first missing number.
                    String produto = PrinterUtils.getTagValue(produtos, "produto");
                    int i = 1;

                    while (!produto.isEmpty()) {
                        itens.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita(PrinterUtils.getTagValue(produto, "nome"), PrinterUtils.getTagValue(produto, "estoque"), colunas));
                        itens.add("");

                        produto = PrinterUtils.getTagValue(produtos, "produto", "numero=\"" + (++i) + "\"", false);

                        // Each product is flushed right after the next one is looked up, and
                        // without a separator. By the time of the closing call below the list is
                        // empty, so that call prints only a blank line and a rule.
                        imprimirGrupo(itens, false);
                    }

                    imprimirGrupo(itens);
                }
            }

            try {
                // One-second pause between the stock section and the payment sections; an
                // interruption is only logged.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!resumoVendas.isEmpty()) {
                String pagamentos = PrinterUtils.getTagValue(resumoVendas, "pagamentos");

                if (!pagamentos.isEmpty()) {
                    itens.add("");
                    itens.add(PrinterUtils.centralizarTexto("PRESTACAO DE CONTAS", colunas));
                    itens.add("");

                    // Sum of every listed payment's valorTotal, printed as TOTAL DOS PAGAMENTOS.
                    // TOTAL VENDIDO comes straight from the resumoVendas total tag, so the two
                    // rows are computed independently.
                    BigDecimalEx total = new BigDecimalEx();
                    String pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento");
                    int i = 1;

                    while (!pagamento.isEmpty()) {
                        String meioCondicaoPagamento = PrinterUtils.getTagValue(pagamento, "meioCondicaoPagamento");
                        String pagamentoTotal = PrinterUtils.getTagValue(pagamento, "valorTotal");

                        // Each payment row is flushed on its own, with a trailing blank line and
                        // no separator.
                        adicionaTotalAoGrupo(itens, meioCondicaoPagamento, pagamentoTotal);

                        itens.add("");

                        imprimirGrupo(itens, false);

                        total = total.add(pagamentoTotal);

                        pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"" + (++i) + "\"", false);
                    }

                    itens.add("");
                    adicionaTotalAoGrupo(itens, "TOTAL DOS PAGAMENTOS", total.toString());

                    // Change and bonificacao rows are skipped when the tag is empty or reads
                    // exactly "0.00".
                    String troco = PrinterUtils.getTagValue(resumoVendas, "troco");

                    if (!troco.isEmpty() && !troco.equals("0.00"))
                        adicionaTotalAoGrupo(itens, "TROCO", troco);

                    String bonificado = PrinterUtils.getTagValue(resumoVendas, "bonificacao");

                    if (!bonificado.isEmpty() && !bonificado.equals("0.00"))
                        adicionaTotalAoGrupo(itens, "BONIFICACAO", bonificado);

                    itens.add("");
                    adicionaTotalAoGrupo(itens, "TOTAL VENDIDO", totalVendas);

                    imprimirGrupo(itens);
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!recebimentoValores.isEmpty()) {
                String pagamentos = PrinterUtils.getTagValue(recebimentoValores, "pagamentos");

                if (!pagamentos.isEmpty()) {
                    itens.add("");
                    itens.add(PrinterUtils.centralizarTexto("RECEBIMENTO DE VALORES", colunas));
                    itens.add("");

                    // Same accumulation as for sales, but over the recebimentoValores payments. It
                    // closes with the TOTAL RECEBIDO tag value.
                    BigDecimalEx total = new BigDecimalEx();
                    String pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento");
                    int i = 1;

                    while (!pagamento.isEmpty()) {
                        String meioCondicaoPagamento = PrinterUtils.getTagValue(pagamento, "meioCondicaoPagamento");
                        String pagamentoTotal = PrinterUtils.getTagValue(pagamento, "valorTotal");

                        adicionaTotalAoGrupo(itens, meioCondicaoPagamento, pagamentoTotal);

                        itens.add("");

                        imprimirGrupo(itens, false);

                        total = total.add(pagamentoTotal);

                        pagamento = PrinterUtils.getTagValue(pagamentos, "pagamento", "numero=\"" + (++i) + "\"", false);
                    }

                    itens.add("");
                    adicionaTotalAoGrupo(itens, "TOTAL DOS PAGAMENTOS", total.toString());

                    String troco = PrinterUtils.getTagValue(recebimentoValores, "troco");

                    if (!troco.isEmpty() && !troco.equals("0.00"))
                        adicionaTotalAoGrupo(itens, "TROCO", troco);

                    itens.add("");
                    adicionaTotalAoGrupo(itens, "TOTAL RECEBIDO", totalRecebimentos);

                    imprimirGrupo(itens);
                }
            }

            if (!observacao.isEmpty()) {
                itens.add("OBSERVACAO");
                itens.add("");
                adicionaLinhaAoGrupo(itens, observacao);
                imprimirGrupo(itens);
            }

            // The closing signature block is printed without a separator, so no rule follows the
            // final line.
            itens.add("");
            itens.add(PrinterUtils.centralizarTexto("___/___/______", colunas));
            itens.add("");
            itens.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", colunas));
            itens.add("");
            itens.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto("_", colunas - 2, "_"), colunas));

            imprimirGrupo(itens, false);
        } catch (Exception e) {
            erro = "Erro ao imprimir " + tipoNFe + ":\n" + e.getMessage();
            e.printStackTrace();
        }

        return erro.isEmpty();
    }

    /**
     * Prints the vehicle stock list. Unlike the summary, the header and company appear only when
     * imprimirSerrilhado() is true, and the vehicle comes from the veiculo tag. All products are
     * collected into one group that is flushed once after the loop.
     */
    private boolean imprimirEstoqueVeiculo(String xml) {
        erro = "";

        try {
            String cabecalho = PrinterUtils.getTagValue(xml, "cabecalho");

            if (cabecalho.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando dados do cabecalho).";
                return false;
            }

            String unidadeNegocio = PrinterUtils.getTagValue(xml, "unidadeNegocio");

            if (unidadeNegocio.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando dados da unidade de negócio).";
                return false;
            }

            String estoqueVeiculo = PrinterUtils.getTagValue(xml, "estoqueVeiculo");

            // A missing estoqueVeiculo tag is fatal here, unlike in the summary, where stock is
            // optional.
            if (estoqueVeiculo.isEmpty()) {
                erro = "O arquivo selecionado não possui dados válidos (faltando dados do estoque).";
                return false;
            }

            String dataImpressao = PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(cabecalho, "dataImpressao"));
            String vendedor = PrinterUtils.getTagValue(xml, "vendedor");
            String veiculo = PrinterUtils.getTagValue(xml, "veiculo");
            String razaoSocial = PrinterUtils.getTagValue(unidadeNegocio, "razaoSocial");
            String documento = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(unidadeNegocio, "cnpj"));

            List<String> itens = new ArrayList<>();

            if (imprimirSerrilhado()) {
                itens.add(PrinterUtils.centralizarTexto("ESTOQUE DO VEICULO", colunas));
                itens.add("");
                itens.add("Data " + dataImpressao);

                imprimirGrupo(itens);

                String ieEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "ie");
                String enderecoEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "endereco").concat(", ").concat(PrinterUtils.getTagValue(unidadeNegocio, "numero"));
                String complementoEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "complemento");
                String bairroEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "bairro");
                String cepEmpresa = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(unidadeNegocio, "cep"));
                String cidadeEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "cidade").concat(" - ").concat(PrinterUtils.getTagValue(unidadeNegocio, "estado"));
                String telefoneEmpresa = PrinterUtils.getTagValue(unidadeNegocio, "telefone");

                itens.add("Empresa");
                itens.add("");
                adicionaLinhaAoGrupo(itens, razaoSocial);
                itens.add((Utils.somenteNumeros(documento).length() == 11 ? "CPF " : "CNPJ ") + documento);
                itens.add("IE " + ieEmpresa);
                itens.add("");

                if (!complementoEmpresa.isEmpty())
                    adicionaLinhaAoGrupo(itens, enderecoEmpresa + " - " + complementoEmpresa);
                else
                    adicionaLinhaAoGrupo(itens, enderecoEmpresa);

                String linhaAux = "Bairro " + bairroEmpresa + " - CEP " + cepEmpresa;

                if (linhaAux.length() > colunas) {
                    itens.add("Bairro " + bairroEmpresa);
                    itens.add("CEP " + cepEmpresa);
                } else
                    itens.add(linhaAux);

                itens.add(cidadeEmpresa);

                if (!telefoneEmpresa.isEmpty())
                    itens.add("Telefone " + telefoneEmpresa);

                imprimirGrupo(itens);
            }

            if (!vendedor.isEmpty()) {
                itens.add(!veiculo.isEmpty() ? "VENDEDOR/VEICULO" : "VENDEDOR");
                itens.add("");
                adicionaLinhaAoGrupo(itens, vendedor);

                if (!veiculo.isEmpty())
                    adicionaLinhaAoGrupo(itens, veiculo);

                imprimirGrupo(itens);
            }

            String produtos = PrinterUtils.getTagValue(estoqueVeiculo, "produtos");

            // Without a produtos tag, the seller section is followed directly by the signature
            // block.
            if (!produtos.isEmpty()) {
                itens.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita("PRODUTO", "ESTOQUE", colunas));
                itens.add("");

                String produto = PrinterUtils.getTagValue(produtos, "produto");
                int i = 1;

                // As in the summary, the first produto is taken without a filter and later ones by
                // numero 2, 3 and so on. Here the rows only accumulate until the single flush
                // below.
                while (!produto.isEmpty()) {
                    itens.add(PrinterUtils.formatarAlinhamentoEsquerdaDireita(PrinterUtils.getTagValue(produto, "nome"), PrinterUtils.getTagValue(produto, "estoque"), colunas));
                    itens.add("");

                    produto = PrinterUtils.getTagValue(produtos, "produto", "numero=\"" + (++i) + "\"", false);
                }

                itens.add("");
                imprimirGrupo(itens);
            }

            itens.add("");
            itens.add(PrinterUtils.centralizarTexto("___/___/______", colunas));
            itens.add("");
            itens.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", colunas));
            itens.add("");
            itens.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto("_", colunas - 2, "_"), colunas));
            itens.add("");
            itens.add("");

            imprimirGrupo(itens, false);

            // Extra blank line after the signature block, printed through the base-class
            // primitive.
            imprimirLinhaEmBranco();
        } catch (Exception e) {
            erro = "Erro ao imprimir " + tipoNFe + ":\n" + e.getMessage();
            e.printStackTrace();
        }

        return erro.isEmpty();
    }

    /**
     * Prints the receipt stub of an authorised NF-e and, when imprimirSerrilhado() is true, a
     * simplified DANFE. The checks are nested in this order: infNFe present, a 44-digit access
     * key, a non-empty signature digest, complete protocol data, and a digest equal to digVal. The
     * first check that fails sets its message, and nothing is printed.
     */
    private boolean imprimirNFe(String xml) {
        erro = "";

        try {
            if (xml.indexOf("<infNFe ") > -1) {
                // Takes 53 characters starting at the first " Id=". These are the four characters
                // of " Id=", a quote, the three-letter "NFe" prefix, the 44 digits and a closing
                // quote. Stripping non-digits leaves the key. If " Id=" is absent, indexOf gives
                // -1 and substring throws, and the catch reports it.
                int posicao = xml.indexOf(" Id=");
                String chave = PrinterUtils.somenteNumeros(xml.substring(posicao, posicao + 53));

                if (chave.length() == 44) {
                    String signature = PrinterUtils.getTagValue(xml, "Signature");
                    String digestValue = PrinterUtils.getTagValue(signature, "DigestValue");

                    if (!digestValue.isEmpty()) {
                        String protNFe = PrinterUtils.getTagValue(xml, "protNFe");
                        String chNfe = PrinterUtils.getTagValue(protNFe, "chNFe");
                        String nProt = PrinterUtils.getTagValue(protNFe, "nProt");
                        String dhRecbto = PrinterUtils.mySQLDateTimeToString(PrinterUtils.getTagValue(protNFe, "dhRecbto"));
                        String digVal = PrinterUtils.getTagValue(protNFe, "digVal");

                        // chNFe, nProt, the converted dhRecbto and digVal must all be non-empty.
                        // An unparseable receipt date that converts to empty fails this check too.
                        if (!chNfe.isEmpty() && !nProt.isEmpty() && !dhRecbto.isEmpty() && !digVal.isEmpty()) {
                            // Printing continues only when the signature's DigestValue equals the
                            // digVal recorded in the authorisation protocol.
                            if (digestValue.equals(digVal)) {
                                String numero = PrinterUtils.formatarNFeNumero(PrinterUtils.getTagValue(xml, "nNF"));
                                String serie = PrinterUtils.getTagValue(xml, "serie");
                                String emit = PrinterUtils.getTagValue(xml, "emit");
                                String cnpj = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(emit, "CNPJ"));
                                String xNome = PrinterUtils.getTagValue(emit, "xNome");
                                List<String> itens = new ArrayList<>();
                                String dest = PrinterUtils.getTagValue(xml, "dest");
                                String destinatario = PrinterUtils.getTagValue(dest, "xNome");
                                String totais = PrinterUtils.getTagValue(xml, "ICMSTot");
                                String dhEmi = PrinterUtils.getTagValue(xml, "dhEmi");
                                // The emission date comes from dhEmi, falling back to the dEmi tag
                                // when dhEmi is empty.
                                String emissao = PrinterUtils.mySQLDateTimeToString(dhEmi.isEmpty() ? PrinterUtils.getTagValue(xml, "dEmi") : dhEmi);

                                // Stub sentence. The issuer label is CPF only when the formatted
                                // CNPJ tag has 11 digits, and the note total is formatted with two
                                // decimals.
                                String descricao = "Recebemos" +
                                        " de " + xNome + ", " + (PrinterUtils.somenteNumeros(cnpj).length() == 11 ? "CPF" : "CNPJ") + " " + cnpj +
                                        ", os produtos constantes na nota fiscal eletronica indicada abaixo. Emissao: " + emissao +
                                        ". " + tipoNFe + " de numero " + numero + ", serie " + serie + ". Valor total: " +
                                        new BigDecimalEx(PrinterUtils.getTagValue(totais, "vNF")).formatar(2) + ". Destinatario: " + destinatario;

                                adicionaLinhaAoGrupo(itens, descricao);

                                itens.add("");
                                itens.add(PrinterUtils.centralizarTexto("___/___/______", colunas));
                                itens.add("");
                                itens.add(PrinterUtils.centralizarTexto("Identificacao/Assinatura", colunas));
                                itens.add("");
                                itens.add(PrinterUtils.centralizarTexto(PrinterUtils.completarTexto("_", colunas - 2, "_"), colunas));
                                itens.add("");
                                itens.add("");

                                // The stub and signature are printed before the DANFE part, so
                                // they appear even when imprimirSerrilhado() is false.
                                imprimirGrupo(itens, false);

                                if (imprimirSerrilhado()) {
                                    String tipoNf = PrinterUtils.getTagValue(xml, "tpNF");

                                    // tpNF "0" prints as Entrada; any other value, including an
                                    // empty one, prints as Saida.
                                    tipoNf = tipoNf.equals("0") ? "0 - Entrada" : "1 - Saida";

                                    itens.add(PrinterUtils.centralizarTexto("DANFE SIMPLIFICADO", colunas));
                                    itens.add(PrinterUtils.centralizarTexto("Documento Auxiliar da", colunas));
                                    itens.add(PrinterUtils.centralizarTexto("Nota Fiscal Eletronica", colunas));
                                    itens.add("");
                                    itens.add("Numero: " + numero);
                                    itens.add("Serie: " + serie);
                                    itens.add("Tipo: ".concat(tipoNf));
                                    itens.add("");
                                    itens.add("Chave de acesso");
                                    // The 44-digit key is printed as two 22-digit lines.
                                    itens.add(chave.substring(0, 22));
                                    itens.add(chave.substring(22));
                                    itens.add("");
                                    itens.add("Autorizacao de uso");
                                    itens.add("Protocolo: " + nProt);
                                    itens.add("Data: " + dhRecbto);

                                    imprimirGrupo(itens);

                                    itens.add("Emissao: " + emissao);

                                    String dhSaiEnt = PrinterUtils.getTagValue(xml, "dhSaiEnt");

                                    // When dhSaiEnt is empty, it is rebuilt from the separate date
                                    // dSaiEnt and time hSaiEnt joined by a space. trim drops the
                                    // space when the time is missing.
                                    if (dhSaiEnt.isEmpty()) {
                                        dhSaiEnt = PrinterUtils.getTagValue(xml, "dSaiEnt");
                                        if (!dhSaiEnt.isEmpty())
                                            dhSaiEnt = (dhSaiEnt + " " + PrinterUtils.getTagValue(xml, "hSaiEnt")).trim();
                                    }

                                    if (!dhSaiEnt.isEmpty())
                                        adicionaLinhaAoGrupo(itens, "Data e hora de saida: " + PrinterUtils.mySQLDateTimeToString(dhSaiEnt));

                                    itens.add("");
                                    itens.add("Natureza da operacao");
                                    adicionaLinhaAoGrupo(itens, PrinterUtils.getTagValue(xml, "natOp"));

                                    imprimirGrupo(itens);

                                    String ieEmpresa = PrinterUtils.getTagValue(emit, "IE");
                                    String enderecoEmpresa = PrinterUtils.getTagValue(emit, "xLgr").concat(", ").concat(PrinterUtils.getTagValue(emit, "nro"));
                                    String complementoEmpresa = PrinterUtils.getTagValue(emit, "xCpl");
                                    String bairroEmpresa = PrinterUtils.getTagValue(emit, "xBairro");
                                    String cepEmpresa = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(emit, "CEP"));
                                    String cidadeEmpresa = PrinterUtils.getTagValue(emit, "xMun").concat(" - ").concat(PrinterUtils.getTagValue(emit, "UF"));
                                    String foneEmpresa = PrinterUtils.getTagValue(emit, "fone");
                                    String linhaAux;

                                    itens.add("Emitente");
                                    itens.add("");
                                    adicionaLinhaAoGrupo(itens, xNome);

                                    // CNPJ and IE share a line when they fit colunas; otherwise
                                    // they are split, with the IE spelled out as Inscricao
                                    // estadual.
                                    linhaAux = "CNPJ " + cnpj + " - IE " + ieEmpresa;

                                    if (linhaAux.length() > colunas) {
                                        itens.add("CNPJ " + cnpj);
                                        itens.add("Inscricao estadual " + ieEmpresa);
                                    } else
                                        itens.add(linhaAux);

                                    itens.add("");

                                    if (!complementoEmpresa.isEmpty())
                                        adicionaLinhaAoGrupo(itens, enderecoEmpresa + " - " + complementoEmpresa);
                                    else
                                        adicionaLinhaAoGrupo(itens, enderecoEmpresa);

                                    // Without a CEP only the Bairro is printed, for both the
                                    // issuer and the recipient.
                                    if (!cepEmpresa.isEmpty()) {
                                        linhaAux = "Bairro " + bairroEmpresa + " - CEP " + cepEmpresa;

                                        if (linhaAux.length() > colunas) {
                                            itens.add("Bairro " + bairroEmpresa);
                                            itens.add("CEP " + cepEmpresa);
                                        } else
                                            itens.add(linhaAux);
                                    } else
                                        itens.add("Bairro " + bairroEmpresa);

                                    itens.add(cidadeEmpresa);

                                    if (!foneEmpresa.isEmpty())
                                        itens.add("Telefone " + foneEmpresa);

                                    imprimirGrupo(itens);

                                    String xNomeDestinatario = PrinterUtils.getTagValue(dest, "xNome");
                                    String cnpjDestinatario = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(dest, "CNPJ"));
                                    String ieDestinatario = PrinterUtils.getTagValue(dest, "IE");
                                    String enderecoDestinatario = PrinterUtils.getTagValue(dest, "xLgr").concat(", ").concat(PrinterUtils.getTagValue(dest, "nro"));
                                    String complementoDestinatario = PrinterUtils.getTagValue(dest, "xCpl");
                                    String bairroDestinatario = PrinterUtils.getTagValue(dest, "xBairro");
                                    String cepDestinatario = PrinterUtils.formatarCEP(PrinterUtils.getTagValue(dest, "CEP"));
                                    String cidadeDestinatario = PrinterUtils.getTagValue(dest, "xMun").concat(" - ").concat(PrinterUtils.getTagValue(dest, "UF"));
                                    String foneDestinatario = PrinterUtils.getTagValue(dest, "fone");

                                    itens.add("Destinatario");
                                    itens.add("");
                                    adicionaLinhaAoGrupo(itens, xNomeDestinatario);

                                    // When the recipient has no CNPJ, a CPF line is printed
                                    // instead, formatted from the CPF tag.
                                    if (!cnpjDestinatario.isEmpty()) {
                                        linhaAux = "CNPJ " + cnpjDestinatario + " - IE " + ieDestinatario;

                                        if (linhaAux.length() > colunas) {
                                            itens.add("CNPJ " + cnpjDestinatario);
                                            itens.add("Inscricao estadual " + ieDestinatario);
                                        } else
                                            itens.add(linhaAux);
                                    } else
                                        itens.add("CPF " + PrinterUtils.formatarCPF(PrinterUtils.getTagValue(dest, "CPF")));

                                    itens.add("");

                                    if (!complementoDestinatario.isEmpty())
                                        adicionaLinhaAoGrupo(itens, enderecoDestinatario + " - " + complementoDestinatario);
                                    else
                                        adicionaLinhaAoGrupo(itens, enderecoDestinatario);

                                    if (!cepDestinatario.isEmpty()) {
                                        linhaAux = "Bairro " + bairroDestinatario + " - CEP " + cepDestinatario;

                                        if (linhaAux.length() > colunas) {
                                            itens.add("Bairro " + bairroDestinatario);
                                            itens.add("CEP " + cepDestinatario);
                                        } else
                                            itens.add(linhaAux);
                                    } else
                                        itens.add("Bairro " + bairroDestinatario);

                                    itens.add(cidadeDestinatario);

                                    if (!foneDestinatario.isEmpty())
                                        itens.add("Telefone " + foneDestinatario);

                                    imprimirGrupo(itens);

                                    String transp = PrinterUtils.getTagValue(xml, "transp");

                                    if (!transp.isEmpty()) {
                                        itens.add("Transportador");
                                        itens.add("");

                                        String modFrete = PrinterUtils.getTagValue(transp, "modFrete");
                                        String frete;

                                        // modFrete codes 0, 1, 2 and 9 get a label. Any other
                                        // value, or a missing tag, prints no freight line.
                                        switch (modFrete) {
                                            case "0":
                                                frete = "0-Emitente";
                                                break;
                                            case "1":
                                                frete = "1-Destinatario";
                                                break;
                                            case "2":
                                                frete = "2-Terceiros";
                                                break;
                                            case "9":
                                                frete = "9-Sem frete";
                                                break;
                                            default:
                                                frete = "";
                                                break;
                                        }

                                        if (!frete.isEmpty())
                                            itens.add("Frete por conta: ".concat(frete));

                                        String transporta = PrinterUtils.getTagValue(transp, "transporta");

                                        if (!transporta.isEmpty()) {
                                            itens.add("");
                                            adicionaLinhaAoGrupo(itens, PrinterUtils.getTagValue(transporta, "xNome"));

                                            String cnpjTransportador = PrinterUtils.formatarDocumento(PrinterUtils.getTagValue(transporta, "CNPJ"));
                                            String ieTransportador = PrinterUtils.getTagValue(transporta, "IE");

                                            // The transport company's IE is added only when
                                            // present. If there is no CNPJ, an optional CPF line
                                            // takes its place.
                                            if (!cnpjTransportador.isEmpty()) {
                                                linhaAux = "CNPJ " + cnpjTransportador;

                                                if (!ieTransportador.isEmpty())
                                                    linhaAux += " - IE " + ieTransportador;

                                                if (linhaAux.length() > colunas) {
                                                    itens.add("CNPJ " + cnpjTransportador);
                                                    itens.add("Inscricao estadual " + ieTransportador);
                                                } else
                                                    itens.add(linhaAux);
                                            } else {
                                                String cpfTransportador = PrinterUtils.getTagValue(transporta, "CPF");

                                                if (!cpfTransportador.isEmpty())
                                                    itens.add("CPF " + PrinterUtils.formatarCPF(cpfTransportador));
                                            }

                                            String enderecoTransportador = PrinterUtils.getTagValue(transporta, "xEnder");
                                            String cidadeTransportador = PrinterUtils.getTagValue(transporta, "xMun");
                                            String estadoTransportador = PrinterUtils.getTagValue(transporta, "UF");

                                            // City and state are joined with " - " only when both
                                            // exist; an empty city leaves just the state.
                                            if (!estadoTransportador.isEmpty())
                                                cidadeTransportador += cidadeTransportador.isEmpty() ? estadoTransportador : " - " + estadoTransportador;

                                            // A single blank line precedes the address and city
                                            // whenever either of them is printed.
                                            if (!enderecoTransportador.isEmpty() || !cidadeTransportador.isEmpty())
                                                itens.add("");

                                            if (!enderecoTransportador.isEmpty())
                                                adicionaLinhaAoGrupo(itens, enderecoTransportador);

                                            if (!cidadeTransportador.isEmpty())
                                                adicionaLinhaAoGrupo(itens, cidadeTransportador);
                                        }

                                        String veicTransp = PrinterUtils.getTagValue(transp, "veicTransp");

                                        if (!veicTransp.isEmpty()) {
                                            itens.add("");

                                            adicionaLinhaAoGrupo(itens, "Placa do veiculo: " + PrinterUtils.getTagValue(veicTransp, "placa") + " / UF: " + PrinterUtils.getTagValue(veicTransp, "UF"));
                                        }

                                        // Each vol tag returned by getTags becomes a block of six
                                        // lines. A blank line is added when indexOf places the
                                        // volume before the last position of the list.
                                        ArrayList<String> volumes = PrinterUtils.getTags(transp, "vol");

                                        if (!volumes.isEmpty()) {
                                            itens.add("");
                                            itens.add("Volumes transportados");
                                            itens.add("");

                                            for (String volume : volumes) {
                                                itens.add("Quantidade: " + PrinterUtils.getTagValue(volume, "qVol"));
                                                itens.add("Especie: " + PrinterUtils.getTagValue(volume, "esp", "", true));
                                                adicionaLinhaAoGrupo(itens, "Marca: " + PrinterUtils.getTagValue(volume, "marca", "", true));
                                                itens.add("Numero: " + PrinterUtils.getTagValue(volume, "nVol", "", true));
                                                itens.add("Peso bruto (KG): " + PrinterUtils.getTagValue(volume, "pesoB"));
                                                itens.add("Peso liquido (KG): " + PrinterUtils.getTagValue(volume, "pesoL"));

                                                if (volumes.indexOf(volume) < volumes.size() - 1)
                                                    itens.add("");
                                            }
                                        }

                                        imprimirGrupo(itens);
                                    }

                                    // Product section heading with the same fixed-width captions
                                    // used for atendimento items.
                                    String quantidadeCabecalho = PrinterUtils.completarTexto("Quantidade", 10, " ", PrinterUtils.ALINHAMENTO_DIREITA);
                                    String valorUnitarioCabecalho = PrinterUtils.completarTexto("Valor unit", 10, " ", PrinterUtils.ALINHAMENTO_DIREITA);
                                    String valorTotalCabecalho = PrinterUtils.completarTexto("Valor total", 12, " ", PrinterUtils.ALINHAMENTO_DIREITA);

                                    itens.add(PrinterUtils.centralizarTexto("DADOS DOS PRODUTOS", colunas));
                                    itens.add("");
                                    itens.add("Descricao");
                                    itens.add(PrinterUtils.completarTexto(quantidadeCabecalho + "   " + valorUnitarioCabecalho + "   " + valorTotalCabecalho, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
                                    itens.add("");

                                    imprimirGrupo(itens);

                                    BigDecimalEx totalGeral = new BigDecimalEx(0);
                                    // Products are the det tags with nItem 1, 2, 3 and so on,
                                    // stopping at the first missing number. Each one is flushed
                                    // without a separator.
                                    String item = PrinterUtils.getTagValue(xml, "det", "nItem=\"1\"", false);
                                    int i = 1;

                                    while (!item.isEmpty()) {
                                        String imposto = PrinterUtils.getTagValue(item, "imposto");
                                        // IPI is read only from the IPITrib group and stays zero
                                        // otherwise.
                                        String ipi = PrinterUtils.getTagValue(imposto, "IPI");
                                        BigDecimalEx ipiValor = new BigDecimalEx(0);

                                        if (!ipi.isEmpty()) {
                                            String ipiTrib = PrinterUtils.getTagValue(ipi, "IPITrib");

                                            if (!ipiTrib.isEmpty())
                                                ipiValor = new BigDecimalEx(PrinterUtils.getTagValue(ipiTrib, "vIPI"));
                                        }

                                        BigDecimalEx icmsStValor = new BigDecimalEx(0);
                                        BigDecimalEx fcpStValor = new BigDecimalEx(0);
                                        String icms = PrinterUtils.getTagValue(imposto, "ICMS");

                                        // ICMS-ST and FCP-ST are taken from the first of ICMS10,
                                        // ICMS30, ICMS70 and ICMS90 found in the item. Any other
                                        // ICMS group leaves both at zero.
                                        if (!icms.isEmpty()) {
                                            String icmsXx = PrinterUtils.getTagValue(icms, "ICMS10");

                                            if (!icmsXx.isEmpty()) {
                                                icmsStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vICMSST"));
                                                fcpStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vFCPST"));
                                            } else {
                                                icmsXx = PrinterUtils.getTagValue(icms, "ICMS30");

                                                if (!icmsXx.isEmpty()) {
                                                    icmsStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vICMSST"));
                                                    fcpStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vFCPST"));
                                                } else {
                                                    icmsXx = PrinterUtils.getTagValue(icms, "ICMS70");

                                                    if (!icmsXx.isEmpty()) {
                                                        icmsStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vICMSST"));
                                                        fcpStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vFCPST"));
                                                    } else {
                                                        icmsXx = PrinterUtils.getTagValue(icms, "ICMS90");

                                                        if (!icmsXx.isEmpty()) {
                                                            icmsStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vICMSST"));
                                                            fcpStValor = new BigDecimalEx(PrinterUtils.getTagValue(icmsXx, "vFCPST"));
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        String uCom = PrinterUtils.getTagValue(item, "uCom").toUpperCase();
                                        String qCom = PrinterUtils.getTagValue(item, "qCom");
                                        String vUnCom = PrinterUtils.getTagValue(item, "vUnCom");
                                        String vProd = PrinterUtils.getTagValue(item, "vProd");
                                        String desconto = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "vDesc"));
                                        String outroValor = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "vOutro"));

                                        itens.add("CFOP " + PrinterUtils.getTagValue(item, "CFOP"));
                                        itens.add(PrinterUtils.getTagValue(item, "xProd"));

                                        String valorLinha;

                                        // With a discount or other expense, the gross value is
                                        // qCom × vUnCom computed in double and formatted with two
                                        // decimals; otherwise vProd is printed. For example, 2 ×
                                        // 1.25 with a discount shows 2.50 before the adjustment
                                        // rows.
                                        if (new BigDecimalEx(desconto).maiorQue(0) || new BigDecimalEx(outroValor).maiorQue(0))
                                            valorLinha = PrinterUtils.formatarValor((Double.valueOf(qCom) * Double.valueOf(vUnCom)), 2);
                                        else
                                            valorLinha = PrinterUtils.formatarValor(vProd, 2);

                                        if (!uCom.equals("UN"))
                                            qCom = PrinterUtils.formatarValor(qCom, 2);
                                        else
                                            qCom = PrinterUtils.formatarValor(qCom, 0);

                                        vUnCom = PrinterUtils.formatarValor(vUnCom, 2);

                                        linhaAux = qCom + " " + uCom + " x " + vUnCom + " = " + valorLinha;

                                        if (linhaAux.length() > colunas) {
                                            itens.add(PrinterUtils.completarTexto(qCom + " " + uCom + " x " + vUnCom, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
                                            itens.add(PrinterUtils.completarTexto(" = " + valorLinha, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));
                                        } else
                                            itens.add(PrinterUtils.completarTexto(linhaAux, colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                                        BigDecimalEx total = new BigDecimalEx(valorLinha);

                                        total = total.subtract(desconto);

                                        if (new BigDecimalEx(desconto).maiorQue(0))
                                            itens.add(PrinterUtils.completarTexto(" desconto de " + desconto + " = " + total.formatar(2), colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                                        total = total.add(outroValor);

                                        if (new BigDecimalEx(outroValor).maiorQue(0))
                                            itens.add(PrinterUtils.completarTexto(" outras despesas " + outroValor + " = " + total.formatar(2), colunas, " ", PrinterUtils.ALINHAMENTO_DIREITA));

                                        // totalGeral adds each item's amount after discount and
                                        // other expenses. It is printed as SUB-TOTAL after the
                                        // loop, next to the note's own vProd total shown below.
                                        totalGeral = totalGeral.add(total);

                                        if (ipiValor.maiorQue(0))
                                            itens.add(PrinterUtils.completarTexto("Total do IPI: " + ipiValor.formatar(), colunas, " "));

                                        if (icmsStValor.maiorQue(0))
                                            itens.add(PrinterUtils.completarTexto("Total do ICMS-ST: " + icmsStValor.formatar(), colunas, " "));

                                        if (fcpStValor.maiorQue(0))
                                            itens.add(PrinterUtils.completarTexto("Total do FCP-ST: " + fcpStValor.formatar(), colunas, " "));

                                        String totalTrib = PrinterUtils.formatarValor(PrinterUtils.getTagValue(item, "vTotTrib"));

                                        // The per-item tax total appears only when the unit
                                        // setting TRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS is "S", which
                                        // requires Configuracoes.instance and its unit settings to
                                        // be available.
                                        if (!totalTrib.isEmpty() && Configuracoes.instance.getConfiguracoesUnidade().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S"))
                                            itens.add("Total dos impostos: " + totalTrib);

                                        itens.add("");

                                        imprimirGrupo(itens, false);

                                        item = PrinterUtils.getTagValue(xml, "det", "nItem=\"" + (++i) + "\"", false);
                                    }

                                    adicionaTotalAoGrupo(itens, "SUB-TOTAL", totalGeral.toString());

                                    imprimirGrupo(itens);
                                }

                                // These totals print whether or not the DANFE part did.
                                // adicionaTotalAoGrupo drops any row whose tag is empty, for
                                // example TOTAL DOS SERVICOS when the note has no ISSQNtot group.
                                adicionaTotalAoGrupo(itens, "TOTAL DOS PRODUTOS", PrinterUtils.getTagValue(totais, "vProd"));
                                adicionaTotalAoGrupo(itens, "TOTAL DOS SERVICOS", PrinterUtils.getTagValue(PrinterUtils.getTagValue(xml, "ISSQNtot"), "vServ"));
                                adicionaTotalAoGrupo(itens, "VALOR DO FRETE", PrinterUtils.getTagValue(totais, "vFrete"));
                                adicionaTotalAoGrupo(itens, "DESCONTO", PrinterUtils.getTagValue(totais, "vDesc"));
                                adicionaTotalAoGrupo(itens, "OUTRAS DESPESAS", PrinterUtils.getTagValue(totais, "vOutro"));
                                adicionaTotalAoGrupo(itens, "SUBST. TRIBUTARIA", PrinterUtils.getTagValue(totais, "vST"));
                                adicionaTotalAoGrupo(itens, "IPI", PrinterUtils.getTagValue(totais, "vIPI"));

                                String totalTrib = PrinterUtils.getTagValue(totais, "vTotTrib");

                                // The note-level tax total follows the same configuration flag as
                                // the per-item one.
                                if (!totalTrib.isEmpty() && Configuracoes.instance.getConfiguracoesUnidade().getTRIBUTACAO_EXIBIR_TOTAL_TRIBUTOS().equals("S")) {
                                    itens.add("");
                                    adicionaTotalAoGrupo(itens, "TOTAL DOS IMPOSTOS", totalTrib);
                                }

                                itens.add("");
                                adicionaTotalAoGrupo(itens, "TOTAL DA NOTA", PrinterUtils.getTagValue(totais, "vNF"));

                                imprimirGrupo(itens);
                                // The heading is added after the flush, so it opens the last
                                // group.
                                itens.add("Informacoes complementares");
                                itens.add("");

                                // 1.5-second pause before the last group. An InterruptedException
                                // here reaches the outer catch and is reported as a print error.
                                Thread.sleep(1500);

                                // infCpl is split at each ";" and each piece is wrapped
                                // separately. Without infCpl, the split yields a single empty
                                // piece.
                                String[] infCpl = PrinterUtils.getTagValue(xml, "infCpl").split(";");

                                for (String linha : infCpl)
                                    adicionaLinhaAoGrupo(itens, linha);

                                imprimirGrupo(itens);
                            } else
                                erro = "Os dados de autorização divergem dos dados da " + tipoNFe + ".";
                        } else
                            erro = "Não foram encontrado os dados de autorização da " + tipoNFe + ".";
                    } else
                        erro = "Não foram encontrado os dados da assinatura da " + tipoNFe + ".";
                } else
                    erro = "Não foi possível identificar a chave de acesso da " + tipoNFe + ".";
            } else
                erro = "O arquivo selecionado não é possui uma " + tipoNFe + " válida.";
        } catch (Exception e) {
            erro = "Erro ao imprimir " + tipoNFe + ":\n" + e.getMessage();
            e.printStackTrace();
        }

        return erro.isEmpty();
    }

    /**
     * Characters per line reported to the base class. At 32, the total rows split into a
     * 20-character label and a 12-character value.
     */
    @Override
    protected int getNumeroColunas() {
        return 32;
    }
}
