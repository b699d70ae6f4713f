/*
 * Shows a customer summary card for a service record: name, chosen address and phone, main
 * contact, credit and debt balances, and a restriction status with an icon and an explanation. The
 * host passes in the customer, the contact selection and the service record through
 * setDetalhesCliente. pesquisarDetalhesTask then starts PesquisarDadosContato, which looks up the
 * address, phone, contact and balances off the main thread and fills the views in onPostExecute.
 * An action menu opens screens for contact data, customer editing and restriction details. Edited
 * customer data comes back as a sticky event bus event in onActivityResult, which rebuilds the
 * contact selection and runs the lookup again.
 */
package com.soldanex.orders.pessoas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.AtendimentoCadastroActivity;
import com.soldanex.orders.atendimentos.AtendimentoDadosClienteActivity;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNDadosContato;
import com.soldanex.orders.atendimentos.RestricaoInadimplencia;
import com.soldanex.orders.componentes.IntentUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaContato;
import com.soldanex.orders.shared.BNPessoaEmail;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNPessoaTelefone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;

public class ClienteDetalhesFragment extends Fragment {
    /**
     * Request code shared by the contact-data and edit screens, so onActivityResult handles both
     * results the same way.
     */
    private final int REQUEST_ATUALIZAR_DADOS_CLIENTE = 1;
    private ImageView perfilClienteIcone;
    private TextView nomeCliente;
    private TextView enderecoCliente;
    private TextView telefoneCliente;
    private TextView contatoCliente;
    private TextView creditoCliente;
    private TextView saldoUtilizadoCliente;
    private TextView saldoDevedorCliente;
    private TextView perfilCliente;
    private LinearLayout painelClienteTelefone;
    private LinearLayout painelPerfilCliente;
    private LinearLayout saldoDevedorPainel;
    private ImageView saldoDevedorInfo;
    private ImageView telefoneClienteMensagem;
    private ImageView telefoneClienteLigar;
    private View saldosView;
    /**
     * Codes of the address and phones chosen for this service. It is rebuilt from the customer's
     * full lists after an edit.
     */
    private BNDadosContato dadosContato;
    private BNPessoa cliente;
    private BNAtendimento atendimento;
    /**
     * Only the latest lookup is kept here, so pesquisarDetalhesTask and onPause can cancel it
     * while it is still running.
     */
    private AsyncTask<String, Void, Void> task;
    /**
     * Set both by setDetalhesCliente and by onCreateView, and the value from onCreateView is the
     * hosting activity. onPostExecute casts it to Activity and to AtendimentoCadastroActivity, so
     * it must be that activity.
     */
    private Context context;

    /**
     * Expects two parameters: the address code first, then the phone code. Either may be null or
     * empty. Results are stored in fields during doInBackground and applied to the fragment's
     * views in onPostExecute.
     */
    private class PesquisarDadosContato extends AsyncTask<String, Void, Void> {
        private BNPessoa pessoa;
        private BNPessoaEndereco endereco;
        private BNPessoaTelefone telefone;
        private BNPessoaContato contato;
        /**
         * These start as empty strings, not null, so onPostExecute can test isEmpty() even when
         * the credit-control permission is off and nothing is fetched.
         */
        private String creditoDisponivel = "";
        private String saldoDevedor = "";
        private String ultimaAtualizacao = "";
        private Context context;

        public PesquisarDadosContato(Context context, BNPessoa pessoa) {
            this.context = context;
            this.pessoa = pessoa;
        }

        @Override
        protected Void doInBackground(String... strings) {
            final SoldanexDatabaseHelper soldanexDb = SoldanexDatabaseHelper.getInstance(context);
            final DatabaseHelper db = DatabaseHelper.getInstance(context);

            // Looks in the customer's in-memory addresses first and falls back to the database
            // only when no code matches. A customer edited on this screen can therefore show data
            // that has not been stored yet.
            if (strings[0] != null && !strings[0].isEmpty()) {
                for (BNPessoaEndereco e : pessoa.getENDERECOS()) {
                    if (e.getCODIGO().equals(strings[0])) {
                        endereco = e;
                        break;
                    }
                }

                if (endereco == null) {
                    endereco = db.getDadosEndereco(strings[0]);
                }
            }

            // Same two-step lookup as the address, for the phone code in the second parameter.
            if (strings[1] != null && !strings[1].isEmpty()) {
                for (BNPessoaTelefone t : pessoa.getTELEFONES()) {
                    if (t.getCODIGO().equals(strings[1])) {
                        telefone = t;
                        break;
                    }
                }

                if (telefone == null) {
                    telefone = db.getDadosTelefone(strings[1]);
                }
            }

            // Uses the first contact of type "C" if there is one, otherwise the first contact in
            // the list. When the list is empty, contato stays null and the contact line is hidden
            // later.
            if (!pessoa.getCONTATOS().isEmpty()) {
                for (BNPessoaContato c : pessoa.getCONTATOS()) {
                    if (c.getTIPO_CONTATO().equals("C")) {
                        contato = c;
                        break;
                    }
                }

                if (contato == null) {
                    contato = pessoa.getCONTATOS().get(0);
                }
            }

            // Balances and the last sync time are only loaded when credit control is permitted.
            // Without that permission the credit line and the debt panel stay hidden.
            if (PermissionChecker.atendimentosControleCredito()) {
                creditoDisponivel = db.getCreditoDisponivelPessoa(pessoa.getCODIGO());
                saldoDevedor = db.getSaldoDevedorPessoa(pessoa.getCODIGO());
                ultimaAtualizacao = soldanexDb.getDataSincronizacao();

                // Turns the stored "yyyy-MM-dd HH:mm:ss" text into "dd/MM/yyyy HH:mm:ss" for
                // display. If parsing fails, the text is left exactly as read from the database.
                try {
                    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    ultimaAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
                            .format(dataFormat.parse(ultimaAtualizacao));
                } catch (ParseException e) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips all view updates when the host activity is already finishing, because the
            // views may no longer be shown.
            if (context == null || ((Activity) context).isFinishing()) return;

            String endereco = context.getString(R.string.endereco_indisponivel);
            String titulo;
            String motivo = "";

            if (this.endereco != null) {
                endereco = this.endereco.getENDERECO_FORMATADO(context, false);
            }

            enderecoCliente.setText(endereco);
            // The whole phone panel, including the call and message buttons, is hidden when no
            // phone was resolved.
            painelClienteTelefone.setVisibility(this.telefone != null ? View.VISIBLE : View.GONE);

            if (this.telefone != null) {
                String tipoTelefone = this.telefone.getDESCRICAO_TIPO(context);
                boolean isWhatsapp = false;

                // The international prefix is shown only when it differs from the device locale's
                // prefix. The area code is shown only when it is not empty. Both are prepended to
                // the type description.
                if (!telefone.getDDI().equals(Utils.getDDITelefoneLocale()))
                    tipoTelefone += " +" + telefone.getDDI();

                if (!telefone.getDDD().isEmpty())
                    tipoTelefone += " (" + telefone.getDDD() + ") ";

                // This local String shadows the telefone field. From here on, the bare name means
                // the displayed text and this.telefone means the phone object.
                String telefone = tipoTelefone + this.telefone.getTELEFONE();
                telefoneCliente.setText(telefone);

                // The dial number is taken from the displayed text by keeping only digits and "+".
                // For example, "(11) 91234-5678" gives "11912345678". Any digits in the type
                // description would also be kept.
                final String numero = telefone.replaceAll("[^0-9+]", "");
                telefoneClienteLigar.setOnClickListener((View.OnClickListener)
                        view -> IntentUtils.abrirIntentTelefone(context, numero));

                // The installed-app check runs only for numbers whose first digit is 6 to 9. For
                // other numbers the message button stays hidden.
                if (this.telefone.getTELEFONE().matches("^[6-9].*$")) {
                    isWhatsapp = Utils.isAplicativoInstalado(context, "com.whatsapp");
                }

                telefoneClienteMensagem.setVisibility(isWhatsapp ? View.VISIBLE : View.GONE);

                if (isWhatsapp) {
                    telefoneClienteMensagem.setOnClickListener((View.OnClickListener)
                            view -> IntentUtils.abrirIntentWhatsApp(context, numero));
                }
            }

            contatoCliente.setVisibility(this.contato != null ? View.VISIBLE : View.GONE);

            if (this.contato != null) {
                contatoCliente.setText(context.getString(R.string.contato_nome, this.contato.getNOME()));
            } else {
                contatoCliente.setText("");
            }

            creditoCliente.setVisibility(!creditoDisponivel.isEmpty() ? View.VISIBLE : View.GONE);
            // The balances container is hidden first and shown again if either a credit amount or
            // a non-zero debt is present.
            saldosView.setVisibility(View.GONE);

            if (!creditoDisponivel.isEmpty()) {
                BigDecimalEx credito = new BigDecimalEx(creditoDisponivel);

                // For a negative credit, a "-$ " prefix in the formatted amount is removed and the
                // text is rebuilt as "$ -" plus the amount. For example, "-$ 12.50" becomes "$
                // -12.50".
                if (credito.menorQue(0)) {
                    String valor = "$ " + "-" + credito.formatarMoeda().replace("-$ ", "");
                    creditoCliente.setText(context.getString(R.string.credito_negativo, valor));
                } else {
                    creditoCliente.setText(context.getString(R.string.credito_disponivel, credito.formatarMoeda()));
                }

                saldosView.setVisibility(View.VISIBLE);
            } else {
                creditoCliente.setText("");
            }

            // The debt panel is hidden when no value was loaded or the value is zero. Otherwise
            // the info icon shows the last sync time in a toast, but only if that time is not
            // empty.
            if (saldoDevedor.isEmpty() || new BigDecimalEx(saldoDevedor).igualA(0)) {
                saldoDevedorPainel.setVisibility(View.GONE);
                saldoDevedorCliente.setText("");
            } else {
                saldosView.setVisibility(View.VISIBLE);
                saldoDevedorPainel.setVisibility(View.VISIBLE);
                saldoDevedorCliente.setText(context.getString(R.string.saldo_devedor_x,
                        new BigDecimalEx(saldoDevedor).formatarMoeda()));

                saldoDevedorInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ultimaAtualizacao.isEmpty()) {
                            Toast.makeText(context, context.getString(R.string.ultima_atualizacao_em, ultimaAtualizacao), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            saldoUtilizadoCliente.setVisibility(View.GONE);

            // The amount in use comes from the customer's sales data and is shown only when a
            // licence is present and the value is greater than zero.
            if (Configuracoes.instance.getLicenca() != null) {
                BigDecimalEx creditoUtilizado = new BigDecimalEx(this.pessoa.getCOMERCIAL_VENDA().getCREDITO_UTILIZADO());

                if (creditoUtilizado.maiorQue(0)) {
                    saldoUtilizadoCliente.setText(context.getString(R.string.valores_em_aberto_x, creditoUtilizado.formatarMoeda()));
                    saldoUtilizadoCliente.setVisibility(View.VISIBLE);
                }
            }

            // PERFIL must be an integer string, or parseInt throws. The status is "with
            // restriction" when the profile says so, or when the customer has an overdue-payment
            // restriction and the service settings set the restriction mode to that same code. The
            // restricted-sale branch works the same way. Any other case counts as unrestricted.
            boolean ehVendaRestrita = RestricaoInadimplencia.temRestricao(context, this.pessoa);

            if (Integer.parseInt(pessoa.getCOMERCIAL_VENDA().getPERFIL()) == Perfil.COM_RESTRICAO ||
                    (ehVendaRestrita && RestricaoInadimplencia.COM_RESTRICAO.getCodigo()
                            .equals(Configuracoes.instance.getConfiguracoesAtendimento().getRESTRICAO_VENDA_INADIMPLENTES()))) {
                titulo = context.getString(R.string.cliente_com_restricao);

                // In the first branch the reason is added only when PERFIL_RESTRICAO is not empty.
                // In that case the status panel has no dialog.
                if (!pessoa.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO().isEmpty()) {
                    motivo = context.getString(R.string.motivo_restricao, pessoa.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());
                }

                // The theme-aware getDrawable overload exists only from API 21. Older devices use
                // the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    perfilClienteIcone.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_outline_white, context.getTheme()));
                } else {
                    perfilClienteIcone.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_error_outline_white));
                }

                perfilClienteIcone.setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.MULTIPLY);
            } else if (Integer.parseInt(pessoa.getCOMERCIAL_VENDA().getPERFIL()) == Perfil.VENDA_RESTRITA ||
                    (ehVendaRestrita && RestricaoInadimplencia.VENDA_RESTRITA.getCodigo()
                            .equals(Configuracoes.instance.getConfiguracoesAtendimento().getRESTRICAO_VENDA_INADIMPLENTES()))) {
                titulo = context.getString(R.string.cliente_com_restricao);
                // The restricted-sale branch always builds a non-empty message, so its status
                // panel always opens a dialog.
                motivo = context.getString(R.string.cliente_restrito) + "\n\n"
                        + context.getString(R.string.motivo_restricao, pessoa.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());

                perfilClienteIcone.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.MULTIPLY);

                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    perfilClienteIcone.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_highlight_remove_white, context.getTheme()));
                } else {
                    perfilClienteIcone.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_highlight_remove_white));
                }
            } else {
                titulo = context.getString(R.string.cliente_sem_restricoes);

                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    perfilClienteIcone.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_circle_outline_white, context.getTheme()));
                } else {
                    perfilClienteIcone.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_circle_outline_white));
                }

                perfilClienteIcone.setColorFilter(Color.parseColor("#64DD17"), PorterDuff.Mode.MULTIPLY);
            }

            // The click listener is cleared when there is no message. Otherwise a listener from an
            // earlier lookup for another customer could still open an outdated dialog.
            if (!motivo.isEmpty()) {
                final String tituloRestricao = titulo;
                final String motivoRestricao = motivo;

                painelPerfilCliente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setTitle(tituloRestricao)
                                .setMessage(motivoRestricao)
                                .setPositiveButton("OK", null)
                                .create().show();
                    }
                });
            } else {
                painelPerfilCliente.setOnClickListener(null);
            }

            perfilCliente.setText(titulo);

            ((AtendimentoCadastroActivity) context).refreshCardHeight();

            super.onPostExecute(aVoid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cliente_detalhes, container, false);

        painelPerfilCliente = (LinearLayout) view.findViewById(R.id.painel_perfil_cliente);
        nomeCliente = (TextView) view.findViewById(R.id.cliente_nome);
        ImageView detalhesCliente = (ImageView) view.findViewById(R.id.cliente_button_actions);
        enderecoCliente = (TextView) view.findViewById(R.id.cliente_endereco);
        telefoneCliente = (TextView) view.findViewById(R.id.cliente_telefone);
        telefoneClienteMensagem = (ImageView) view.findViewById(R.id.cliente_telefone_mensagem);
        telefoneClienteLigar = (ImageView) view.findViewById(R.id.cliente_telefone_ligar);
        painelClienteTelefone = (LinearLayout) view.findViewById(R.id.painel_cliente_telefone);
        contatoCliente = (TextView) view.findViewById(R.id.cliente_contato);
        creditoCliente = (TextView) view.findViewById(R.id.cliente_credito);
        saldoUtilizadoCliente = (TextView) view.findViewById(R.id.cliente_saldo_utilizado);
        saldosView = view.findViewById(R.id.saldos_view);
        saldoDevedorPainel = (LinearLayout) view.findViewById(R.id.painel_saldo_devedor);
        saldoDevedorInfo = (ImageView) view.findViewById(R.id.cliente_saldo_devedor_informacao);
        saldoDevedorCliente = (TextView) view.findViewById(R.id.cliente_saldo_devedor);
        perfilClienteIcone = (ImageView) view.findViewById(R.id.perfil_cliente_icone);
        perfilCliente = (TextView) view.findViewById(R.id.cliente_perfil_status);

        // The restriction status panel is shown only when a licence is present.
        painelPerfilCliente.setVisibility(Configuracoes.instance.getLicenca() == null ? View.GONE : View.VISIBLE);

        // Replaces any context set before the view existed with the attached activity.
        context = getActivity();

        detalhesCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu does nothing until a customer has been supplied.
                if (cliente == null) return;

                // The options are built as labels, and the click handler matches the chosen label
                // text instead of its position, because restriction details and editing are each
                // present only under some conditions.
                final ArrayList<String> opcoesList = new ArrayList<String>();
                String editarCliente = context.getString(R.string.editar_cliente);

                opcoesList.add(context.getString(R.string.dados_contato));

                if (Utils.clientePossuiRestricao(context, cliente)) {
                    opcoesList.add(context.getString(R.string.detalhes_restricao));
                }

                // Editing appears only when PermissionChecker.edicaoHabilitada(3) returns true.
                if (PermissionChecker.edicaoHabilitada(3)) {
                    opcoesList.add(editarCliente);
                }

                String[] opcoes = opcoesList.toArray(new String[opcoesList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(opcoes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (opcoesList.get(which).equals(context.getString(R.string.dados_contato))) {
                            Intent intent = new Intent(getActivity(), AtendimentoDadosClienteActivity.class);

                            // The customer and the service record are posted as sticky events
                            // before the launch, so the started activity can read them after it
                            // registers. The result comes back through onActivityResult.
                            EventBus.getDefault().postSticky(cliente);
                            EventBus.getDefault().postSticky(atendimento);

                            intent.putExtra("apenas_cadastro", true);
                            intent.putExtra("cadastro_contato", false);
                            intent.putExtra("type", 3);
                            intent.putExtra("title", R.string.title_activity_atendimento_dados_cliente);

                            startActivityForResult(intent, REQUEST_ATUALIZAR_DADOS_CLIENTE);
                            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
                        } else if (opcoesList.get(which).equals(editarCliente)) {
                            Intent intent = new Intent(getActivity(), PessoasCadastroActivity.class);

                            intent.putExtra("type", 3);
                            intent.putExtra("apenas_cadastro", true);
                            intent.putExtra("cadastro_contato", false);
                            intent.putExtra("title", R.string.title_activity_pessoas_cadastro);

                            // Unless STATUS is "1", it is set to "2" before the customer is handed
                            // to the edit screen. The change is made on the shared customer object
                            // itself.
                            if (!cliente.getSTATUS().equals("1")) {
                                cliente.setSTATUS("2");
                            }

                            EventBus.getDefault().postSticky(cliente);
                            EventBus.getDefault().postSticky(atendimento);

                            startActivityForResult(intent, REQUEST_ATUALIZAR_DADOS_CLIENTE);
                            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
                        } else if (opcoesList.get(which).equals(context.getString(R.string.detalhes_restricao))) {
                            // The message depends on the profile: "with restriction" adds the
                            // reason only when one is recorded, and a restricted sale changes its
                            // wording when authorization 28 is enabled. Any other profile shows
                            // nothing.
                            if (Integer.parseInt(cliente.getCOMERCIAL_VENDA().getPERFIL()) == Perfil.COM_RESTRICAO) {
                                String mensagem = getString(R.string.cliente_restrito_descricao);

                                if (!cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO().isEmpty()) {
                                    mensagem += "\n\n" + getString(R.string.motivo_restricao, cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());
                                }

                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.cliente_com_restricao)
                                        .setMessage(mensagem)
                                        .setPositiveButton(R.string.entendi, null)
                                        .create().show();
                            } else if (Integer.parseInt(cliente.getCOMERCIAL_VENDA().getPERFIL()) == Perfil.VENDA_RESTRITA) {
                                if (PermissionChecker.autorizacaoHabilitada(28)) {
                                    String mensagem = getString(R.string.cliente_restrito) + "\n\n" +
                                            getString(R.string.motivo_restricao, cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());

                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.cliente_com_restricao)
                                            .setMessage(mensagem)
                                            .setPositiveButton(R.string.entendi, null)
                                            .create().show();
                                } else {
                                    String mensagem = getString(R.string.cliente_venda_restrita_descricao) + "\n"
                                            + getString(R.string.motivo_restricao, cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());

                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.cliente_com_restricao)
                                            .setMessage(mensagem)
                                            .setPositiveButton(R.string.entendi, null)
                                            .create().show();
                                }
                            }
                        }
                    }
                });

                builder.create().show();
            }
        });

        // Runs the lookup immediately if the data was set before the view was created, or restored
        // in onCreate.
        pesquisarDetalhesTask();

        return view;
    }

    /**
     * Needs both the customer and the contact selection, and returns without doing anything if
     * either is missing. The customer's name is set directly, and the rest waits for the
     * background task.
     */
    private void pesquisarDetalhesTask() {
        if (cliente == null || dadosContato == null) return;

        nomeCliente.setText(cliente.getNOME());

        String telefoneCodigo = "";

        // Prefers the phone marked principal "S". If no phone is marked, it falls back to the
        // first phone code in the contact selection. If both are missing, the code stays empty and
        // the phone panel is hidden.
        for (BNPessoaTelefone t : cliente.getTELEFONES()) {
            if (t.getPRINCIPAL().equals("S")) {
                telefoneCodigo = t.getCODIGO();
                break;
            }
        }

        if (telefoneCodigo.isEmpty() && !dadosContato.getTELEFONES().isEmpty()) {
            telefoneCodigo = dadosContato.getTELEFONES().get(0);
        }

        // A lookup still running is cancelled, so an older result cannot overwrite the views after
        // a newer one starts.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }

        // Runs on the thread pool executor, so this lookup does not wait behind other AsyncTasks
        // in the app.
        task = new PesquisarDadosContato(context, cliente).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                dadosContato.getENDERECO(), telefoneCodigo);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores state only when no customer was set beforehand. Data passed through
        // setDetalhesCliente before onCreate is kept instead of the saved copy.
        if (savedInstanceState != null && cliente == null && savedInstanceState.getSerializable("pessoa") != null) {
            cliente = (BNPessoa) savedInstanceState.getSerializable("pessoa");
            dadosContato = (BNDadosContato) savedInstanceState.getSerializable("dados_contato");
            atendimento = (BNAtendimento) savedInstanceState.getSerializable("atendimento");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All three objects are stored under the same keys that onCreate reads back.
        outState.putSerializable("pessoa", cliente);
        outState.putSerializable("dados_contato", dadosContato);
        outState.putSerializable("atendimento", atendimento);
    }

    @Override
    public void onPause() {
        // With cancel(true), a running task ends in onCancelled instead of onPostExecute, so no
        // views are updated after the fragment pauses.
        if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            task.cancel(true);
        }

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ATUALIZAR_DADOS_CLIENTE) {
            // Without a sticky customer event there is nothing to apply, and the result is
            // ignored.
            if (EventBus.getDefault().getStickyEvent(BNPessoa.class) == null)
                return;

            // Removing the sticky event both reads the edited customer and clears it, so a later
            // result cannot pick up the same object again. The service record must already be set
            // here.
            cliente = EventBus.getDefault().removeStickyEvent(BNPessoa.class);
            atendimento.setCLIENTE(cliente.getCODIGO());
            // The display name is the full name in title case, followed by " - " and the nickname
            // in title case when the nickname is set and differs from the name.
            atendimento.setCLIENTE_EXIBICAO(WordUtils.capitalizeFully(cliente.getNOME()));
            atendimento.setDADOS_CLIENTE(cliente);

            if (cliente.getAPELIDO() != null && !cliente.getAPELIDO().isEmpty() && !cliente.getAPELIDO().equals(cliente.getNOME())) {
                atendimento.setCLIENTE_EXIBICAO(atendimento.getCLIENTE_EXIBICAO() + " - " +
                        WordUtils.capitalizeFully(cliente.getAPELIDO()));
            }

            // The contact selection is rebuilt with every email and phone of the edited customer,
            // instead of keeping the earlier choice.
            dadosContato = new BNDadosContato();

            for (BNPessoaEmail e : cliente.getEMAILS()) {
                dadosContato.getEMAILS().add(e.getCODIGO());
            }

            for (BNPessoaTelefone t : cliente.getTELEFONES()) {
                dadosContato.getTELEFONES().add(t.getCODIGO());
            }

            // Uses the main address, or the last one when none is marked as main
            for (BNPessoaEndereco e : cliente.getENDERECOS()) {
                dadosContato.setENDERECO(e.getCODIGO());

                if (e.getPRINCIPAL().equals("S")) {
                    break;
                }
            }

            // The service record's emails, phones, address and final-consumer flag are updated to
            // match the new selection.
            atendimento.getEMAILS().clear();
            atendimento.getEMAILS().addAll(dadosContato.getEMAILS());
            atendimento.getTELEFONES().clear();
            atendimento.getTELEFONES().addAll(dadosContato.getTELEFONES());
            atendimento.setENDERECO(dadosContato.getENDERECO());
            atendimento.setCONSUMIDOR_FINAL(cliente.getDADOS_FISCAIS().getCONSUMIDOR_FINAL());

            pesquisarDetalhesTask();
        }
    }

    /**
     * This is how the host supplies data. If the view does not exist yet, nomeCliente is null and
     * the lookup is left to onCreateView.
     */
    public void setDetalhesCliente(Context context, BNPessoa pessoa, BNDadosContato dadosContato,
                                   BNAtendimento atendimento) {
        this.context = context;
        this.atendimento = atendimento;
        this.cliente = pessoa;
        this.dadosContato = dadosContato;

        if (nomeCliente != null) {
            pesquisarDetalhesTask();
        }
    }
}
