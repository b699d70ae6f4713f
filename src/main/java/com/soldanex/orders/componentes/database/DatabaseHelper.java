/*
 * Local SQLite store for one license. The constructor declares every table as a BeanTable built by
 * reflection from bean classes, and onCreate and onUpgrade turn those declarations into schema.
 * The remaining methods map rows to beans and beans to rows. Device writes carry STATUS '1' or
 * '2'. DownloadTabelasTask pages server rows in without touching pending rows that have a CODIGO.
 * EnvioTask sends pending rows parent-first, then rewrites offline codes to server codes in every
 * referencing column. getInstance keeps one shared instance and rebuilds it when the stored schema
 * version differs.
 */
package com.soldanex.orders.componentes.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import br.com.soldanex.tributacao.CFOP;
import br.com.soldanex.utils.BigDecimalEx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanex.orders.BuildConfig;
import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNAtendimentoRecebimento;
import com.soldanex.orders.atendimentos.BNAtendimentoTexto;
import com.soldanex.orders.atendimentos.BNAtendimentoTipo;
import com.soldanex.orders.atendimentos.BNAtendimentoTransporteVolume;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.atendimentos.BNPagamentoInformacoesAdicionais;
import com.soldanex.orders.atendimentos.ReceitaEmAberto;
import com.soldanex.orders.comissoes.BNRegraComissionamento;
import com.soldanex.orders.comissoes.BNRegraComissionamentoParametro;
import com.soldanex.orders.componentes.RemoteServer;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.XmlBuilder;
import com.soldanex.orders.componentes.boletos.BNBoleto;
import com.soldanex.orders.componentes.boletos.BNBoletoPagamento;
import com.soldanex.orders.componentes.boletos.Boletos;
import com.soldanex.orders.componentes.tasks.AtualizarDataSincronizacaoTask;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.pessoas.BNPessoaAlvara;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.produtos.BNCategoria;
import com.soldanex.orders.produtos.BNProdutoGrade;
import com.soldanex.orders.produtos.BNRegraPrecificacao;
import com.soldanex.orders.produtos.BNRegraPrecificacaoParametros;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNAtendimentoPesquisaProduto;
import com.soldanex.orders.shared.BNCondicaoMeioPagamento;
import com.soldanex.orders.shared.BNCondicaoPagamento;
import com.soldanex.orders.shared.BNCondicaoPagamentoParcela;
import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNFinanceiroReceitaReferencia;
import com.soldanex.orders.shared.BNFormaEntrega;
import com.soldanex.orders.shared.BNKit;
import com.soldanex.orders.shared.BNLeituraBalanca;
import com.soldanex.orders.shared.BNLocalizacao;
import com.soldanex.orders.shared.BNMedicamentoDocumento;
import com.soldanex.orders.shared.BNMeioPagamento;
import com.soldanex.orders.shared.BNNCM;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaComercialVenda;
import com.soldanex.orders.shared.BNPessoaContato;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNPessoaFiscal;
import com.soldanex.orders.shared.BNPessoaMeta;
import com.soldanex.orders.shared.BNPessoaRelacionamento;
import com.soldanex.orders.shared.BNPessoaTelefone;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoArquivo;
import com.soldanex.orders.shared.BNProdutoCombustivelOrigem;
import com.soldanex.orders.shared.BNProdutoEstoque;
import com.soldanex.orders.shared.BNProdutoInformacoesAdicionais;
import com.soldanex.orders.shared.BNProdutoKit;
import com.soldanex.orders.shared.BNProdutoPreco;
import com.soldanex.orders.shared.BNProdutoTributario;
import com.soldanex.orders.shared.BNProdutoTributarioICMS;
import com.soldanex.orders.shared.BNProdutoTributarioICMSRepasse;
import com.soldanex.orders.shared.BNResumoVenda;
import com.soldanex.orders.shared.BNRotas;
import com.soldanex.orders.shared.BNRotasCliente;
import com.soldanex.orders.shared.BNRotasExecucao;
import com.soldanex.orders.shared.BNTabelaPreco;
import com.soldanex.orders.shared.BNUnidadeMedida;
import com.soldanex.orders.trademarketing.BNAtendimentoCadastroQuestionarioItem;
import com.soldanex.orders.trademarketing.BNAtendimentoQuestionario;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Banco de dados local de cada licença (arquivo "vendasExternas_<licença>", ver SoldanexDatabaseHelper.getNomeBancoDeDadosAtivo()).
 *
 * ======================================= TROCA DE DADOS COM O SERVIDOR =======================================
 * Servidor: o painel "legado" (RemoteServer.instance, https://mobile[-alpha|-beta].pedidos.example/), endereço
 * de sincronização de cada tabela = BeanTable.getUrlSincronizacao() = "sincronizar.php". RemoteServer acrescenta a
 * toda chamada UNIDADE_ATIVA, USUARIO_ATIVO, CHAVE, VERSAO (= BuildConfig.versaoBanco) e o marcador "sincronizar".
 * As tabelas e colunas são as declaradas no construtor abaixo (colunas = campos dos beans BN*, + STATUS onde há CODIGO).
 *
 * 1) Download - sincronizar(...): para cada tabela com SYNC_TYPE DOWNLOAD ou BOTH, na ordem declarada
 *    (produtos* apenas se sincronizarProdutos, pessoas* - exceto pessoas_vendedor - apenas se buscarClientes):
 *      GET sincronizar.php?tabela=<tabela>&searchStart=<n>&numberOfItens=500[&dataSincronizacao=<yyyy-MM-dd HH:mm:ss>][&localizacao=<código>]
 *        dataSincronizacao: última sincronização (SoldanexDatabaseHelper.getDataSincronizacao), ausente quando
 *        limparTabelas ou sem sincronização anterior = tabela completa; localizacao: ver setLocalizacaoImportandoNota.
 *    Resposta: {"STATUS":"0","TOTAL_REGISTROS":"<total de linhas da tabela>","REGISTROS":[{"<COLUNA>":"<valor>",...}],"MENSAGEM":""}
 *      ou STATUS diferente de "0" com MENSAGEM (erro), ou o texto "OFFLINE" / "ERRO" / "CONEXAO_LENTA".
 *    O aplicativo pede as páginas seguintes (searchStart += 500) enquanto searchStart + 500 < TOTAL_REGISTROS.
 *    Com limparTabelas, apaga antes da primeira página as linhas sincronizadas (STATUS '0') da tabela. Cada registro
 *    substitui a linha local de mesma chave (colunas desconhecidas são ignoradas; STATUS '0'), exceto linhas locais
 *    pendentes de envio (STATUS '1'/'2'); PESQUISA_MOBILE é calculada no aparelho a partir dos campos de pesquisa.
 *    Registro com EXCLUIDO = "S" fica gravado como excluído. Com alterarDataSincronizacao, ao final chama
 *    atualizar_data_sincronizacao.php?tipo=completa (AtualizarDataSincronizacaoTask).
 *
 * 2) Envio - syncToServer(...): para cada tabela com SYNC_TYPE UPLOAD ou BOTH, na ordem de TABELAS_ENVIO
 *    (pais antes dos filhos), as linhas com STATUS '1' (criada) ou '2' (alterada):
 *      POST sincronizar.php?tabela=<tabela>   (multipart, campo REGISTROS = JSON array das linhas, todas as colunas, com STATUS)
 *    Resposta: {"STATUS":"0","REGISTROS":[{"CODIGO":"<código enviado>","CODIGO_SERVIDOR":"<código no servidor>"}],"MENSAGEM":""}
 *      (tabelas sem CODIGO, como pessoas_vendedor: REGISTROS pode vir vazio).
 *    O aplicativo marca as linhas enviadas com STATUS '0' e troca o código offline (UUID) pelo CODIGO_SERVIDOR na
 *    tabela e nas colunas que o referenciam (REFERENCIAS; o atendimento guarda o código antigo em CODIGO_OFFLINE).
 *    Sucesso = callback "0"; senão o callback recebe "OFFLINE", "ERRO", "CONEXAO_LENTA" ou a MENSAGEM do servidor.
 * =============================================================================================================
 */
public class DatabaseHelper extends DatabaseAbstract
{
    /**
     * Passed to the base helper as the schema version. getInstance also compares it with the
     * version stored in the open file and, on a difference, closes and reopens the instance so the
     * upgrade or downgrade path runs.
     */
    private static final int DATABASE_VERSION = BuildConfig.versaoBanco;
    /**
     * Relative endpoint for every table in both directions. Each BeanTable stores it as its
     * synchronization address, and baixarTabela appends the query string to it.
     */
    private static final String URL_SINCRONIZACAO = "sincronizar.php";
    /**
     * Only tables named here are ever uploaded, whatever their SYNC_TYPE, and each needs a STATUS
     * column because enviarPendentes selects on it. A parent must come before the tables that
     * REFERENCIAS lists for it: child rows are read only after the parent's codes were swapped, so
     * they go out already carrying the server code.
     */
    private static final String[] TABELAS_ENVIO = {"produtos_categorias", "unidades_medida", "condicoes_pagamento", "condicoes_pagamento_parcelas", "condicoes_meios_pagamento",
            "pessoas", "pessoas_enderecos", "pessoas_telefones", "pessoas_emails", "pessoas_alvaras", "pessoas_vendedor", "atendimentos", "atendimentos_itens", "atendimentos_pagamentos",
            "atendimentos_historicos", "atendimentos_transporte_volumes", "atendimentos_pesquisa_concorrencia", "financeiro_receitas", "boletos", "notas_fiscais_emitidas",
            "notas_fiscais_emitidas_itens", "notas_fiscais_emitidas_itens_imposto_ipi", "notas_fiscais_emitidas_itens_imposto_icms",
            "notas_fiscais_emitidas_itens_imposto_outros", "notas_fiscais_emitidas_pagamentos", "notas_fiscais_emitidas_pagamentos_parcelas",
            "notas_fiscais_emitidas_transporte_volumes", "notas_fiscais_emitidas_nfe", "rotas_execucoes"};
    // Colunas que guardam o código de outra tabela: trocadas junto quando o servidor devolve o código definitivo
    private static final Map<String, String[]> REFERENCIAS = new HashMap<>();

    /**
     * Each value is "table.COLUMN" and is split on the dot in marcarEnviados. Example: when the
     * server answers that atendimento code X is now 1050, every atendimentos_itens row with
     * ATENDIMENTO = X becomes 1050 in the same transaction.
     */
    static
    {
        REFERENCIAS.put("atendimentos", new String[]{"atendimentos_itens.ATENDIMENTO", "atendimentos_pagamentos.ATENDIMENTO",
                "atendimentos_historicos.ATENDIMENTO", "atendimentos_textos.ATENDIMENTO", "atendimentos_transporte_volumes.ATENDIMENTO", "atendimentos_pesquisa_concorrencia.ATENDIMENTO",
                "atendimentos_recebimentos.ATENDIMENTO", "financeiro_receitas.ATENDIMENTO", "boletos.ATENDIMENTO",
                "atendimentos_notas_fiscais_emitidas.ATENDIMENTO", "notas_fiscais_emitidas_itens.ATENDIMENTO"});
        REFERENCIAS.put("atendimentos_pagamentos", new String[]{"financeiro_receitas.PAGAMENTO", "boletos.PAGAMENTO", "atendimentos_recebimentos.PAGAMENTO"});
        REFERENCIAS.put("financeiro_receitas", new String[]{"atendimentos_recebimentos.RECEITA", "financeiro_receitas_referencias.RECEITA"});
        REFERENCIAS.put("notas_fiscais_emitidas", new String[]{"atendimentos_notas_fiscais_emitidas.NOTA_FISCAL", "notas_fiscais_emitidas_itens.NOTA_FISCAL",
                "notas_fiscais_emitidas_itens_imposto_ipi.NOTA_FISCAL", "notas_fiscais_emitidas_itens_imposto_icms.NOTA_FISCAL",
                "notas_fiscais_emitidas_itens_imposto_outros.NOTA_FISCAL", "notas_fiscais_emitidas_pagamentos.NOTA_FISCAL",
                "notas_fiscais_emitidas_pagamentos_parcelas.NOTA_FISCAL", "notas_fiscais_emitidas_transporte_volumes.NOTA_FISCAL",
                "notas_fiscais_emitidas_textos.NOTA_FISCAL", "notas_fiscais_emitidas_referenciadas.NOTA_FISCAL", "notas_fiscais_emitidas_nfe.NOTA_FISCAL"});
        REFERENCIAS.put("pessoas", new String[]{"pessoas_enderecos.PESSOA", "pessoas_telefones.PESSOA", "pessoas_emails.PESSOA",
                "pessoas_alvaras.PESSOA", "atendimentos.CLIENTE"});
        REFERENCIAS.put("pessoas_enderecos", new String[]{"atendimentos.ENDERECO"});
        REFERENCIAS.put("condicoes_pagamento", new String[]{"condicoes_pagamento_parcelas.CONDICAO", "condicoes_meios_pagamento.CONDICAO",
                "atendimentos_pagamentos.CONDICAO_PAGAMENTO"});
        // produtos_categorias points at itself through CATEGORIA_PAI, so subcategories follow a
        // parent category whose code changed.
        REFERENCIAS.put("produtos_categorias", new String[]{"produtos_categorias.CATEGORIA_PAI", "produtos.CATEGORIA"});
        REFERENCIAS.put("unidades_medida", new String[]{"produtos.UNIDADE_MEDIDA_VENDA"});
    }

    /**
     * Shared instance handed out by getInstance. Both static methods are synchronized on the
     * class, so two callers cannot build two helpers at once.
     */
    protected static DatabaseHelper sInstance;
    /**
     * Per-class cache filled by campos(), so reflection over a bean hierarchy happens once. It
     * serves table declaration and every bean read or write.
     */
    private final Map<Class<?>, Map<String, Field>> camposBeans = new HashMap<>();
    /**
     * Set by sincronizar before its task starts and returned by getDataInicioSincronizacao; empty
     * until the first download.
     */
    private String dataInicioSincronizacao = "";
    /**
     * When not empty it is appended as &localizacao= to every page request. The download's
     * onPostExecute clears it, so it covers a single run.
     */
    private String localizacaoImportandoNota = "";
    /**
     * Held by EnvioTask for the whole upload. Two uploads started close together run one after the
     * other instead of both reading and sending the same pending rows.
     */
    private final Object travaEnvio = new Object();
    private final Map<String, String> codigosEnviados = new HashMap<>(); // código offline -> código do servidor, dos envios desta sessão

    public static synchronized DatabaseHelper getInstance(final Context context)
    {
        if(sInstance == null)
        {
            // The file name comes from the other helper's active database. getInstance never
            // checks that name again, so after the active file changes resetarInstancia has to run
            // before the next call will open the new file.
            sInstance = new DatabaseHelper(context, SoldanexDatabaseHelper.getInstance(context, false).getNomeBancoDeDadosAtivo());
        }
        else if(sInstance.getReadableDatabase().getVersion() != DATABASE_VERSION)
        {
            // The old helper is closed before replacement, so its database handle is released.
            sInstance.close();
            sInstance = new DatabaseHelper(context, SoldanexDatabaseHelper.getInstance(context, false).getNomeBancoDeDadosAtivo());
        }

        // The context is replaced on every call, so progress dialogs, RemoteServer calls and
        // string lookups use whichever caller asked last.
        sInstance.context = context;

        return sInstance;
    }

    public static synchronized void resetarInstancia()
    {
        if(sInstance != null)
        {
            sInstance.close();
            sInstance = null;
        }
    }

    /**
     * Only declares tables, through tabela(), chave() and indice(); nothing is created here.
     * onCreate, onUpgrade, colunas and the sync tasks later read the declarations from
     * this.tables.
     */
    public DatabaseHelper(final Context context, final String nomeBanco)
    {
        super(context, nomeBanco, DATABASE_VERSION);

        // S marks download-only tables. AS marks tables that are also uploaded, provided they
        // appear in TABELAS_ENVIO.
        final BeanTable.SYNC_TYPE S = BeanTable.SYNC_TYPE.DOWNLOAD;
        final BeanTable.SYNC_TYPE AS = BeanTable.SYNC_TYPE.BOTH;

        // Pessoas (clientes, empresa, vendedores, transportadoras)
        tabela("pessoas", BNPessoa.class, AS).getSearchFields().addAll(Arrays.asList("NOME", "APELIDO", "DOCUMENTO"));
        // PAIS, ESTADO and CIDADE are extras because the bean holds them as objects that isSimples
        // rejects. The columns keep codes: enderecos() resolves them back into objects, and
        // salvarPessoa and setEmpresa write them by hand.
        indice(tabela("pessoas_enderecos", BNPessoaEndereco.class, AS, "PESSOA", "PAIS", "ESTADO", "CIDADE"), "PESSOA");
        indice(tabela("pessoas_emails", BNPessoaEmail.class, AS), "PESSOA");
        indice(tabela("pessoas_telefones", BNPessoaTelefone.class, AS), "PESSOA");
        indice(tabela("pessoas_contatos", BNPessoaContato.class, S), "PESSOA");
        indice(tabela("pessoas_alvaras", BNPessoaAlvara.class, AS), "PESSOA");
        // chave replaces the CODIGO primary key with the composite one, so a downloaded
        // relationship replaces the row with the same PESSOA, TIPO and RELACIONAMENTO.
        chave(tabela("pessoas_relacionamentos", BNPessoaRelacionamento.class, S, "PESSOA"), "PESSOA, TIPO, RELACIONAMENTO");
        indice(tabela("pessoas_metas", BNPessoaMeta.class, S, "TIPO", "VENDEDOR"), "PESSOA");
        chave(tabela("pessoas_comercial_venda", BNPessoaComercialVenda.class, S, "PESSOA"), "PESSOA");
        chave(tabela("pessoas_fiscal", BNPessoaFiscal.class, S, "PESSOA"), "PESSOA");
        // No bean, so the columns are exactly these extras. STATUS survives as an extra because
        // there is no CODIGO, and the next statement gives it a '0' default. Rows are keyed by
        // PESSOA, the key marcarEnviados falls back to.
        BeanTable vendedor = tabela("pessoas_vendedor", null, AS, "PESSOA", "STATUS", "NFE_OFFLINE_SERIE", "NFE_OFFLINE_NUMERO",
                "NFCE_OFFLINE_SERIE", "NFCE_OFFLINE_NUMERO", "PROXIMO_NOSSO_NUMERO", "BOLETO_PREFIXO_NUMERO", "CONTA_CORRENTE", "COMISSAO");
        vendedor.getFields().put("STATUS", "CHAR(1) DEFAULT '0'");
        chave(vendedor, "PESSOA");
        tabela("medicamentos_documentos", BNMedicamentoDocumento.class, S);

        // Atendimentos
        indice(tabela("atendimentos", BNAtendimento.class, AS), "CLIENTE").getSearchFields().addAll(Arrays.asList("CODIGO", "CODIGO_OFFLINE", "CLIENTE_EXIBICAO"));
        // ATENDIMENTO is both an extra and indexed. An extra the bean already produced is simply
        // rewritten as TEXT by tabela().
        indice(tabela("atendimentos_itens", BNAtendimentoItem.class, AS, "ATENDIMENTO"), "ATENDIMENTO");
        // INFORMACOES_ADICIONAIS is an object on the bean, so it needs this TEXT column.
        // salvarAtendimento stores it as JSON and getAtendimentoPagamentos parses it back.
        indice(tabela("atendimentos_pagamentos", BNAtendimentoPagamento.class, AS, "INFORMACOES_ADICIONAIS"), "ATENDIMENTO");
        indice(tabela("atendimentos_historicos", BNAtendimentoHistorico.class, AS), "ATENDIMENTO");
        chave(tabela("atendimentos_textos", BNAtendimentoTexto.class, S, "ATENDIMENTO"), "ATENDIMENTO");
        indice(tabela("atendimentos_transporte_volumes", BNAtendimentoTransporteVolume.class, AS), "ATENDIMENTO");
        indice(tabela("atendimentos_pesquisa_concorrencia", BNAtendimentoPesquisaProduto.class, AS, "ATENDIMENTO"), "ATENDIMENTO"); // preços da concorrência (PesquisaPrecoConcorrenciaActivity)
        // Keyed by RECEITA and ATENDIMENTO, so a receipt from the server replaces the previous row
        // for the same pair.
        chave(tabela("atendimentos_recebimentos", BNAtendimentoRecebimento.class, S), "RECEITA, ATENDIMENTO");
        tabela("atendimentos_tipos", BNAtendimentoTipo.class, S);
        chave(tabela("atendimentos_tipos_meios_pagamento", null, S, "TIPO_ATENDIMENTO", "MEIO_PAGAMENTO"), "TIPO_ATENDIMENTO, MEIO_PAGAMENTO");
        // No bean. ATENDIMENTO and NOTA_FISCAL form the key, and the series and number stored
        // beside them are what getReferenciaNotasFiscaisBoleto reads.
        chave(tabela("atendimentos_notas_fiscais_emitidas", null, AS, "ATENDIMENTO", "NOTA_FISCAL", "NOTA_FISCAL_SERIE", "NOTA_FISCAL_NUMERO"), "ATENDIMENTO, NOTA_FISCAL");
        tabela("questionarios", BNAtendimentoQuestionario.class, S, "CADASTRO");
        indice(tabela("questionarios_itens", BNAtendimentoCadastroQuestionarioItem.class, S, "QUESTIONARIO"), "QUESTIONARIO");
        indice(tabela("atendimentos_questionarios", null, S, "CODIGO", "ATENDIMENTO", "QUESTIONARIO"), "ATENDIMENTO"); // questionários respondidos no atendimento
        indice(tabela("atendimentos_questionarios_itens", null, S, "CODIGO", "ATENDIMENTO", "QUESTIONARIO_ITEM", "DADOS_COLETADOS"), "ATENDIMENTO"); // respostas

        // Pagamentos e financeiro
        tabela("meios_pagamento", BNMeioPagamento.class, S, "BANCO", "CEDENTE", "CEDENTE_DIGITO", "AGENCIA", "AGENCIA_DIGITO", "CONTA",
                "CONTA_DIGITO", "CARTEIRA", "CARTEIRA_VARIACAO", "BENEFICIARIO", "INSTRUCOES_CAIXA", "PRIMEIRA_INSTRUCAO",
                "PERCENTUAL_MORA", "PERCENTUAL_MULTA", "INFORMACOES_CLIENTE", "ONLINE");
        tabela("condicoes_pagamento", BNCondicaoPagamento.class, AS);
        indice(tabela("condicoes_pagamento_parcelas", BNCondicaoPagamentoParcela.class, AS), "CONDICAO");
        indice(tabela("condicoes_meios_pagamento", BNCondicaoMeioPagamento.class, AS), "MEIO_PAGAMENTO");
        // CLIENTE, VENDEDOR and MEIO_PAGAMENTO are extras, so receivables not tied to an
        // atendimento still name their customer, seller and method. The receivable queries fall
        // back to the atendimento's values when these are empty.
        indice(tabela("financeiro_receitas", BNFinanceiroReceita.class, AS, "CLIENTE", "VENDEDOR", "MEIO_PAGAMENTO"), "ATENDIMENTO");
        chave(tabela("financeiro_receitas_referencias", BNFinanceiroReceitaReferencia.class, S), "RECEITA, RECEITA_REFERENCIA");
        // ATENDIMENTO, PAGAMENTO and PARCELA are filled by setBoletos from the atendimento and the
        // slip's payment, not from the bean.
        indice(tabela("boletos", BNBoleto.class, AS, "ATENDIMENTO", "PAGAMENTO", "PARCELA"), "ATENDIMENTO");

        // Produtos e cadastros
        tabela("produtos", BNProduto.class, S).getSearchFields().addAll(Arrays.asList("CODIGO", "CODIGO_REFERENCIA", "CODIGO_BARRAS", "NOME", "FABRICANTE"));
        // TABELA_PRECO is part of the key, so one product and grade can hold a price per price
        // table; preco() chooses among them.
        chave(tabela("produtos_precos", BNProdutoPreco.class, S, "TABELA_PRECO"), "PRODUTO, GRADE, TABELA_PRECO");
        // One stock row per product, grade and location. atualizarEstoque relies on this key when
        // gravar replaces the row.
        chave(tabela("produtos_estoques", BNProdutoEstoque.class, S), "PRODUTO, GRADE, LOCALIZACAO");
        indice(tabela("produtos_arquivos", BNProdutoArquivo.class, S, "PRODUTO"), "PRODUTO");
        indice(tabela("produtos_informacoes_adicionais", BNProdutoInformacoesAdicionais.class, S), "PRODUTO");
        // Keyed by PRODUTO and CODIGO, so a grade code only has to be unique within its product.
        chave(tabela("produtos_grades", BNProdutoGrade.class, S, "PRODUTO", "CODIGO_BARRAS", "EXCLUIDO"), "PRODUTO, CODIGO");
        chave(tabela("produtos_tributarios", BNProdutoTributario.class, S, "PRODUTO"), "PRODUTO");
        indice(tabela("produtos_tributarios_icms", BNProdutoTributarioICMS.class, S), "PRODUTO");
        chave(tabela("produtos_tributarios_icms_repasse", BNProdutoTributarioICMSRepasse.class, S, "PRODUTO"), "PRODUTO");
        tabela("produtos_combustivel_origens", BNProdutoCombustivelOrigem.class, S, "PRODUTO", "ESTADO");
        tabela("produtos_kits", BNKit.class, S);
        chave(tabela("produtos_kits_itens", BNProdutoKit.class, S), "KIT, PRODUTO");
        tabela("produtos_categorias", BNCategoria.class, AS);
        tabela("unidades_medida", BNUnidadeMedida.class, AS);
        tabela("tabelas_preco", BNTabelaPreco.class, S);
        tabela("ncm", BNNCM.class, S);
        // CFOP is a type from another package, but tabela() treats it like any bean and builds
        // columns from its UPPER_SNAKE fields.
        tabela("cfops", CFOP.class, S);
        // UNIDADE_MEDIDA_VENDA holds a unit code, which getConfiguracaoLeituraBalanca turns into
        // the unit object.
        tabela("leitura_balanca", BNLeituraBalanca.class, S, "UNIDADE_MEDIDA_VENDA");
        tabela("regras_precificacao", BNRegraPrecificacao.class, S, "CODIGO", "TIPO", "EXCLUIDO");
        tabela("regras_precificacao_parametros", BNRegraPrecificacaoParametros.class, S, "TIPO");
        tabela("comissoes_regras", BNRegraComissionamento.class, S);
        indice(tabela("comissoes_regras_parametros", BNRegraComissionamentoParametro.class, S), "REGRA");

        // Rotas, entrega, localizações
        tabela("rotas", BNRotas.class, S);
        // A client appears once per route. ENDERECO holds an address code that getClientesRota
        // reads.
        chave(tabela("rotas_clientes", BNRotasCliente.class, S, "ROTA", "ENDERECO"), "ROTA, CLIENTE");
        tabela("rotas_execucoes", BNRotasExecucao.class, AS, "ROTA");
        tabela("localizacoes", BNLocalizacao.class, S);
        tabela("formas_entrega", BNFormaEntrega.class, S, "TRANSPORTADORA");

        // Notas fiscais (SQL em NotaFiscalDatabase)
        tabela("notas_fiscais_emitidas", null, AS, NOTA_COLUNAS.split(" "));
        tabela("notas_fiscais_emitidas_itens", null, AS, NOTA_ITEM_COLUNAS.split(" "));
        tabela("notas_fiscais_emitidas_itens_imposto_ipi", null, AS, "CODIGO NOTA_FISCAL ITEM CST ALIQUOTA BASE VALOR VALOR_UNIDADE CODIGO_ENQUADRAMENTO".split(" "));
        tabela("notas_fiscais_emitidas_itens_imposto_icms", null, AS, NOTA_ICMS_COLUNAS.split(" "));
        tabela("notas_fiscais_emitidas_itens_imposto_outros", null, AS, NOTA_OUTROS_COLUNAS.split(" "));
        tabela("notas_fiscais_emitidas_pagamentos", null, AS, "CODIGO NOTA_FISCAL UNIDADE MEIO_PAGAMENTO MEIO_PAGAMENTO_TIPO CONDICAO_PAGAMENTO CARTAO_TIPO CARTAO_BANDEIRA".split(" "));
        tabela("notas_fiscais_emitidas_pagamentos_parcelas", null, AS, "CODIGO NOTA_FISCAL UNIDADE PAGAMENTO NUMERO DATA_VENCIMENTO VALOR".split(" "));
        tabela("notas_fiscais_emitidas_transporte_volumes", null, AS, "CODIGO NOTA_FISCAL QUANTIDADE ESPECIE MARCA NUMERACAO PESO_LIQUIDO PESO_BRUTO".split(" "));
        chave(tabela("notas_fiscais_emitidas_textos", null, S, "NOTA_FISCAL", "PESQUISA", "OBSERVACAO"), "NOTA_FISCAL");
        chave(tabela("notas_fiscais_emitidas_referenciadas", null, S, "NOTA_FISCAL", "REFERENCIA"), "NOTA_FISCAL, REFERENCIA");
        // Here STATUS is a data column of the electronic invoice, declared as an extra because the
        // table has no CODIGO. salvarRegistrosBaixados and mesclar therefore keep it as received
        // instead of forcing '0'.
        chave(tabela("notas_fiscais_emitidas_nfe", null, AS, "NOTA_FISCAL", "STATUS", "RESPONSAVEL", "MODELO_DANFE", "CPROD_CODIGO_BARRAS",
                "VERSAO_SISTEMA", "CHAVE_ACESSO", "XML", "PROTOCOLO", "PROTOCOLO_DATA", "CONTINGENCIA_DATA", "CONTINGENCIA_JUSTIFICATIVA",
                "CANCELAMENTO_XML", "CANCELAMENTO_PROTOCOLO_DATA"), "NOTA_FISCAL");
        tabela("nfe_urls", null, S, "TIPO", "SERVICO", "AMBIENTE", "SERVIDOR", "VERSAO", "URL");
        tabela("relatorios_dados_adicionais_itens", null, S, "UNIDADE", "TABELA", "ITEM", "LEGENDA_RELATORIO", "EXCLUIDO");
    }

    /**
     * The constructor splits this on single spaces, so names must be separated by exactly one
     * space; two spaces would produce an empty column name.
     */
    private static final String NOTA_COLUNAS = "CODIGO SERIE NUMERO TIPO ORIGEM_NOTA TIPO_MOVIMENTACAO TIPO_OPERACAO FINALIDADE_EMISSAO SITUACAO "
            + "DATA_DIGITACAO RESPONSAVEL VENDEDOR LOCALIZACAO CFOP NATUREZA_OPERACAO DATA_EMISSAO CANAL_VENDA CONSUMIDOR_FINAL EMISSOR FATURA_NUMERO "
            + "UNIDADE UNIDADE_RAZAO_SOCIAL UNIDADE_NOME_FANTASIA UNIDADE_CNPJ UNIDADE_INSCRICAO_ESTADUAL UNIDADE_INSCRICAO_ESTADUAL_ST "
            + "UNIDADE_INSCRICAO_MUNICIPAL UNIDADE_CNAE UNIDADE_REGIME_TRIBUTARIO UNIDADE_ENDERECO UNIDADE_ENDERECO_PAIS UNIDADE_ENDERECO_PAIS_CODIGO_BACEN "
            + "UNIDADE_ENDERECO_PAIS_NOME UNIDADE_ENDERECO_ESTADO UNIDADE_ENDERECO_ESTADO_IBGE UNIDADE_ENDERECO_ESTADO_SIGLA UNIDADE_ENDERECO_CIDADE "
            + "UNIDADE_ENDERECO_CIDADE_IBGE UNIDADE_ENDERECO_CIDADE_NOME UNIDADE_ENDERECO_CEP UNIDADE_ENDERECO_LOGRADOURO UNIDADE_ENDERECO_NUMERO "
            + "UNIDADE_ENDERECO_COMPLEMENTO UNIDADE_ENDERECO_BAIRRO UNIDADE_EMAIL UNIDADE_TELEFONE UNIDADE_CSC_CODIGO UNIDADE_CSC_NUMERO UNIDADE_SAT_SIGN_AC "
            + "DESTINATARIO DESTINATARIO_TIPO_PESSOA DESTINATARIO_NOME DESTINATARIO_DOCUMENTO DESTINATARIO_DOCUMENTO2 DESTINATARIO_ICMS_NAO_CONTRIBUINTE "
            + "DESTINATARIO_ORGAO_PUBLICO DESTINATARIO_SUFRAMA DESTINATARIO_EMAIL DESTINATARIO_TELEFONE DESTINATARIO_ENDERECO DESTINATARIO_ENDERECO_PAIS "
            + "DESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN DESTINATARIO_ENDERECO_PAIS_NOME DESTINATARIO_ENDERECO_ESTADO DESTINATARIO_ENDERECO_ESTADO_IBGE "
            + "DESTINATARIO_ENDERECO_ESTADO_SIGLA DESTINATARIO_ENDERECO_CIDADE DESTINATARIO_ENDERECO_CIDADE_IBGE DESTINATARIO_ENDERECO_CIDADE_NOME "
            + "DESTINATARIO_ENDERECO_CEP DESTINATARIO_ENDERECO_LOGRADOURO DESTINATARIO_ENDERECO_NUMERO DESTINATARIO_ENDERECO_COMPLEMENTO "
            + "DESTINATARIO_ENDERECO_BAIRRO TRANSPORTE_DATA_SAIDA TRANSPORTE_FRETE_MODALIDADE TRANSPORTE_FRETE_VALOR TRANSPORTE_VEICULO_PLACA "
            + "TRANSPORTE_VEICULO_ESTADO TRANSPORTE_VEICULO_ESTADO_IBGE TRANSPORTE_VEICULO_ESTADO_SIGLA TRANSPORTE_TRANSPORTADORA "
            + "TRANSPORTE_TRANSPORTADORA_DOCUMENTO TRANSPORTE_TRANSPORTADORA_DOCUMENTO2 TRANSPORTE_TRANSPORTADORA_NOME TRANSPORTE_TRANSPORTADORA_ENDERECO "
            + "TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO "
            + "TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME "
            + "TRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO IMPOSTO_ICMS_GERAR_CREDITO IMPOSTO_ICMS_BASE IMPOSTO_ICMS_VALOR IMPOSTO_ICMS_ST_BASE "
            + "IMPOSTO_ICMS_ST_VALOR IMPOSTO_FCP_BASE IMPOSTO_FCP_VALOR IMPOSTO_FCP_ST_VALOR IMPOSTO_FCP_ST_RETIDO_VALOR IMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP "
            + "IMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO IMPOSTO_ICMS_DESONERADO_VALOR IMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM IMPOSTO_IPI_BASE "
            + "IMPOSTO_IPI_VALOR IMPOSTO_PIS_BASE IMPOSTO_PIS_VALOR IMPOSTO_COFINS_BASE IMPOSTO_COFINS_VALOR IMPOSTO_PIS_RETIDO IMPOSTO_COFINS_RETIDO "
            + "IMPOSTO_TOTAL_TRIBUTOS_EXIBIR IMPOSTO_TOTAL_TRIBUTOS_VALOR IMPOSTO_TOTAL_TRIBUTOS_FEDERAIS IMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS "
            + "IMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS QUANTIDADE_ITENS TOTAL_PRODUTOS_BRUTO TOTAL_PRODUTOS TOTAL_DESCONTO TOTAL_ACRESCIMO TOTAL TOTAL_PAGO "
            + "TROCO CANCELAMENTO_RESPONSAVEL CANCELAMENTO_DATA CANCELAMENTO_JUSTIFICATIVA";
    private static final String NOTA_ITEM_COLUNAS = "CODIGO UNIDADE NOTA_FISCAL ITEM CFOP PRODUTO GRADE PRODUTO_TIPO PRODUTO_CODIGO PRODUTO_ORIGEM "
            + "PRODUTO_NOME PRODUTO_FABRICACAO_PROPRIA PRODUTO_CODIGO_BARRAS PRODUTO_UNIDADE_MEDIDA PRODUTO_NCM PRODUTO_CEST "
            + "PRODUTO_CODIGO_BENEFICIO_FISCAL FICHA_CONTEUDO_IMPORTACAO PRODUTO_COMBUSTIVEL_CODIGO_ANP PRODUTO_COMBUSTIVEL_DESCRICAO_ANP "
            + "PRODUTO_GLP_PERCENTUAL_DERIVADO PRODUTO_GLP_PERCENTUAL_NACIONAL PRODUTO_GLP_PERCENTUAL_IMPORTADO PRODUTO_GLP_VALOR_PARTIDA QUANTIDADE "
            + "VALOR_UNITARIO PERCENTUAL_RATEIO DESCONTO_TOTAL ACRESCIMO_TOTAL FRETE SEGURO TOTAL_BRUTO TOTAL_ITEM TOTAL_NOTA SOMAR_TOTAL_NOTA "
            + "ATENDIMENTO ATENDIMENTO_ITEM DADOS_COMPLEMENTARES INFORMACAO_ADICIONAL OPERACAO_FISCAL UNIDADE_MEDIDA_TRIBUTAVEL QUANTIDADE_TRIBUTAVEL";
    private static final String NOTA_ICMS_COLUNAS = "CODIGO NOTA_FISCAL ITEM SIMPLES_NACIONAL CST_CSOSN MODALIDADE ALIQUOTA ALIQUOTA_REDUCAO BASE VALOR "
            + "VALOR_ICMS_OPERACAO DESTACAR CREDITO_PERCENTUAL CREDITO_VALOR DIFERIMENTO_ALIQUOTA DIFERIMENTO_VALOR FCP_ALIQUOTA FCP_BASE FCP_VALOR "
            + "FCP_ALIQUOTA_ST FCP_ST_VALOR FCP_DIFERIMENTO_ALIQUOTA FCP_DIFERIMENTO_VALOR FCP_ST_RETIDO_ALIQUOTA FCP_ST_RETIDO_BASE FCP_ST_RETIDO_VALOR "
            + "INTERESTADUAL_ALIQUOTA INTERESTADUAL_ALIQUOTA_DESTINO INTERESTADUAL_ALIQUOTA_PARTILHA INTERESTADUAL_BASE INTERESTADUAL_FCP_ALIQUOTA "
            + "INTERESTADUAL_FCP_VALOR INTERESTADUAL_VALOR_DESTINO INTERESTADUAL_VALOR_ORIGEM MOTIVO_DESONERACAO VALOR_DESONERADO ST_ALIQUOTA "
            + "ST_ALIQUOTA_REDUCAO ST_BASE ST_MODALIDADE ST_MVA ST_MVA_AJUSTADA ST_MVA_AJUSTAR ST_ORIGEM_BASE ST_RETIDO_ALIQUOTA ST_RETIDO_BASE "
            + "ST_RETIDO_VALOR ST_VALOR AD_REM_RETIDO_ALIQUOTA";
    private static final String NOTA_OUTROS_COLUNAS = "CODIGO NOTA_FISCAL ITEM PIS_CST PIS_TIPO_CALCULO PIS_ALIQUOTA PIS_BASE PIS_QUANTIDADE PIS_VALOR "
            + "COFINS_CST COFINS_TIPO_CALCULO COFINS_ALIQUOTA COFINS_BASE COFINS_QUANTIDADE COFINS_VALOR TOTAL_TRIBUTOS TOTAL_TRIBUTOS_TIPO "
            + "TOTAL_TRIBUTOS_VALOR TOTAL_TRIBUTOS_PERCENTUAL TOTAL_TRIBUTOS_FEDERAIS TOTAL_TRIBUTOS_ESTADUAIS TOTAL_TRIBUTOS_MUNICIPAIS";

    // Declara a tabela: colunas = campos simples do bean (menos STATUS, que DatabaseAbstract acrescenta onde há CODIGO) + colunas extras
    private BeanTable tabela(final String nome, final Class<?> bean, final BeanTable.SYNC_TYPE sincronizacao, final String... extras)
    {
        BeanTable tabela = new BeanTable(nome, URL_SINCRONIZACAO, sincronizacao);

        if(bean != null)
        {
            // Every simple field becomes a TEXT column in hierarchy order, so values are stored as
            // text and the queries below use CAST wherever they compare or sum numbers.
            for(Map.Entry<String, Field> campo : campos(bean).entrySet())
            {
                if(!campo.getKey().equals("STATUS") && isSimples(campo.getValue().getType()))
                {
                    tabela.getFields().put(campo.getKey(), "TEXT");
                }
            }
        }

        for(String extra : extras)
        {
            // STATUS só é acrescentado por DatabaseAbstract onde há CODIGO (notas_fiscais_emitidas_nfe o declara)
            if(!extra.equals("STATUS") || !Arrays.asList(extras).contains("CODIGO") && (bean == null || !campos(bean).containsKey("CODIGO")))
            {
                // Example: pessoas_vendedor declares STATUS with no CODIGO anywhere, so it gets a
                // TEXT STATUS here; a table with CODIGO would have its STATUS extra dropped.
                tabela.getFields().put(extra, "TEXT");
            }
        }

        if(tabela.getFields().containsKey("CODIGO"))
        {
            // CODIGO becomes the primary key that gravar's replace matches on. chave() may later
            // demote it when the table uses a composite key.
            tabela.getFields().put("CODIGO", "VARCHAR(40) PRIMARY KEY NOT NULL");
        }

        if(bean != null && campos(bean).containsKey("EXCLUIDO"))
        {
            // Only a bean field EXCLUIDO gets the NOT NULL 'N' default, so rows inserted locally
            // without it still pass the EXCLUIDO = 'N' filters. EXCLUIDO given as an extra stays
            // plain TEXT.
            tabela.getFields().put("EXCLUIDO", "CHAR(1) NOT NULL DEFAULT 'N'");
        }

        // Registering a name that is already present replaces the earlier definition.
        this.tables.put(nome, tabela);

        return tabela;
    }

    private BeanTable chave(final BeanTable tabela, final String colunas)
    {
        // A table has one primary key, so CODIGO loses PRIMARY KEY NOT NULL once the composite key
        // is set. Call this after tabela(), which is what gives CODIGO that type.
        if(tabela.getFields().containsKey("CODIGO"))
        {
            tabela.getFields().put("CODIGO", "VARCHAR(40)");
        }

        // Stored as a ready clause. colunas is a comma-separated list such as "PESSOA, TIPO,
        // RELACIONAMENTO".
        tabela.setPrimaryKey("PRIMARY KEY (" + colunas + ")");

        return tabela;
    }

    private BeanTable indice(final BeanTable tabela, final String coluna)
    {
        String nome = tabela.getDescricao();
        // For pessoas_enderecos and PESSOA this yields "INDEX IF NOT EXISTS
        // PESSOAS_ENDERECOS_PESSOA ON pessoas_enderecos(PESSOA)". The upper-cased table name is a
        // prefix, so names do not clash across tables.
        tabela.getIndexes().add("INDEX IF NOT EXISTS " + nome.toUpperCase(Locale.ROOT) + "_" + coluna + " ON " + nome + "(" + coluna + ")");

        return tabela;
    }

    private static boolean isSimples(final Class<?> tipo)
    {
        // Decides which bean fields become columns and which bean() and valores() transfer. Lists
        // and nested beans fail the test, which is why several writers put codes for object fields
        // into ContentValues by hand.
        return tipo.isPrimitive() || tipo == String.class || tipo == BigDecimalEx.class || Number.class.isAssignableFrom(tipo)
                || tipo == Boolean.class || tipo == Character.class;
    }

    // Campos UPPER_SNAKE do bean e das superclasses
    private Map<String, Field> campos(final Class<?> classe)
    {
        // A cache hit returns the same map instance every time, so callers must not modify it.
        Map<String, Field> campos = camposBeans.get(classe);

        if(campos == null)
        {
            campos = new LinkedHashMap<>();
            ArrayList<Class<?>> hierarquia = new ArrayList<>();

            for(Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass())
            {
                // Inserting at index 0 puts the root superclass first, so inherited fields come
                // first in the map and among the table's columns. A subclass field with the same
                // name replaces the Field but keeps the earlier position.
                hierarquia.add(0, c);
            }

            for(Class<?> c : hierarquia)
            {
                for(Field campo : c.getDeclaredFields())
                {
                    int modificadores = campo.getModifiers();

                    // Only instance fields named in upper snake case count: NOME or DATA_FIM pass,
                    // while camelCase helpers, static constants and transient fields are skipped.
                    if(!Modifier.isStatic(modificadores) && !Modifier.isTransient(modificadores) && campo.getName().matches("[A-Z][A-Z0-9_]*"))
                    {
                        // Private fields must be made accessible so that valores() can read them
                        // with Field.get.
                        campo.setAccessible(true);
                        campos.put(campo.getName(), campo);
                    }
                }
            }

            camposBeans.put(classe, campos);
        }

        return campos;
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        // Creates every declared table before the seed inserts, which need meios_pagamento to
        // exist.
        this.criarBancoDeDados(db);

        // Meios de pagamento do banco novo, com o nome da string (BNMeioPagamento.getNOME(Context)); sem licença são os únicos,
        // com licença a primeira sincronização (limparTabelas) os troca pelos do servidor
        String[][] meios = {{"1", "dinheiro", "D", ""}, {"2", "cheque", "H", ""}, {"3", "cartao_de_credito", "C", "C"},
                {"4", "cartao_de_debito", "C", "D"}, {"5", "boleto", "B", ""}};

        for(String[] meio : meios)
        {
            // Binds code, resource name, TIPO and CARTAO_TIPO. The TIPO letters are the ones other
            // queries test: 'D' in getMeiosPagamentoDinheiro and 'B' in isBoletoEnable. 'C' is
            // copied into atendimentos_pagamentos.MEIO_PAGAMENTO_TIPO, which
            // liquidarReceitasCartaoAtendimento filters on.
            db.execSQL("INSERT INTO meios_pagamento (CODIGO, NOME, TIPO, CARTAO_TIPO, EXCLUIDO) VALUES (?, ?, ?, ?, 'N')", meio);
        }
    }

    // Cria as tabelas novas e acrescenta as colunas novas; nunca apaga tabelas (o arquivo antigo "vendasExternas"
    // mantém login, configuracoes, configuracoes_speech, geral_publicidades e tokens para MigracaoBancoDados)
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        for(Map.Entry<String, BeanTable> tabela : this.tables.entrySet())
        {
            // A table missing from the file is created complete, with key and indexes, and skips
            // the column additions below.
            if(!this.tableExists(db, tabela.getKey()))
            {
                this.createTable(db, tabela.getKey());
                continue;
            }

            for(String coluna : tabela.getValue().getFields().keySet())
            {
                // CODIGO is added as plain VARCHAR(40) because SQLite's ALTER TABLE ADD COLUMN
                // cannot add a PRIMARY KEY column; only newly created tables get the key.
                this.alterTableAddColumn(db, tabela.getKey(), coluna, coluna.equals("CODIGO") ? "VARCHAR(40)" : tabela.getValue().getFields().get(coluna));
            }

            if(tabela.getValue().getFields().containsKey("CODIGO"))
            {
                // Existing rows get STATUS '0', so they count as synchronized and enviarPendentes
                // never picks them up.
                this.alterTableAddColumn(db, tabela.getKey(), "STATUS", "CHAR(1) DEFAULT '0'");
            }

            if(!tabela.getValue().getSearchFields().isEmpty())
            {
                // Existing rows get no search text here; it is filled only when gravar rewrites a
                // row.
                this.alterTableAddColumn(db, tabela.getKey(), "PESQUISA_MOBILE", "TEXT");
            }
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // SQLiteOpenHelper's default onDowngrade throws. Delegating lets a file from a newer
        // schema open, only adding missing tables and columns.
        onUpgrade(db, oldVersion, newVersion);
    }

    // Arquivo novo/vazio (sem produtos nem pessoas): true = é preciso carregar os dados do servidor
    @Override
    public void iniciarBancoDeDados(final GenericCallback<Boolean> completion)
    {
        // The pessoas query runs only when no product exists, through short-circuit evaluation. An
        // empty file answers true.
        completion.run(!this.temProdutos() && !this.existe("SELECT CODIGO FROM pessoas LIMIT 1"));
    }

    // ***************************************************************************************************
    // ***                                  Leitura e gravação genéricas                               ***
    // ***************************************************************************************************

    private boolean existe(final String sql, final String... argumentos)
    {
        // True as soon as the query yields one row. Arguments are bound as strings, so TEXT
        // columns compare as text.
        Cursor cursor = this.getDatabase().rawQuery(sql, argumentos);

        try
        {
            return cursor.moveToFirst();
        }
        finally
        {
            cursor.close();
        }
    }

    // Primeira coluna da primeira linha ("" sem resultado)
    private String valor(final String sql, final String... argumentos)
    {
        Cursor cursor = this.getDatabase().rawQuery(sql, argumentos);

        try
        {
            // No row and a NULL value both become "". SUM-based callers therefore test for "",
            // while COUNT(*) callers can parse directly because COUNT always returns one non-null
            // row.
            String valor = cursor.moveToFirst() ? cursor.getString(0) : null;
            return valor == null ? "" : valor;
        }
        finally
        {
            cursor.close();
        }
    }

    // Linha do cursor -> bean (colunas com o nome de um campo simples do bean)
    private <T> T bean(final Cursor cursor, final Class<T> classe)
    {
        // Goes through a JsonObject so that Gson converts each column's text to the field's type.
        // A column is used only when its name matches a field, including aliases produced by
        // joins.
        JsonObject json = new JsonObject();
        Map<String, Field> campos = campos(classe);

        for(int i = 0; i < cursor.getColumnCount(); i++)
        {
            // Columns that match no field are ignored. With duplicate names, as in
            // SQL_ATENDIMENTOS where an alias repeats a column of atendimentos.*, the later column
            // overwrites the earlier one in the JsonObject, so the alias wins.
            Field campo = campos.get(cursor.getColumnName(i));
            String valor = cursor.getString(i);

            // NULL is skipped, leaving the field as constructed. "" is skipped for non-String
            // fields, so Gson is never asked to parse an empty string as a number or boolean.
            if(campo != null && valor != null && isSimples(campo.getType()) && (campo.getType() == String.class || !valor.isEmpty()))
            {
                // Boolean fields read "S", "1" or "true" as true and anything else, such as "N" or
                // "0", as false. valores() writes booleans as "true" or "false", which reads back
                // correctly here.
                json.addProperty(campo.getName(), campo.getType() == boolean.class || campo.getType() == Boolean.class
                        ? String.valueOf(valor.equals("S") || valor.equals("1") || valor.equals("true")) : valor);
            }
        }

        return this.getGson().fromJson(json, classe);
    }

    private <T> ArrayList<T> lista(final Class<T> classe, final String sql, final String... argumentos)
    {
        ArrayList<T> lista = new ArrayList<>();
        // Each row is mapped on its own through bean(); the cursor is closed even when mapping
        // throws.
        Cursor cursor = this.getDatabase().rawQuery(sql, argumentos);

        try
        {
            while(cursor.moveToNext())
            {
                lista.add(bean(cursor, classe));
            }
        }
        finally
        {
            cursor.close();
        }

        return lista;
    }

    private <T> T unico(final Class<T> classe, final String sql, final String... argumentos)
    {
        // Appends " LIMIT 1", so the SQL passed in must not already contain a LIMIT clause. An
        // ORDER BY before it is allowed and decides which row is returned.
        ArrayList<T> lista = lista(classe, sql + " LIMIT 1", argumentos);

        return lista.isEmpty() ? null : lista.get(0);
    }

    // Bean -> colunas da tabela
    private ContentValues valores(final String tabela, final Object bean)
    {
        ContentValues valores = new ContentValues();
        // Walks the table's columns, not the bean's fields. Fields without a column are dropped,
        // and columns whose field is missing, not simple or null are left out.
        Map<String, Field> campos = campos(bean.getClass());

        for(String coluna : colunas(tabela))
        {
            Field campo = campos.get(coluna);

            try
            {
                Object valor = campo != null && isSimples(campo.getType()) ? campo.get(bean) : null;

                if(valor != null)
                {
                    // toString gives the stored text: numbers and BigDecimalEx in their string
                    // form, booleans as "true" or "false". Columns left out do not keep their old
                    // values under gravar, whose replace rewrites the whole row.
                    valores.put(coluna, valor.toString());
                }
            }
            catch(IllegalAccessException ignored)
            {
            }
        }

        return valores;
    }

    // JSON do servidor -> colunas da tabela
    private ContentValues valores(final String tabela, final JSONObject json)
    {
        ContentValues valores = new ContentValues();

        for(String coluna : colunas(tabela))
        {
            // Keys that are not columns of the table are ignored, and JSON null and arrays are
            // skipped. Arrays such as ITENS or PAGAMENTOS are child rows saved separately.
            Object valor = json.opt(coluna);

            if(valor != null && valor != JSONObject.NULL && !(valor instanceof JSONArray))
            {
                valores.put(coluna, valor.toString());
            }
        }

        return valores;
    }

    private List<String> colunas(final String tabela)
    {
        BeanTable definicao = this.tables.get(tabela);
        // STATUS is added for tables with CODIGO, where the schema has it although fields does not
        // list it. PESQUISA_MOBILE is not included, so neither valores() variant copies it; gravar
        // computes it.
        List<String> colunas = new ArrayList<>(definicao.getFields().keySet());

        if(definicao.getFields().containsKey("CODIGO") && !colunas.contains("STATUS"))
        {
            colunas.add("STATUS");
        }

        return colunas;
    }

    // Grava (insere ou substitui) a linha, calculando PESQUISA_MOBILE
    private void gravar(final String tabela, final ContentValues valores)
    {
        BeanTable definicao = this.tables.get(tabela);

        // Only pessoas, atendimentos and produtos declare search fields in the constructor, so
        // only they get this column filled.
        if(!definicao.getSearchFields().isEmpty())
        {
            StringBuilder pesquisa = new StringBuilder();

            for(String campo : definicao.getSearchFields())
            {
                if(valores.getAsString(campo) != null)
                {
                    // Values are joined with single spaces in search-field order, and missing ones
                    // are skipped. With NOME "Ana", no APELIDO and DOCUMENTO "123" the result is
                    // "ana 123". The LIKE searches normalize the typed text the same way.
                    pesquisa.append(' ').append(valores.getAsString(campo));
                }
            }

            valores.put("PESQUISA_MOBILE", removeAccents(pesquisa.toString().trim().toLowerCase(Locale.ROOT)));
        }

        // replaceOrThrow issues INSERT OR REPLACE. A row with the same primary key is deleted and
        // the new one inserted, so any column missing from valores falls back to its default or
        // NULL. A constraint failure throws.
        this.getDatabase().replaceOrThrow(tabela, null, valores);
    }

    // Gravação feita no aparelho: STATUS '1' (linha nova) ou '2' (alterada), enviada depois por syncToServer
    private void gravarLocal(final String tabela, final Object bean)
    {
        ContentValues valores = valores(tabela, bean);
        String codigo = valores.getAsString("CODIGO");
        String statusAtual = valor("SELECT STATUS FROM " + tabela + " WHERE CODIGO = ?", codigo);
        // No row yet, or a row still at '1', gives '1' because the server has not seen it;
        // anything else gives '2'. A client created offline and edited twice stays '1', and one
        // downloaded with '0' and then edited becomes '2'.
        valores.put("STATUS", statusAtual.isEmpty() || statusAtual.equals("1") ? "1" : "2");
        gravar(tabela, valores);
    }

    private void alterarLocal(final String tabela, final ContentValues valores, final String codigo)
    {
        // Unlike gravar, columns absent from valores stay untouched. The first statement gives
        // STATUS '2' to rows other than '1'. STATUS is then removed, so rows still at '1' receive
        // the change and stay '1'.
        valores.put("STATUS", "2");
        this.getDatabase().update(tabela, valores, "CODIGO = ? AND STATUS <> '1'", new String[]{codigo});
        valores.remove("STATUS");
        this.getDatabase().update(tabela, valores, "CODIGO = ? AND STATUS = '1'", new String[]{codigo});
    }

    private static String agora()
    {
        // Locale.US keeps ASCII digits. The format matches the stored DATA columns, so text
        // comparisons such as atendimentos.DATA >= DATA_INICIO order by time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String vendedor()
    {
        // Empty string when no seller is configured; the seller-filtered queries bind this value
        // as it is.
        return Configuracoes.instance.getVendedor() != null ? Configuracoes.instance.getVendedor().getCODIGO() : "";
    }

    // ***************************************************************************************************
    // ***                                Sincronização com o servidor                                 ***
    // ***************************************************************************************************

    public void sincronizar(final boolean sincronizarProdutos, final boolean buscarClientes, final boolean limparTabelas, final Runnable callbackSuccess)
    {
        // Short form that does not notify the server of the sync date.
        sincronizar(sincronizarProdutos, buscarClientes, limparTabelas, false, callbackSuccess);
    }

    public void sincronizar(final boolean sincronizarProdutos, final boolean buscarClientes, final boolean limparTabelas,
                            final boolean alterarDataSincronizacao, final Runnable callbackSuccess)
    {
        // Stamped on the calling thread before the task starts, so getDataInicioSincronizacao
        // reports the start even while pages are still arriving.
        this.dataInicioSincronizacao = agora();
        // THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks instead of queueing it
        // in the default serial executor, so an upload can overlap it.
        new DownloadTabelasTask(sincronizarProdutos, buscarClientes, limparTabelas, alterarDataSincronizacao, callbackSuccess)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getDataInicioSincronizacao()
    {
        return this.dataInicioSincronizacao;
    }

    public void setLocalizacaoImportandoNota(final String codigoLocalizacao)
    {
        // null is kept as "" so that baixarTabela's emptiness test works.
        this.localizacaoImportandoNota = codigoLocalizacao == null ? "" : codigoLocalizacao;
    }

    private ProgressDialog criarProgresso()
    {
        // A ProgressDialog needs a live Activity window. With any other context, or a finishing
        // Activity, no dialog is made and callers get null.
        if(!(context instanceof Activity) || ((Activity)context).isFinishing())
        {
            return null;
        }

        ProgressDialog progresso = new ProgressDialog(context);
        progresso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progresso.setCancelable(false);
        progresso.setMessage(context.getString(R.string.aguarde));
        progresso.show();

        return progresso;
    }

    /**
     * Download pipeline. onPreExecute shows the dialog, doInBackground pages each eligible table
     * into the database, and onPostExecute reports the result, which is "0" or the first failure.
     */
    private class DownloadTabelasTask extends AsyncTask<Void, String, String>
    {
        private final boolean produtos, clientes, limpar, alterarData;
        private final Runnable callback;
        private ProgressDialog progresso;

        DownloadTabelasTask(final boolean produtos, final boolean clientes, final boolean limpar, final boolean alterarData, final Runnable callback)
        {
            this.produtos = produtos;
            this.clientes = clientes;
            this.limpar = limpar;
            this.alterarData = alterarData;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground; progresso may stay null.
            this.progresso = criarProgresso();
        }

        @Override
        protected String doInBackground(final Void... voids)
        {
            // With limpar no date is sent, so each table comes in full. A null date from the
            // helper is turned into "" when the call below is made.
            String dataSincronizacao = limpar ? "" : SoldanexDatabaseHelper.getInstance(context, false).getDataSincronizacao(false);

            for(Map.Entry<String, BeanTable> tabela : tables.entrySet())
            {
                String nome = tabela.getKey();
                BeanTable.SYNC_TYPE tipo = tabela.getValue().getSyncType();

                // These are prefix tests. With produtos false, produtos_precos and
                // produtos_estoques are skipped but unidades_medida is not. With clientes false,
                // every pessoas table except pessoas_vendedor is skipped.
                if((tipo != BeanTable.SYNC_TYPE.DOWNLOAD && tipo != BeanTable.SYNC_TYPE.BOTH) || (!produtos && nome.startsWith("produtos"))
                        || (!clientes && nome.startsWith("pessoas") && !nome.equals("pessoas_vendedor")))
                {
                    continue;
                }

                // The table name becomes the dialog message, applied on the UI thread by
                // onProgressUpdate.
                publishProgress(tabela.getValue().getDescricao());
                String resultado = baixarTabela(nome, dataSincronizacao == null ? "" : dataSincronizacao);

                if(!resultado.equals("0"))
                {
                    // The first failure stops the run and becomes the result. Pages already saved
                    // stay committed, because each page has its own transaction.
                    return resultado;
                }
            }

            return "0";
        }

        private String baixarTabela(final String tabela, final String dataSincronizacao)
        {
            int inicio = 0;
            int total;

            // Pages advance by the base class's numberOfItens while the next offset is below
            // TOTAL_REGISTROS. With pages of 500 and a total of 1200, offsets 0, 500 and 1000 are
            // requested.
            do
            {
                String url = tables.get(tabela).getUrlSincronizacao() + "?tabela=" + tabela + "&searchStart=" + inicio + "&numberOfItens=" + numberOfItens;

                try
                {
                    if(!dataSincronizacao.isEmpty())
                    {
                        // URLEncoder turns the space into "+" and each colon into %3A, so the
                        // timestamp travels as a single query value.
                        url += "&dataSincronizacao=" + URLEncoder.encode(dataSincronizacao, "UTF-8");
                    }
                }
                catch(java.io.UnsupportedEncodingException ignored)
                {
                }

                if(!localizacaoImportandoNota.isEmpty())
                {
                    // The location code is appended without encoding.
                    url += "&localizacao=" + localizacaoImportandoNota;
                }

                String resposta = RemoteServer.instance.get(context, url, false);

                if(resposta == null || resposta.matches("OFFLINE|ERRO|CONEXAO_LENTA"))
                {
                    // A null reply counts as "ERRO". Each of the three markers must be the whole
                    // reply and is passed on unchanged.
                    return resposta == null ? "ERRO" : resposta;
                }

                try
                {
                    JSONObject json = new JSONObject(resposta);

                    if(!"0".equals(json.optString("STATUS")))
                    {
                        // A STATUS other than "0" returns the server's MENSAGEM, or "ERRO" when
                        // that key is absent.
                        return json.optString("MENSAGEM", "ERRO");
                    }

                    // A missing TOTAL_REGISTROS reads as 0 and ends the loop after this page.
                    total = json.optInt("TOTAL_REGISTROS", 0);
                    // limpar applies only to the first page, so later pages do not delete the rows
                    // just saved.
                    salvarRegistrosBaixados(tabela, json.optJSONArray("REGISTROS"), inicio == 0 && limpar);
                }
                catch(JSONException e)
                {
                    // Unparseable JSON, or a malformed record inside salvarRegistrosBaixados, ends
                    // the table with "ERRO".
                    return "ERRO";
                }

                inicio += numberOfItens;
            }
            while(inicio < total);

            return "0";
        }

        @Override
        protected void onProgressUpdate(final String... values)
        {
            if(this.progresso != null)
            {
                this.progresso.setMessage(values[0]);
            }
        }

        @Override
        protected void onPostExecute(final String resultado)
        {
            closeTaskProgress(this.progresso);
            localizacaoImportandoNota = "";

            // Only success triggers the date update and the callback; here
            // AtualizarDataSincronizacaoTask receives true.
            if(resultado.equals("0"))
            {
                if(alterarData)
                {
                    new AtualizarDataSincronizacaoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                }

                if(callback != null)
                {
                    callback.run();
                }
            }
            else
            {
                // On failure the callback never runs, and RemoteServer.handleRequestError receives
                // the code or server message.
                RemoteServer.handleRequestError(context, resultado);
            }
        }
    }

    // Substitui as linhas locais pelas do servidor (menos as pendentes de envio)
    private void salvarRegistrosBaixados(final String tabela, final JSONArray registros, final boolean limpar) throws JSONException
    {
        // Covers tables with CODIGO and those that declare STATUS themselves, such as
        // pessoas_vendedor and notas_fiscais_emitidas_nfe.
        boolean temStatus = colunas(tabela).contains("STATUS");
        SQLiteDatabase db = this.getDatabase();
        db.beginTransaction();

        try
        {
            if(limpar)
            {
                // Tables without STATUS lose every row, since none of their rows can be pending.
                db.delete(tabela, temStatus ? "STATUS = '0' OR STATUS IS NULL" : null, null);
            }

            for(int i = 0; registros != null && i < registros.length(); i++)
            {
                ContentValues valores = valores(tabela, registros.getJSONObject(i));

                if(temStatus)
                {
                    // A pending row is protected only when the record carries CODIGO. Rows of
                    // tables keyed otherwise, such as pessoas_vendedor, are replaced by the server
                    // row.
                    if(valores.containsKey("CODIGO") && existe("SELECT CODIGO FROM " + tabela + " WHERE CODIGO = ? AND STATUS IN ('1','2')", valores.getAsString("CODIGO")))
                    {
                        continue;
                    }

                    if(!tabela.equals("notas_fiscais_emitidas_nfe"))
                    {
                        // Forced to '0' so downloaded rows are never sent back.
                        valores.put("STATUS", "0");
                    }
                }

                gravar(tabela, valores);
            }

            // A JSONException thrown mid-page skips this line, and endTransaction rolls the page
            // back, deletion included.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public void syncToServer(final GenericCallback<String> callback)
    {
        // Short form with no dialog and no server notice.
        syncToServer(callback, false, false);
    }

    // exibirProgresso: mostra o diálogo de envio; atualizarDataSincronizacao: avisa o servidor do envio (tipo=apenas_envio)
    public void syncToServer(final GenericCallback<String> callback, final boolean exibirProgresso, final boolean atualizarDataSincronizacao)
    {
        // Same executor as the download, so uploads and downloads can run at once; only uploads
        // exclude each other.
        new EnvioTask(callback, exibirProgresso, atualizarDataSincronizacao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Upload pipeline with the same shape as the download; its result is "0" or the first failure
     * from enviarPendentes.
     */
    private class EnvioTask extends AsyncTask<Void, Void, String>
    {
        private final GenericCallback<String> callback;
        private final boolean exibirProgresso, atualizarData;
        private ProgressDialog progresso;

        EnvioTask(final GenericCallback<String> callback, final boolean exibirProgresso, final boolean atualizarData)
        {
            this.callback = callback;
            this.exibirProgresso = exibirProgresso;
            this.atualizarData = atualizarData;
        }

        @Override
        protected void onPreExecute()
        {
            if(this.exibirProgresso)
            {
                this.progresso = criarProgresso();
            }
        }

        @Override
        protected String doInBackground(final Void... voids)
        {
            // The lock spans the whole upload, network calls included. A second EnvioTask waits,
            // then finds only the rows still pending.
            synchronized(travaEnvio)
            {
                return enviarPendentes();
            }
        }

        @Override
        protected void onPostExecute(final String resultado)
        {
            closeTaskProgress(this.progresso);

            // The server is notified only after a full success; false is what distinguishes this
            // notice from the download's.
            if(resultado.equals("0") && this.atualizarData)
            {
                new AtualizarDataSincronizacaoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
            }

            if(this.callback != null)
            {
                // Unlike the download, the callback always runs and receives "0" or the failure
                // code. Callers such as cancelarAtendimento pass null.
                this.callback.run(resultado);
            }
        }
    }

    // Envia as linhas com STATUS '1'/'2' tabela a tabela; "0" = tudo enviado
    private String enviarPendentes()
    {
        // Tables are processed strictly in TABELAS_ENVIO order, and the first failure returns at
        // once.
        for(String tabela : TABELAS_ENVIO)
        {
            JSONArray registros = new JSONArray();
            // SELECT * sends every stored column, STATUS included, so each row goes out marked as
            // created ('1') or altered ('2').
            Cursor cursor = this.getDatabase().rawQuery("SELECT * FROM " + tabela + " WHERE STATUS IN ('1','2')", null);

            try
            {
                while(cursor.moveToNext())
                {
                    JSONObject registro = new JSONObject();

                    for(int i = 0; i < cursor.getColumnCount(); i++)
                    {
                        // PESQUISA_MOBILE is derived on the device, so it is not sent.
                        if(!cursor.getColumnName(i).equals("PESQUISA_MOBILE"))
                        {
                            // NULL columns are sent as empty strings.
                            registro.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
                        }
                    }

                    registros.put(registro);
                }
            }
            catch(JSONException e)
            {
                // A failure while building the JSON stops the upload with "ERRO".
                return "ERRO";
            }
            finally
            {
                cursor.close();
            }

            if(registros.length() == 0)
            {
                // A table with nothing pending costs no network call.
                continue;
            }

            if(!Utils.isOnline(context))
            {
                // Connectivity is checked only when something needs sending. OFFLINE leaves every
                // remaining row pending for the next attempt.
                return "OFFLINE";
            }

            LinkedHashMap<String, String> parametros = new LinkedHashMap<>();
            parametros.put("REGISTROS", registros.toString());
            String resposta = RemoteServer.instance.post(context, URL_SINCRONIZACAO + "?tabela=" + tabela, parametros, true, RemoteServer.URL_TYPES.NORMAL);

            if(resposta == null || resposta.matches("OFFLINE|ERRO|CONEXAO_LENTA"))
            {
                // Any failure returns before marcarEnviados, so this table's rows and those of all
                // later tables stay pending and go out again next time.
                return resposta == null ? "ERRO" : resposta;
            }

            try
            {
                JSONObject json = new JSONObject(resposta);

                if(!"0".equals(json.optString("STATUS")))
                {
                    return json.optString("MENSAGEM", "ERRO");
                }

                // Rows are marked as sent and codes swapped only after a STATUS "0" reply.
                marcarEnviados(tabela, registros, json.optJSONArray("REGISTROS"));
            }
            catch(JSONException e)
            {
                return "ERRO";
            }
        }

        return "0";
    }

    /**
     * Runs in one transaction. If any statement fails, neither the STATUS changes nor the code
     * swaps persist, and the rows stay pending.
     */
    private void marcarEnviados(final String tabela, final JSONArray enviados, final JSONArray codigosServidor) throws JSONException
    {
        SQLiteDatabase db = this.getDatabase();
        // Key column for the status update: CODIGO when present, else PESSOA (pessoas_vendedor),
        // else NOTA_FISCAL (notas_fiscais_emitidas_nfe).
        String chave = colunas(tabela).contains("CODIGO") ? "CODIGO" : colunas(tabela).contains("PESSOA") ? "PESSOA" : "NOTA_FISCAL";
        db.beginTransaction();

        try
        {
            for(int i = 0; i < enviados.length(); i++)
            {
                // The status is cleared before any code swap because the sent JSON still holds the
                // old codes; after the swap those values would match no row.
                db.execSQL("UPDATE " + tabela + " SET STATUS = '0' WHERE " + chave + " = ?", new String[]{enviados.getJSONObject(i).getString(chave)});
            }

            for(int i = 0; codigosServidor != null && i < codigosServidor.length(); i++)
            {
                String antigo = codigosServidor.getJSONObject(i).optString("CODIGO");
                String novo = codigosServidor.getJSONObject(i).optString("CODIGO_SERVIDOR");

                // An empty CODIGO_SERVIDOR, or one equal to the code sent, means there is nothing
                // to rename.
                if(!novo.isEmpty() && !novo.equals(antigo))
                {
                    if(tabela.equals("atendimentos"))
                    {
                        // The offline code is copied into CODIGO_OFFLINE only when that column is
                        // NULL, empty or '0', so a value already set by salvarAtendimento is kept.
                        db.execSQL("UPDATE atendimentos SET CODIGO_OFFLINE = CODIGO WHERE CODIGO = ? AND (CODIGO_OFFLINE IS NULL OR CODIGO_OFFLINE IN ('', '0'))", new String[]{antigo});
                    }

                    db.execSQL("UPDATE " + tabela + " SET CODIGO = ? WHERE CODIGO = ?", new String[]{novo, antigo});
                    // Kept in memory so that getCodigoServidor can translate codes still held by
                    // beans on screen.
                    codigosEnviados.put(antigo, novo);

                    for(String referencia : REFERENCIAS.containsKey(tabela) ? REFERENCIAS.get(tabela) : new String[0])
                    {
                        String[] partes = referencia.split("\\.");
                        // Each "table.COLUMN" gets the new value where it held the old one. For
                        // example, "boletos.PAGAMENTO" redirects slips that pointed at the old
                        // payment code.
                        db.execSQL("UPDATE " + partes[0] + " SET " + partes[1] + " = ? WHERE " + partes[1] + " = ?", new String[]{novo, antigo});
                    }
                }
            }

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    // ***************************************************************************************************
    // ***                              Atendimentos baixados / atualizados                           ***
    // ***************************************************************************************************

    // Grava a linha vinda do servidor (STATUS '0'), mantendo as colunas que o JSON não traz
    private void mesclar(final String tabela, final JSONObject json)
    {
        ContentValues valores = valores(tabela, json);

        // Server rows are forced to '0', except in notas_fiscais_emitidas_nfe, where STATUS is
        // data.
        if(colunas(tabela).contains("STATUS") && !tabela.equals("notas_fiscais_emitidas_nfe"))
        {
            valores.put("STATUS", "0");
        }

        String codigo = valores.getAsString("CODIGO");

        // The UPDATE comes first so that columns the JSON lacks keep their values. The row goes
        // through gravar only when there is no CODIGO or no row matched.
        if(codigo == null || this.getDatabase().update(tabela, valores, "CODIGO = ?", new String[]{codigo}) == 0)
        {
            gravar(tabela, valores);
        }
    }

    // REGISTROS de baixar_atendimentos.php: cada registro = colunas do atendimento + ITENS, PAGAMENTOS (com RECEITAS),
    // RECEITAS, HISTORICOS, TRANSPORTE_VOLUMES, RECEBIMENTOS (arrays) e TEXTOS (objeto)
    public void salvarAtendimentosBaixados(final JSONArray registros, final ProgressDialog progress)
    {
        SQLiteDatabase db = this.getDatabase();
        // One transaction covers the whole batch. A JSONException rolls back every atendimento in
        // it, and the error is only printed.
        db.beginTransaction();

        try
        {
            for(int i = 0; i < registros.length(); i++)
            {
                JSONObject atendimento = registros.getJSONObject(i);
                // getString throws when CODIGO is absent, which aborts the batch.
                String codigo = atendimento.getString("CODIGO");

                for(String filha : new String[]{"atendimentos_itens", "atendimentos_pagamentos", "atendimentos_historicos",
                        "atendimentos_transporte_volumes", "financeiro_receitas"})
                {
                    // Synced children are deleted first, so children removed on the server
                    // disappear. Pending children ('1' or '2') are not deleted here.
                    db.delete(filha, "ATENDIMENTO = ? AND STATUS = '0'", new String[]{codigo});
                }

                // The header is merged before the children, and salvarFilhos sets each child's
                // ATENDIMENTO to this code.
                mesclar("atendimentos", atendimento);
                salvarFilhos("atendimentos_itens", codigo, atendimento.optJSONArray("ITENS"));
                salvarFilhos("atendimentos_pagamentos", codigo, atendimento.optJSONArray("PAGAMENTOS"));
                salvarFilhos("financeiro_receitas", codigo, atendimento.optJSONArray("RECEITAS"));
                salvarFilhos("atendimentos_historicos", codigo, atendimento.optJSONArray("HISTORICOS"));
                salvarFilhos("atendimentos_transporte_volumes", codigo, atendimento.optJSONArray("TRANSPORTE_VOLUMES"));
                salvarFilhos("atendimentos_recebimentos", codigo, atendimento.optJSONArray("RECEBIMENTOS"));

                // Receivables can arrive at the top level and nested under each payment. Both go
                // to financeiro_receitas tied to this atendimento, and for a repeated code the
                // later merge wins.
                for(int p = 0; atendimento.optJSONArray("PAGAMENTOS") != null && p < atendimento.getJSONArray("PAGAMENTOS").length(); p++)
                {
                    salvarFilhos("financeiro_receitas", codigo, atendimento.getJSONArray("PAGAMENTOS").getJSONObject(p).optJSONArray("RECEITAS"));
                }

                if(atendimento.optJSONObject("TEXTOS") != null)
                {
                    JSONObject textos = atendimento.getJSONObject("TEXTOS");
                    // Without CODIGO, mesclar goes straight to gravar, which replaces the texts
                    // row by its ATENDIMENTO key.
                    textos.put("ATENDIMENTO", codigo);
                    mesclar("atendimentos_textos", textos);
                }

                if(progress != null)
                {
                    // One step per atendimento processed.
                    progress.incrementProgressBy(1);
                }
            }

            db.setTransactionSuccessful();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    private void salvarFilhos(final String tabela, final String atendimento, final JSONArray registros) throws JSONException
    {
        for(int i = 0; registros != null && i < registros.length(); i++)
        {
            JSONObject registro = registros.getJSONObject(i);
            // ATENDIMENTO is always overwritten with the parent's code, whatever the child JSON
            // carried.
            registro.put("ATENDIMENTO", atendimento);
            mesclar(tabela, registro);
        }
    }

    // Atendimento feito no aparelho (cabeçalho, itens, pagamentos com receitas, textos): STATUS '1' novo ou '2' alterado,
    // enviado depois por syncToServer (usado pela tela de atendimentos ao salvar)
    public void salvarAtendimento(final BNAtendimento atendimento)
    {
        SQLiteDatabase db = this.getDatabase();
        db.beginTransaction();

        try
        {
            // CODIGO_OFFLINE keeps the device protocol even after marcarEnviados later swaps
            // CODIGO for the server code.
            if(Utils.isCodigoOffline(atendimento.getCODIGO()) && atendimento.getCODIGO_OFFLINE().isEmpty())
            {
                atendimento.setCODIGO_OFFLINE(atendimento.getCODIGO()); // o protocolo do aparelho, pelo qual getCodigoSincronizado acha o código do servidor
            }

            // The code is switched only if the client or address was created offline and uploaded
            // since this helper was built; otherwise it is kept.
            atendimento.setCLIENTE(getCodigoServidor(atendimento.getCLIENTE())); // cliente novo já enviado: o código do servidor
            atendimento.setENDERECO(getCodigoServidor(atendimento.getENDERECO())); // e o do seu endereço

            // The header follows the gravarLocal status rule, and the children below follow the
            // same rule through gravarFilho.
            gravarLocal("atendimentos", atendimento);

            for(BNAtendimentoItem item : atendimento.getITENS())
            {
                gravarFilho("atendimentos_itens", atendimento.getCODIGO(), item);
            }

            for(BNAtendimentoPagamento pagamento : atendimento.getPAGAMENTOS())
            {
                // gravarFilho gives the payment a UUID when it has none. That is why its
                // receivables are written afterwards, with PAGAMENTO taken from the payment.
                gravarFilho("atendimentos_pagamentos", atendimento.getCODIGO(), pagamento);

                if(pagamento.getINFORMACOES_ADICIONAIS() != null) // em JSON, como getPagamentos o lê
                {
                    // This UPDATE is needed because valores() drops the object field, leaving the
                    // column empty after gravar's replace. It does not change STATUS.
                    db.execSQL("UPDATE atendimentos_pagamentos SET INFORMACOES_ADICIONAIS = ? WHERE (CODIGO = ?)", new Object[]{this.getGson().toJson(pagamento.getINFORMACOES_ADICIONAIS()), pagamento.getCODIGO()});
                }

                for(BNFinanceiroReceita receita : pagamento.getRECEITAS())
                {
                    receita.setPAGAMENTO(pagamento.getCODIGO());
                    gravarFilho("financeiro_receitas", atendimento.getCODIGO(), receita);
                }
            }

            for(BNAtendimentoPesquisaProduto pesquisa : atendimento.getPESQUISA_PRODUTOS_CONCORRENCIA())
            {
                gravarFilho("atendimentos_pesquisa_concorrencia", atendimento.getCODIGO(), pesquisa);
            }

            // The texts row is written through gravar with no STATUS value and replaces the row
            // keyed by ATENDIMENTO.
            ContentValues textos = valores("atendimentos_textos", atendimento.getTEXTOS());
            textos.put("ATENDIMENTO", atendimento.getCODIGO());
            gravar("atendimentos_textos", textos);
            // There is no catch: any exception skips this line, rolls everything back and reaches
            // the caller.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    private void gravarFilho(final String tabela, final String atendimento, final BNBase registro)
    {
        // A new child gets a random UUID as its offline code; marcarEnviados later swaps it for
        // the server code.
        if(registro.getCODIGO().isEmpty())
        {
            registro.setCODIGO(java.util.UUID.randomUUID().toString());
        }

        ContentValues valores = valores(tabela, registro);
        valores.put("ATENDIMENTO", atendimento);
        // Same status rule as gravarLocal, looked up by the child's own code.
        String statusAtual = valor("SELECT STATUS FROM " + tabela + " WHERE CODIGO = ?", registro.getCODIGO());
        valores.put("STATUS", statusAtual.isEmpty() || statusAtual.equals("1") ? "1" : "2");
        gravar(tabela, valores);
    }

    public void atualizarAtendimentoJson(final JSONObject atendimento)
    {
        // These wrappers merge a single record each: update by CODIGO, insert otherwise, with
        // STATUS '0'.
        mesclar("atendimentos", atendimento);
    }

    public void atualizarItemJson(final JSONObject item)
    {
        mesclar("atendimentos_itens", item);
    }

    public void atualizarPagamentoJson(final JSONObject pagamento)
    {
        mesclar("atendimentos_pagamentos", pagamento);
    }

    public void atualizarReceitaJson(final JSONObject receita)
    {
        mesclar("financeiro_receitas", receita);
    }

    public void insereBoletoOnline(final JSONArray boletos)
    {
        for(int i = 0; i < boletos.length(); i++)
        {
            // optJSONObject returns null for entries that are not objects, and those are skipped.
            JSONObject boleto = boletos.optJSONObject(i);

            if(boleto != null)
            {
                mesclar("boletos", boleto);
            }
        }
    }

    // REGISTROS_INATIVOS: códigos (lista separada por vírgula) excluídos no servidor
    public void inativarRegistros(final String tabela, final String codigos)
    {
        // Unknown tables, and tables without CODIGO, are ignored.
        if(!this.tables.containsKey(tabela) || !colunas(tabela).contains("CODIGO"))
        {
            return;
        }

        for(String codigo : codigos.split(","))
        {
            // Quotes and spaces are stripped from each entry, so the list '12', "15" yields 12 and
            // 15.
            String limpo = codigo.replace("'", "").replace("\"", "").trim();

            if(colunas(tabela).contains("EXCLUIDO"))
            {
                // Tables with EXCLUIDO get a soft delete; in other tables the row is removed.
                this.getDatabase().execSQL("UPDATE " + tabela + " SET EXCLUIDO = 'S' WHERE CODIGO = ?", new String[]{limpo});
            }
            else
            {
                this.getDatabase().delete(tabela, "CODIGO = ?", new String[]{limpo});
            }
        }
    }

    public void inserirAtendimentoHistoricoSincronizado(final BNAtendimentoHistorico historico)
    {
        ContentValues valores = valores("atendimentos_historicos", historico);
        // STATUS '0' marks the row as already on the server, so it is never uploaded.
        // inserirAtendimentoHistorico below leaves it pending instead.
        valores.put("STATUS", "0");
        gravar("atendimentos_historicos", valores);
    }

    public void inserirAtendimentoHistorico(final BNAtendimentoHistorico historico)
    {
        // Pending write under the gravarLocal rule.
        gravarLocal("atendimentos_historicos", historico);
    }

    // ***************************************************************************************************
    // ***                                        Atendimentos                                         ***
    // ***************************************************************************************************

    private static final String SQL_ATENDIMENTOS = "SELECT atendimentos.*, IFNULL(pessoas.NOME, atendimentos.CLIENTE_EXIBICAO) AS CLIENTE_EXIBICAO, "
            + "atendimentos_tipos.DESCRICAO AS TIPO_ATENDIMENTO_EXIBICAO, IFNULL(atendimentos_tipos.TIPO, atendimentos.TIPO_ATENDIMENTO_TIPO) AS TIPO_ATENDIMENTO_TIPO "
            + "FROM atendimentos LEFT JOIN pessoas ON (pessoas.CODIGO = atendimentos.CLIENTE) "
            + "LEFT JOIN atendimentos_tipos ON (atendimentos_tipos.CODIGO = atendimentos.TIPO_ATENDIMENTO) ";

    // filtros: [texto] ou [texto, situações (separadas por vírgula), tipo de atendimento, sincronizados S/N]
    public List<BNAtendimento> getAtendimentos(final int registroInicial, final String... filtros)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        // Starting with the deleted filter lets every optional clause below begin with AND.
        String sql = SQL_ATENDIMENTOS + "WHERE (atendimentos.EXCLUIDO <> 'S') ";

        if(filtros.length > 0 && filtros[0] != null && !filtros[0].trim().isEmpty())
        {
            // The typed text is normalized like PESQUISA_MOBILE and matched against both the
            // atendimento's search text and the client's.
            String texto = "%" + removeAccents(filtros[0].trim().toLowerCase(Locale.ROOT)) + "%";
            sql += "AND (atendimentos.PESQUISA_MOBILE LIKE ? OR pessoas.PESQUISA_MOBILE LIKE ?) ";
            argumentos.add(texto);
            argumentos.add(texto);
        }

        if(filtros.length > 1 && !filtros[1].isEmpty())
        {
            // One placeholder per comma-separated value: "1,2" becomes IN (?, ?) with the trimmed
            // values bound.
            sql += "AND (atendimentos.SITUACAO IN (" + marcadores(filtros[1].split(",").length) + ")) ";

            for(String situacao : filtros[1].split(","))
            {
                argumentos.add(situacao.trim());
            }
        }

        if(filtros.length > 2 && !filtros[2].isEmpty())
        {
            sql += "AND (atendimentos.TIPO_ATENDIMENTO = ?) ";
            argumentos.add(filtros[2]);
        }

        if(filtros.length > 3 && !filtros[3].isEmpty())
        {
            // "S" lists synced atendimentos; any other non-empty value lists the pending ones.
            sql += filtros[3].equals("S") ? "AND (atendimentos.STATUS = '0') " : "AND (atendimentos.STATUS <> '0') ";
        }

        if(filtros.length > 5) // período escolhido no filtro
        {
            // Applied only when all six filters are given. Both dates pass through dataSql, and
            // BETWEEN includes both ends.
            sql += "AND (DATE(atendimentos.DATA) BETWEEN ? AND ?) ";
            argumentos.add(dataSql(filtros[4]));
            argumentos.add(dataSql(filtros[5]));
        }

        // Pages of 35 rows, newest first; registroInicial is the row offset.
        sql += "ORDER BY atendimentos.DATA DESC LIMIT " + registroInicial + ", 35";

        return lista(BNAtendimento.class, sql, argumentos.toArray(new String[0]));
    }

    private static String marcadores(final int quantidade)
    {
        // marcadores(3) returns "?, ?, ?"; zero returns an empty string.
        StringBuilder marcadores = new StringBuilder();

        for(int i = 0; i < quantidade; i++)
        {
            marcadores.append(i == 0 ? "?" : ", ?");
        }

        return marcadores.toString();
    }

    public List<BNAtendimento> getAtendimentosCliente(final String cliente)
    {
        // Unpaged, newest first.
        return lista(BNAtendimento.class, SQL_ATENDIMENTOS + "WHERE (atendimentos.CLIENTE = ?) AND (atendimentos.EXCLUIDO <> 'S') ORDER BY atendimentos.DATA DESC", cliente);
    }

    public BNAtendimento getDadosAtendimento(final String codigo)
    {
        return getDadosAtendimento(codigo, false);
    }

    // dadosProdutos: preenche DADOS_PRODUTO dos itens com os preços da tabela de preço do atendimento
    public BNAtendimento getDadosAtendimento(final String codigo, final boolean dadosProdutos)
    {
        // Returns null for an unknown code; the join columns fill the display fields.
        BNAtendimento atendimento = unico(BNAtendimento.class, SQL_ATENDIMENTOS + "WHERE (atendimentos.CODIGO = ?)", codigo);

        if(atendimento == null)
        {
            return null;
        }

        // Items are sorted numerically by ITEM, so item 10 follows item 9 rather than item 1.
        atendimento.getITENS().addAll(lista(BNAtendimentoItem.class, "SELECT atendimentos_itens.*, produtos.NOME AS PRODUTO_EXIBICAO FROM atendimentos_itens "
                + "LEFT JOIN produtos ON (produtos.CODIGO = atendimentos_itens.PRODUTO) WHERE (ATENDIMENTO = ?) ORDER BY CAST(ITEM AS INTEGER)", codigo));

        if(dadosProdutos)
        {
            for(BNAtendimentoItem item : atendimento.getITENS())
            {
                item.setDADOS_PRODUTO(getDadosProduto(item.getPRODUTO(), atendimento));
            }
        }

        // Appends the payments, each with its receivables, to the bean's list.
        getAtendimentoPagamentos(atendimento);
        atendimento.getTRANSPORTE_VOLUMES().addAll(lista(BNAtendimentoTransporteVolume.class, "SELECT * FROM atendimentos_transporte_volumes WHERE (ATENDIMENTO = ?)", codigo));
        atendimento.getPESQUISA_PRODUTOS_CONCORRENCIA().addAll(lista(BNAtendimentoPesquisaProduto.class, "SELECT * FROM atendimentos_pesquisa_concorrencia WHERE (ATENDIMENTO = ?)", codigo));
        atendimento.getRECEBIMENTOS().addAll(getAtendimentoRecebimentos(codigo));
        // Questionnaires come back in the order they were stored.
        atendimento.getQUESTIONARIOS().addAll(lista(BNAtendimentoQuestionario.class, "SELECT questionarios.CODIGO, questionarios.DESCRICAO, questionarios.OBRIGATORIO, "
                + "atendimentos_questionarios.ATENDIMENTO FROM atendimentos_questionarios JOIN questionarios ON (questionarios.CODIGO = atendimentos_questionarios.QUESTIONARIO) "
                + "WHERE (atendimentos_questionarios.ATENDIMENTO = ?) ORDER BY atendimentos_questionarios.rowid", codigo));
        BNAtendimentoTexto textos = unico(BNAtendimentoTexto.class, "SELECT * FROM atendimentos_textos WHERE (ATENDIMENTO = ?)", codigo);

        if(textos != null)
        {
            // Replaced only when a texts row exists; otherwise the bean's own value stays.
            atendimento.setTEXTOS(textos);
        }

        BNPessoa cliente = getPessoa(atendimento.getCLIENTE());

        if(cliente != null)
        {
            // DADOS_CLIENTE is the client with its addresses loaded; it stays unset when the
            // client row is missing.
            atendimento.setDADOS_CLIENTE(getEnderecosPessoa(cliente));
        }

        return atendimento;
    }

    public void getAtendimentoPagamentos(final BNAtendimento atendimento)
    {
        Cursor cursor = this.getDatabase().rawQuery("SELECT atendimentos_pagamentos.*, meios_pagamento.NOME AS MEIO_PAGAMENTO_EXIBICAO, "
                + "condicoes_pagamento.NOME AS CONDICAO_PAGAMENTO_EXIBICAO, condicoes_pagamento.CODIGO_DAUERADM AS CONDICAO_PAGAMENTO_DAUERADM "
                + "FROM atendimentos_pagamentos LEFT JOIN meios_pagamento ON (meios_pagamento.CODIGO = atendimentos_pagamentos.MEIO_PAGAMENTO) "
                + "LEFT JOIN condicoes_pagamento ON (condicoes_pagamento.CODIGO = atendimentos_pagamentos.CONDICAO_PAGAMENTO) "
                + "WHERE (atendimentos_pagamentos.ATENDIMENTO = ?)", new String[]{atendimento.getCODIGO()});

        try
        {
            while(cursor.moveToNext())
            {
                // bean() leaves INFORMACOES_ADICIONAIS unset because the field is an object, so
                // the column's text is parsed separately.
                BNAtendimentoPagamento pagamento = bean(cursor, BNAtendimentoPagamento.class);
                String informacoes = cursor.getString(cursor.getColumnIndex("INFORMACOES_ADICIONAIS"));

                // Only text starting with "{" is parsed as JSON; empty or other values leave the
                // field unset.
                if(informacoes != null && informacoes.startsWith("{"))
                {
                    pagamento.setINFORMACOES_ADICIONAIS(this.getGson().fromJson(informacoes, BNPagamentoInformacoesAdicionais.class));
                }

                // Receivables are ordered numerically by PARCELA.
                pagamento.getRECEITAS().addAll(lista(BNFinanceiroReceita.class, "SELECT * FROM financeiro_receitas WHERE (PAGAMENTO = ?) ORDER BY CAST(PARCELA AS INTEGER)", pagamento.getCODIGO()));
                atendimento.getPAGAMENTOS().add(pagamento);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public ArrayList<BNAtendimentoRecebimento> getAtendimentoRecebimentos(final String atendimento)
    {
        return lista(BNAtendimentoRecebimento.class, "SELECT * FROM atendimentos_recebimentos WHERE (ATENDIMENTO = ?)", atendimento);
    }

    public ArrayList<BNAtendimentoHistorico> getHistoricosAtendimento(final String atendimento)
    {
        // Sorted by DATA, with insertion order breaking ties.
        return lista(BNAtendimentoHistorico.class, "SELECT * FROM atendimentos_historicos WHERE (ATENDIMENTO = ?) ORDER BY DATA, rowid", atendimento);
    }

    public String getUltimoHistoricoAtendimento(final String atendimento)
    {
        // The latest TIPO, or "" when there is no history.
        return valor("SELECT TIPO FROM atendimentos_historicos WHERE (ATENDIMENTO = ?) ORDER BY DATA DESC, rowid DESC LIMIT 1", atendimento);
    }

    public void setSituacaoAtendimento(final BNAtendimento atendimento, final String situacao)
    {
        setSituacaoAtendimento(atendimento, situacao, "");
    }

    // motivoCancelamento: gravado quando informado
    public void setSituacaoAtendimento(final BNAtendimento atendimento, final String situacao, final String motivoCancelamento)
    {
        ContentValues valores = new ContentValues();
        valores.put("SITUACAO", situacao);

        // The reason is stored and copied to the bean only when it is not empty; otherwise the
        // stored reason is left as it is.
        if(motivoCancelamento != null && !motivoCancelamento.isEmpty())
        {
            valores.put("MOTIVO_CANCELAMENTO", motivoCancelamento);
            atendimento.setMOTIVO_CANCELAMENTO(motivoCancelamento);
        }

        // alterarLocal keeps the atendimento pending for upload and changes only these columns.
        alterarLocal("atendimentos", valores, atendimento.getCODIGO());
        atendimento.setSITUACAO(situacao);
    }

    public void cancelarAtendimento(final BNAtendimento atendimento, final boolean sincronizar)
    {
        // Uses the reason already on the bean.
        setSituacaoAtendimento(atendimento, BNAtendimento.situacaoCancelado, atendimento.getMOTIVO_CANCELAMENTO());

        if(sincronizar)
        {
            // The upload runs in the background without a callback, so its outcome is not reported
            // here.
            syncToServer(null);
        }
    }

    public void setAtendimentoTipoDocumentoFiscal(final String atendimento, final String tipoDocumentoFiscal)
    {
        ContentValues valores = new ContentValues();
        valores.put("TIPO_DOCUMENTO_FISCAL", tipoDocumentoFiscal);
        alterarLocal("atendimentos", valores, atendimento);
    }

    public ArrayList<BNAtendimentoTipo> getAtendimentoTipos()
    {
        return lista(BNAtendimentoTipo.class, "SELECT * FROM atendimentos_tipos WHERE (EXCLUIDO = 'N') ORDER BY DESCRICAO");
    }

    public BNAtendimentoTipo getDadosTipoAtendimento(final String codigo)
    {
        return unico(BNAtendimentoTipo.class, "SELECT * FROM atendimentos_tipos WHERE (CODIGO = ?)", codigo);
    }

    // Código definitivo do atendimento criado offline (o próprio código quando não encontrado)
    public String getCodigoAtendimento(final String codigoOffline)
    {
        // Either column may match. ORDER BY (CODIGO = ?) sorts false before true, so a row found
        // through CODIGO_OFFLINE, whose CODIGO is the server's, wins over a row whose CODIGO is
        // still the offline code.
        String codigo = valor("SELECT CODIGO FROM atendimentos WHERE (CODIGO_OFFLINE = ?) OR (CODIGO = ?) ORDER BY (CODIGO = ?) LIMIT 1", codigoOffline, codigoOffline, codigoOffline);

        // An unknown code is returned unchanged.
        return codigo.isEmpty() ? codigoOffline : codigo;
    }

    // Código atual do registro criado no aparelho: o do servidor depois do envio (o próprio código antes dele)
    public String getCodigoServidor(final String codigoOffline)
    {
        // Only codes swapped since this helper was built are known; after a restart the code is
        // returned unchanged.
        return codigosEnviados.containsKey(codigoOffline) ? codigosEnviados.get(codigoOffline) : codigoOffline;
    }

    public String getCodigoOffline(final String codigo)
    {
        String codigoOffline = valor("SELECT CODIGO_OFFLINE FROM atendimentos WHERE (CODIGO = ?)", codigo);

        // An empty or '0' CODIGO_OFFLINE means there is no separate protocol, so the code itself
        // is returned.
        return codigoOffline.isEmpty() || codigoOffline.equals("0") ? codigo : codigoOffline;
    }

    // Códigos dos atendimentos sincronizados mais recentes, para baixar_atendimentos.php
    public String getAtendimentosCodigos(final String limite)
    {
        ArrayList<String> codigos = new ArrayList<>();
        // Integer.parseInt requires limite to be numeric and throws NumberFormatException
        // otherwise.
        Cursor cursor = this.getDatabase().rawQuery("SELECT CODIGO FROM atendimentos WHERE (STATUS = '0') ORDER BY DATA DESC LIMIT " + Integer.parseInt(limite), null);

        try
        {
            while(cursor.moveToNext())
            {
                // Codes that are still offline are left out.
                if(!Utils.isCodigoOffline(cursor.getString(0)))
                {
                    codigos.add(cursor.getString(0));
                }
            }
        }
        finally
        {
            cursor.close();
        }

        return Utils.implode(",", codigos);
    }

    public int getQuantidadeAtendimentos()
    {
        // COUNT(*) always yields one row, so the parse never sees "".
        return Integer.parseInt(valor("SELECT COUNT(*) FROM atendimentos"));
    }

    public void atualizarItemReservar(final String atendimento, final String produto, final String grade, final String reservar)
    {
        // The CASE applies the status rule inline: '1' stays '1', anything else becomes '2'.
        // Grades compare with NULL, '0' and '' alike, so an item saved with GRADE '0' matches a
        // null grade argument.
        this.getDatabase().execSQL("UPDATE atendimentos_itens SET RESERVAR = ?, STATUS = CASE WHEN STATUS = '1' THEN '1' ELSE '2' END "
                + "WHERE (ATENDIMENTO = ?) AND (PRODUTO = ?) AND (IFNULL(NULLIF(GRADE, '0'), '') = ?)", new String[]{reservar, atendimento, produto, grade(grade)});
    }

    // XML do atendimento no formato "Atendimento" do envelope fezSve, lido por PrinterXMLText e PrinterA8/PrinterNovaA8
    public String preparePrint(final String codigoAtendimento)
    {
        // An unknown atendimento still yields an envelope, with empty content.
        BNAtendimento atendimento = getDadosAtendimento(codigoAtendimento);
        XmlBuilder conteudo = new XmlBuilder();

        if(atendimento != null)
        {
            XmlBuilder cabecalho = new XmlBuilder(), itens = new XmlBuilder(), totalizacao = new XmlBuilder(), pagamentos = new XmlBuilder();
            // An atendimento whose CODIGO is still offline prints its CODIGO_OFFLINE; others print
            // CODIGO.
            cabecalho.adicionarTag("numero", Utils.isCodigoOffline(atendimento.getCODIGO()) ? atendimento.getCODIGO_OFFLINE() : atendimento.getCODIGO());
            cabecalho.adicionarTag("data", atendimento.getDATA());
            cabecalho.adicionarTag("tipoAtendimento", atendimento.getTIPO_ATENDIMENTO_TIPO());
            cabecalho.adicionarTag("tipoAtendimentoNome", atendimento.getTIPO_ATENDIMENTO_EXIBICAO());
            cabecalho.adicionarTag("tipoOperacao", atendimento.getTIPO_OPERACAO());
            conteudo.adicionarTag("cabecalho", cabecalho.toString());
            conteudo.adicionarTag("unidadeNegocio", xmlPessoa(Configuracoes.instance.getConfiguracoesUnidade().getPESSOA(), "razaoSocial", "cnpj", "ie"));

            if(atendimento.getDADOS_CLIENTE() != null)
            {
                atendimento.getDADOS_CLIENTE().setTELEFONES(getPessoaTelefones(atendimento.getCLIENTE()));
                conteudo.adicionarTag("cliente", xmlPessoa(atendimento.getDADOS_CLIENTE(), "nome", "documento", "documento2"));
            }

            int numero = 0;

            for(BNAtendimentoItem item : atendimento.getITENS())
            {
                // Deleted items are skipped and only printed items are counted, so numbers stay
                // consecutive.
                if(!item.getEXCLUIDO().equals("S"))
                {
                    XmlBuilder dados = new XmlBuilder();
                    dados.adicionarTag("nome", item.getPRODUTO_EXIBICAO());
                    // The unit symbol is looked up per item from the product's sale unit; it is ""
                    // when not found.
                    dados.adicionarTag("unidadeMedida", valor("SELECT unidades_medida.SIGLA FROM produtos JOIN unidades_medida "
                            + "ON (unidades_medida.CODIGO = produtos.UNIDADE_MEDIDA_VENDA) WHERE (produtos.CODIGO = ?)", item.getPRODUTO()));
                    dados.adicionarTag("quantidade", item.getQUANTIDADE());
                    dados.adicionarTag("valorUnitario", item.getVALOR_UNITARIO());
                    dados.adicionarTag("total", item.getVALOR_TOTAL());
                    dados.adicionarTag("desconto", item.getDESCONTO_VALOR());
                    dados.adicionarTag("acrescimo", item.getACRESCIMO_VALOR());
                    dados.adicionarTag("valorIPI", item.getVALOR_IPI());
                    dados.adicionarTag("valorICMSST", item.getVALOR_ICMS_ST());
                    itens.adicionarTag("item numero=\"" + (++numero) + "\"", dados.toString());
                }
            }

            conteudo.adicionarTag("itens", itens.toString());
            totalizacao.adicionarTag("totalProdutos", atendimento.getTOTAL_PRODUTOS());
            totalizacao.adicionarTag("subTotal", atendimento.getTOTAL_ITENS());
            totalizacao.adicionarTag("totalDescontos", atendimento.getTOTAL_DESCONTO_VALOR());
            totalizacao.adicionarTag("totalAcrescimos", atendimento.getTOTAL_ACRESCIMO_VALOR());
            totalizacao.adicionarTag("totalIPI", atendimento.getTOTAL_IPI());
            totalizacao.adicionarTag("totalICMSST", atendimento.getTOTAL_ICMS_ST());
            totalizacao.adicionarTag("totalBonificacao", atendimento.getTOTAL_BONIFICACAO());
            totalizacao.adicionarTag("totalConsignacao", atendimento.getTOTAL_CONSIGNACAO());
            totalizacao.adicionarTag("totalTroco", atendimento.getTROCO());
            totalizacao.adicionarTag("total", atendimento.getTOTAL());
            conteudo.adicionarTag("totalizacao", totalizacao.toString());
            numero = 0;

            for(BNAtendimentoPagamento pagamento : atendimento.getPAGAMENTOS())
            {
                XmlBuilder dados = new XmlBuilder(), parcelas = new XmlBuilder();
                dados.adicionarTag("meioPagamento", pagamento.getMEIO_PAGAMENTO_EXIBICAO());
                dados.adicionarTag("condicaoPagamento", pagamento.getCONDICAO_PAGAMENTO_EXIBICAO());
                dados.adicionarTag("valor", pagamento.getVALOR());

                for(int i = 0; i < pagamento.getRECEITAS().size(); i++)
                {
                    // Each receivable of the payment becomes a parcel numbered from 1, with its
                    // due date converted by Utils.dateFromRest.
                    parcelas.adicionarTag("parcela numero=\"" + (i + 1) + "\"", "<vencimento>" + Utils.dateFromRest(pagamento.getRECEITAS().get(i).getDATA_VENCIMENTO())
                            + "</vencimento><valor>" + pagamento.getRECEITAS().get(i).getVALOR() + "</valor>");
                }

                dados.adicionarTag("parcelas", parcelas.toString());
                pagamentos.adicionarTag("pagamento numero=\"" + (++numero) + "\"", dados.toString());
            }

            conteudo.adicionarTag("pagamentos", pagamentos.toString());
            conteudo.adicionarTag("frete_valor", atendimento.getFRETE_VALOR());
            conteudo.adicionarTag("observacao", atendimento.getTEXTOS().getOBSERVACAO());
        }

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<fezSve>\r\n<tipo>Atendimento</tipo>\r\n";
        // The checksum covers the content wrapped between two fixed strings, and the same content
        // string is then embedded, so both come from one value.
        xml += "<md5>" + PrinterUtils.calcularMD5("fez" + conteudo + "sve") + "</md5>\r\n";
        xml += "<conteudo>" + conteudo + "</conteudo>\r\n";
        xml += "</fezSve>";

        return xml;
    }

    // Nome, documentos, endereço principal e telefones da pessoa nas tags lidas pelas impressoras de 32 colunas
    private String xmlPessoa(final BNPessoa pessoa, final String tagNome, final String tagDocumento, final String tagDocumento2)
    {
        // Requires getENDERECO(), its city and its state to be non-null.
        BNPessoaEndereco endereco = pessoa.getENDERECO();
        XmlBuilder xml = new XmlBuilder(), telefones = new XmlBuilder();
        xml.adicionarTag(tagNome, pessoa.getNOME());
        xml.adicionarTag(tagDocumento, pessoa.getDOCUMENTO());
        xml.adicionarTag(tagDocumento2, pessoa.getDOCUMENTO2());
        xml.adicionarTag("endereco", endereco.getENDERECO());
        xml.adicionarTag("numero", endereco.getNUMERO());
        xml.adicionarTag("complemento", endereco.getCOMPLEMENTO());
        xml.adicionarTag("bairro", endereco.getBAIRRO());
        xml.adicionarTag("cep", endereco.getCEP());
        xml.adicionarTag("cidade", endereco.getCIDADE().getNOME());
        xml.adicionarTag("estado", endereco.getESTADO().getSIGLA());

        for(int i = 0; i < pessoa.getTELEFONES().size(); i++)
        {
            // Telephones are numbered from 1 in list order.
            telefones.adicionarTag("telefone numero=\"" + (i + 1) + "\"", pessoa.getTELEFONES().get(i).getTELEFONE());
        }

        xml.adicionarTag("telefones", telefones.toString());

        return xml.toString();
    }

    // ***************************************************************************************************
    // ***                       Meios e condições de pagamento, receitas e boletos                    ***
    // ***************************************************************************************************

    public BNCondicaoPagamento getCondicaoPagamento(final String codigo)
    {
        BNCondicaoPagamento condicao = unico(BNCondicaoPagamento.class, "SELECT * FROM condicoes_pagamento WHERE (CODIGO = ?)", codigo);

        if(condicao != null)
        {
            // Parcels are loaded only when the condition exists.
            carregarParcelas(condicao);
        }

        return condicao;
    }

    private void carregarParcelas(final BNCondicaoPagamento condicao)
    {
        // Deleted parcels are skipped, and the rest sort numerically.
        condicao.getPARCELAS().addAll(lista(BNCondicaoPagamentoParcela.class,
                "SELECT * FROM condicoes_pagamento_parcelas WHERE (CONDICAO = ?) AND (EXCLUIDO = 'N') ORDER BY CAST(NUMERO AS INTEGER)", condicao.getCODIGO()));
    }

    public ArrayList<BNCondicaoPagamento> getCondicoesPagamento(final String meioPagamento)
    {
        ArrayList<BNCondicaoPagamento> condicoes = lista(BNCondicaoPagamento.class, "SELECT condicoes_pagamento.* FROM condicoes_pagamento JOIN condicoes_meios_pagamento "
                + "ON (condicoes_meios_pagamento.CONDICAO = condicoes_pagamento.CODIGO) WHERE (condicoes_meios_pagamento.MEIO_PAGAMENTO = ?) "
                + "AND (condicoes_meios_pagamento.EXCLUIDO = 'N') AND (condicoes_pagamento.EXCLUIDO = 'N') ORDER BY condicoes_pagamento.NOME", meioPagamento);

        for(BNCondicaoPagamento condicao : condicoes) // a tela de pagamento lê as parcelas de cada condição
        {
            carregarParcelas(condicao);
        }

        return condicoes;
    }

    public ArrayList<BNCondicaoPagamento> getListaCondicoesPagamento()
    {
        return lista(BNCondicaoPagamento.class, "SELECT * FROM condicoes_pagamento WHERE (EXCLUIDO = 'N') ORDER BY NOME");
    }

    // À vista: uma única parcela com 0 dias (ou nenhuma parcela)
    public boolean isCondicaoPagamentoAVista(final String condicao)
    {
        // True when no active parcel has more than 0 days and there are zero or one parcels. A
        // single 0-day parcel counts as cash; two 0-day parcels, or one 30-day parcel, do not.
        return !existe("SELECT CODIGO FROM condicoes_pagamento_parcelas WHERE (CONDICAO = ?) AND (EXCLUIDO = 'N') AND (CAST(IFNULL(DIAS, 0) AS INTEGER) > 0)", condicao)
                && valor("SELECT COUNT(*) FROM condicoes_pagamento_parcelas WHERE (CONDICAO = ?) AND (EXCLUIDO = 'N')", condicao).matches("[01]");
    }

    public BNCondicaoPagamentoParcela getParcela(final String condicao, final String numero)
    {
        return unico(BNCondicaoPagamentoParcela.class, "SELECT * FROM condicoes_pagamento_parcelas WHERE (CONDICAO = ?) AND (NUMERO = ?) AND (EXCLUIDO = 'N')", condicao, numero);
    }

    // Meios permitidos para o tipo de atendimento (todos quando o tipo não restringe)
    private String filtroMeiosTipoAtendimento(final String tipoAtendimento, final ArrayList<String> argumentos)
    {
        // No type, or a type with no rows in atendimentos_tipos_meios_pagamento, means no
        // restriction, and no argument is added.
        if(tipoAtendimento == null || tipoAtendimento.isEmpty()
                || !existe("SELECT MEIO_PAGAMENTO FROM atendimentos_tipos_meios_pagamento WHERE (TIPO_ATENDIMENTO = ?)", tipoAtendimento))
        {
            return "";
        }

        // The argument is appended only together with the clause, keeping placeholders and
        // arguments aligned. Callers add their own arguments first because the clause follows
        // their conditions.
        argumentos.add(tipoAtendimento);

        return "AND (meios_pagamento.CODIGO IN (SELECT MEIO_PAGAMENTO FROM atendimentos_tipos_meios_pagamento WHERE (TIPO_ATENDIMENTO = ?))) ";
    }

    // ativos: apenas não excluídos
    public BNMeioPagamento getMeioPagamento(final String codigo, final boolean ativos, final String tipoAtendimento)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        argumentos.add(codigo);
        String sql = "SELECT * FROM meios_pagamento WHERE (CODIGO = ?) " + (ativos ? "AND (EXCLUIDO = 'N') " : "") + filtroMeiosTipoAtendimento(tipoAtendimento, argumentos);

        return unico(BNMeioPagamento.class, sql, argumentos.toArray(new String[0]));
    }

    // apenasOnline: inclui os meios que só funcionam com conexão (ONLINE = 'S'); sem ele ficam de fora
    public ArrayList<BNMeioPagamento> getMeiosPagamento(final boolean ativos, final boolean apenasOnline, final String tipoAtendimento)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        // (1 = 1) lets every optional condition start with AND.
        String sql = "SELECT * FROM meios_pagamento WHERE (1 = 1) " + (ativos ? "AND (EXCLUIDO = 'N') " : "")
                + (apenasOnline ? "" : "AND (IFNULL(ONLINE, 'N') <> 'S') ") + filtroMeiosTipoAtendimento(tipoAtendimento, argumentos) + "ORDER BY NOME";

        return lista(BNMeioPagamento.class, sql, argumentos.toArray(new String[0]));
    }

    public ArrayList<BNMeioPagamento> getMeiosPagamentoCondicao(final String condicao, final String tipoAtendimento)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        argumentos.add(condicao);
        String sql = "SELECT meios_pagamento.* FROM meios_pagamento JOIN condicoes_meios_pagamento ON (condicoes_meios_pagamento.MEIO_PAGAMENTO = meios_pagamento.CODIGO) "
                + "WHERE (condicoes_meios_pagamento.CONDICAO = ?) AND (meios_pagamento.EXCLUIDO = 'N') AND (condicoes_meios_pagamento.EXCLUIDO = 'N') "
                + filtroMeiosTipoAtendimento(tipoAtendimento, argumentos) + "ORDER BY meios_pagamento.NOME";

        return lista(BNMeioPagamento.class, sql, argumentos.toArray(new String[0]));
    }

    public ArrayList<BNMeioPagamento> getMeiosPagamentoDinheiro()
    {
        return lista(BNMeioPagamento.class, "SELECT * FROM meios_pagamento WHERE (TIPO = 'D') AND (EXCLUIDO = 'N') ORDER BY NOME");
    }

    // Pagamento padrão do cliente (meio e condição do cadastro comercial), null sem cadastro
    public BNAtendimentoPagamento getClientePagamento(final String cliente, final String tipoAtendimento)
    {
        BNPessoaComercialVenda comercial = unico(BNPessoaComercialVenda.class, "SELECT * FROM pessoas_comercial_venda WHERE (PESSOA = ?)", cliente);

        // Returns null when there is no commercial record, when the method is empty, or when the
        // method is deleted or not allowed for the type.
        if(comercial == null || comercial.getMEIO_PAGAMENTO().isEmpty() || getMeioPagamento(comercial.getMEIO_PAGAMENTO(), true, tipoAtendimento) == null)
        {
            return null;
        }

        BNAtendimentoPagamento pagamento = new BNAtendimentoPagamento();
        BNMeioPagamento meio = getMeioPagamento(comercial.getMEIO_PAGAMENTO(), true, tipoAtendimento);
        pagamento.setMEIO_PAGAMENTO(meio.getCODIGO());
        pagamento.setMEIO_PAGAMENTO_TIPO(meio.getTIPO());
        pagamento.setMEIO_PAGAMENTO_EXIBICAO(meio.getNOME());
        // The condition is optional; an unknown one leaves the payment without it.
        BNCondicaoPagamento condicao = getCondicaoPagamento(comercial.getCONDICAO_PAGAMENTO());

        if(condicao != null)
        {
            pagamento.setCONDICAO_PAGAMENTO(condicao.getCODIGO());
            pagamento.setCONDICAO_PAGAMENTO_EXIBICAO(condicao.getNOME());
        }

        return pagamento;
    }

    public boolean isBoletoEnable(final String meioPagamento)
    {
        // True only for a 'B' method that has a bank set.
        return existe("SELECT CODIGO FROM meios_pagamento WHERE (CODIGO = ?) AND (TIPO = 'B') AND (IFNULL(BANCO, '') <> '')", meioPagamento);
    }

    // Cobrança por cartão aprovada: as receitas de cartão do atendimento ficam liquidadas
    public void liquidarReceitasCartaoAtendimento(final String atendimento)
    {
        // Sets the paid and settled amounts to VALOR with the current time, and the same CASE
        // keeps the rows pending for upload. Only receivables of this atendimento's card payments
        // ('C') change.
        this.getDatabase().execSQL("UPDATE financeiro_receitas SET VALOR_PAGO = VALOR, VALOR_LIQUIDADO = VALOR, DATA_PAGAMENTO = ?, "
                + "STATUS = CASE WHEN STATUS = '1' THEN '1' ELSE '2' END WHERE (ATENDIMENTO = ?) AND (PAGAMENTO IN "
                + "(SELECT CODIGO FROM atendimentos_pagamentos WHERE (ATENDIMENTO = ?) AND (MEIO_PAGAMENTO_TIPO = 'C')))", new String[]{agora(), atendimento, atendimento});
    }

    public boolean receitaPossuiRecebimento(final BNFinanceiroReceita receita)
    {
        return existe("SELECT RECEITA FROM atendimentos_recebimentos WHERE (RECEITA = ?)", receita.getCODIGO());
    }

    public BNFinanceiroReceita getAtendimentoReceitaParcela(final String pagamento, final String parcela)
    {
        return unico(BNFinanceiroReceita.class, "SELECT * FROM financeiro_receitas WHERE (PAGAMENTO = ?) AND (PARCELA = ?)", pagamento, parcela);
    }

    /**
     * A receivable counts as open for a client when its own CLIENTE matches or, when that is
     * empty, the atendimento's does. It must not be deleted, its atendimento must not be in
     * situation '3' (receivables with no atendimento pass through IFNULL), and its settled amount
     * must be below VALOR. The fragment has a single WHERE.
     */
    private static final String SQL_RECEITAS_EM_ABERTO = "FROM financeiro_receitas LEFT JOIN atendimentos ON (atendimentos.CODIGO = financeiro_receitas.ATENDIMENTO) "
            + "WHERE (IFNULL(NULLIF(financeiro_receitas.CLIENTE, ''), atendimentos.CLIENTE) = ?) AND (financeiro_receitas.EXCLUIDO = 'N') "
            + "AND (IFNULL(atendimentos.SITUACAO, '') <> '3') AND (CAST(IFNULL(financeiro_receitas.VALOR_LIQUIDADO, 0) AS REAL) < CAST(financeiro_receitas.VALOR AS REAL)) ";

    public BigDecimalEx getValorTotalParcelasEmAberto(final String cliente)
    {
        return getValorTotalParcelasEmAberto(cliente, false);
    }

    // apenasVencidas: só as parcelas com vencimento anterior a hoje (inadimplência)
    public BigDecimalEx getValorTotalParcelasEmAberto(final String cliente, final boolean apenasVencidas)
    {
        // Adds VALOR minus the settled amount, so a receivable of 100 with 40 settled adds 60. SUM
        // over no rows is NULL, which reads as "" and becomes 0.
        String total = valor("SELECT SUM(CAST(financeiro_receitas.VALOR AS REAL) - CAST(IFNULL(financeiro_receitas.VALOR_LIQUIDADO, 0) AS REAL)) "
                + SQL_RECEITAS_EM_ABERTO + (apenasVencidas ? "AND (DATE(financeiro_receitas.DATA_VENCIMENTO) < DATE('now', 'localtime'))" : ""), cliente);

        return new BigDecimalEx(total.isEmpty() ? "0" : total);
    }

    public ArrayList<ReceitaEmAberto> getFinanceiroReceitasFuturasEmAberto(final String cliente, final int registroInicial)
    {
        // The extra joins are inserted by replacing the fragment's WHERE, so they land after its
        // join on atendimentos. Method and seller come from the receivable or, when empty, from
        // the payment and the atendimento. Pages of 35, ordered by due date.
        return lista(ReceitaEmAberto.class, "SELECT financeiro_receitas.*, meios_pagamento.NOME AS MEIO_PAGAMENTO_NOME, vendedores.NOME AS VENDEDOR_NOME "
                + SQL_RECEITAS_EM_ABERTO.replace("WHERE", "LEFT JOIN atendimentos_pagamentos ON (atendimentos_pagamentos.CODIGO = financeiro_receitas.PAGAMENTO) "
                + "LEFT JOIN meios_pagamento ON (meios_pagamento.CODIGO = IFNULL(NULLIF(financeiro_receitas.MEIO_PAGAMENTO, ''), atendimentos_pagamentos.MEIO_PAGAMENTO)) "
                + "LEFT JOIN pessoas vendedores ON (vendedores.CODIGO = IFNULL(NULLIF(financeiro_receitas.VENDEDOR, ''), atendimentos.VENDEDOR)) WHERE")
                + "ORDER BY financeiro_receitas.DATA_VENCIMENTO LIMIT " + registroInicial + ", 35", cliente);
    }

    public boolean isAtendimentoPagamentoSincronizado(final String atendimento)
    {
        // True when none of the atendimento's payments is pending, including when it has no
        // payments.
        return !existe("SELECT CODIGO FROM atendimentos_pagamentos WHERE (ATENDIMENTO = ?) AND (STATUS <> '0')", atendimento);
    }

    public ArrayList<String> getBancosBoletosAtendimento(final String atendimento)
    {
        ArrayList<String> bancos = new ArrayList<>();
        Cursor cursor = this.getDatabase().rawQuery("SELECT DISTINCT meios_pagamento.BANCO FROM atendimentos_pagamentos JOIN meios_pagamento "
                + "ON (meios_pagamento.CODIGO = atendimentos_pagamentos.MEIO_PAGAMENTO) WHERE (atendimentos_pagamentos.ATENDIMENTO = ?) "
                + "AND (meios_pagamento.TIPO = 'B') AND (atendimentos_pagamentos.EXCLUIDO = 'N')", new String[]{atendimento});

        try
        {
            while(cursor.moveToNext())
            {
                bancos.add(cursor.getString(0));
            }
        }
        finally
        {
            cursor.close();
        }

        return bancos;
    }

    // Parcelas de boleto a emitir, com os dados bancários do meio de pagamento e a numeração do vendedor
    public ArrayList<BNBoletoPagamento> getAtendimentosPagamentosBoletos(final String atendimento)
    {
        // The first placeholder is the seller for the pessoas_vendedor join and the second the
        // atendimento. Without a seller row, the next number defaults to '1' and the prefix to
        // '0'.
        ArrayList<BNBoletoPagamento> boletos = lista(BNBoletoPagamento.class, "SELECT financeiro_receitas.VALOR, financeiro_receitas.PARCELA, "
                + "IFNULL(strftime('%d/%m/%Y', financeiro_receitas.DATA_VENCIMENTO), '') AS VENCIMENTO, atendimentos_pagamentos.CODIGO AS PAGAMENTO_CODIGO, atendimentos_pagamentos.MEIO_PAGAMENTO, "
                + "atendimentos_pagamentos.CONDICAO_PAGAMENTO, atendimentos_pagamentos.INFORMACOES_ADICIONAIS AS INFORMACOES_ADICIONAIS_MEIO_PAGAMENTO, "
                + "meios_pagamento.BANCO, meios_pagamento.CEDENTE, meios_pagamento.CEDENTE_DIGITO AS CEDENTE_DIGITO, meios_pagamento.AGENCIA, "
                + "meios_pagamento.AGENCIA_DIGITO, meios_pagamento.CONTA, meios_pagamento.CONTA_DIGITO, meios_pagamento.CARTEIRA, meios_pagamento.CARTEIRA_VARIACAO, "
                + "meios_pagamento.BENEFICIARIO, meios_pagamento.INSTRUCOES_CAIXA, meios_pagamento.PRIMEIRA_INSTRUCAO, meios_pagamento.PERCENTUAL_MORA, "
                + "meios_pagamento.PERCENTUAL_MULTA, meios_pagamento.INFORMACOES_CLIENTE, atendimentos.CLIENTE, atendimentos.ENDERECO, atendimentos.DATA, "
                + "pessoas.NOME AS CLIENTE_NOME, pessoas.DOCUMENTO AS CLIENTE_DOCUMENTO, IFNULL(pessoas_vendedor.PROXIMO_NOSSO_NUMERO, '1') AS PROXIMO_NOSSO_NUMERO, "
                + "IFNULL(pessoas_vendedor.BOLETO_PREFIXO_NUMERO, '0') AS BOLETO_PREFIXO_NUMERO "
                + "FROM financeiro_receitas JOIN atendimentos_pagamentos ON (atendimentos_pagamentos.CODIGO = financeiro_receitas.PAGAMENTO) "
                + "JOIN meios_pagamento ON (meios_pagamento.CODIGO = atendimentos_pagamentos.MEIO_PAGAMENTO) "
                + "JOIN atendimentos ON (atendimentos.CODIGO = atendimentos_pagamentos.ATENDIMENTO) LEFT JOIN pessoas ON (pessoas.CODIGO = atendimentos.CLIENTE) "
                + "LEFT JOIN pessoas_vendedor ON (pessoas_vendedor.PESSOA = ?) WHERE (atendimentos_pagamentos.ATENDIMENTO = ?) AND (meios_pagamento.TIPO = 'B') "
                + "AND (atendimentos_pagamentos.EXCLUIDO = 'N') AND (financeiro_receitas.EXCLUIDO = 'N') ORDER BY CAST(financeiro_receitas.PARCELA AS INTEGER)", vendedor(), atendimento);

        for(BNBoletoPagamento boleto : boletos)
        {
            // Every slip in this call gets the same processing timestamp.
            boleto.setPROCESSAMENTO(agora());

            if(boleto.getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO() != null && boleto.getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO().startsWith("{"))
            {
                boleto.setINFORMACOES_ADICIONAIS(this.getGson().fromJson(boleto.getINFORMACOES_ADICIONAIS_MEIO_PAGAMENTO(), BNPagamentoInformacoesAdicionais.class));
            }
        }

        return boletos;
    }

    // Boletos do atendimento; sem boletos gravados, gera-os (erros em retornoGeracao)
    public ArrayList<BNBoleto> getBoletosAtendimento(final BNAtendimento atendimento, final ValueHolder<String> retornoGeracao)
    {
        // Stored slips, ordered numerically by parcel.
        ArrayList<BNBoleto> boletos = lista(BNBoleto.class, "SELECT * FROM boletos WHERE (ATENDIMENTO = ?) AND (EXCLUIDO = 'N') ORDER BY CAST(PARCELA AS INTEGER)", atendimento.getCODIGO());

        // Generation through Boletos runs only when nothing is stored; its errors go to
        // retornoGeracao.
        if(boletos.isEmpty())
        {
            boletos = new Boletos(context, retornoGeracao).gerarBoleto(atendimento);
        }

        for(BNBoleto boleto : boletos)
        {
            // A payer without an address gets the atendimento's address or, failing that, the
            // client's first address, main first.
            if(boleto.getPAGADOR_ENDERECO() == null || boleto.getPAGADOR_ENDERECO().getCODIGO().isEmpty())
            {
                BNPessoaEndereco endereco = getEnderecoPagamento(atendimento.getCLIENTE(), atendimento.getENDERECO());

                if(endereco != null)
                {
                    boleto.setPAGADOR_ENDERECO(endereco);
                }
            }
        }

        return boletos;
    }

    public boolean hasBoletosGeradosAtendimento(final String atendimento)
    {
        return existe("SELECT CODIGO FROM boletos WHERE (ATENDIMENTO = ?) AND (EXCLUIDO = 'N')", atendimento);
    }

    // false = boleto já gravado (mesmo nosso número no banco)
    public boolean setBoletos(final BNAtendimento atendimento, final BNBoleto boleto, final BNBoletoPagamento pagamento)
    {
        // A duplicate, by code or by the pair nosso numero and bank code, returns false without
        // writing.
        if(existe("SELECT CODIGO FROM boletos WHERE (CODIGO = ?) OR ((NOSSO_NUMERO = ?) AND (CODIGO_BANCO = ?))", boleto.getCODIGO(), boleto.getNOSSO_NUMERO(), boleto.getCODIGO_BANCO()))
        {
            return false;
        }

        if(boleto.getCODIGO().isEmpty())
        {
            boleto.setCODIGO(java.util.UUID.randomUUID().toString());
        }

        ContentValues valores = valores("boletos", boleto);
        valores.put("ATENDIMENTO", atendimento.getCODIGO());
        valores.put("PAGAMENTO", pagamento.getPAGAMENTO_CODIGO());
        valores.put("PARCELA", pagamento.getPARCELA());
        // Always '1': a new slip to be created on the server.
        valores.put("STATUS", "1");
        gravar("boletos", valores);

        return true;
    }

    // Boletos emitidos pela API (banco com emissão online) e as receitas correspondentes; null em caso de falha
    public ArrayList<BNBoleto> inserirBoletosBaixados(final BNAtendimento atendimento, final JsonArray boletos, final JsonArray receitas)
    {
        ArrayList<BNBoleto> resultado = new ArrayList<>();
        // Uses the base class's transaction helpers. Any exception, JSON errors included, ends the
        // transaction as failed and returns null.
        this.iniciarTransacao();

        try
        {
            for(int i = 0; receitas != null && i < receitas.size(); i++)
            {
                // Gson elements are converted to org.json objects through their text, so that
                // mesclar can read them.
                JSONObject receita = new JSONObject(receitas.get(i).toString());
                receita.put("ATENDIMENTO", atendimento.getCODIGO());
                mesclar("financeiro_receitas", receita);
            }

            for(JsonElement elemento : boletos)
            {
                JSONObject boleto = new JSONObject(elemento.toString());
                boleto.put("ATENDIMENTO", atendimento.getCODIGO());
                mesclar("boletos", boleto);
                // The returned beans are parsed from the server JSON, not read back from the
                // table.
                resultado.add(this.getGson().fromJson(elemento, BNBoleto.class));
            }

            this.concluirTransacaoSucesso();
        }
        catch(Exception e)
        {
            this.concluirTransacaoFalha();
            return null;
        }

        return resultado;
    }

    private void atualizarVendedor(final String vendedor, final String coluna, final String valor)
    {
        ContentValues valores = new ContentValues();
        valores.put(coluna, valor);
        valores.put("STATUS", "2");

        // Updates first, always setting '2'. When the seller has no row, one is inserted with
        // STATUS '1'.
        if(this.getDatabase().update("pessoas_vendedor", valores, "PESSOA = ?", new String[]{vendedor}) == 0)
        {
            valores.put("PESSOA", vendedor);
            valores.put("STATUS", "1");
            this.getDatabase().insert("pessoas_vendedor", null, valores);
        }
    }

    public void setProximoNumeroBoleto(final String vendedor, final String proximo)
    {
        atualizarVendedor(vendedor, "PROXIMO_NOSSO_NUMERO", proximo);
    }

    public void setPrefixoNumeroBoleto(final String vendedor, final String prefixo)
    {
        atualizarVendedor(vendedor, "BOLETO_PREFIXO_NUMERO", prefixo);
    }

    // Números das notas fiscais do atendimento, para o texto do boleto
    public String getReferenciaNotasFiscaisBoleto(final String atendimento)
    {
        ArrayList<String> notas = new ArrayList<>();
        // Numbers are sorted as text and joined with ", ".
        Cursor cursor = this.getDatabase().rawQuery("SELECT NOTA_FISCAL_NUMERO FROM atendimentos_notas_fiscais_emitidas WHERE (ATENDIMENTO = ?) "
                + "AND (IFNULL(NOTA_FISCAL_NUMERO, '') <> '') ORDER BY NOTA_FISCAL_NUMERO", new String[]{atendimento});

        try
        {
            while(cursor.moveToNext())
            {
                notas.add(cursor.getString(0));
            }
        }
        finally
        {
            cursor.close();
        }

        return Utils.implode(", ", notas);
    }

    public BNPessoaEndereco getEnderecoPagamento(final String cliente, final String endereco)
    {
        // The given address code wins; otherwise the client's first address, main first, or null.
        BNPessoaEndereco dados = getDadosEndereco(endereco);

        if(dados == null)
        {
            ArrayList<BNPessoaEndereco> enderecos = getEnderecos(cliente);
            return enderecos.isEmpty() ? null : enderecos.get(0);
        }

        return dados;
    }

    // ***************************************************************************************************
    // ***                                           Pessoas                                           ***
    // ***************************************************************************************************

    public BNPessoa getPessoa(final String codigo)
    {
        BNPessoa pessoa = unico(BNPessoa.class, "SELECT * FROM pessoas WHERE (CODIGO = ?)", codigo);

        if(pessoa != null)
        {
            BNPessoaComercialVenda comercial = unico(BNPessoaComercialVenda.class, "SELECT * FROM pessoas_comercial_venda WHERE (PESSOA = ?)", codigo);
            // A found person always gets a COMERCIAL_VENDA; when there is no record it is an empty
            // bean.
            pessoa.setCOMERCIAL_VENDA(comercial != null ? comercial : new BNPessoaComercialVenda());
        }

        return pessoa;
    }

    // Completa e-mails, telefones, endereços, contatos, alvarás, relacionamentos e dados fiscais
    public BNPessoa getDadosPessoa(final BNPessoa pessoa)
    {
        if(pessoa == null)
        {
            return null;
        }

        String codigo = pessoa.getCODIGO();
        // Each list is cleared before filling, so calling this twice does not duplicate entries.
        pessoa.getEMAILS().clear();
        pessoa.getEMAILS().addAll(getPessoaEmails(codigo));
        pessoa.getTELEFONES().clear();
        pessoa.getTELEFONES().addAll(getPessoaTelefones(codigo));
        getEnderecosPessoa(pessoa);
        pessoa.getCONTATOS().clear();
        pessoa.getCONTATOS().addAll(lista(BNPessoaContato.class, "SELECT * FROM pessoas_contatos WHERE (PESSOA = ?) AND (EXCLUIDO = 'N')", codigo));
        pessoa.getALVARAS().clear();
        pessoa.getALVARAS().addAll(lista(BNPessoaAlvara.class, "SELECT * FROM pessoas_alvaras WHERE (PESSOA = ?) AND (EXCLUIDO = 'N')", codigo));
        pessoa.getRELACIONAMENTOS().clear();
        pessoa.getRELACIONAMENTOS().addAll(lista(BNPessoaRelacionamento.class, "SELECT * FROM pessoas_relacionamentos WHERE (PESSOA = ?)", codigo));
        BNPessoaFiscal fiscal = unico(BNPessoaFiscal.class, "SELECT * FROM pessoas_fiscal WHERE (PESSOA = ?)", codigo);

        if(fiscal != null)
        {
            pessoa.setDADOS_FISCAIS(fiscal);
        }

        return pessoa;
    }

    public BNPessoa getEnderecosPessoa(final BNPessoa pessoa)
    {
        if(pessoa != null)
        {
            pessoa.getENDERECOS().clear();
            pessoa.getENDERECOS().addAll(getEnderecos(pessoa.getCODIGO()));
        }

        return pessoa;
    }

    // Endereços (principal primeiro), com país, estado e cidade do banco "soldanex"
    private ArrayList<BNPessoaEndereco> getEnderecos(final String pessoa)
    {
        // ORDER BY (PRINCIPAL = 'S') DESC puts the main address first.
        return enderecos("SELECT * FROM pessoas_enderecos WHERE (PESSOA = ?) AND (EXCLUIDO = 'N') ORDER BY (PRINCIPAL = 'S') DESC", pessoa);
    }

    private ArrayList<BNPessoaEndereco> enderecos(final String sql, final String... argumentos)
    {
        ArrayList<BNPessoaEndereco> enderecos = new ArrayList<>();
        // Country, state and city codes are resolved through the general database helper; a code
        // it cannot resolve leaves that field as constructed.
        SoldanexDatabaseHelper geral = SoldanexDatabaseHelper.getInstance(context, false);
        Cursor cursor = this.getDatabase().rawQuery(sql, argumentos);

        try
        {
            while(cursor.moveToNext())
            {
                BNPessoaEndereco endereco = bean(cursor, BNPessoaEndereco.class);
                String pais = cursor.getString(cursor.getColumnIndex("PAIS"));
                String estado = cursor.getString(cursor.getColumnIndex("ESTADO"));
                String cidade = cursor.getString(cursor.getColumnIndex("CIDADE"));

                if(pais != null && !pais.isEmpty() && geral.getPais(pais) != null)
                {
                    endereco.setPAIS(geral.getPais(pais));
                }

                if(estado != null && !estado.isEmpty() && geral.getEstado(estado) != null)
                {
                    endereco.setESTADO(geral.getEstado(estado));
                }

                if(cidade != null && !cidade.isEmpty() && geral.getCidade(cidade) != null)
                {
                    endereco.setCIDADE(geral.getCidade(cidade));
                }

                enderecos.add(endereco);
            }
        }
        finally
        {
            cursor.close();
        }

        return enderecos;
    }

    public BNPessoaEndereco getDadosEndereco(final String codigo)
    {
        // Also goes through enderecos(), so the location objects are resolved; deleted addresses
        // are not filtered out here.
        ArrayList<BNPessoaEndereco> enderecos = enderecos("SELECT * FROM pessoas_enderecos WHERE (CODIGO = ?)", codigo);

        return enderecos.isEmpty() ? null : enderecos.get(0);
    }

    public BNPessoaTelefone getDadosTelefone(final String codigo)
    {
        return unico(BNPessoaTelefone.class, "SELECT * FROM pessoas_telefones WHERE (CODIGO = ?)", codigo);
    }

    public ArrayList<BNPessoaTelefone> getPessoaTelefones(final String pessoa)
    {
        // Main telephone first; deleted ones are excluded.
        return lista(BNPessoaTelefone.class, "SELECT * FROM pessoas_telefones WHERE (PESSOA = ?) AND (EXCLUIDO = 'N') ORDER BY (PRINCIPAL = 'S') DESC", pessoa);
    }

    public ArrayList<BNPessoaEmail> getPessoaEmails(final String pessoa)
    {
        return lista(BNPessoaEmail.class, "SELECT * FROM pessoas_emails WHERE (PESSOA = ?) AND (EXCLUIDO = 'N') ORDER BY (PRINCIPAL = 'S') DESC", pessoa);
    }

    public boolean pessoaHasEndereco(final String pessoa)
    {
        return existe("SELECT CODIGO FROM pessoas_enderecos WHERE (PESSOA = ?) AND (EXCLUIDO = 'N')", pessoa);
    }

    public String getApelidoOuNomePessoa(final String pessoa)
    {
        // NULLIF turns an empty nickname into NULL, so the name is used instead.
        return valor("SELECT IFNULL(NULLIF(APELIDO, ''), NOME) FROM pessoas WHERE (CODIGO = ?)", pessoa);
    }

    // Empresa = pessoa da unidade de negócio do vendedor
    public BNPessoa getEmpresa()
    {
        if(Configuracoes.instance.getVendedor() == null)
        {
            return null;
        }

        // The seller's UNIDADE is a pessoas code. The result is null when no seller is configured
        // or that person is missing.
        return getDadosPessoa(getPessoa(Configuracoes.instance.getVendedor().getUNIDADE()));
    }

    public String getPerfilPessoa(final String pessoa)
    {
        String perfil = valor("SELECT PERFIL FROM pessoas_comercial_venda WHERE (PESSOA = ?)", pessoa);

        // A missing profile reads as "0".
        return perfil.isEmpty() ? "0" : perfil;
    }

    // Limite de crédito menos o crédito utilizado e as parcelas em aberto; "" = sem limite
    public String getCreditoDisponivelPessoa(final String pessoa)
    {
        String limite = valor("SELECT LIMITE_CREDITO FROM pessoas_comercial_venda WHERE (PESSOA = ?)", pessoa);

        if(limite.isEmpty())
        {
            return "";
        }

        // Limit minus debt: a limit of 1000, with 200 of credit used and 300 open, leaves 500.
        return new BigDecimalEx(limite).subtract(new BigDecimalEx(getSaldoDevedorPessoa(pessoa))).toString();
    }

    public String getSaldoDevedorPessoa(final String pessoa)
    {
        String utilizado = valor("SELECT CREDITO_UTILIZADO FROM pessoas_comercial_venda WHERE (PESSOA = ?)", pessoa);

        // Open receivables plus CREDITO_UTILIZADO, with a missing value read as 0.
        return getValorTotalParcelasEmAberto(pessoa).add(new BigDecimalEx(utilizado.isEmpty() ? "0" : utilizado)).toString();
    }

    public String getDescontoMaximoPessoa(final String pessoa)
    {
        String desconto = valor("SELECT DESCONTO_MAXIMO FROM pessoas_comercial_venda WHERE (PESSOA = ?)", pessoa);

        // A missing maximum reads as "100.00".
        return desconto.isEmpty() ? "100.00" : desconto;
    }

    // Total comprado pelo cliente no mês (atendimentos não cancelados)
    public String getMetaCompraRealizado(final String pessoa)
    {
        // Restricted to the current calendar month in local time through strftime('%Y-%m'); no
        // rows sum to NULL, which becomes 0.
        String total = valor("SELECT SUM(CAST(TOTAL AS REAL)) FROM atendimentos WHERE (CLIENTE = ?) AND (SITUACAO <> '3') AND (EXCLUIDO = 'N') "
                + "AND (strftime('%Y-%m', DATA) = strftime('%Y-%m', 'now', 'localtime'))", pessoa);

        return new BigDecimalEx(total.isEmpty() ? "0" : total).toString();
    }

    private BNPessoaMeta getPessoaMeta(final String tipo)
    {
        // The newest goal of the type whose DATA_INICIO is today or earlier, for the configured
        // seller.
        return unico(BNPessoaMeta.class, "SELECT * FROM pessoas_metas WHERE (PESSOA = ?) AND (TIPO = ?) AND (EXCLUIDO = 'N') "
                + "AND (DATE(DATA_INICIO) <= DATE('now', 'localtime')) ORDER BY DATA_INICIO DESC", vendedor(), tipo);
    }

    // Metas do vendedor: TIPO '1' = número de atendimentos, '2' = valor em vendas
    public BNPessoaMeta getPessoaMetaNumeroAtendimentos()
    {
        return getPessoaMeta("1");
    }

    public BNPessoaMeta getPessoaMetaValorVendas()
    {
        return getPessoaMeta("2");
    }

    public ArrayList<BNPessoaRelacionamento> getPessoaRelacionamentoTipo(final String pessoa, final int tipo)
    {
        // tipo is bound as text to match the TEXT column.
        return lista(BNPessoaRelacionamento.class, "SELECT * FROM pessoas_relacionamentos WHERE (PESSOA = ?) AND (TIPO = ?)", pessoa, String.valueOf(tipo));
    }

    public boolean isEmailValido(final String email, final String codigoRegistro)
    {
        // True when no other active e-mail record has the address, compared case-insensitively;
        // codigoRegistro excludes the record being edited.
        return !existe("SELECT CODIGO FROM pessoas_emails WHERE (LOWER(EMAIL) = LOWER(?)) AND (CODIGO <> ?) AND (EXCLUIDO = 'N')", email, codigoRegistro);
    }

    // Tipos de documento (alvarás) que podem ser cadastrados
    public ArrayList<BNMedicamentoDocumento> getAlvaras()
    {
        return lista(BNMedicamentoDocumento.class, "SELECT * FROM medicamentos_documentos WHERE (EXCLUIDO = 'N') ORDER BY DESCRICAO");
    }

    public BNPessoaAlvara getAlvaraByNumero(final String numero)
    {
        // Any record with that number, deleted or not.
        return unico(BNPessoaAlvara.class, "SELECT * FROM pessoas_alvaras WHERE (NUMERO = ?)", numero);
    }

    public void inativarAlvara(final BNPessoaAlvara alvara)
    {
        alvara.setEXCLUIDO("S");
        // Soft deletion, kept pending for upload.
        gravarLocal("pessoas_alvaras", alvara);
    }

    public Boolean reativarAlvara(final BNPessoaAlvara alvara)
    {
        alvara.setEXCLUIDO("N");
        gravarLocal("pessoas_alvaras", alvara);

        // Reports whether the row now reads as active.
        return existe("SELECT CODIGO FROM pessoas_alvaras WHERE (CODIGO = ?) AND (EXCLUIDO = 'N')", alvara.getCODIGO());
    }

    // ***************************************************************************************************
    // ***                                 Produtos, preços e estoque                                  ***
    // ***************************************************************************************************

    private static final String SQL_PRODUTOS = "SELECT produtos.*, unidades_medida.SIGLA AS UNIDADE_MEDIDA_VENDA_SIGLA FROM produtos "
            + "LEFT JOIN unidades_medida ON (unidades_medida.CODIGO = produtos.UNIDADE_MEDIDA_VENDA) ";

    private static String grade(final String grade)
    {
        // NULL and '0' both mean no grade. The queries compare with IFNULL(NULLIF(GRADE, '0'),
        // ''), so all three forms match "".
        return grade == null || grade.equals("0") ? "" : grade;
    }

    private static String localizacaoVendedor()
    {
        String localizacao = Configuracoes.instance.getVendedor() != null ? Configuracoes.instance.getVendedor().getLOCALIZACAO() : null;

        // '0' when the seller has no location; atualizarEstoque uses the same default.
        return localizacao == null || localizacao.isEmpty() ? "0" : localizacao;
    }

    // Preço na tabela de preço indicada (ou na tabela padrão "")
    private BNProdutoPreco preco(final String produto, final String grade, final String tabelaPreco)
    {
        String tabela = tabelaPreco == null ? "" : tabelaPreco;

        // A candidate matches the grade or has no grade, and matches the table or is the default
        // table; an exact table sorts before an exact grade. Given rows (no grade, default), (no
        // grade, T1) and (G1, default), asking for G1 in T1 returns (no grade, T1).
        return unico(BNProdutoPreco.class, "SELECT * FROM produtos_precos WHERE (PRODUTO = ?) AND (IFNULL(NULLIF(GRADE, '0'), '') IN (?, '')) "
                + "AND (IFNULL(TABELA_PRECO, '') IN (?, '')) ORDER BY (IFNULL(TABELA_PRECO, '') = ?) DESC, (IFNULL(NULLIF(GRADE, '0'), '') = ?) DESC",
                produto, grade(grade), tabela, tabela, grade(grade));
    }

    private BNProdutoEstoque estoque(final String produto, final String grade, final String localizacao)
    {
        // Exact grade and location, with NULL and '0' grades read as none.
        return unico(BNProdutoEstoque.class, "SELECT * FROM produtos_estoques WHERE (PRODUTO = ?) AND (IFNULL(NULLIF(GRADE, '0'), '') = ?) AND (LOCALIZACAO = ?)",
                produto, grade(grade), localizacao);
    }

    // Completa o produto com unidade de medida, preço da tabela do atendimento, estoque e informações adicionais
    private BNProduto completarProduto(final BNProduto produto, final BNAtendimento atendimento)
    {
        String tabelaPreco = atendimento != null ? atendimento.getTABELA_PRECO() : "";
        // The unit object is resolved from the stored code.
        BNUnidadeMedida unidade = unico(BNUnidadeMedida.class, "SELECT * FROM unidades_medida WHERE (CODIGO = ?)", produto.getUNIDADE_MEDIDA_VENDA());

        if(unidade != null)
        {
            produto.setDADOS_UNIDADE_MEDIDA_VENDA(unidade);
        }

        produto.getPRECOS().clear();
        BNProdutoPreco preco = preco(produto.getCODIGO(), produto.getGRADE(), tabelaPreco);
        // PRECOS always ends with exactly one entry, an empty price when none applies.
        // getProdutosInformacoesGrade relies on this when it reads index 0.
        produto.getPRECOS().add(preco != null ? preco : new BNProdutoPreco());
        // Stock comes from the seller's location, not from the atendimento.
        BNProdutoEstoque estoque = estoque(produto.getCODIGO(), produto.getGRADE(), localizacaoVendedor());

        if(estoque != null)
        {
            produto.setESTOQUE(estoque);
        }

        BNProdutoInformacoesAdicionais informacoes = unico(BNProdutoInformacoesAdicionais.class,
                "SELECT * FROM produtos_informacoes_adicionais WHERE (PRODUTO = ?)", produto.getCODIGO());

        if(informacoes != null)
        {
            produto.setINFORMACOES_ADICIONAIS(informacoes);
        }

        produto.getARQUIVOS().clear();
        // Files are reloaded, and deleted ones excluded.
        produto.getARQUIVOS().addAll(lista(BNProdutoArquivo.class, "SELECT * FROM produtos_arquivos WHERE (PRODUTO = ?) AND (EXCLUIDO = 'N')", produto.getCODIGO()));

        return produto;
    }

    private ArrayList<BNProduto> produtos(final BNAtendimento atendimento, final String sql, final String... argumentos)
    {
        ArrayList<BNProduto> produtos = lista(BNProduto.class, sql, argumentos);

        for(BNProduto produto : produtos)
        {
            completarProduto(produto, atendimento);
        }

        return produtos;
    }

    // Pesquisa por código de barras, código, referência ou texto (PESQUISA_MOBILE); categoria opcional
    public List<BNProduto> getProdutos(final String texto, final String categoria, final int registroInicial, final BNAtendimento atendimento)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        String sql = SQL_PRODUTOS + "WHERE (produtos.EXCLUIDO = 'N') ";

        if(texto != null && !texto.trim().isEmpty())
        {
            // A product matches by exact barcode, code or reference, by LIKE on its search text,
            // or by the barcode of any of its grades.
            sql += "AND ((produtos.CODIGO_BARRAS = ?) OR (produtos.CODIGO = ?) OR (produtos.CODIGO_REFERENCIA = ?) OR (produtos.PESQUISA_MOBILE LIKE ?) "
                    + "OR (produtos.CODIGO IN (SELECT PRODUTO FROM produtos_grades WHERE (CODIGO_BARRAS = ?)))) ";
            argumentos.addAll(Arrays.asList(texto.trim(), texto.trim(), texto.trim(), "%" + removeAccents(texto.trim().toLowerCase(Locale.ROOT)) + "%", texto.trim()));
        }

        if(categoria != null && !categoria.isEmpty())
        {
            sql += "AND (produtos.CATEGORIA = ?) ";
            argumentos.add(categoria);
        }

        // Exact barcode hits sort first, then names. The ORDER BY placeholder is bound last, after
        // the category, matching its place in the SQL.
        sql += "ORDER BY (produtos.CODIGO_BARRAS = ?) DESC, produtos.NOME LIMIT " + registroInicial + ", 35";
        argumentos.add(texto == null ? "" : texto.trim());

        return produtos(atendimento, sql, argumentos.toArray(new String[0]));
    }

    public List<BNProduto> getProdutosCodigos(final String codigos, final int registroInicial, final BNAtendimento atendimento)
    {
        String[] lista = codigos.split(",");

        for(int i = 0; i < lista.length; i++)
        {
            // Quotes and spaces are stripped, and each code gets its own placeholder.
            lista[i] = lista[i].replace("'", "").trim();
        }

        return produtos(atendimento, SQL_PRODUTOS + "WHERE (produtos.CODIGO IN (" + marcadores(lista.length) + ")) ORDER BY produtos.NOME LIMIT " + registroInicial + ", 35", lista);
    }

    // Mix do cliente (ProdutosMixClienteFiltroActivity): produtos comprados pelo cliente no período (datas yyyy-MM-dd, vazias sem limite),
    // com a quantidade vendida e a data da última compra, dos mais (DESC) ou dos menos (ASC) vendidos; texto como na pesquisa do catálogo
    public List<BNProduto> getProdutosMixCliente(final String cliente, final String texto, final String dataInicial, final String dataFinal, final String ordenacao, final int registroInicial, final BNAtendimento atendimento)
    {
        // An empty date makes its (? = '') test true, which lifts that bound; SUBSTR compares the
        // yyyy-MM-dd part as text. Any ordenacao other than "ASC" sorts descending, and
        // atendimentos in situacaoCancelado are excluded.
        return produtos(atendimento, "SELECT produtos.*, unidades_medida.SIGLA AS UNIDADE_MEDIDA_VENDA_SIGLA, SUM(CAST(atendimentos_itens.QUANTIDADE AS REAL)) AS QUANTIDADE_VENDIDA, "
                + "MAX(atendimentos.DATA) AS DATA_ULTIMA_COMPRA FROM atendimentos_itens JOIN atendimentos ON (atendimentos.CODIGO = atendimentos_itens.ATENDIMENTO) "
                + "JOIN produtos ON (produtos.CODIGO = atendimentos_itens.PRODUTO) LEFT JOIN unidades_medida ON (unidades_medida.CODIGO = produtos.UNIDADE_MEDIDA_VENDA) "
                + "WHERE (atendimentos.CLIENTE = ?) AND (atendimentos.SITUACAO <> '" + BNAtendimento.situacaoCancelado + "') AND (produtos.EXCLUIDO = 'N') "
                + "AND ((? = '') OR (SUBSTR(atendimentos.DATA, 1, 10) >= ?)) AND ((? = '') OR (SUBSTR(atendimentos.DATA, 1, 10) <= ?)) "
                + "AND (IFNULL(produtos.PESQUISA_MOBILE, '') LIKE ?) GROUP BY produtos.CODIGO ORDER BY SUM(CAST(atendimentos_itens.QUANTIDADE AS REAL)) " + ("ASC".equals(ordenacao) ? "ASC" : "DESC") + ", produtos.NOME "
                + "LIMIT " + registroInicial + ", 35", cliente, dataInicial, dataInicial, dataFinal, dataFinal,
                "%" + removeAccents(texto.trim().toLowerCase(Locale.ROOT)) + "%");
    }

    // Uma linha por grade do produto, com preço e estoque da grade
    public ArrayList<BNProduto> getProdutosInformacoesGrade(final BNProduto produto, final BNAtendimento atendimento)
    {
        ArrayList<BNProduto> produtos = new ArrayList<>();

        for(BNProdutoGrade grade : lista(BNProdutoGrade.class, "SELECT * FROM produtos_grades WHERE (PRODUTO = ?) AND (IFNULL(EXCLUIDO, 'N') = 'N') "
                + "ORDER BY GRADE1_EXIBICAO, GRADE2_EXIBICAO, GRADE3_EXIBICAO", produto.getCODIGO()))
        {
            // The product is reloaded for each grade, so every entry is a separate object with its
            // own grade, price and stock.
            BNProduto produtoGrade = unico(BNProduto.class, SQL_PRODUTOS + "WHERE (produtos.CODIGO = ?)", produto.getCODIGO());
            produtoGrade.setGRADE(grade.getCODIGO());
            produtoGrade.setINFORMACOES_GRADE(grade);
            completarProduto(produtoGrade, atendimento);

            if(grade.getPRECO_VENDA() == null || grade.getPRECO_VENDA().isEmpty())
            {
                // A grade without a price of its own takes the one completarProduto resolved for
                // it.
                grade.setPRECO_VENDA(produtoGrade.getPRECOS().get(0).getPRECO_VENDA());
            }

            produtos.add(produtoGrade);
        }

        return produtos;
    }

    public BNProduto getDadosProduto(final String codigo)
    {
        return getDadosProduto(codigo, null);
    }

    public BNProduto getDadosProduto(final String codigo, final BNAtendimento atendimento)
    {
        ArrayList<BNProduto> produtos = produtos(atendimento, SQL_PRODUTOS + "WHERE (produtos.CODIGO = ?)", codigo);

        return produtos.isEmpty() ? null : produtos.get(0);
    }

    public BNProduto getProdutoDadosTributarios(final BNProduto produto)
    {
        BNProdutoTributario tributario = unico(BNProdutoTributario.class, "SELECT * FROM produtos_tributarios WHERE (PRODUTO = ?)", produto.getCODIGO());

        if(tributario != null)
        {
            produto.setTRIBUTARIO(tributario);
        }

        produto.getICMS().clear();
        // The ICMS list is replaced each time, while the tax data and repass are set only when
        // rows exist.
        produto.getICMS().addAll(lista(BNProdutoTributarioICMS.class, "SELECT * FROM produtos_tributarios_icms WHERE (PRODUTO = ?) AND (EXCLUIDO = 'N')", produto.getCODIGO()));
        BNProdutoTributarioICMSRepasse repasse = unico(BNProdutoTributarioICMSRepasse.class, "SELECT * FROM produtos_tributarios_icms_repasse WHERE (PRODUTO = ?)", produto.getCODIGO());

        if(repasse != null)
        {
            produto.setICMS_REPASSE(repasse);
        }

        // tributos aproximados do NCM (total de tributos da nota)
        produto.setDADOS_NCM(getNCM(produto.getNCM()));

        return produto;
    }

    public BNProduto getProdutoUsandoCodigoBalanca(final String codigo)
    {
        // The CAST to integer ignores leading zeros, so scale code "00123" finds reference "123".
        String produto = valor("SELECT CODIGO FROM produtos WHERE (EXCLUIDO = 'N') AND ((CODIGO_REFERENCIA = ?) OR (CODIGO = ?) OR (CAST(CODIGO_REFERENCIA AS INTEGER) = CAST(? AS INTEGER)))",
                codigo, codigo, codigo);

        return produto.isEmpty() ? null : getDadosProduto(produto);
    }

    public BNLeituraBalanca getConfiguracaoLeituraBalanca()
    {
        Cursor cursor = this.getDatabase().rawQuery("SELECT * FROM leitura_balanca LIMIT 1", null);

        try
        {
            if(!cursor.moveToFirst())
            {
                return null;
            }

            BNLeituraBalanca leitura = bean(cursor, BNLeituraBalanca.class);
            // The column holds a unit code. String.valueOf turns NULL into the text "null", which
            // matches no unit.
            leitura.setUNIDADE_MEDIDA_VENDA(unico(BNUnidadeMedida.class, "SELECT * FROM unidades_medida WHERE (CODIGO = ?)",
                    String.valueOf(cursor.getString(cursor.getColumnIndex("UNIDADE_MEDIDA_VENDA")))));

            return leitura;
        }
        finally
        {
            cursor.close();
        }
    }

    public ArrayList<BNProdutoKit> getProdutosKit(final String kit)
    {
        return lista(BNProdutoKit.class, "SELECT * FROM produtos_kits_itens WHERE (KIT = ?)", kit);
    }

    public String getProdutoPreco(final String produto, final String grade, final String tabelaPreco)
    {
        BNProdutoPreco preco = preco(produto, grade, tabelaPreco);

        // "0" when no price applies.
        return preco != null ? preco.getPRECO_VENDA() : "0";
    }

    public List<BNProduto> getProdutosConcorrencia(final String texto, final int registroInicial, final int limite)
    {
        String filtro = texto == null ? "" : removeAccents(texto.trim().toLowerCase(Locale.ROOT));

        // An empty filter makes (? = '') true and returns every active product; limite sets the
        // page size.
        return produtos(null, SQL_PRODUTOS + "WHERE (produtos.EXCLUIDO = 'N') AND ((? = '') OR (produtos.CODIGO = ?) OR (produtos.PESQUISA_MOBILE LIKE ?)) "
                + "ORDER BY produtos.NOME LIMIT " + registroInicial + ", " + limite, filtro, filtro, "%" + filtro + "%");
    }

    // Estoque do veículo (localização do vendedor)
    public ArrayList<BNProduto> getVeiculoProdutos()
    {
        // Products with non-zero stock at the seller's location; GROUP BY keeps one row per
        // product.
        return produtos(null, SQL_PRODUTOS + "JOIN produtos_estoques ON (produtos_estoques.PRODUTO = produtos.CODIGO) WHERE (produtos_estoques.LOCALIZACAO = ?) "
                + "AND (CAST(produtos_estoques.QUANTIDADE_ATUAL AS REAL) <> 0) GROUP BY produtos.CODIGO ORDER BY produtos.NOME", localizacaoVendedor());
    }

    public boolean temProdutos()
    {
        return existe("SELECT CODIGO FROM produtos LIMIT 1");
    }

    // quantidade > 0 = saída (baixa o estoque), < 0 = entrada
    public void atualizarProdutoEstoqueQuantidadeAtual(final String produto, final String grade, final String quantidade, final String localizacao)
    {
        // The sign is inverted before adding: quantity "3" lowers QUANTIDADE_ATUAL by 3, and "-5"
        // raises it by 5.
        atualizarEstoque(produto, grade, localizacao, "QUANTIDADE_ATUAL", new BigDecimalEx(quantidade).multiply(-1));
    }

    // quantidade > 0 = reserva, < 0 = libera a reserva
    public void atualizarProdutoEstoqueReserva(final String produto, final String grade, final String quantidade, final String localizacao)
    {
        atualizarEstoque(produto, grade, localizacao, "QUANTIDADE_RESERVA", new BigDecimalEx(quantidade));
    }

    private void atualizarEstoque(final String produto, final String grade, final String localizacao, final String coluna, final BigDecimalEx variacao)
    {
        // An empty location means '0', the same default as localizacaoVendedor.
        String local = localizacao == null || localizacao.isEmpty() ? "0" : localizacao;
        BNProdutoEstoque estoque = estoque(produto, grade, local);

        // A missing stock row starts from zeros under the normalized grade.
        if(estoque == null)
        {
            estoque = new BNProdutoEstoque();
            estoque.setPRODUTO(produto);
            estoque.setGRADE(grade(grade));
            estoque.setLOCALIZACAO(local);
            estoque.setQUANTIDADE_ATUAL("0");
            estoque.setQUANTIDADE_RESERVA("0");
        }

        String atual = coluna.equals("QUANTIDADE_ATUAL") ? estoque.getQUANTIDADE_ATUAL() : estoque.getQUANTIDADE_RESERVA();
        // A blank stored quantity counts as 0 before the change is added.
        String novo = new BigDecimalEx(atual == null || atual.isEmpty() ? "0" : atual).add(variacao).toString();

        if(coluna.equals("QUANTIDADE_ATUAL"))
        {
            estoque.setQUANTIDADE_ATUAL(novo);
        }
        else
        {
            estoque.setQUANTIDADE_RESERVA(novo);
        }

        estoque.setDATA_ALTERACAO(agora());
        ContentValues valores = valores("produtos_estoques", estoque);
        // GRADE is normalized again so '0' and '' are stored alike, and gravar replaces the row
        // under the product, grade and location key.
        valores.put("GRADE", grade(estoque.getGRADE()));
        gravar("produtos_estoques", valores);
    }

    // Estoque da nota importada (buscar_nota_fiscal.php): os ITENS entram no estoque da localização da nota
    public String updateEstoqueCargaInicial(final JSONObject nota)
    {
        JSONArray itens = nota.optJSONArray("ITENS");
        // The note's LOCALIZACAO, or the seller's when it is absent.
        String localizacao = nota.optString("LOCALIZACAO", localizacaoVendedor());
        int atualizados = 0;

        for(int i = 0; itens != null && i < itens.length(); i++)
        {
            JSONObject item = itens.optJSONObject(i);

            if(item != null && !item.optString("PRODUTO").isEmpty())
            {
                // The quantity is negated because atualizarProdutoEstoqueQuantidadeAtual negates
                // it again, so an item of 10 raises stock by 10.
                atualizarProdutoEstoqueQuantidadeAtual(item.optString("PRODUTO"), item.optString("GRADE"),
                        new BigDecimalEx(item.optString("QUANTIDADE", "0")).multiply(-1).toString(), localizacao);
                atualizados++;
            }
        }

        return "Estoque atualizado: " + atualizados + " item(ns) da nota.";
    }

    public BNCategoria getCategoria(final String codigo)
    {
        return unico(BNCategoria.class, "SELECT * FROM produtos_categorias WHERE (CODIGO = ?)", codigo);
    }

    public BNCategoria getCategoriaByPaiAndNome(final String categoriaPai, final String nome)
    {
        // A null parent compares as "" and matches top-level categories.
        return unico(BNCategoria.class, "SELECT * FROM produtos_categorias WHERE (IFNULL(CATEGORIA_PAI, '') = ?) AND (LOWER(NOME) = LOWER(?)) AND (EXCLUIDO = 'N')",
                categoriaPai == null ? "" : categoriaPai, nome);
    }

    public void setCategoria(final BNCategoria categoria)
    {
        gravarLocal("produtos_categorias", categoria);
    }

    public BNUnidadeMedida getUnidadeMedidaByNome(final String nome)
    {
        return unico(BNUnidadeMedida.class, "SELECT * FROM unidades_medida WHERE (LOWER(NOME) = LOWER(?)) AND (EXCLUIDO = 'N')", nome);
    }

    public BNUnidadeMedida getUnidadeMedidaBySigla(final String sigla)
    {
        return unico(BNUnidadeMedida.class, "SELECT * FROM unidades_medida WHERE (LOWER(SIGLA) = LOWER(?)) AND (EXCLUIDO = 'N')", sigla);
    }

    public void setUnidadeMedida(final BNUnidadeMedida unidadeMedida)
    {
        gravarLocal("unidades_medida", unidadeMedida);
    }

    public BNNCM getNCM(final String codigo)
    {
        return unico(BNNCM.class, "SELECT * FROM ncm WHERE (CODIGO = ?)", codigo);
    }

    public ArrayList<CFOP> getCFOPs()
    {
        return lista(CFOP.class, "SELECT * FROM cfops ORDER BY CODIGO");
    }

    public List<BNProdutoCombustivelOrigem> getProdutoCombustivelOrigens(final String produto)
    {
        ArrayList<BNProdutoCombustivelOrigem> origens = new ArrayList<>();
        Cursor cursor = this.getDatabase().rawQuery("SELECT * FROM produtos_combustivel_origens WHERE (PRODUTO = ?)", new String[]{produto});

        try
        {
            while(cursor.moveToNext())
            {
                BNProdutoCombustivelOrigem origem = bean(cursor, BNProdutoCombustivelOrigem.class);
                // ESTADO holds a code, resolved through the general helper.
                origem.setESTADO(SoldanexDatabaseHelper.getInstance(context, false).getEstado(cursor.getString(cursor.getColumnIndex("ESTADO"))));
                origens.add(origem);
            }
        }
        finally
        {
            cursor.close();
        }

        return origens;
    }

    // ***************************************************************************************************
    // ***                     Regras, vendedor, entrega, rotas, resumo e questionários                ***
    // ***************************************************************************************************

    // tipos: lista SQL de tipos de regra, ex. "'2','3'"
    public ArrayList<BNRegraPrecificacao> getRegrasPrecificacaoAtivas(final String tipos)
    {
        // tipos is concatenated into the SQL as given. Each rule's parameters are then loaded by
        // its CODIGO, in PRIORIDADE order.
        Cursor cursor = this.getDatabase().rawQuery("SELECT * FROM regras_precificacao WHERE (TIPO IN (" + tipos + ")) AND (EXCLUIDO = 'N') "
                + "ORDER BY CAST(PRIORIDADE AS INTEGER)", null);
        ArrayList<BNRegraPrecificacao> regras = new ArrayList<>();

        try
        {
            while(cursor.moveToNext())
            {
                BNRegraPrecificacao regra = bean(cursor, BNRegraPrecificacao.class);
                regra.setPARAMETROS_DA_REGRA(lista(BNRegraPrecificacaoParametros.class, "SELECT * FROM regras_precificacao_parametros WHERE (CODIGO_PRECIFICACAO = ?) "
                        + "ORDER BY PRIORIDADE", cursor.getString(cursor.getColumnIndex("CODIGO"))));
                regras.add(regra);
            }
        }
        finally
        {
            cursor.close();
        }

        return regras;
    }

    // Regras cujos parâmetros estão todos entre os valores (lista SQL com aspas) e tipos (lista SQL) do item
    public ArrayList<BNRegraComissionamento> getRegrasComissionamento(final String valores, final String tipos)
    {
        // A rule qualifies when it has at least one active parameter and none whose TIPO lies
        // outside tipos or whose VALOR lies outside valores. Each column is checked on its own:
        // parameters (1,'A') and (2,'B') pass with tipos 1,2 and valores 'A','B', and fail once
        // 'B' is missing.
        ArrayList<BNRegraComissionamento> regras = lista(BNRegraComissionamento.class, "SELECT * FROM comissoes_regras WHERE (EXCLUIDO = 'N') "
                + "AND EXISTS (SELECT CODIGO FROM comissoes_regras_parametros WHERE (REGRA = comissoes_regras.CODIGO) AND (EXCLUIDO = 'N')) "
                + "AND NOT EXISTS (SELECT CODIGO FROM comissoes_regras_parametros WHERE (REGRA = comissoes_regras.CODIGO) AND (EXCLUIDO = 'N') "
                + "AND ((TIPO NOT IN (" + tipos + ")) OR (VALOR NOT IN (" + valores + ")))) ORDER BY CAST(PRIORIDADE AS INTEGER)");

        for(BNRegraComissionamento regra : regras)
        {
            regra.setPARAMETROS(lista(BNRegraComissionamentoParametro.class, "SELECT * FROM comissoes_regras_parametros WHERE (REGRA = ?) AND (EXCLUIDO = 'N')", regra.getCODIGO()));
        }

        return regras;
    }

    // Saldo flex do vendedor
    public String getContaCorrenteVendedor()
    {
        String saldo = valor("SELECT CONTA_CORRENTE FROM pessoas_vendedor WHERE (PESSOA = ?)", vendedor());

        // A missing balance reads as "0".
        return saldo.isEmpty() ? "0" : saldo;
    }

    public String getComissaoVendedor()
    {
        String comissao = valor("SELECT COMISSAO FROM pessoas_vendedor WHERE (PESSOA = ?)", vendedor());

        return comissao.isEmpty() ? "0" : comissao;
    }

    public BNLocalizacao getDadosLocalizacao(final String codigo)
    {
        return unico(BNLocalizacao.class, "SELECT * FROM localizacoes WHERE (CODIGO = ?)", codigo);
    }

    public ArrayList<BNFormaEntrega> getFormasEntrega()
    {
        Cursor cursor = this.getDatabase().rawQuery("SELECT * FROM formas_entrega WHERE (EXCLUIDO = 'N') ORDER BY NOME", null);
        ArrayList<BNFormaEntrega> formas = new ArrayList<>();

        try
        {
            while(cursor.moveToNext())
            {
                BNFormaEntrega forma = bean(cursor, BNFormaEntrega.class);
                // TRANSPORTADORA holds a person code; when it is set, the bean gets the full
                // person.
                String transportadora = cursor.getString(cursor.getColumnIndex("TRANSPORTADORA"));

                if(transportadora != null && !transportadora.isEmpty())
                {
                    forma.setTRANSPORTADORA(getPessoa(transportadora));
                }

                formas.add(forma);
            }
        }
        finally
        {
            cursor.close();
        }

        return formas;
    }

    // dd/MM/yyyy ou dd/MM/yy (tela) ou yyyy-MM-dd... -> yyyy-MM-dd
    private static String dataSql(final String data)
    {
        if(data == null)
        {
            return "";
        }

        // For dd/MM/yyyy, characters 6-9 give the year, 3-4 the month and 0-1 the day; anything
        // after, such as a time, is dropped.
        if(data.matches("\\d{2}/\\d{2}/\\d{4}.*"))
        {
            return data.substring(6, 10) + "-" + data.substring(3, 5) + "-" + data.substring(0, 2);
        }

        if(data.matches("\\d{2}/\\d{2}/\\d{2}")) // Utils.getFormatadorData (dd/MM/yy), as the filter screen writes it
        {
            try
            {
                // Two-digit years follow SimpleDateFormat's century rule, and unparseable text is
                // returned as it is.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new SimpleDateFormat("dd/MM/yy", Locale.US).parse(data));
            }
            catch(java.text.ParseException e)
            {
                return data;
            }
        }

        // Longer text is cut to its first 10 characters, which keeps the date of an ISO timestamp.
        return data.length() > 10 ? data.substring(0, 10) : data;
    }

    private String filtroResumo(final BNResumoVenda resumoVenda, final boolean recebimento, final ArrayList<String> argumentos)
    {
        // Restricts to the configured seller and to rows not in situation '3' and not deleted.
        // Type '7' is selected for receipts and excluded for sales, taking the type from
        // atendimentos_tipos or, failing that, the stored TIPO_ATENDIMENTO_TIPO.
        String sql = "WHERE (atendimentos.SITUACAO <> '3') AND (atendimentos.EXCLUIDO = 'N') AND (atendimentos.VENDEDOR = ?) "
                + "AND (IFNULL(atendimentos_tipos.TIPO, atendimentos.TIPO_ATENDIMENTO_TIPO) " + (recebimento ? "= '7') " : "<> '7') ");
        // Arguments are appended in the order their placeholders appear, the seller first.
        argumentos.add(vendedor());

        if(resumoVenda.getPeriodoInicial() != null && !resumoVenda.getPeriodoInicial().isEmpty())
        {
            sql += "AND (DATE(atendimentos.DATA) >= ?) ";
            argumentos.add(dataSql(resumoVenda.getPeriodoInicial()));
        }

        if(resumoVenda.getPeriodoFinal() != null && !resumoVenda.getPeriodoFinal().isEmpty())
        {
            sql += "AND (DATE(atendimentos.DATA) <= ?) ";
            argumentos.add(dataSql(resumoVenda.getPeriodoFinal()));
        }

        if(resumoVenda.getTipoAtendimento() != null && !resumoVenda.getTipoAtendimento().isEmpty())
        {
            sql += "AND (atendimentos.TIPO_ATENDIMENTO = ?) ";
            argumentos.add(resumoVenda.getTipoAtendimento());
        }

        return sql;
    }

    public ArrayList<BNAtendimentoPagamento> getResumoVendasPorPeriodo(final BNResumoVenda resumoVenda)
    {
        return getResumoVendasPorPeriodo(resumoVenda, false);
    }

    // Total por meio de pagamento no período; recebimento = apenas atendimentos de recebimento de valores (tipo 7)
    public ArrayList<BNAtendimentoPagamento> getResumoVendasPorPeriodo(final BNResumoVenda resumoVenda, final boolean recebimento)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        // Payments are summed per method over the filtered atendimentos, and deleted payments are
        // excluded.
        String sql = "SELECT atendimentos_pagamentos.MEIO_PAGAMENTO, atendimentos_pagamentos.MEIO_PAGAMENTO_TIPO, meios_pagamento.NOME AS MEIO_PAGAMENTO_EXIBICAO, "
                + "SUM(CAST(atendimentos_pagamentos.VALOR AS REAL)) AS VALOR FROM atendimentos_pagamentos "
                + "JOIN atendimentos ON (atendimentos.CODIGO = atendimentos_pagamentos.ATENDIMENTO) "
                + "LEFT JOIN atendimentos_tipos ON (atendimentos_tipos.CODIGO = atendimentos.TIPO_ATENDIMENTO) "
                + "LEFT JOIN meios_pagamento ON (meios_pagamento.CODIGO = atendimentos_pagamentos.MEIO_PAGAMENTO) "
                + filtroResumo(resumoVenda, recebimento, argumentos) + "AND (atendimentos_pagamentos.EXCLUIDO = 'N') "
                + "GROUP BY atendimentos_pagamentos.MEIO_PAGAMENTO ORDER BY meios_pagamento.NOME";

        return lista(BNAtendimentoPagamento.class, sql, argumentos.toArray(new String[0]));
    }

    public void getTotalETrocoAtendimentoPeriodo(final BNResumoVenda resumoVenda)
    {
        getTotalETrocoAtendimentoPeriodo(resumoVenda, false);
    }

    // Total, troco e total bonificado do período em getVendas() (ou getRecebimentoValores() quando recebimento)
    public void getTotalETrocoAtendimentoPeriodo(final BNResumoVenda resumoVenda, final boolean recebimento)
    {
        ArrayList<String> argumentos = new ArrayList<>();
        Cursor cursor = this.getDatabase().rawQuery("SELECT IFNULL(SUM(CAST(atendimentos.TOTAL AS REAL)), 0), IFNULL(SUM(CAST(atendimentos.TROCO AS REAL)), 0), "
                + "IFNULL(SUM(CAST(atendimentos.TOTAL_BONIFICACAO AS REAL)), 0) FROM atendimentos "
                + "LEFT JOIN atendimentos_tipos ON (atendimentos_tipos.CODIGO = atendimentos.TIPO_ATENDIMENTO) "
                + filtroResumo(resumoVenda, recebimento, argumentos), argumentos.toArray(new String[0]));

        try
        {
            // IFNULL turns each sum into 0 when empty, so the single row always sets total, change
            // and bonus on the chosen summary.
            if(cursor.moveToFirst())
            {
                (recebimento ? resumoVenda.getRecebimentoValores() : resumoVenda.getVendas()).setTotal(new BigDecimalEx(cursor.getString(0)).toString());
                (recebimento ? resumoVenda.getRecebimentoValores() : resumoVenda.getVendas()).setTroco(new BigDecimalEx(cursor.getString(1)).toString());
                (recebimento ? resumoVenda.getRecebimentoValores() : resumoVenda.getVendas()).setTotalBonificado(new BigDecimalEx(cursor.getString(2)).toString());
            }
        }
        finally
        {
            cursor.close();
        }
    }

    public List<BNRotasCliente> getClientesRota(final String rota, final int registroInicial)
    {
        return getClientesRota(rota, "", registroInicial);
    }

    // execucao: marca ATENDIDO os clientes com atendimento desde o início da execução da rota
    public List<BNRotasCliente> getClientesRota(final String rota, final String execucao, final int registroInicial)
    {
        // Without an execution the start is empty, and (? <> '') then keeps VISITAS at 0 for every
        // client.
        String inicio = execucao.isEmpty() ? "" : valor("SELECT DATA_INICIO FROM rotas_execucoes WHERE (CODIGO = ?)", execucao);
        Cursor cursor = this.getDatabase().rawQuery("SELECT rotas_clientes.*, IFNULL(pessoas.NOME, rotas_clientes.CLIENTE_NOME) AS CLIENTE_NOME, "
                + "(SELECT COUNT(*) FROM atendimentos WHERE (atendimentos.CLIENTE = rotas_clientes.CLIENTE) AND (? <> '') AND (atendimentos.DATA >= ?)) AS VISITAS "
                + "FROM rotas_clientes LEFT JOIN pessoas ON (pessoas.CODIGO = rotas_clientes.CLIENTE) WHERE (rotas_clientes.ROTA = ?) "
                + "ORDER BY CAST(rotas_clientes.ORDEM AS INTEGER) LIMIT " + registroInicial + ", 35", new String[]{inicio, inicio, rota});
        ArrayList<BNRotasCliente> clientes = new ArrayList<>();

        try
        {
            while(cursor.moveToNext())
            {
                BNRotasCliente cliente = bean(cursor, BNRotasCliente.class);
                // A client is ATENDIDO when it has any atendimento at or after the execution's
                // start.
                cliente.setATENDIDO(cursor.getInt(cursor.getColumnIndex("VISITAS")) > 0);
                // A NULL ENDERECO becomes the text "null" and finds nothing, so the client's first
                // address is used instead.
                BNPessoaEndereco endereco = getDadosEndereco(String.valueOf(cursor.getString(cursor.getColumnIndex("ENDERECO"))));
                ArrayList<BNPessoaEndereco> enderecos = endereco == null ? getEnderecos(cliente.getCLIENTE()) : new ArrayList<>(Arrays.asList(endereco));

                cliente.setENDERECO(enderecos.isEmpty() ? null : enderecos.get(0)); // sem endereço: nenhum (não o endereço em branco do padrão)

                clientes.add(cliente);
            }
        }
        finally
        {
            cursor.close();
        }

        return clientes;
    }

    // Rota seguinte pela ORDEM (volta à primeira depois da última)
    public BNRotas getProximaRota(final BNRotas rota)
    {
        // A null route or an empty ORDEM compares as -1, which returns the first route. With ORDEM
        // 1, 2 and 3, asking from 3 finds nothing greater, and the query below wraps to 1.
        BNRotas proxima = unico(BNRotas.class, "SELECT * FROM rotas WHERE (EXCLUIDO = 'N') AND (CAST(ORDEM AS INTEGER) > CAST(? AS INTEGER)) "
                + "ORDER BY CAST(ORDEM AS INTEGER)", rota == null || rota.getORDEM().isEmpty() ? "-1" : rota.getORDEM());

        return proxima != null ? proxima : unico(BNRotas.class, "SELECT * FROM rotas WHERE (EXCLUIDO = 'N') ORDER BY CAST(ORDEM AS INTEGER)");
    }

    private BNRotasExecucao execucao(final Cursor cursor)
    {
        BNRotasExecucao execucao = bean(cursor, BNRotasExecucao.class);
        // ROTA holds a code; an unknown route gives an empty BNRotas.
        BNRotas rota = unico(BNRotas.class, "SELECT * FROM rotas WHERE (CODIGO = ?)", String.valueOf(cursor.getString(cursor.getColumnIndex("ROTA"))));
        execucao.setROTA(rota != null ? rota : new BNRotas());

        return execucao;
    }

    // Execução em andamento (sem DATA_FIM), null se nenhuma
    public BNRotasExecucao getRotaAtiva()
    {
        // The most recent execution that has no DATA_FIM.
        Cursor cursor = this.getDatabase().rawQuery("SELECT * FROM rotas_execucoes WHERE (IFNULL(DATA_FIM, '') = '') AND (EXCLUIDO = 'N') ORDER BY DATA_INICIO DESC LIMIT 1", null);

        try
        {
            return cursor.moveToFirst() ? execucao(cursor) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    public boolean isRotaFinalizada(final BNRotasExecucao execucao)
    {
        return existe("SELECT CODIGO FROM rotas_execucoes WHERE (CODIGO = ?) AND (IFNULL(DATA_FIM, '') <> '')", execucao.getCODIGO());
    }

    public void setRotaFinalizada(final BNRotasExecucao execucao)
    {
        execucao.setDATA_FIM(agora());
        ContentValues valores = new ContentValues();
        valores.put("DATA_FIM", execucao.getDATA_FIM());
        // alterarLocal keeps the execution pending for upload.
        alterarLocal("rotas_execucoes", valores, execucao.getCODIGO());
    }

    public void setInicioRota(final BNRotas rota)
    {
        // A new execution without an end date, which getRotaAtiva then finds.
        BNRotasExecucao execucao = new BNRotasExecucao();
        execucao.setROTA(rota);
        execucao.setDATA_INICIO(agora());
        ContentValues valores = valores("rotas_execucoes", execucao);
        // ROTA is written as the route code because the bean's ROTA is an object that valores()
        // skips, and STATUS '1' marks the row as new.
        valores.put("ROTA", rota.getCODIGO());
        valores.put("STATUS", "1");
        gravar("rotas_execucoes", valores);
    }

    public int getNumeroClientesRota(final String rota)
    {
        return Integer.parseInt(valor("SELECT COUNT(*) FROM rotas_clientes WHERE (ROTA = ?)", rota));
    }

    public int getCountClientesVisitadosRota(final String execucao)
    {
        // Distinct route clients with an atendimento at or after that execution's DATA_INICIO.
        return Integer.parseInt(valor("SELECT COUNT(DISTINCT rotas_clientes.CLIENTE) FROM rotas_clientes JOIN rotas_execucoes ON (rotas_execucoes.ROTA = rotas_clientes.ROTA) "
                + "JOIN atendimentos ON (atendimentos.CLIENTE = rotas_clientes.CLIENTE) AND (atendimentos.DATA >= rotas_execucoes.DATA_INICIO) "
                + "WHERE (rotas_execucoes.CODIGO = ?)", execucao));
    }

    // Questionários do cadastro (visita/tarefa) informado, ou todos
    public ArrayList<BNAtendimentoQuestionario> getQuestionarios(final String codigoCadastro, final int registroInicial, final int limite)
    {
        // An empty or null code lists every questionnaire; otherwise it lists that cadastro's
        // questionnaires plus those with no cadastro.
        return lista(BNAtendimentoQuestionario.class, "SELECT * FROM questionarios WHERE ((? = '') OR (IFNULL(CADASTRO, '') IN ('', ?))) "
                + "ORDER BY rowid LIMIT " + registroInicial + ", " + limite, codigoCadastro == null ? "" : codigoCadastro, codigoCadastro == null ? "" : codigoCadastro);
    }

    public ArrayList<BNAtendimentoCadastroQuestionarioItem> getQuestionarioQuestoes(final BNAtendimentoQuestionario questionario)
    {
        // Questions come back in stored order.
        ArrayList<BNAtendimentoCadastroQuestionarioItem> questoes = lista(BNAtendimentoCadastroQuestionarioItem.class, "SELECT * FROM questionarios_itens WHERE (QUESTIONARIO = ?) ORDER BY rowid", questionario.getCODIGO());

        for(BNAtendimentoCadastroQuestionarioItem questao : questoes) // respostas dadas no atendimento do questionário, se houver
        {
            // Answers are read for the questionnaire's ATENDIMENTO and are "" when unanswered.
            questao.getITEM().setDADOS_COLETADOS(valor("SELECT DADOS_COLETADOS FROM atendimentos_questionarios_itens WHERE (ATENDIMENTO = ?) AND (QUESTIONARIO_ITEM = ?)",
                    questionario.getATENDIMENTO(), questao.getCODIGO()));
        }

        return questoes;
    }

    // ***************************************************************************************************
    // ***             Cadastros do aplicativo sem licença (empresa, pagamentos, unidades)             ***
    // ***************************************************************************************************

    public ArrayList<BNUnidadeMedida> getUnidadesMedida()
    {
        return lista(BNUnidadeMedida.class, "SELECT * FROM unidades_medida WHERE (EXCLUIDO = 'N') ORDER BY NOME");
    }

    public void setCondicaoPagamento(final BNCondicaoPagamento condicao)
    {
        gravarLocal("condicoes_pagamento", condicao);
    }

    public void setParcela(final BNCondicaoPagamentoParcela parcela)
    {
        gravarLocal("condicoes_pagamento_parcelas", parcela);
    }

    // Liga (ativa) ou desliga a condição do meio de pagamento
    public void setCondicaoMeioPagamento(final String meioPagamento, final String condicao, final boolean ativa)
    {
        BNCondicaoMeioPagamento ligacao = unico(BNCondicaoMeioPagamento.class,
                "SELECT * FROM condicoes_meios_pagamento WHERE (MEIO_PAGAMENTO = ?) AND (CONDICAO = ?)", meioPagamento, condicao);

        if(ligacao == null && !ativa)
        {
            return; // sem ligação: nada a desligar
        }

        if(ligacao == null)
        {
            ligacao = new BNCondicaoMeioPagamento();
            ligacao.setMEIO_PAGAMENTO(meioPagamento);
            ligacao.setCONDICAO(condicao);
        }

        // Turning a link off is a soft delete through EXCLUIDO; either way the link stays pending
        // for upload.
        ligacao.setEXCLUIDO(ativa ? "N" : "S");
        gravarLocal("condicoes_meios_pagamento", ligacao);
    }

    // Empresa (pessoa da unidade do vendedor) com seus e-mails, telefones e endereços
    public void setEmpresa(final BNPessoa empresa)
    {
        ContentValues dadosEmpresa = valores("pessoas", empresa);
        dadosEmpresa.put("STATUS", "2"); // o código é o da unidade (do servidor): enviada como alteração, mantém o código
        gravar("pessoas", dadosEmpresa);

        for(BNPessoaEmail email : empresa.getEMAILS())
        {
            email.setPESSOA(empresa.getCODIGO());
            // Each e-mail and telephone is tied to the company code and follows the gravarLocal
            // rule.
            gravarLocal("pessoas_emails", email);
        }

        for(BNPessoaTelefone telefone : empresa.getTELEFONES())
        {
            telefone.setPESSOA(empresa.getCODIGO());
            gravarLocal("pessoas_telefones", telefone);
        }

        for(BNPessoaEndereco endereco : empresa.getENDERECOS())
        {
            ContentValues valores = valores("pessoas_enderecos", endereco);
            valores.put("PESSOA", empresa.getCODIGO());
            valores.put("PAIS", endereco.getPAIS().getCODIGO());
            valores.put("ESTADO", endereco.getESTADO().getCODIGO());
            valores.put("CIDADE", endereco.getCIDADE().getCODIGO());
            // Addresses written here always get STATUS '1'. PAIS, ESTADO and CIDADE are written as
            // codes because the bean holds objects.
            valores.put("STATUS", "1");
            gravar("pessoas_enderecos", valores);
        }
    }

    // Cliente cadastrado ou alterado no aparelho, com e-mails, telefones, endereços e alvarás (enviados depois por syncToServer)
    public void salvarPessoa(final BNPessoa pessoa)
    {
        // The person is written before its children, all under the gravarLocal rule, and each
        // child gets PESSOA set to the person's current code.
        gravarLocal("pessoas", pessoa);

        for(BNPessoaEmail email : pessoa.getEMAILS())
        {
            email.setPESSOA(pessoa.getCODIGO());
            gravarLocal("pessoas_emails", email);
        }

        for(BNPessoaTelefone telefone : pessoa.getTELEFONES())
        {
            telefone.setPESSOA(pessoa.getCODIGO());
            gravarLocal("pessoas_telefones", telefone);
        }

        for(BNPessoaAlvara alvara : pessoa.getALVARAS())
        {
            alvara.setPESSOA(pessoa.getCODIGO());
            gravarLocal("pessoas_alvaras", alvara);
        }

        for(BNPessoaEndereco endereco : pessoa.getENDERECOS())
        {
            ContentValues valores = valores("pessoas_enderecos", endereco);
            // Addresses are built by hand because of the object-valued location fields, with the
            // same status rule looked up by the address code.
            String statusAtual = valor("SELECT STATUS FROM pessoas_enderecos WHERE CODIGO = ?", endereco.getCODIGO());
            valores.put("PESSOA", pessoa.getCODIGO());
            valores.put("PAIS", endereco.getPAIS().getCODIGO());
            valores.put("ESTADO", endereco.getESTADO().getCODIGO());
            valores.put("CIDADE", endereco.getCIDADE().getCODIGO());
            valores.put("STATUS", statusAtual.isEmpty() || statusAtual.equals("1") ? "1" : "2");
            gravar("pessoas_enderecos", valores);
        }
    }

    // Clientes com posição no endereço, do mais próximo ao mais distante da posição informada
    public ArrayList<BNPessoa> getClientesMaisProximos(final String latitude, final String longitude, final int limite)
    {
        String unidade = Configuracoes.instance.getVendedor() != null ? Configuracoes.instance.getVendedor().getUNIDADE() : "";
        // The weight is the squared cosine of the given latitude: at 60° it is 0.25, so a degree
        // of longitude counts a quarter as much as a degree of latitude.
        double cossenoQuadrado = Math.pow(Math.cos(Math.toRadians(Double.parseDouble(latitude))), 2);

        // Ranks each client by the squared distance to its nearest positioned address and excludes
        // the seller's own unit; limite is concatenated as the row count.
        return lista(BNPessoa.class, "SELECT pessoas.* FROM pessoas JOIN pessoas_enderecos ON (pessoas_enderecos.PESSOA = pessoas.CODIGO) "
                + "WHERE (pessoas_enderecos.EXCLUIDO = 'N') AND (IFNULL(pessoas_enderecos.POSICIONAMENTO_LATITUDE, '') <> '') AND (pessoas.CODIGO <> ?) "
                + "GROUP BY pessoas.CODIGO ORDER BY MIN((CAST(pessoas_enderecos.POSICIONAMENTO_LATITUDE AS REAL) - CAST(? AS REAL)) * (CAST(pessoas_enderecos.POSICIONAMENTO_LATITUDE AS REAL) - CAST(? AS REAL)) "
                + "+ (CAST(pessoas_enderecos.POSICIONAMENTO_LONGITUDE AS REAL) - CAST(? AS REAL)) * (CAST(pessoas_enderecos.POSICIONAMENTO_LONGITUDE AS REAL) - CAST(? AS REAL)) * ?) LIMIT " + limite,
                unidade, latitude, latitude, longitude, longitude, String.valueOf(cossenoQuadrado)); // o grau de longitude encolhe com o cosseno da latitude
    }

    // Dados lidos pelo widget de voz: média e último atendimento (data e total) e os produtos mais vendidos ao cliente
    public String[] getResumoAtendimentosCliente(final String cliente)
    {
        String filtro = "FROM atendimentos WHERE (CLIENTE = ?) AND (SITUACAO <> '" + BNAtendimento.situacaoCancelado + "')";

        // Returns four strings, each "" when there is no data: the average total, the date and
        // total of the latest atendimento, and the names of the three products sold in the largest
        // quantity, comma-separated.
        return new String[]{valor("SELECT AVG(CAST(TOTAL AS REAL)) " + filtro, cliente),
                valor("SELECT DATA " + filtro + " ORDER BY DATA DESC", cliente),
                valor("SELECT TOTAL " + filtro + " ORDER BY DATA DESC", cliente),
                valor("SELECT GROUP_CONCAT(PRODUTO_EXIBICAO, ', ') FROM (SELECT atendimentos_itens.PRODUTO_EXIBICAO FROM atendimentos_itens JOIN atendimentos "
                        + "ON (atendimentos.CODIGO = atendimentos_itens.ATENDIMENTO) WHERE (atendimentos.CLIENTE = ?) AND (atendimentos.SITUACAO <> '" + BNAtendimento.situacaoCancelado + "') "
                        + "GROUP BY atendimentos_itens.PRODUTO ORDER BY SUM(CAST(atendimentos_itens.QUANTIDADE AS REAL)) DESC LIMIT 3)", cliente)};
    }
}
