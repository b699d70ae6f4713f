/*
 * Reads a wrapped print document and checks it in order: the tipo tag must be one of the supported
 * names, and an md5 tag and a non-empty conteudo block must be present. The MD5 of the content,
 * enclosed in fixed prefix and suffix strings, must match the md5 tag. Once these pass, it fills
 * display fields from tags inside the content, depending on the type. Results are exposed through
 * getters. An empty getErro marks success, and on failure tipo and conteudo are cleared.
 */
package com.soldanex.orders.componentes.printer;

public class PrinterXMLText {

    /**
     * Every field starts as "" so the getters never return null. The constructor sets all values
     * and nothing changes them afterwards.
     */
    private String erro = "";
    private String tipo = "";
    private String conteudo = "";
    private String titulo = "";
    private String tituloArtigo = "";
    private String numero = "";
    private String nome = "";
    private String valor = "";

    /**
     * tipo is read with accents stripped, so it is matched against unaccented names.
     * String.matches requires the whole value to equal one of the alternatives.
     */
    public PrinterXMLText(String XML) {
        // Identifica o tipo
        tipo = PrinterUtils.getTagValue(XML, "tipo");
        this.tituloArtigo = "a";
        if (!tipo.equals("")) {
            // Verifica se eh um tipo valido
            if (tipo.matches("NF-e|NFC-e|SAT_CFe|Boleto|Atendimento|Resumo de vendas|Estoque do veiculo|Nota promissoria|Demonstrativo financeiro")) {
                // Pega o md5
                String md5 = PrinterUtils.getTagValue(XML, "md5");
                if (!md5.equals("")) {
                    // Pega o conteudo
                    conteudo = PrinterUtils.getTagValue(XML, "conteudo", "", false);
                    if (conteudo.equals("")) {
                        erro = "O arquivo selecionado não possui o conteúdo.";
                    } else {
                        // Confere o md5
                        if (!md5.equals(PrinterUtils.calcularMD5("fez" + conteudo + "sve"))) {
                            erro = "O arquivo selecionado possui um conteúdo inválido.";
                        } else {
                            // Recupera as propriedades do arquivo
                            if (tipo.matches("NF-e|NFC-e")) {
                                titulo = tipo;
                                numero = PrinterUtils.getTagValue(conteudo, "nNF") + " / série " + PrinterUtils.getTagValue(conteudo, "serie");
                                // Nested lookups first isolate the dest block and then read xNome
                                // inside it, so an xNome elsewhere in the content is ignored. An
                                // empty name is replaced with "AO CONSUMIDOR".
                                nome = PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "dest"), "xNome");
                                // When vNF is missing, formatarValor returns "", leaving only the
                                // currency prefix.
                                valor = "R$ " + PrinterUtils.formatarValor(PrinterUtils.getTagValue(conteudo, "vNF"));
                                if (nome.equals("")) {
                                    nome = "AO CONSUMIDOR";
                                }
                            } else if (tipo.equals("Atendimento")) {
                                // This local variable shadows the field, so the type read here
                                // never replaces the validated document type.
                                String tipo = PrinterUtils.getTagValue(conteudo, "tipoAtendimento");
                                // tituloArtigo stays "a" unless tipoAtendimento is exactly 1 or 2,
                                // in which case it becomes "o".
                                if (tipo.matches("1|2")) {
                                    this.tituloArtigo = "o";
                                }
                                titulo = PrinterUtils.getTagValue(conteudo, "tipoAtendimentoNome");
                                numero = PrinterUtils.getTagValue(conteudo, "numero");
                                nome = PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "cliente"), "nome");
                                valor = "$ " + PrinterUtils.formatarValor(PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "totalizacao"), "total"));
                            } else if (tipo.equals("Boleto")) {
                                titulo = "Boleto";
                                numero = PrinterUtils.getTagValue(conteudo, "xxx");
                                nome = PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "cliente"), "xxx");
                                valor = "R$ " + PrinterUtils.formatarValor(PrinterUtils.getTagValue(PrinterUtils.getTagValue(conteudo, "totalizacao"), "xxx"));
                            } else {
                                // The remaining supported types only get a title equal to their
                                // type name; numero, nome and valor stay empty.
                                titulo = tipo;
                            }
                        }
                    }
                } else {
                    erro = "O arquivo selecionado não possui o md5 para validação.";
                }
            } else {
                erro = "O tipo identificado no arquivo selecionado é inválido ou não é suportado (" + tipo + ").";
            }
        } else {
            erro = "O arquivo selecionado não possui a identificação do tipo.";
        }
        // Clearing tipo and conteudo after any error means callers cannot use content that failed
        // validation.
        if (!erro.equals("")) {
            tipo = "";
            conteudo = "";
        }
    }

    public String getErro() {
        return erro;
    }

    public String getTipo() {
        return tipo;
    }

    public String getConteudo() {
        return conteudo;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTituloArtigo() {
        return tituloArtigo;
    }

    public String getNumero() {
        return numero;
    }

    public String getNome() {
        return nome;
    }

    public String getValor() {
        return valor;
    }

}
