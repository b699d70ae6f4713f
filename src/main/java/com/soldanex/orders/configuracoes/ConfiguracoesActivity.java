/*
 * Builds the settings screen as a set of cards, each opening a sub-screen, toggling a setting or
 * showing a dialog, with visibility driven by the shared Configuracoes.instance state (country,
 * licence, seller). onCreate wires the click handlers once. Each onResume reloads the guided-tour
 * flag from SoldanexDatabaseHelper, starts the ShowcaseView tour when needed, and reapplies the
 * licence-dependent card visibility plus the offline and printer labels. onActivityResult reacts
 * to sub-screens by request code: it moves the tour from company data to payment methods to units
 * and then to the toolbar back button, enables SumUp payment after a login, and reapplies
 * visibility after a backup. The tour flag and idiomaAlterado, which is kept across recreate()
 * through the saved state, decide the result returned when the screen closes.
 */
package com.soldanex.orders.configuracoes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.Pais;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.shared.BNIdioma;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ConfiguracoesActivity extends BaseActivity
{
    /**
     * Request codes for the sub-screens. Company, payment methods and units must stay 1, 2 and 3,
     * because onActivityResult routes the guided-tour steps with the range check 1..3. SumUp login
     * (4) and backup (5) fall outside that range and are handled separately.
     */
    private final int REQUEST_EMPRESA = 1;
    private final int REQUEST_MEIOS_PAGAMENTO = 2;
    private final int REQUEST_UNIDADE_MEDIDA = 3;
    private final int REQUEST_BACKUP = 5;
    private final int REQUEST_LOGIN_SUMUP = 4;
    private CardView cardViewEmpresa;
    private CardView cardViewMeiosPagamento;
    private CardView cardViewUnidadesMedida;
    private CardView cardViewTrabalharOffline;
    private CardView cardViewImpressoraPadrao;
    /**
     * Tour overlay, created at most once in onResume (only while this is null) and retargeted from
     * onActivityResult. It stays null when the tour is off or a licence is present.
     */
    private ShowcaseView guidedTour;
    /**
     * Reloaded from the database on every onResume. While true, back presses are ignored and
     * closing returns RESULT_OK.
     */
    private boolean isGuidedTourAtivo = false;
    /**
     * Set when a different language is picked and never reset to false here. It is saved in
     * onSaveInstanceState so it survives the recreate() that applies the new language.
     */
    private boolean idiomaAlterado = false;
    /**
     * Current language code in lower case, e.g. "pt_br", matched against the BNIdioma codes below.
     */
    private String idiomaUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the language-change flag after recreate(). On a first launch the bundle is null
        // and the flag stays false.
        if (savedInstanceState != null)
        {
            idiomaAlterado = savedInstanceState.getBoolean("idioma_alterado", false);
        }

        setTitle(R.string.configuracoes);

        cardViewEmpresa = findViewById(R.id.card_dados_empresa);
        // Company, payment-method and unit screens are opened for a result so that a RESULT_OK
        // return can advance the guided tour in onActivityResult.
        cardViewEmpresa.setOnClickListener((clickedView) ->
        {
            Intent cadastrarEmpresaActivity = new Intent(ConfiguracoesActivity.this,
                                                         EmpresaCadastroActivity.class);
            startActivityForResult(cadastrarEmpresaActivity, REQUEST_EMPRESA);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
        });

        cardViewMeiosPagamento = findViewById(R.id.card_meios_pagamento);
        cardViewMeiosPagamento.setOnClickListener((clickedView) ->
        {
            Intent cadastrarMeioPagamentoActivity = new Intent(ConfiguracoesActivity.this,
                                                               MeiosPagamentoActivity.class);
            startActivityForResult(cadastrarMeioPagamentoActivity, REQUEST_MEIOS_PAGAMENTO);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
        });

        cardViewUnidadesMedida = findViewById(R.id.card_unidades_medida);
        cardViewUnidadesMedida.setOnClickListener((clickedView) ->
        {
            Intent cadastrarUnidadeMedidaActivity = new Intent(ConfiguracoesActivity.this,
                                                               UnidadeMedidaActivity.class);
            startActivityForResult(cadastrarUnidadeMedidaActivity, REQUEST_UNIDADE_MEDIDA);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
        });

        CardView cardViewBuscaCep = findViewById(R.id.card_busca_cep);

        // Postal-code lookup is offered only in Brazil. Elsewhere the card is hidden and gets no
        // click handler.
        if (!Configuracoes.instance.getPais().equals(Pais.BRASIL.getValue()))
        {
            cardViewBuscaCep.setVisibility(View.GONE);
        }
        else
        {
            cardViewBuscaCep.setOnClickListener((clickedView) ->
            {
                Intent buscaCepActivity = new Intent(ConfiguracoesActivity.this,
                                                     BuscaCEPActivity.class);
                startActivity(buscaCepActivity);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
            });
        }

        CardView cardViewBackup = findViewById(R.id.card_backup);
        cardViewBackup.setOnClickListener((clickedView) ->
        {
            Intent backupActivity = new Intent(ConfiguracoesActivity.this,
                                               BackupActivity.class);
            // Opened for a result so that a RESULT_OK return recomputes card visibility from the
            // licence in onActivityResult.
            startActivityForResult(backupActivity, REQUEST_BACKUP);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
        });

        cardViewTrabalharOffline = findViewById(R.id.card_trabalhar_offline);
        cardViewTrabalharOffline.setOnClickListener((clickedView) ->
        {
            // Title and message describe the opposite of the current mode: an offline seller is
            // offered to go online, and vice versa.
            int title = Configuracoes.instance.getVendedor().isTrabalhandoOffline() ?
                        R.string.trabalhar_online :
                        R.string.trabalhar_offline;
            int message = Configuracoes.instance.getVendedor().isTrabalhandoOffline() ?
                          R.string.trabalhar_online_descricao :
                          R.string.trabalhar_offline_descricao;
            new AlertDialog.Builder(ConfiguracoesActivity.this).setTitle(title)
                                                               .setMessage(message)
                                                               .setPositiveButton(R.string.action_yes,
                                                                                  (dialog, which) ->
                                                                                  {
                                                                                      dialog.dismiss();

                                                                                      // Writes the inverse of the current mode: "N" when
                                                                                      // currently offline, "S" when online.
                                                                                      SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                                                                                          .setTrabalharOffline(
                                                                                                                  Configuracoes.instance.getVendedor()
                                                                                                                                        .isTrabalhandoOffline() ?
                                                                                                                  "N" :
                                                                                                                  "S");

                                                                                      // The labels re-read isTrabalhandoOffline() after
                                                                                      // the write. When offline, the label offers going
                                                                                      // online, the text says working offline and the icon
                                                                                      // is the plain wifi one; onResume uses the same
                                                                                      // mapping.
                                                                                      TextView trabalharOfflineLabel = findViewById(R.id.trabalhar_offline_label);
                                                                                      trabalharOfflineLabel.setText(Configuracoes.instance.getVendedor()
                                                                                                                                          .isTrabalhandoOffline() ?
                                                                                                                    R.string.trabalhar_online :
                                                                                                                    R.string.trabalhar_offline);
                                                                                      TextView trabalharOfflineText = findViewById(
                                                                                              R.id.trabalhar_offline_text);
                                                                                      trabalharOfflineText.setText(Configuracoes.instance.getVendedor()
                                                                                                                                         .isTrabalhandoOffline() ?
                                                                                                                   R.string.trabalhando_offline :
                                                                                                                   R.string.trabalhando_online);
                                                                                      ImageView trabalharOfflineImage = findViewById(
                                                                                              R.id.trabalhar_offline_image);
                                                                                      trabalharOfflineImage.setImageResource(
                                                                                              Configuracoes.instance.getVendedor()
                                                                                                                           .isTrabalhandoOffline() ?
                                                                                              R.drawable.ic_wifi_grey :
                                                                                              R.drawable.ic_signal_wifi_off_grey);
                                                                                  })
                                                               .setNegativeButton(R.string.action_no,
                                                                                  null)
                                                               .create()
                                                               .show();
        });

        CardView cardViewSumup = findViewById(R.id.card_sumup);
        // The SumUp card is hidden without a licence or outside Brazil. The click handler below is
        // attached in every case, but a hidden card receives no clicks.
        if ((Configuracoes.instance.getLicenca() == null) || (!Configuracoes.instance.getPais()
                                                                                    .equals(Pais.BRASIL.getValue())))
        {
            cardViewSumup.setVisibility(View.GONE);
        }
        cardViewSumup.setOnClickListener((clickedView) ->
        {
            // Any existing SumUp session is closed first, so every click starts a fresh login.
            if (SumUpAPI.isLoggedIn())
            {
                SumUpAPI.logout();
            }

            SumUpLogin sumupLogin = SumUpLogin.builder("YOUR_SUMUP_AFFILIATE_KEY").build();

            // The login outcome comes back to onActivityResult under REQUEST_LOGIN_SUMUP.
            SumUpAPI.openLoginActivity(ConfiguracoesActivity.this,
                                       sumupLogin,
                                       REQUEST_LOGIN_SUMUP);
        });

        // The locale string is lowered to match the codes below; for example, a locale printed as
        // "pt_BR" becomes "pt_br".
        idiomaUsuario = Utils.getLocaleDoIdiomaUsuario(ConfiguracoesActivity.this)
                             .toString()
                             .toLowerCase();

        // Languages offered, in dialog order. The dialog's chosen index maps straight back into
        // this list.
        final ArrayList<BNIdioma> arrayIdiomas = new ArrayList<>();

        arrayIdiomas.add(new BNIdioma(getString(R.string.portugues_brasil),
                                      "pt_br"));
        arrayIdiomas.add(new BNIdioma(getString(R.string.portugues_portugal),
                                      "pt_pt"));
        arrayIdiomas.add(new BNIdioma(getString(R.string.espanhol_paraguai),
                                      "es_py"));
        arrayIdiomas.add(new BNIdioma(getString(R.string.espanhol_bolivia),
                                      "es_bo"));

        CardView cardViewIdioma = findViewById(R.id.card_idioma);
        TextView textViewIdiomas = findViewById(R.id.idiomas_text);

        // Shows the name of the entry matching the current code. If none matches, the label stays
        // empty and the next check falls back to Portuguese (Brazil).
        for (BNIdioma idioma : arrayIdiomas)
        {
            if (idioma.getIDIOMA()
                      .equals(idiomaUsuario))
            {
                textViewIdiomas.setText(idioma.getDESCRICAO());
            }
        }

        if (textViewIdiomas.getText()
                           .toString()
                           .isEmpty())
        {
            textViewIdiomas.setText(getString(R.string.portugues_brasil));
        }

        cardViewIdioma.setOnClickListener((clickedView) ->
        {
            // Builds the dialog items and preselects the current language. With no match,
            // idiomaAtual stays 0, so the first entry, Portuguese (Brazil), is preselected.
            String[] array = new String[arrayIdiomas.size()];
            int idiomaAtual = 0;

            for (int i = 0; i < arrayIdiomas.size(); i++)
            {
                array[i] = arrayIdiomas.get(i)
                                       .getDESCRICAO();

                if (arrayIdiomas.get(i)
                                .getIDIOMA()
                                .equals(idiomaUsuario))
                {
                    idiomaAtual = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracoesActivity.this);

            builder.setTitle(R.string.selecione_idioma);
            // Choosing an entry closes the dialog, stores the code through
            // Utils.atualizarIdiomaUsuario and recreates the activity so the new language is
            // applied. Picking the current language still recreates but leaves idiomaAlterado as
            // it was.
            builder.setSingleChoiceItems(array, idiomaAtual, (d, idiomaEscolhido) ->
            {
                d.dismiss();

                BNIdioma idioma = arrayIdiomas.get(idiomaEscolhido);

                if (!idiomaUsuario.equals(idioma.getIDIOMA()))
                {
                    idiomaAlterado = true;
                }

                textViewIdiomas.setText(idioma.getDESCRICAO());

                idiomaUsuario = idioma.getIDIOMA();
                Utils.atualizarIdiomaUsuario(ConfiguracoesActivity.this,
                                             idiomaUsuario);
                atualizarActivity();
            });

            AlertDialog alert = builder.create();
            alert.show();
        });

        CardView cardViewTextToSpeech = findViewById(R.id.card_text_to_speech);
        cardViewTextToSpeech.setOnClickListener((clickedView) ->
        {
            Intent textToSpeechActivity = new Intent(ConfiguracoesActivity.this,
                                                               TextToSpeechActivity.class);
            startActivity(textToSpeechActivity);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
        });

        cardViewImpressoraPadrao = findViewById(R.id.card_impressora_padrao);
        cardViewImpressoraPadrao.setOnClickListener((clickedView) ->
        {
            // The paired printer name is kept in the "impressora" preference. A blank or missing
            // value (default "") means no printer, so the card only shows a toast.
            String impressora = Utils.getValorDasPreferencias(ConfiguracoesActivity.this,
                                                              "impressora",
                                                              "");

            if (StringUtils.isBlank(impressora))
            {
                Toast.makeText(ConfiguracoesActivity.this,
                               R.string.nenhuma_impressora_pareada,
                               Toast.LENGTH_SHORT)
                     .show();
            }
            else
            {
                new AlertDialog.Builder(ConfiguracoesActivity.this).setTitle(R.string.desparear_impressora)
                                                                   .setMessage(getString(R.string.desparear_impressora_x,
                                                                                         impressora))
                                                                   .setPositiveButton(R.string.action_yes,
                                                                                      (dialog, which) ->
                                                                                      {
                                                                                          dialog.dismiss();

                                                                                          // Unpairing removes the preference and switches the
                                                                                          // card to the no-printer text and icon at once, the
                                                                                          // same state onResume shows for a blank value.
                                                                                          Utils.removerValorDasPreferencias(ConfiguracoesActivity.this,
                                                                                                                            "impressora");

                                                                                          TextView impressoraPadraoText = findViewById(
                                                                                                  R.id.impressora_padrao_text);
                                                                                          impressoraPadraoText.setText(R.string.nenhuma_impressora_pareada);
                                                                                          ImageView impressoraPadraoIcone = findViewById(
                                                                                                  R.id.impressora_padrao_icone);
                                                                                          impressoraPadraoIcone.setImageResource(
                                                                                                  R.drawable.ic_printer_off_grey600_24dp);
                                                                                      })
                                                                   .setNegativeButton(R.string.action_no,
                                                                                      null)
                                                                   .create()
                                                                   .show();
            }
        });
    }

    /**
     * recreate() rebuilds the activity so resources load in the newly chosen language.
     * onSaveInstanceState runs on the way and carries idiomaAlterado over.
     */
    private void atualizarActivity()
    {
        recreate();
    }

    /**
     * Layout whose card, label and icon ids are looked up throughout this screen.
     */
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_configuracoes;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the screen's options menu. Returning true makes it display.
        getMenuInflater().inflate(R.menu.menu_configuracoes,
                                  menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button closes through encerrarActivity, so the caller still gets the
        // result. Other items go to the base class.
        if (item.getItemId() == android.R.id.home)
        {
            encerrarActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the result before finish(). An active tour returns RESULT_OK with no extras, and a
     * language change returns RESULT_OK with "idioma_alterado" = true. Otherwise no result is set,
     * so the caller gets the default RESULT_CANCELED. The tour check comes first, so during a tour
     * the language extra is not sent.
     */
    private void encerrarActivity()
    {
        Intent resultIntent = new Intent();

        if (isGuidedTourAtivo)
        {
            setResult(RESULT_OK,
                      resultIntent);
        }
        else if (idiomaAlterado)
        {
            resultIntent.putExtra("idioma_alterado",
                                  true);
            setResult(RESULT_OK,
                      resultIntent);
        }

        finish();
    }

    /**
     * During the guided tour the back key does nothing, and super is not called, so the tour has
     * to be followed to the toolbar button. Otherwise closing goes through encerrarActivity.
     */
    @Override
    public void onBackPressed()
    {
        if (!isGuidedTourAtivo)
        {
            encerrarActivity();
        }
    }

    /**
     * On return from a sub-screen, Android calls this before onResume, so isGuidedTourAtivo still
     * holds the value read on the previous resume.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    int resultCode,
                                    Intent data)
    {
        // SumUp login is judged by result code 1 (RESULT_FIRST_USER), not RESULT_OK (-1), so it is
        // tested before the RESULT_OK branch. A match turns on SumUp payment in the database.
        if ((requestCode == REQUEST_LOGIN_SUMUP) && (resultCode == 1))
        {
            SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                .setPagamentoSumUpAtivo(true);
        }
        else if (resultCode == RESULT_OK)
        {
            // Codes 1 to 3 (company, payment methods, units) each move the tour forward one step.
            if ((requestCode >= REQUEST_EMPRESA) && (requestCode <= REQUEST_UNIDADE_MEDIDA))
            {
                runOnUiThread(() ->
                              {
                                  if (requestCode == REQUEST_EMPRESA)
                                  {
                                      if (isGuidedTourAtivo)
                                      {
                                          // After company data, the spotlight moves to the
                                          // payment-methods icon.
                                          guidedTour.setShowcase(new ViewTarget(R.id.meios_pagamento_icone,
                                                                                this),
                                                                 true);
                                          guidedTour.setContentTitle(getString(R.string.guide_title_configurar_pagamento));
                                          guidedTour.setContentText(getString(R.string.guide_text_configurar_pagamento));
                                      }
                                  }
                                  else if (requestCode == REQUEST_MEIOS_PAGAMENTO)
                                  {
                                      if (isGuidedTourAtivo)
                                      {
                                          // After payment methods, the spotlight moves to the
                                          // unit-of-measure icon.
                                          guidedTour.setShowcase(new ViewTarget(R.id.unidade_medida_icone,
                                                                                this),
                                                                 true);
                                          guidedTour.setContentTitle(getString(R.string.guide_title_configurar_unidade_medida));
                                          guidedTour.setContentText(getString(R.string.guide_text_configurar_unidade_medida));
                                      }
                                  }
                                  else if (requestCode == REQUEST_UNIDADE_MEDIDA)
                                  {
                                      if (isGuidedTourAtivo)
                                      {
                                          // After units, the spotlight moves to the first toolbar
                                          // view whose content description contains "Voltar", with
                                          // the text for the step that returns to customer
                                          // registration.
                                          ArrayList<View> viewList = new ArrayList<>();
                                          getToolbar().findViewsWithText(viewList,
                                                                         "Voltar",
                                                                         View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                                          guidedTour.setShowcase(new ViewTarget(viewList.get(0)),
                                                                 true);
                                          guidedTour.setContentTitle(getString(R.string.guide_title_retornar_para_cadastrar_cliente));
                                          guidedTour.setContentText(getString(R.string.guide_text_retornar_para_cadastrar_cliente));
                                      }
                                  }
                              });
            }
            else if (requestCode == REQUEST_BACKUP)
            {
                // A RESULT_OK backup reapplies the licence rules. With a licence, the company,
                // payment and units cards are hidden and the offline card follows
                // FORCA_VENDAS_SOMENTE_ONLINE, as in onResume. Without one, those three cards are
                // shown again and the offline card is hidden.
                if (Configuracoes.instance.getLicenca() != null)
                {
                    cardViewEmpresa.setVisibility(View.GONE);
                    cardViewMeiosPagamento.setVisibility(View.GONE);
                    cardViewUnidadesMedida.setVisibility(View.GONE);
                    if (Configuracoes.instance.getConfiguracoesAtendimento()
                                             .getFORCA_VENDAS_SOMENTE_ONLINE()
                                             .equals("N"))
                    {
                        cardViewTrabalharOffline.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // When online-only is enforced, a seller left offline is switched back to
                        // online, and data sync is switched on, before the offline card is hidden.
                        if (Configuracoes.instance.getVendedor()
                                                  .isTrabalhandoOffline())
                        {
                            SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                                .setTrabalharOffline("N");
                        }
                        if (!Configuracoes.instance.getVendedor()
                                                   .isSincronizarDadosAtivo())
                        {
                            SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                                .setSincronizarDados("S");
                        }
                        cardViewTrabalharOffline.setVisibility(View.GONE);
                    }
                }
                else
                {
                    cardViewEmpresa.setVisibility(View.VISIBLE);
                    cardViewMeiosPagamento.setVisibility(View.VISIBLE);
                    cardViewUnidadesMedida.setVisibility(View.VISIBLE);
                    cardViewTrabalharOffline.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Sets the slide-out animation for coming back to this screen, the counterpart of the
        // slide-in used when each sub-screen opens.
        overridePendingTransition(R.anim.anim_null, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onResume()
    {
        // The tour flag is reloaded on each resume, so a change made elsewhere takes effect here
        // on return.
        isGuidedTourAtivo = SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                                .isGuidedTourAtivo();
        runOnUiThread(() ->
                      {
                          // The overlay starts on the company-data icon and is built only once.
                          // Its button is hidden, so the user advances by opening the highlighted
                          // cards, which onActivityResult follows.
                          if ((isGuidedTourAtivo) && (guidedTour == null) && (Configuracoes.instance.getLicenca() == null)) // a licença oculta os cartões do roteiro
                          {
                              guidedTour = new ShowcaseView.Builder(this, true).setTarget(new ViewTarget(R.id.dados_empresa_icone,
                                                                                                         this))
                                                                               .setContentTitle(R.string.guide_title_configurar_dados_empresa)
                                                                               .setContentText(R.string.guide_text_configurar_dados_empresa)
                                                                               .setStyle(R.style.CustomShowcaseTheme)
                                                                               .build();
                              guidedTour.hideButton();
                          }
                      });

        // With a licence, the company, payment and unit cards are hidden. The offline card appears
        // only when FORCA_VENDAS_SOMENTE_ONLINE is "N", and it shows the current mode; for
        // example, an offline seller sees the option to work online.
        if (Configuracoes.instance.getLicenca() != null)
        {
            cardViewEmpresa.setVisibility(View.GONE);
            cardViewMeiosPagamento.setVisibility(View.GONE);
            cardViewUnidadesMedida.setVisibility(View.GONE);
            if (Configuracoes.instance.getConfiguracoesAtendimento()
                                     .getFORCA_VENDAS_SOMENTE_ONLINE()
                                     .equals("N"))
            {
                cardViewTrabalharOffline.setVisibility(View.VISIBLE);
                TextView trabalharOfflineLabel = findViewById(R.id.trabalhar_offline_label);
                trabalharOfflineLabel.setText(Configuracoes.instance.getVendedor()
                                                                    .isTrabalhandoOffline() ?
                                              R.string.trabalhar_online :
                                              R.string.trabalhar_offline);
                TextView trabalharOfflineText = findViewById(R.id.trabalhar_offline_text);
                trabalharOfflineText.setText(Configuracoes.instance.getVendedor()
                                                                   .isTrabalhandoOffline() ?
                                             R.string.trabalhando_offline :
                                             R.string.trabalhando_online);
                ImageView trabalharOfflineImage = findViewById(R.id.trabalhar_offline_image);
                trabalharOfflineImage.setImageResource(Configuracoes.instance.getVendedor()
                                                                             .isTrabalhandoOffline() ?
                                                       R.drawable.ic_wifi_grey :
                                                       R.drawable.ic_signal_wifi_off_grey);
            }
            else
            {
                // Online-only licence: forces online mode ("N") and sync on ("S") in the database,
                // then hides the toggle.
                if (Configuracoes.instance.getVendedor()
                                          .isTrabalhandoOffline())
                {
                    SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                        .setTrabalharOffline("N");
                }
                if (!Configuracoes.instance.getVendedor()
                                           .isSincronizarDadosAtivo())
                {
                    SoldanexDatabaseHelper.getInstance(ConfiguracoesActivity.this)
                                        .setSincronizarDados("S");
                }
                cardViewTrabalharOffline.setVisibility(View.GONE);
            }

            // The printer text and icon show the paired name from the "impressora" preference, or
            // the no-printer state when it is blank or missing.
            String impressora = Utils.getValorDasPreferencias(ConfiguracoesActivity.this,
                                                              "impressora",
                                                              "");
            TextView impressoraPadraoText = findViewById(R.id.impressora_padrao_text);
            impressoraPadraoText.setText(StringUtils.isBlank(impressora) ?
                                         getString(R.string.nenhuma_impressora_pareada) :
                                         getString(R.string.impressora_pareada_x,
                                                   impressora));
            ImageView impressoraPadraoIcone = findViewById(R.id.impressora_padrao_icone);
            impressoraPadraoIcone.setImageResource(StringUtils.isBlank(impressora) ?
                                                   R.drawable.ic_printer_off_grey600_24dp :
                                                   R.drawable.ic_printer_check_grey600_24dp);
        }
        else
        {
            // Without a licence, neither the offline toggle nor the printer card is offered.
            cardViewTrabalharOffline.setVisibility(View.GONE);
            cardViewImpressoraPadrao.setVisibility(View.GONE);
        }

        // The base onResume runs only after all card visibility and labels for this pass are set.
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Keeps idiomaAlterado across recreate() and other restarts; onCreate reads it back.
        outState.putBoolean("idioma_alterado",
                            idiomaAlterado);
        super.onSaveInstanceState(outState);
    }
}
