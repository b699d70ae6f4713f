/*
 * Exercises DatabaseHelper on the device database with no backend involved: orders, clients,
 * products, stock, receivables, routes and the upgrade of a legacy file. Each test seeds reference
 * rows with raw SQL through cadastros and saves an order through salvarPedido, so reads go through
 * the same path as downloaded data. The seller set in abrir is the one those orders name, and
 * fechar drops both database singletons so the next test gets newly opened helpers instead of this
 * test's ones.
 */
package com.soldanex.orders.componentes.database;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.configuracoes.BNVendedor;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.produtos.Estoque;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNRotas;
import com.soldanex.orders.shared.BNRotasCliente;
import com.soldanex.orders.shared.BNRotasExecucao;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Context context;
    private DatabaseHelper db;

    /**
     * Seller 10 matches the VENDEDOR of every order salvarPedido writes, and location 0 matches
     * the LOCALIZACAO of the stock row the stock test inserts.
     */
    @Before
    public void abrir() {
        context = RuntimeEnvironment.getApplication();
        BNVendedor vendedor = new BNVendedor();
        vendedor.setCODIGO("10");
        vendedor.setUNIDADE("1");
        vendedor.setLOCALIZACAO("0");
        Configuracoes.instance.setVendedor(vendedor);
        db = DatabaseHelper.getInstance(context);
    }

    @After
    public void fechar() {
        // Both singletons are cleared: DatabaseHelper through its own reset, and
        // SoldanexDatabaseHelper by closing and nulling its static instance, so getInstance in the
        // next test cannot hand back this test's open helper.
        DatabaseHelper.resetarInstancia();
        SoldanexDatabaseHelper.sInstance.close();
        SoldanexDatabaseHelper.sInstance = null;
    }

    /**
     * Runs the statements in the given order; the first one that fails throws and the rest are not
     * run.
     */
    private void sql(String... comandos) {
        for (String comando : comandos) db.getDatabase().execSQL(comando);
    }

    // pedido baixado do servidor: itens 2 x 10,00 e 1 x 5,50, pagamento de 25,50 em duas parcelas
    private void salvarPedido(String codigo, String cliente, String situacao, String data) throws Exception {
        // The JSON uses single quotes and unquoted keys, which org.json accepts. The two receipts
        // of 12.75 add up to the payment's 25.50; one falls due long in the past and the other far
        // ahead, so filters on due date can tell them apart.
        db.salvarAtendimentosBaixados(new JSONArray("[{CODIGO:'" + codigo + "', CLIENTE:'" + cliente + "', SITUACAO:'" + situacao
                + "', TIPO_ATENDIMENTO:'1', DATA:'" + data + "', VENDEDOR:'10', TOTAL_PRODUTOS:'25.50', TOTAL:'25.50', TABELA_PRECO:'',"
                + "ITENS:[{CODIGO:'" + codigo + "-1', ITEM:'1', PRODUTO:'P1', QUANTIDADE:'2', VALOR_UNITARIO:'10.00', VALOR_TOTAL:'20.00'},"
                + "{CODIGO:'" + codigo + "-2', ITEM:'2', PRODUTO:'P2', QUANTIDADE:'1', VALOR_UNITARIO:'5.50', VALOR_TOTAL:'5.50'}],"
                + "PAGAMENTOS:[{CODIGO:'" + codigo + "-PG', MEIO_PAGAMENTO:'M1', MEIO_PAGAMENTO_TIPO:'C', CONDICAO_PAGAMENTO:'C2', VALOR:'25.50',"
                + "INFORMACOES_ADICIONAIS:{NUMERO_DIAS:30}, RECEITAS:[{CODIGO:'" + codigo + "-R1', PAGAMENTO:'" + codigo + "-PG', PARCELA:'1', VALOR:'12.75', DATA_VENCIMENTO:'2000-01-10'},"
                + "{CODIGO:'" + codigo + "-R2', PAGAMENTO:'" + codigo + "-PG', PARCELA:'2', VALOR:'12.75', DATA_VENCIMENTO:'2999-02-10'}]}],"
                + "TEXTOS:{OBSERVACAO:'entregar cedo'}}]"), null);
    }

    /**
     * Client 100 gets a PESQUISA_MOBILE made of its name and nickname in lower case without
     * accents, plus a credit row with limit 100.00 and 10.00 used; client 200 has neither. Payment
     * method M1 has type C, the same type salvarPedido gives its payment, and product P1 has
     * barcode 789.
     */
    private void cadastros() {
        sql("INSERT INTO pessoas (CODIGO, NOME, APELIDO, STATUS, PESQUISA_MOBILE) VALUES ('100', 'Mercado São João', 'SJ', '0', 'mercado sao joao sj')",
                "INSERT INTO pessoas (CODIGO, NOME, STATUS) VALUES ('200', 'Padaria Central', '0')",
                "INSERT INTO pessoas_comercial_venda (PESSOA, LIMITE_CREDITO, CREDITO_UTILIZADO) VALUES ('100', '100.00', '10.00')",
                "INSERT INTO meios_pagamento (CODIGO, NOME, TIPO, STATUS) VALUES ('M1', 'Cartão', 'C', '0')",
                "INSERT INTO produtos (CODIGO, NOME, CODIGO_BARRAS, PESQUISA_MOBILE) VALUES ('P1', 'Café Torrado', '789', 'cafe torrado')",
                "INSERT INTO produtos (CODIGO, NOME, PESQUISA_MOBILE) VALUES ('P2', 'Açúcar', 'acucar')");
    }

    @Test
    public void pedidoComItensEPagamentosLidoComTotais() throws Exception {
        cadastros();
        salvarPedido("500", "100", "1", "2024-05-02 10:00:00");

        // The display names come from the rows cadastros inserted for client 100, product P1 and
        // payment method M1.
        BNAtendimento pedido = db.getDadosAtendimento("500");
        assertEquals("Mercado São João", pedido.getCLIENTE_EXIBICAO());
        assertEquals(2, pedido.getITENS().size());
        assertEquals("Café Torrado", pedido.getITENS().get(0).getPRODUTO_EXIBICAO());
        assertEquals("Cartão", pedido.getPAGAMENTOS().get(0).getMEIO_PAGAMENTO_EXIBICAO());
        assertEquals(Integer.valueOf(30), pedido.getPAGAMENTOS().get(0).getINFORMACOES_ADICIONAIS().getNUMERO_DIAS());
        assertEquals(2, pedido.getPAGAMENTOS().get(0).getRECEITAS().size());
        assertEquals("entregar cedo", pedido.getTEXTOS().getOBSERVACAO());
        BigDecimalEx itens = new BigDecimalEx("0");
        // Item totals 20.00 + 5.50 = 25.50 must equal the computed order total, and that total
        // must equal the 25.50 the order was saved with.
        for (BNAtendimentoItem item : pedido.getITENS()) itens = itens.add(item.getVALOR_TOTAL());
        assertTrue(itens.igualA(AtendimentoUtils.calcularTotalAtendimento(pedido)));
        assertTrue(new BigDecimalEx("25.50").igualA(AtendimentoUtils.calcularTotalAtendimento(pedido)));
        // An unknown code yields null rather than an empty order.
        assertNull(db.getDadosAtendimento("999"));
    }

    @Test
    public void pesquisaPorSituacaoTextoESincronizacao() throws Exception {
        cadastros();
        salvarPedido("500", "100", "1", "2024-05-02 10:00:00");
        salvarPedido("501", "200", "4", "2024-05-03 10:00:00");

        assertEquals(2, db.getAtendimentos(0, "").size());
        // Only client 100's search text holds these words without accents, so the query matches
        // order 500 alone.
        List<BNAtendimento> porTexto = db.getAtendimentos(0, "sao joao");
        assertEquals(1, porTexto.size());
        assertEquals("500", porTexto.get(0).getCODIGO());
        // The third argument filters on SITUACAO: '4' keeps only order 501, and the list '1,4'
        // below keeps both orders.
        assertEquals("501", db.getAtendimentos(0, "", "4", "", "").get(0).getCODIGO());
        assertEquals(2, db.getAtendimentos(0, "", "1,4", "1", "S").size());

        // finalizar no aparelho deixa o pedido pendente de envio (STATUS 2)
        BNAtendimento pedido = db.getDadosAtendimento("500");
        db.setSituacaoAtendimento(pedido, BNAtendimento.situacaoFinalizado, "");
        // Of the two orders, exactly one passes the '4' and 'N' filter once order 500 is
        // finalized.
        List<BNAtendimento> pendentes = db.getAtendimentos(0, "", "4", "", "N");
        assertEquals(1, pendentes.size());
        assertEquals("2", pendentes.get(0).getSTATUS());
        // Client 200 has only order 501.
        assertEquals(1, db.getAtendimentosCliente("200").size());
    }

    @Test
    public void clienteComEnderecosContatosECredito() throws Exception {
        cadastros();
        // Cities are written to the database of SoldanexDatabaseHelper, not DatabaseHelper's, so
        // the city name read below comes from that other database.
        SoldanexDatabaseHelper.getInstance(context).getDatabase().execSQL("INSERT INTO geral_cidades (CODIGO, ESTADO, NOME) VALUES (4314902, 43, 'Porto Alegre')");
        // E1 is inserted first but is not principal; E2 is principal and the read below expects it
        // at index 0, so the principal address comes first whatever the insertion order.
        sql("INSERT INTO pessoas_enderecos (CODIGO, PESSOA, PRINCIPAL, CIDADE, ENDERECO, EXCLUIDO) VALUES ('E1', '100', 'N', '', 'Rua B', 'N')",
                "INSERT INTO pessoas_enderecos (CODIGO, PESSOA, PRINCIPAL, CIDADE, ENDERECO, EXCLUIDO) VALUES ('E2', '100', 'S', '4314902', 'Rua A', 'N')",
                "INSERT INTO pessoas_telefones (CODIGO, PESSOA, TELEFONE, EXCLUIDO) VALUES ('T1', '100', '5551234', 'N')",
                "INSERT INTO pessoas_contatos (CODIGO, PESSOA, NOME, EXCLUIDO) VALUES ('K1', '100', 'Maria', 'N')",
                "INSERT INTO pessoas_emails (CODIGO, PESSOA, EMAIL, EXCLUIDO) VALUES ('X1', '100', 'sj@mercado.example', 'N')");
        salvarPedido("500", "100", "1", "2024-05-02 10:00:00");

        BNPessoa cliente = db.getDadosPessoa(db.getPessoa("100"));
        assertEquals("Rua A", cliente.getENDERECOS().get(0).getENDERECO());
        assertEquals("Porto Alegre", cliente.getENDERECOS().get(0).getCIDADE().getNOME());
        assertEquals(2, cliente.getENDERECOS().size());
        assertEquals("5551234", cliente.getTELEFONES().get(0).getTELEFONE());
        assertEquals("Maria", cliente.getCONTATOS().get(0).getNOME());
        // The nickname is returned when the client has one.
        assertEquals("SJ", db.getApelidoOuNomePessoa("100"));
        // crédito: 100 - 10 utilizado - 25,50 em aberto
        assertTrue(new BigDecimalEx("64.50").igualA(db.getCreditoDisponivelPessoa("100")));
        // A client without a credit row gives an empty string, not zero.
        assertEquals("", db.getCreditoDisponivelPessoa("200"));
    }

    @Test
    public void emailDeOutroCadastroRecusado() {
        cadastros();
        sql("INSERT INTO pessoas_emails (CODIGO, PESSOA, EMAIL, EXCLUIDO) VALUES ('X1', '100', 'sj@mercado.example', 'N')");
        // The same address in another case under a different e-mail code is refused, so the check
        // ignores case; the same address under its own code X1 is accepted, so a record does not
        // clash with itself.
        assertFalse(db.isEmailValido("SJ@mercado.example", "X2"));
        assertTrue(db.isEmailValido("sj@mercado.example", "X1"));
    }

    @Test
    public void produtoComTabelaDePrecoGradeEEstoqueAposVenda() throws Exception {
        cadastros();
        // Prices: 10.00 with no table or grade, 9.00 for table T2, 12.00 for grade G2; stock is 50
        // units at location 0 with nothing reserved.
        sql("INSERT INTO produtos_precos (PRODUTO, GRADE, TABELA_PRECO, PRECO_VENDA) VALUES ('P1', '', '', '10.00')",
                "INSERT INTO produtos_precos (PRODUTO, GRADE, TABELA_PRECO, PRECO_VENDA) VALUES ('P1', '', 'T2', '9.00')",
                "INSERT INTO produtos_precos (PRODUTO, GRADE, TABELA_PRECO, PRECO_VENDA) VALUES ('P1', 'G2', '', '12.00')",
                "INSERT INTO produtos_grades (PRODUTO, CODIGO, GRADE1_EXIBICAO) VALUES ('P1', 'G1', '250g')",
                "INSERT INTO produtos_grades (PRODUTO, CODIGO, GRADE1_EXIBICAO) VALUES ('P1', 'G2', '500g')",
                "INSERT INTO produtos_estoques (CODIGO, PRODUTO, GRADE, LOCALIZACAO, QUANTIDADE_ATUAL, QUANTIDADE_RESERVA) VALUES ('S1', 'P1', '', '0', '50', '0')");

        BNAtendimento atendimento = new BNAtendimento();
        atendimento.setTABELA_PRECO("T2");
        // With the order on table T2, the search returns the table price 9.00 instead of the base
        // 10.00.
        List<BNProduto> encontrados = db.getProdutos("cafe", null, 0, atendimento);
        assertEquals(1, encontrados.size());
        assertEquals("9.00", encontrados.get(0).getPRECOS().get(0).getPRECO_VENDA());
        assertEquals("10.00", db.getProdutoPreco("P1", "", ""));
        assertEquals("P1", db.getProdutos("789", null, 0, null).get(0).getCODIGO());

        // G1 has no price row of its own and falls back to the base 10.00, while G2 has its own
        // 12.00.
        ArrayList<BNProduto> grades = db.getProdutosInformacoesGrade(db.getDadosProduto("P1"), new BNAtendimento());
        assertEquals(2, grades.size());
        assertEquals("10.00", grades.get(0).getPRECOS().get(0).getPRECO_VENDA());
        assertEquals("12.00", grades.get(1).getPRECOS().get(0).getPRECO_VENDA());

        // a venda de 2 unidades reserva o estoque; desfeita a reserva, as 2 saem do estoque da unidade
        salvarPedido("500", "100", "1", "2024-05-02 10:00:00");
        BNAtendimento venda = db.getDadosAtendimento("500");
        // Leaves a single item: 2 units of P1.
        venda.getITENS().remove(1);
        Estoque.atualizarEstoqueSaida(context, venda);
        assertTrue(new BigDecimalEx("2").igualA(db.getDadosProduto("P1").getESTOQUE().getQUANTIDADE_RESERVA()));
        Estoque.desfazerReserva(context, venda);
        assertTrue(new BigDecimalEx("0").igualA(db.getDadosProduto("P1").getESTOQUE().getQUANTIDADE_RESERVA()));
        // 50 - 2 = 48 units remain once the reservation is undone.
        assertTrue(new BigDecimalEx("48").igualA(db.getDadosProduto("P1").getESTOQUE().getQUANTIDADE_ATUAL()));
        // The stored item is marked as no longer reserving.
        assertEquals("N", db.getDadosAtendimento("500").getITENS().get(0).getRESERVAR());
    }

    @Test
    public void receitasQuitadasPeloPagamentoEmCartao() throws Exception {
        cadastros();
        salvarPedido("500", "100", "1", "2024-05-02 10:00:00");

        // Both instalments are open, 12.75 + 12.75 = 25.50; with the flag set to true, only one
        // 12.75 is counted.
        assertTrue(new BigDecimalEx("25.50").igualA(db.getValorTotalParcelasEmAberto("100")));
        assertTrue(new BigDecimalEx("12.75").igualA(db.getValorTotalParcelasEmAberto("100", true)));
        assertEquals(2, db.getFinanceiroReceitasFuturasEmAberto("100", 0).size());
        // Each open receipt carries the name of its payment method from meios_pagamento.
        assertEquals("Cartão", db.getFinanceiroReceitasFuturasEmAberto("100", 0).get(0).getMEIO_PAGAMENTO_NOME());

        // Order 500's only payment is of type C, and settling its card receipts leaves nothing
        // open for client 100.
        db.liquidarReceitasCartaoAtendimento("500");
        assertTrue(new BigDecimalEx("0").igualA(db.getValorTotalParcelasEmAberto("100")));
        assertTrue(db.getFinanceiroReceitasFuturasEmAberto("100", 0).isEmpty());
    }

    @Test
    public void rotaIniciadaVisitadaEFinalizada() throws Exception {
        cadastros();
        sql("INSERT INTO rotas (CODIGO, NOME, ORDEM, EXCLUIDO) VALUES ('R1', 'Centro', '1', 'N')",
                "INSERT INTO rotas (CODIGO, NOME, ORDEM, EXCLUIDO) VALUES ('R2', 'Bairros', '2', 'N')",
                "INSERT INTO rotas_clientes (ROTA, CLIENTE, ORDEM) VALUES ('R1', '100', '1')",
                "INSERT INTO rotas_clientes (ROTA, CLIENTE, ORDEM) VALUES ('R1', '200', '2')");
        // Routes follow ORDEM: null gives R1, R1 gives R2, and after the last route it wraps back
        // to R1.
        BNRotas centro = db.getProximaRota(null);
        assertEquals("R1", centro.getCODIGO());
        assertEquals("R2", db.getProximaRota(centro).getCODIGO());
        assertEquals("R1", db.getProximaRota(db.getProximaRota(centro)).getCODIGO());

        // Starting the route creates the execution that getRotaAtiva returns until it is
        // finalized.
        db.setInicioRota(centro);
        BNRotasExecucao execucao = db.getRotaAtiva();
        assertEquals("Centro", execucao.getROTA().getNOME());
        assertFalse(db.isRotaFinalizada(execucao));

        // Of the route's two clients only client 100 now has an order, so one counts as visited;
        // the list marks the first entry attended and the second, client 200, not.
        salvarPedido("500", "100", "1", "2999-01-01 10:00:00");
        assertEquals(2, db.getNumeroClientesRota("R1"));
        assertEquals(1, db.getCountClientesVisitadosRota(execucao.getCODIGO()));
        List<BNRotasCliente> clientes = db.getClientesRota("R1", execucao.getCODIGO(), 0);
        assertTrue(clientes.get(0).isATENDIDO());
        assertFalse(clientes.get(1).isATENDIDO());
        assertEquals("Padaria Central", clientes.get(1).getCLIENTE_NOME());

        db.setRotaFinalizada(execucao);
        assertTrue(db.isRotaFinalizada(execucao));
        assertNull(db.getRotaAtiva());
    }
    @Test
    public void arquivoAntigoAtualizadoMantemLoginEConfiguracoes() {
        // A legacy file is built by hand: a login row, a token row and a pessoas_enderecos table
        // with only three columns.
        android.database.sqlite.SQLiteDatabase antigo = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("vendasExternas"), null);
        antigo.execSQL("CREATE TABLE login (IDENTIFICADOR_PAINEL TEXT, EMAIL TEXT)");
        antigo.execSQL("INSERT INTO login VALUES ('7', 'ana@example.com')");
        antigo.execSQL("CREATE TABLE tokens (LICENCA INTEGER, TOKEN_ACESSO TEXT)");
        antigo.execSQL("INSERT INTO tokens VALUES (7, 'abc')");
        antigo.execSQL("CREATE TABLE pessoas_enderecos (CODIGO VARCHAR(40) PRIMARY KEY, PESSOA TEXT, ENDERECO TEXT)");
        antigo.execSQL("INSERT INTO pessoas_enderecos VALUES ('E1', '100', 'Rua A')");
        // The version is set and the handle closed before the helper opens the same file, so the
        // helper starts from an old-version file.
        antigo.setVersion(60);
        antigo.close();

        // Opening under the legacy name must keep the login e-mail, the token and the old address
        // row, and must also create current tables such as atendimentos.
        DatabaseHelper legado = new DatabaseHelper(context, "vendasExternas");
        // alterTableUpdateColumnType rebuilds pessoas_enderecos, and the address row read below
        // must survive the rebuild.
        legado.alterTableUpdateColumnType(legado.getDatabase(), "pessoas_enderecos");
        assertEquals("ana@example.com", android.database.DatabaseUtils.stringForQuery(legado.getDatabase(), "SELECT EMAIL FROM login", null));
        assertEquals("abc", android.database.DatabaseUtils.stringForQuery(legado.getDatabase(), "SELECT TOKEN_ACESSO FROM tokens WHERE LICENCA = 7", null));
        assertEquals("Rua A", legado.getDadosEndereco("E1").getENDERECO());
        assertTrue(legado.tableExists(legado.getDatabase(), "atendimentos"));
        legado.close();
    }
}
