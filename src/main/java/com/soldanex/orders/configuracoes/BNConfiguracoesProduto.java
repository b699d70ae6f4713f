package com.soldanex.orders.configuracoes;

import java.io.Serializable;

/** Configurações de produtos da licença (nenhum campo é lido pelo aplicativo). */
public class BNConfiguracoesProduto implements Serializable {
}
