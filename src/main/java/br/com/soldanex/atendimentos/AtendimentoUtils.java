package br.com.soldanex.atendimentos;

import br.com.soldanex.utils.BigDecimalEx;

import java.util.List;

public class AtendimentoUtils {

    /**
     * Rateia o desconto, o acréscimo e o frete do atendimento entre os itens, na proporção do valor
     * de cada item sobre o total dos produtos. O último item com valor recebe a sobra do arredondamento,
     * assim a soma dos itens fecha com o total do atendimento.
     */
    public void calcularRateioAtendimento(Atendimento atendimento) {
        List<? extends AtendimentoItem> itens = atendimento.getITENS();

        BigDecimalEx totalProdutos = new BigDecimalEx(atendimento.getTOTAL_PRODUTOS());
        // Index of the last item with a positive value. It stays -1 when there is none, and then
        // every item gets zero shares.
        int ultimo = -1;
        BigDecimalEx somaItens = new BigDecimalEx();
        for (int i = 0; i < itens.size(); i++) {
            BigDecimalEx valor = new BigDecimalEx(itens.get(i).getVALOR_TOTAL());
            somaItens = somaItens.add(valor);
            if (valor.maiorQue(0)) {
                ultimo = i;
            }
        }
        // When the products total is zero or negative, the sum of item values is used as the base.
        if (totalProdutos.menorOuIgualA(0)) {
            totalProdutos = somaItens;
        }

        BigDecimalEx[] restantes = {
                new BigDecimalEx(atendimento.getTOTAL_DESCONTO_VALOR()).arredondar(),
                new BigDecimalEx(atendimento.getTOTAL_ACRESCIMO_VALOR()).arredondar(),
                new BigDecimalEx(atendimento.getFRETE_VALOR()).arredondar()
        };
        // totais keeps the original amounts as the base for each share, while restantes shrinks as
        // shares are taken.
        BigDecimalEx[] totais = restantes.clone();

        for (int i = 0; i < itens.size(); i++) {
            AtendimentoItem item = itens.get(i);
            BigDecimalEx proporcao = new BigDecimalEx();
            if (totalProdutos.maiorQue(0) && new BigDecimalEx(item.getVALOR_TOTAL()).maiorQue(0)) {
                proporcao = new BigDecimalEx(item.getVALOR_TOTAL()).divide(totalProdutos);
            }

            BigDecimalEx[] parcelas = new BigDecimalEx[3];
            for (int j = 0; j < 3; j++) {
                // Example: a discount of 10 over items worth 30 and 70 gives 3 to the first, and
                // the last takes the remaining 7.
                parcelas[j] = (i == ultimo ? restantes[j] : totais[j].multiply(proporcao).arredondar());
                // Items after the last positive one get zero. Zero-valued items before it also get
                // zero, through a zero proportion.
                if (i > ultimo) {
                    parcelas[j] = new BigDecimalEx();
                }
                restantes[j] = restantes[j].subtract(parcelas[j]);
            }

            item.setPERCENTUAL_RATEIO(proporcao.multiply(100).arredondar(4).toString());
            item.setDESCONTO_TOTALIZACAO(parcelas[0].toString());
            item.setACRESCIMO_TOTALIZACAO(parcelas[1].toString());
            item.setFRETE(parcelas[2].toString());
        }
    }

}
