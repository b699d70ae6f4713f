package com.soldanex.orders.componentes;

/**
 * Monta XML simples sem depender de outras bibliotecas.
 * <p>
 * Com valor preenchido, gera a tag completa com o valor; com valor nulo ou vazio, gera apenas o fechamento da tag.
 * Atributos informados no nome (após o primeiro espaço) não são repetidos no fechamento.
 */
public class XmlBuilder {

    private StringBuilder xml;

    public XmlBuilder() {
        xml = new StringBuilder();
    }

    public void adicionarTag(String nome, String valor) {
        // Example: nome "item id=\"3\"" with valor "x" gives <item id="3">x</item>; with valor ""
        // only </item> is appended.
        if (valor == null || valor.isEmpty())
            xml.append("</").append(nome.replaceFirst(" .*$", "")).append(">");
        else
            xml.append("<").append(nome).append(">").append(valor).append("</").append(nome.replaceFirst(" .*$", "")).append(">");
    }


    @Override
    public String toString() {
        return xml.toString();
    }
}
