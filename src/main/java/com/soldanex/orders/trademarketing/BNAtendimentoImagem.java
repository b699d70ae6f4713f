package com.soldanex.orders.trademarketing;

import com.soldanex.orders.shared.BNBase;

/** Foto anexada a um atendimento (lista BNAtendimento.IMAGENS). */
public class BNAtendimentoImagem extends BNBase {
}
