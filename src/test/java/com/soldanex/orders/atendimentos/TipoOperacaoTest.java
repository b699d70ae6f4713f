/*
 * Checks every TipoOperacao's recorded code. Each code must be one character, unique, and map back
 * to the same constant through getUsandoCodigo. The four return-like types must be the ones an
 * order reports as a return and the only ones that block boletos. The fiscal-operation mapping in
 * TiposOperacoes is then checked in both directions.
 */
package com.soldanex.orders.atendimentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TipoOperacaoTest {

    @Test
    public void codigosGravadosSeparamVendasDeDevolucoes() {
        Set<TipoOperacao> devolucoes = EnumSet.of(TipoOperacao.OPERACAO_DEVOLUCAO, TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA,
                TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO, TipoOperacao.ACERTO_CONSIGNACAO);
        Set<String> codigos = new HashSet<>();
        BNAtendimento atendimento = new BNAtendimento();
        // The order type stays fixed as a pedido, so only TIPO_OPERACAO changes between
        // iterations.
        atendimento.setTIPO_ATENDIMENTO_TIPO(BNAtendimento.tipoPedido);

        for (TipoOperacao tipo : TipoOperacao.values()) {
            assertEquals(1, tipo.getTipo().length()); // podeEmitirBoleto monta uma classe de caracteres com eles
            // HashSet.add returns false on a repeat, so two constants sharing a code fail here.
            assertTrue(codigos.add(tipo.getTipo()));
            assertSame(tipo, TipoOperacao.getUsandoCodigo(tipo.getTipo()));

            atendimento.setTIPO_OPERACAO(tipo.getTipo());
            // The constant's name is the assertion message, so a failure names the offending type.
            assertEquals(tipo.name(), devolucoes.contains(tipo), atendimento.isOperacaoDevolucao());
            assertEquals(tipo.name(), !devolucoes.contains(tipo), atendimento.podeEmitirBoleto());
        }
        // An empty code matches no constant and yields null.
        assertNull(TipoOperacao.getUsandoCodigo(""));

        // operação fiscal da nota e volta
        assertEquals("1", TiposOperacoes.getOperacaoFiscal(""));
        // Both return subtypes have their own fiscal codes, 4 for damage returns and 6 for
        // comodato returns.
        assertEquals("4", TiposOperacoes.getOperacaoFiscal(TipoOperacao.OPERACAO_DEVOLUCAO_AVARIA.getTipo()));
        assertEquals("6", TiposOperacoes.getOperacaoFiscal(TipoOperacao.OPERACAO_DEVOLUCAO_COMODATO.getTipo()));
        // Each fiscal code has to survive the round trip to an operation type and back, so for
        // example "4" comes back as "4".
        for (String operacaoFiscal : new String[]{"1", "2", "3", "4", "6"}) {
            assertEquals(operacaoFiscal, TiposOperacoes.getOperacaoFiscal(TiposOperacoes.getTipoOperacaoPelaOperacaoFiscal(operacaoFiscal)));
        }
    }
}
