/*
 * Base RecyclerView adapter that binds product rows for the current atendimento and turns taps on
 * them into changes to atendimento.getITENS(). Each row's ViewHolder sends add, remove and delete
 * gestures to abstract hooks that subclasses implement, and sends quantity taps to a dialog. A
 * thumbnail tap runs imageExpand, which stores the tapped holder and product in the shared fields
 * viewHolder and produto and animates a zoom panel out of the thumbnail. The panel's controls are
 * built once in the constructor and act on those shared fields when they fire. Products with a
 * grade open one shared dialog of grade variants from DatabaseHelper and recount quantities when
 * it closes; other products go through ProdutoUtils.verificarPossibilidadeVenda and the add tasks.
 * onBindViewHolder also drives pagination through onPaginate and a progress bar in the last row.
 */
package com.soldanex.orders.produtos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.soldanex.tributacao.TributacaoValores;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.TipoOperacao;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.PermissionChecker;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.ValueHolder;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.tasks.AdicionarKitAoAtendimentoTask;
import com.soldanex.orders.componentes.tasks.AdicionarProdutoAoAtendimentoTask;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.interfaces.OnSelectListener;
import com.soldanex.orders.notaFiscal.MovimentacaoCalcularValores;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNProdutoArquivo;
import com.amazonaws.util.StringUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply row binding (setExibicao), the add, remove and delete reactions, and the
 * loading of further pages (onPaginate); everything else, including the zoom panel and the grade
 * dialog, is shared here.
 */
public abstract class ProdutosListAdapter extends RecyclerView.Adapter<ProdutosListAdapter.ViewHolder> {

    /**
     * Inner, not static, so every holder reads the adapter's apenasCadastro, context, atendimento
     * and operacaoFiscal; holders must therefore be created only after the adapter constructor has
     * set them, which onCreateViewHolder guarantees.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by listarProdutos on each bind. The listeners below read it when they fire, so on a
         * recycled row they act on the product the row shows now, not the one it showed when the
         * listener was attached.
         */
        public BNProduto product;
        public final CircleImageView imagem;
        public final ImageView imagemBroken;
        public final TextView nome;
        public final LinearLayout painelEstoque;
        public final TextView estoqueProntaEntrega;
        public final TextView estoqueEmpresa;
        public final TextView preco;
        public final TextView preco_desconto;
        public final TextView quantidade;
        public final TextView mixQuantidadeVendida;
        /**
         * Section headers shown only on the first kit row and on the first product row after the
         * kits; toggled through setLabelKitsVisible and setLabelProdutosVisible from
         * onBindViewHolder.
         */
        private TextView listaProdutosLabel;
        private TextView listaKitsLabel;
        public final ImageView add;
        public final ImageView remove;
        public final LinearLayout quantity_wrapper;
        public final TextView acertoConsignacao;
        private final LinearLayout content;
        private final LinearLayout wrapper;

        public ViewHolder(View view) {
            super(view);

            // In register-only mode the quantity controls are hidden once here; listarProdutos
            // hides them again on every bind, because other branches there can make them visible.
            if (apenasCadastro) {
                itemView.findViewById(R.id.quantity_wrapper).setVisibility(View.GONE);
            }

            imagem = (CircleImageView) itemView.findViewById(R.id.imagem);
            imagemBroken = (ImageView) itemView.findViewById(R.id.imagem_broken);
            nome = (TextView) itemView.findViewById(R.id.nome);
            painelEstoque = (LinearLayout) itemView.findViewById(R.id.painel_estoque);
            estoqueProntaEntrega = (TextView) itemView.findViewById(R.id.disponibilidade);
            estoqueEmpresa = (TextView) itemView.findViewById(R.id.disponibilidade_empresa);
            preco = (TextView) itemView.findViewById(R.id.preco);
            preco_desconto = (TextView) itemView.findViewById(R.id.preco_desconto);
            quantidade = (TextView) itemView.findViewById(R.id.quantity_display);
            mixQuantidadeVendida = (TextView) itemView.findViewById(R.id.mix_quantidade_vendida);
            listaProdutosLabel = (TextView) itemView.findViewById(R.id.lista_produtos_label);
            listaKitsLabel = (TextView) itemView.findViewById(R.id.lista_kits_label);
            add = (ImageView) itemView.findViewById(R.id.add);
            remove = (ImageView) itemView.findViewById(R.id.remove);
            // Whether the company stock line appears depends on
            // PermissionChecker.autorizacaoHabilitada for the given code; this is evaluated once
            // per holder, not on every bind.
            estoqueEmpresa.setVisibility(PermissionChecker.autorizacaoHabilitada(168) ? View.VISIBLE : View.GONE);
            // The ready-delivery stock line is hidden only when the seller's LOCALIZACAO is "0"
            // and a licence is present; any other combination shows it.
            estoqueProntaEntrega.setVisibility(
                    (Configuracoes.instance.getVendedor().getLOCALIZACAO().equals("0") && Configuracoes.instance.getLicenca() != null) ? View.GONE : View.VISIBLE
            );
            // The stock panel is shown when either stock line is visible; listarProdutos
            // recomputes this per product and also hides it for kits.
            painelEstoque.setVisibility(estoqueEmpresa.getVisibility() == View.VISIBLE || estoqueProntaEntrega.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

            // An alpha of 150 out of 255 dims the plus and minus icons.
            add.setImageAlpha(150);
            remove.setImageAlpha(150);

            // Image taps are ignored in register-only mode; otherwise the thumbnail is zoomed into
            // the shared panel for this holder and its current product.
            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!apenasCadastro) imageExpand(ViewHolder.this, product);
                }
            });
            imagemBroken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!apenasCadastro) imageExpand(ViewHolder.this, product);
                }
            });
            // A kit opens the quantity dialog directly. A product whose GRADE is non-empty and not
            // "0" takes no action on this tap. Any other product first runs the sale check with a
            // probe quantity of 0.01.
            quantidade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product.isKIT()) {
                        showDialogQuantity(ViewHolder.this, product);
                        return;
                    }
                    if (!product.getGRADE().isEmpty() && !"0".equals(product.getGRADE())) {
                    } else {
                        // The dialog is opened only from the Runnable passed here, so it appears
                        // only if verificarPossibilidadeVenda runs that Runnable.
                        ProdutoUtils.verificarPossibilidadeVenda(
                                context,
                                atendimento,
                                product,
                                operacaoFiscal,
                                new BigDecimalEx("0.01"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialogQuantity(ViewHolder.this, product);
                                    }
                                }
                        );
                    }
                }
            });
            // A single tap adds one unit through the subclass hook, passing an empty quantityNA.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProduct(ViewHolder.this, product, new BigDecimalEx(1), "");
                }
            });
            // A long press mirrors the quantity tap. For grade products it returns false, leaving
            // the long press unconsumed, so the ordinary click listener (add one unit) can still
            // run when the finger lifts.
            add.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (product.isKIT()) {
                        showDialogQuantity(ViewHolder.this, product);
                        return true;
                    }
                    if (!product.getGRADE().isEmpty() && !"0".equals(product.getGRADE())) {
                        return false;
                    } else {
                        ProdutoUtils.verificarPossibilidadeVenda(
                                context,
                                atendimento,
                                product,
                                operacaoFiscal,
                                new BigDecimalEx("0.01"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialogQuantity(ViewHolder.this, product);
                                    }
                                }
                        );
                    }
                    // For non-grade products the long press is consumed even if the sale check
                    // never runs the Runnable.
                    return true;
                }
            });
            // A single tap asks the subclass to remove one unit.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeProduct(ViewHolder.this, product, new BigDecimalEx(1), "");
                }
            });
            // A long press passes -1. If the subclass forwards it to removerProduto, a value that
            // is not greater than -1 takes the branch that asks to remove the whole item instead
            // of subtracting.
            remove.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    removeProduct(ViewHolder.this, product, new BigDecimalEx(-1), "");
                    return true;
                }
            });
            quantity_wrapper = itemView.findViewById(R.id.quantity_wrapper);
            acertoConsignacao = itemView.findViewById(R.id.botao_acerto_consignacao);
            content = itemView.findViewById(R.id.content);
            wrapper = itemView.findViewById(R.id.wrapper);
            // A long press anywhere on the row goes to deleteProduct. Returning false leaves the
            // press unconsumed, so the row's click listener set just below can still fire on
            // release.
            wrapper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteProduct(ViewHolder.this, product);
                    return false;
                }
            });
            // A plain tap on the row reaches ViewHolder.onClick, which forwards the product to the
            // selection listener if one is set.
            wrapper.setOnClickListener(this);
            // The settlement button is shown only in consignment-settlement atendimentos, as
            // decided in listarProdutos.
            acertoConsignacao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogAcertoConsignacao(ViewHolder.this, product);
                }
            });
        }

        public void setLabelProdutosVisible(boolean visible) {
            listaProdutosLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setLabelKitsVisible(boolean visible) {
            listaKitsLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Accepts either a String or a BigDecimalEx; any other type fails the cast with
         * ClassCastException. Zero or negative values clear the text. Positive values show
         * decimals only when a fractional part exists: 2.5 gives 2.5 - 2 = 0.5 > 0 and is
         * formatted with formatar(), while 3 gives 0 and is formatted with formatar(0).
         */
        public void setQuantidade(Object valor) {
            BigDecimalEx quantidade;
            if (valor instanceof String) {
                quantidade = new BigDecimalEx((String) valor);
            } else {
                quantidade = (BigDecimalEx) valor;
            }
            // intValue truncates toward zero, so the subtraction leaves just the fractional part
            // for positive values. For negatives such as -1.5 the result is -0.5, which takes the
            // integer branch and then prints nothing because the value is not above zero.
            if (quantidade.subtract(quantidade.intValue()).maiorQue(0)) {
                this.quantidade.setText(quantidade.maiorQue(0) ? new BigDecimalEx(quantidade).formatar() : "");
            } else {
                this.quantidade.setText(quantidade.maiorQue(0) ? new BigDecimalEx(quantidade).formatar(0) : "");
            }
        }

        @Override
        public void onClick(View view) {
            // Without a registered listener, or before the row has been bound to a product, a tap
            // does nothing.
            if (getOnSelecionarListener() == null) return;
            if (product == null) return;
            getOnSelecionarListener().onSelecionar(product);
        }
    }

    /**
     * Invoked from a long press on the row's wrapper with that row's current product.
     */
    protected abstract void deleteProduct(ViewHolder viewHolder, BNProduto product);
    /**
     * Invoked with quantity 1 from the plus button; adicionarProduto is a ready-made
     * implementation that a subclass can call.
     */
    protected abstract void addProduct(ViewHolder viewHolder, BNProduto product, BigDecimalEx quantityToAdd, String quantityNA);
    /**
     * Invoked with 1 from a tap on the minus button and with -1 from a long press; removerProduto
     * interprets the sign as described there.
     */
    protected abstract void removeProduct(ViewHolder viewHolder, BNProduto product, BigDecimalEx quantityToAdd, String quantityNA);
    /**
     * Called by onBindViewHolder for every bind. This adapter fills no row fields itself, so the
     * subclass must set holder.product and the row views, for example through listarProdutos.
     */
    protected abstract void setExibicao(ViewHolder viewHolder, BNProduto product);
    /**
     * Called once per trigger from onBindViewHolder after paginating is set to true. The flag
     * stays set until a full notifyDataSetChanged runs the observer registered in the constructor,
     * so the subclass should notify that way after loading the next page.
     */
    public abstract void onPaginate();

    /**
     * The caller's list is kept by reference, not copied. Changes made to it elsewhere show up
     * here only after the adapter is notified.
     */
    private final ArrayList<BNProduto> mDataset;
    /**
     * Backing list of the shared grade dialog; it is cleared and refilled with fresh rows from the
     * database before each time the dialog is shown.
     */
    private final ArrayList<BNProduto> produtosGradeDataset = new ArrayList<>();
    /**
     * One progress bar for the whole adapter. It is moved into the last row while paginating, and
     * it must be detached from its previous parent before being added again.
     */
    private final ProgressBar progressBar;
    private Activity context;
    /**
     * Holder of the row last expanded into the zoom panel. The panel's quantity dialog and price
     * updates write into this holder.
     */
    ViewHolder viewHolder;
    private View rootView;
    /**
     * Highest adapter position bound so far that holds a kit. In this code it is only ever raised,
     * which is what places the products label after the last kit.
     */
    protected int posicaoUltimoKit = 0;
    /**
     * Row whose content was hidden to make room for the progress bar; setSearchEnd makes that
     * content visible again.
     */
    private ViewHolder lastProgress;
    /**
     * True from the moment onPaginate is called until a full data-set change. While it is true, no
     * second page request is made and the last row shows the spinner.
     */
    private boolean paginating = false;
    private boolean searchEnd = false;
    final ProdutosGradeListAdapter produtosGradeAdapter;
    private BNAtendimento atendimento;
    /**
     * Register-only mode: the quantity and settlement controls are hidden and thumbnail taps do
     * not zoom.
     */
    public boolean apenasCadastro;
    /**
     * The zoom-in or zoom-out animation currently running, or null. It is cancelled before a new
     * one starts so that two animations never drive the panel at the same time.
     */
    private Animator mCurrentAnimator;
    /**
     * Whether kit section labels are used. onBindViewHolder overwrites it from the first item
     * whenever row 0 is bound, so the constructor argument matters only until then.
     */
    private boolean exibirDadosKit;
    /**
     * The zoom panel views below are looked up in the fragment view passed to the constructor, not
     * in the rows, so a single panel serves every row.
     */
    final ImageView expandedImageView;
    final RelativeLayout footer;
    final LinearLayout zoomContainer;
    final ImageView detalhesProduto;
    final ImageView removeProduct;
    final ImageView addProduct;
    /**
     * Starting rectangle of the last zoom, in the container's coordinates. zoomImageFromThumb
     * fills it, and the glass tap animates back to it.
     */
    final Rect startBounds;
    private LinearLayout quantityWrapper;
    private TextView acertoConsignacao;
    TextView quantityTextView;
    final int mShortAnimationDuration;
    private View glass;
    /**
     * Scale at which the panel started the last zoom-in; the zoom-out animates back down to it.
     */
    float startScaleFinal;
    /**
     * Tag read from the expanded thumbnail: index 0 is the local file path and index 1 the image
     * code, as set in listarProdutos. It is null when the row has no loaded image.
     */
    String[] imageDetails;
    /**
     * Product the zoom panel and the grade dialog act on. imageExpand, adicionarProduto and
     * removerProduto set it. Callbacks read it when they run, not when they were created.
     */
    public BNProduto produto;
    /**
     * Starts at "100.00" and is replaced in the constructor by the client's maximum discount from
     * the database; it is passed to the quantity dialog.
     */
    private String descontoMaximoCliente = "100.00";
    /**
     * One grade dialog shared by every path that opens it. Each opener replaces its dismiss
     * listener, so only the most recent caller's recount runs when it closes.
     */
    final AlertDialog alertDialog;
    private OnSelectListener<BNProduto> onSelecionarListener;
    private String operacaoFiscal;
    private String saldoFlexVendedor;

    /**
     * Same as the full constructor with kit labels off until row 0 is bound.
     */
    public ProdutosListAdapter(Activity context, View view, boolean apenasCadastro, ArrayList<BNProduto> dataset, String operacaoFiscal, String saldoFlexVendedor) {
        this(context, view, apenasCadastro, dataset,operacaoFiscal, saldoFlexVendedor, false);
    }

    /**
     * Constructor
     * @param context Activity Listener
     * @param view Fragment View
     * @param dataset Lista de produtos
     * @param exibirDadosKit Se for para exibir o label de kit
     */
    public ProdutosListAdapter(Activity context, View view, boolean apenasCadastro, ArrayList<BNProduto> dataset, String operacaoFiscal, String saldoFlexVendedor, boolean exibirDadosKit) {
        // Plain fields are assigned before any view lookups. The ViewHolder constructor reads
        // apenasCadastro, and listeners created below read operacaoFiscal.
        this.exibirDadosKit = exibirDadosKit;
        this.apenasCadastro = apenasCadastro;
        this.operacaoFiscal = operacaoFiscal;
        this.saldoFlexVendedor = saldoFlexVendedor;
        mDataset = dataset;
        // Only full notifyDataSetChanged calls reach onChanged; range notifications do not. A full
        // reset ends pagination and removes the spinner, since setSearchEnd(false) detaches it and
        // restores the last row.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setSearchEnd(false);
                paginating = false;
                super.onChanged();
            }
        });
        rootView = view;
        this.context = context;
        // The context must be a ProdutosBaseActivity, or this cast throws ClassCastException. The
        // atendimento is that activity's own object, so item changes made here are seen by the
        // activity.
        atendimento = ((ProdutosBaseActivity) this.context).atendimento;
        progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);
        zoomContainer = (LinearLayout) view.findViewById(R.id.zoom_container);
        expandedImageView = (ImageView) view.findViewById(R.id.expanded_image);
        footer = (RelativeLayout) view.findViewById(R.id.zoom_footer);
        detalhesProduto = (ImageView) view.findViewById(R.id.produto_detalhes);
        removeProduct = (ImageView) view.findViewById(R.id.remove_product);
        addProduct = (ImageView) view.findViewById(R.id.add_product);
        startBounds = new Rect();

        quantityWrapper = (LinearLayout) view.findViewById(R.id.quantity_wrapper);
        acertoConsignacao = (TextView) view.findViewById(R.id.botao_acerto_consignacao);
        quantityTextView = (TextView) view.findViewById(R.id.quantity_product);
        // Looks up the client's maximum discount for the atendimento's client code before the
        // client-data check below; the lookup runs even when that code is empty.
        descontoMaximoCliente = DatabaseHelper
                .getInstance(this.context)
                .getDescontoMaximoPessoa(atendimento.getCLIENTE());

        // Client data is loaded only when a client code exists and DADOS_CLIENTE is still null.
        // Building the adapter again therefore does not reload it.
        if (!atendimento.getCLIENTE().isEmpty()) {
            if (atendimento.getDADOS_CLIENTE() == null) {
                // Loads the person first and then stores the result of getEnderecosPessoa for that
                // person as the atendimento's client data.
                BNPessoa pessoa = DatabaseHelper
                        .getInstance(this.context)
                        .getPessoa(atendimento.getCLIENTE());
                atendimento.setDADOS_CLIENTE(DatabaseHelper
                        .getInstance(this.context)
                        .getEnderecosPessoa(pessoa));
            }
        }

        // The platform's short animation time is used for both zoom directions.
        mShortAnimationDuration = this.context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Full-screen overlay shown behind the zoom panel. Tapping it reverses the zoom, refreshes
        // the list and restores the bars.
        glass = view.findViewById(R.id.glass);
        glass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                exibirBarrasMenu();
                // Cancelling a zoom-in still running lets the zoom-out start from wherever the
                // panel currently is.
                if (mCurrentAnimator !=null) mCurrentAnimator.cancel();

                AnimatorSet set = new AnimatorSet();
                // Animates back to the rectangle and scale stored by the last zoomImageFromThumb.
                // Because the pivot is at the top-left corner, moving X and Y to startBounds and
                // scaling to startScaleFinal lands the panel over the thumbnail.
                set.play(ObjectAnimator.ofFloat(zoomContainer, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(zoomContainer, View.Y, startBounds.top))
                        .with(ObjectAnimator.ofFloat(zoomContainer, View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator.ofFloat(zoomContainer, View.SCALE_Y, startScaleFinal));
                set.setDuration(mShortAnimationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                // End and cancel both hide the overlay and the panel and clear the animator. A
                // zoom-out interrupted by a new zoom still hides the panel, which
                // zoomImageFromThumb then shows again after its cancel.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        glass.setVisibility(View.GONE);
                        zoomContainer.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        glass.setVisibility(View.GONE);
                        zoomContainer.setVisibility(View.GONE);
                        mCurrentAnimator = null;
                    }
                });
                set.start();
                mCurrentAnimator = set;

                // Class names are compared exactly, so this runs only in
                // ProdutosSelecionadosActivity itself and not in subclasses of it.
                if (ProdutosListAdapter.this.context.getClass().getName().equals(ProdutosSelecionadosActivity.class.getName())) {
                    // The selected-products screen is reloaded only when no item of the
                    // atendimento matches the expanded product any more, meaning its last unit was
                    // removed while zoomed.
                    boolean deveAtualizar = true;
                    for (BNAtendimentoItem atendimentoItem : atendimento.getITENS()) {
                        if (atendimentoItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                            deveAtualizar = false;
                            break;
                        }
                    }
                    if (deveAtualizar) {
                        ((ProdutosSelecionadosActivity) context).recarregarProdutos();
                    }
                }

                // The rows are refreshed after any zoom-panel change so that quantities and prices
                // shown in the list match the items.
                notifyDataSetChanged();
            }
        });

        // The empty listener makes the footer clickable, so taps on it are consumed instead of
        // falling through to the glass and closing the zoom.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        detalhesProduto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product details cannot be opened during a consignment-settlement atendimento.
                if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) return;

                Intent intent = new Intent(ProdutosListAdapter.this.context, ProdutosDetalhesActivity.class);
                // The product and atendimento are handed to the details screen as sticky EventBus
                // events rather than intent extras; only the fiscal operation travels in the
                // intent. The result comes back with request code 3.
                EventBus.getDefault().postSticky(produto);
                EventBus.getDefault().postSticky(atendimento);
                intent.putExtra("operacao_fiscal", operacaoFiscal);
                context.startActivityForResult(intent, 3);
                ProdutosListAdapter.this.context.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
                // The panel and overlay are hidden at once, without the zoom-out animation,
                // because the details screen slides in on top.
                glass.setVisibility(View.GONE);
                zoomContainer.setVisibility(View.GONE);
                exibirBarrasMenu();
            }
        });

        // The grade dialog and its list are built once and reused; each opening only swaps the
        // data and the title.
        View dialogLayout = View.inflate(ProdutosListAdapter.this.context, R.layout.produtos_grade_dialog, null);
        RecyclerView produtosGradeRecyclerView = (RecyclerView) dialogLayout.findViewById(R.id.produtos_grade_lista);
        produtosGradeRecyclerView.setClickable(true);
        produtosGradeRecyclerView.setHasFixedSize(true);
        produtosGradeRecyclerView.setLayoutManager( new LinearLayoutManager(ProdutosListAdapter.this.context));
        produtosGradeRecyclerView.setItemAnimator( new DefaultItemAnimator() );
        // The grade adapter gets the same backing list that the openers refill, so clearing and
        // refilling that list plus notifyDataSetChanged updates the dialog.
        produtosGradeAdapter = new ProdutosGradeListAdapter(ProdutosListAdapter.this.context, produtosGradeDataset, operacaoFiscal, saldoFlexVendedor);
        produtosGradeRecyclerView.setAdapter(produtosGradeAdapter);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProdutosListAdapter.this.context);
        alertDialogBuilder.setView(dialogLayout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog = alertDialogBuilder.create();

        // Non-grade products are handled here by subtracting one unit; grade products open the
        // variant dialog instead.
        removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
                    final ValueHolder<BNAtendimentoItem>
                            item = new ValueHolder<>(null);
                    // The first item matching the product under the two-argument
                    // isProdutoDesteItem is taken; nothing happens unless such an item exists with
                    // a quantity above zero.
                    for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                        if (mItem.isProdutoDesteItem(produto, operacaoFiscal)) {
                            item.setValue(mItem);
                            break;
                        }
                    }
                    if (item.getValue() != null && new BigDecimalEx(item.getValue().getQUANTIDADE()).maiorQue(0)) {
                        // This overload is called without a quantity, unlike the 0.01 probe used
                        // for opening the dialog.
                        ProdutoUtils.verificarPossibilidadeVenda(
                                context,
                                atendimento,
                                produto,
                                operacaoFiscal,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The new quantity is one less than the item's current
                                        // one: 3 becomes 2, and 1 becomes 0, which removes the
                                        // item further down.
                                        final BigDecimalEx quantity = new BigDecimalEx(item.getValue().getQUANTIDADE()).subtract(1);

                                        // The status is overwritten with "2" unless it is already
                                        // "1".
                                        if (!item.getValue().getSTATUS().equals("1")) {
                                            item.getValue().setSTATUS("2");
                                        }
                                        // The item is updated to the new quantity before its total
                                        // is recalculated. This happens even when the quantity
                                        // reaches zero, so the removed item still carries
                                        // up-to-date values for the tax check below.
                                        ProdutosBaseActivity.selecionarProduto(
                                                context,
                                                atendimento,
                                                item.getValue(),
                                                quantity,
                                                produto
                                        );
                                        AtendimentoUtils.atualizarTotalItem(context, atendimento, item.getValue());

                                        if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
                                            quantityTextView.setText(new BigDecimalEx(quantity).formatar());
                                        } else {
                                            quantityTextView.setText(new BigDecimalEx(quantity).formatar(0));
                                        }
                                        // At zero the item leaves the atendimento. Any
                                        // manual-discount price shown in the expanded row is
                                        // replaced first.
                                        if (quantity.igualA(0)) {
                                            if (item.getValue().is_DESCONTO_MANUAL()) {
                                                viewHolder.preco.setText(
                                                        new BigDecimalEx(item.getValue().getDESCONTO_VALOR()).formatarMoeda()
                                                );
                                                viewHolder.preco_desconto.setText("");
                                                viewHolder.preco_desconto.setVisibility(View.GONE);
                                            }
                                            atendimento.getITENS().remove(item.getValue());
                                        }
                                        // Other fragments are told whether the item carries ICMS
                                        // ST, FCP ST or IPI above zero, so they can refresh
                                        // anything that depends on those taxes.
                                        boolean temTributacao = new BigDecimalEx(item.getValue().getVALOR_ICMS_ST()).maiorQue(0) ||
                                                new BigDecimalEx(item.getValue().getVALOR_FCP_ST()).maiorQue(0) ||
                                                new BigDecimalEx(item.getValue().getVALOR_IPI()).maiorQue(0);
                                        atualizarProdutosFragments(temTributacao);
                                    }
                                }
                        );
                    }
                    return;
                }
                // Grade products open the dialog with their variants; if the database returns
                // none, an information message is shown instead.
                ArrayList<BNProduto> produtos = DatabaseHelper
                        .getInstance(context)
                        .getProdutosInformacoesGrade(produto, atendimento);
                if (!produtos.isEmpty()) {
                    produtosGradeDataset.clear();
                    produtosGradeDataset.addAll(produtos);
                    produtosGradeAdapter.notifyDataSetChanged();
                    alertDialog.setTitle(produto.getNOME());
                    alertDialog.show();

                    // The listener is set after show(), replacing the one from any earlier opener.
                    // On close it sums the quantities of every item matching the product (its
                    // grade variants) and flags taxes if any of them has ST, FCP ST or IPI.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BigDecimalEx quantity = new BigDecimalEx(0);
                            boolean temTributacao = false;
                            for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                                if (mItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                                    quantity = quantity.add(mItem.getQUANTIDADE());
                                    if (new BigDecimalEx(mItem.getVALOR_ICMS_ST()).maiorQue(0) ||
                                            new BigDecimalEx(mItem.getVALOR_FCP_ST()).maiorQue(0) ||
                                            new BigDecimalEx(mItem.getVALOR_IPI()).maiorQue(0)) {
                                        temTributacao = true;
                                    }
                                }
                            }
                            // Fractional units keep their decimals in the panel; others are shown
                            // as whole numbers.
                            if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
                                quantityTextView.setText(new BigDecimalEx(quantity).formatar());
                            } else {
                                quantityTextView.setText(new BigDecimalEx(quantity).formatar(0));
                            }
                            atualizarProdutosFragments(temTributacao);
                        }
                    });
                } else {
                    // Shown when the product has a grade but the database lists no variants for it
                    // in this atendimento.
                    AlertDialog.Builder alertBuilderInfo = new AlertDialog.Builder(context);
                    alertBuilderInfo.setMessage(R.string.produto_configurado_grades);
                    alertBuilderInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertInfo = alertBuilderInfo.create();
                    alertInfo.show();
                }
            }
        });

        // Adds one unit from the zoom panel: kits through the kit task, which refreshes the whole
        // list when done, and other products through the product task, which updates the panel's
        // quantity.
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
                    if (produto.isKIT()) {
                        new AdicionarKitAoAtendimentoTask(
                                context,
                                atendimento,
                                operacaoFiscal,
                                produto,
                                new BigDecimalEx(1),
                                ProdutosListAdapter.this::notifyDataSetChanged
                        ).execute();
                    } else {
                        GenericCallback<BNAtendimentoItem> onComplete = new GenericCallback<BNAtendimentoItem>() {
                            @Override
                            public void run(BNAtendimentoItem item) {
                                // A null item means no item was added or updated, so the panel
                                // keeps its current quantity.
                                if (item == null) {
                                    return;
                                }
                                if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
                                    quantityTextView.setText(new BigDecimalEx(item.getQUANTIDADE()).formatar());
                                } else {
                                    quantityTextView.setText(new BigDecimalEx(item.getQUANTIDADE()).formatar(0));
                                }
                                boolean temTributacao = new BigDecimalEx(item.getVALOR_ICMS_ST()).maiorQue(0) ||
                                        new BigDecimalEx(item.getVALOR_FCP_ST()).maiorQue(0) ||
                                        new BigDecimalEx(item.getVALOR_IPI()).maiorQue(0);
                                atualizarProdutosFragments(temTributacao);
                            }
                        };
                        // The task receives the atendimento itself and the callback receives the
                        // resulting item.
                        new AdicionarProdutoAoAtendimentoTask(
                                context,
                                atendimento,
                                operacaoFiscal,
                                produto, new BigDecimalEx(1),
                                onComplete
                        ).execute();
                    }
                    return;
                }
                // Same grade handling as the remove button: a variant dialog, a quantity recount
                // on dismiss, or an information message when there are no variants.
                ArrayList<BNProduto> produtos = DatabaseHelper
                        .getInstance(context)
                        .getProdutosInformacoesGrade(produto, atendimento);
                if (!produtos.isEmpty()) {
                    produtosGradeDataset.clear();
                    produtosGradeDataset.addAll(produtos);
                    produtosGradeAdapter.notifyDataSetChanged();
                    alertDialog.setTitle(produto.getNOME());
                    alertDialog.show();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BigDecimalEx quantity = new BigDecimalEx(0);
                            boolean temTributacao = false;
                            for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                                if (mItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                                    quantity = quantity.add(mItem.getQUANTIDADE());
                                    if (new BigDecimalEx(mItem.getVALOR_ICMS_ST()).maiorQue(0) ||
                                            new BigDecimalEx(mItem.getVALOR_FCP_ST()).maiorQue(0) ||
                                            new BigDecimalEx(mItem.getVALOR_IPI()).maiorQue(0)) {
                                        temTributacao = true;
                                    }
                                }
                            }
                            if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
                                quantityTextView.setText(new BigDecimalEx(quantity).formatar());
                            } else {
                                quantityTextView.setText(new BigDecimalEx(quantity).formatar(0));
                            }
                            atualizarProdutosFragments(temTributacao);
                        }
                    });
                } else {
                    AlertDialog.Builder alertBuilderInfo = new AlertDialog.Builder(context);
                    alertBuilderInfo.setMessage(R.string.produto_configurado_grades);
                    alertBuilderInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertInfo = alertBuilderInfo.create();
                    alertInfo.show();
                }
            }
        });
        // A long press on add opens the quantity dialog for the expanded row. Kits skip the sale
        // check; grade products get no action but the press is still consumed.
        addProduct.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (produto.isKIT()) {
                    showDialogQuantity(viewHolder, produto);
                    return true;
                }
                if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
                    ProdutoUtils.verificarPossibilidadeVenda(
                            context,
                            atendimento,
                            produto,
                            operacaoFiscal,
                            new BigDecimalEx("0.01"),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The panel is closed without animation only after the sale
                                    // check runs the Runnable, so the dialog opens over the list.
                                    showDialogQuantity(viewHolder, produto);
                                    glass.setVisibility(View.GONE);
                                    zoomContainer.setVisibility(View.GONE);
                                    exibirBarrasMenu();
                                }
                            }
                    );
                }
                return true;
            }
        });
        // A long press on remove asks whether to drop the whole item. The panel is closed straight
        // away, before the answer, so the row updates happen in the list.
        removeProduct.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
                    BNAtendimentoItem item = null;
                    for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                        if (mItem.isProdutoDesteItem(produto, operacaoFiscal)) {
                            item = mItem;
                            break;
                        }
                    }

                    if (item != null) {
                        final BNAtendimentoItem finalItem = item;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.remover_produto_atendimento)
                                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With a manual discount, the row's price text falls back
                                        // to the item's unit value and the discounted line is
                                        // hidden.
                                        if (finalItem.is_DESCONTO_MANUAL()) {
                                            viewHolder.preco.setText(
                                                    new BigDecimalEx(finalItem.getVALOR_UNITARIO()).formatarMoeda()
                                            );
                                            viewHolder.preco_desconto.setText("");
                                            viewHolder.preco_desconto.setVisibility(View.GONE);
                                        }
                                        // Removal only edits the in-memory item list and the
                                        // expanded row; the list is not notified here.
                                        atendimento.getITENS().remove(finalItem);
                                        viewHolder.quantidade.setText("");
                                        viewHolder.remove.setVisibility(View.GONE);
                                        boolean temTributacao = new BigDecimalEx(finalItem.getVALOR_ICMS_ST()).maiorQue(0) ||
                                                new BigDecimalEx(finalItem.getVALOR_FCP_ST()).maiorQue(0) ||
                                                new BigDecimalEx(finalItem.getVALOR_IPI()).maiorQue(0);
                                        atualizarProdutosFragments(temTributacao);
                                    }
                                })
                                .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                    // The panel is closed for every non-grade product, even when no item was found
                    // and no question was asked.
                    glass.setVisibility(View.GONE);
                    zoomContainer.setVisibility(View.GONE);
                    exibirBarrasMenu();
                }
                return true;
            }
        });
        // Tapping the quantity in the zoom panel follows the same rules as a long press on add.
        quantityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (produto.isKIT()) {
                    showDialogQuantity(viewHolder, produto);
                    return;
                }
                if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
                    ProdutoUtils.verificarPossibilidadeVenda(
                            context,
                            atendimento,
                            produto,
                            operacaoFiscal,
                            new BigDecimalEx("0.01"),
                            new Runnable() {
                                @Override
                                public void run() {
                                    showDialogQuantity(viewHolder, produto);
                                    glass.setVisibility(View.GONE);
                                    zoomContainer.setVisibility(View.GONE);
                                    exibirBarrasMenu();
                                }
                            }
                    );
                }
            }
        });
        // The full-screen image opens only when the expanded row shows a real image and has a tag.
        // The image code at index 1 and the product are passed as sticky events.
        expandedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.imagem.getVisibility() != View.GONE && imageDetails != null) {
                    Intent intent = new Intent(context, ProdutosImageFullScreenActivity.class);
                    EventBus.getDefault().postSticky(imageDetails[1]);
                    EventBus.getDefault().postSticky(produto);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_null);
                }
            }
        });

        // The consignment settlement for the expanded product, opened from the panel's own button.
        acertoConsignacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAcertoConsignacao(viewHolder, produto);
            }
        });
    }

    /**
     * Only ProdutosActivity (exactly that class) has sibling fragments to update; in any other
     * activity this does nothing.
     */
    private void atualizarProdutosFragments(boolean temTributacao) {
        if (context.getClass().getName().equals(ProdutosActivity.class.getName())) {
            ((ProdutosActivity) context).atualizarOutrosFragments(temTributacao);
        }
    }

    /**
     * Reverses esconderBarrasMenu: the action bar is shown again and, in ProdutosActivity, the
     * tabs and the operation bar.
     */
    private void exibirBarrasMenu() {
        ActionBar actionBar = ((ProdutosBaseActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        if (context.getClass().getName().equals(ProdutosActivity.class.getName())) {
            ((ProdutosActivity) context).exibirAbasViewPagerEOperacao();
        }
    }

    /**
     * Opens the settlement dialog and refreshes every row when it closes, since the settlement can
     * change several items.
     */
    private void showDialogAcertoConsignacao(ViewHolder viewHolder, BNProduto produto) {
        ProdutosAcertoDialogAdapter dialog = new ProdutosAcertoDialogAdapter(context, atendimento, produto, operacaoFiscal) {
            @Override
            public void onDialogClose() {
                ProdutosListAdapter.this.notifyDataSetChanged();
            }
        };
        dialog.createDialog();
    }

    /**
     * Has no effect in consignment-settlement atendimentos. Otherwise the dialog's result map is
     * written back into the given holder.
     */
    private void showDialogQuantity(final ViewHolder viewHolder, final BNProduto product) {
        if (atendimento.isATENDIMENTO_ACERTO_CONSIGNACAO()) return;

        ProdutosDialogAdapter dialog = new ProdutosDialogAdapter(context,atendimento, product, descontoMaximoCliente, operacaoFiscal, saldoFlexVendedor) {
            @Override
            public void onDialogClose(HashMap<String, String> map) {
                // A null map means there is nothing to apply; the whole list is refreshed instead.
                if (map == null) {
                    ProdutosListAdapter.this.notifyDataSetChanged();
                    return;
                }
                // The keys "preco" and "preco_desconto" must hold numbers, and "quantidade",
                // "valor_item_precificacao" and "tem_tributacao" must be present, or the calls
                // below fail on null.
                BigDecimalEx preco = new BigDecimalEx(map.get("preco"));
                BigDecimalEx preco_desconto = new BigDecimalEx(map.get("preco_desconto"));
                String quantidade = map.get("quantidade");
                String precoPrecificacao = map.get("valor_item_precificacao");

                viewHolder.preco.setText(preco.formatarMoeda());
                // A positive quantity recalculates the product's display prices and taxes from the
                // dialog price before the text is built.
                if (new BigDecimalEx(quantidade).maiorQue(0)) {
                    viewHolder.product = ProdutosBaseActivity.calcularPrecosEImpostosExibicao(
                            context, atendimento, viewHolder.product, preco
                    );
                    // A non-empty pricing value switches to a two-line display, a "from" price and
                    // a "to" price.
                    if (!precoPrecificacao.isEmpty()) {
                        TributacaoValores valores =
                                new MovimentacaoCalcularValores(context, atendimento).calcularImpostosProduto(
                                        viewHolder.product,
                                        operacaoFiscal,
                                        preco
                                );
                        // The "from" price is the dialog price plus the IPI, ICMS ST and FCP ST
                        // calculated for that price. For example, 10.00 + 1.00 + 0.50 + 0.00 gives
                        // 11.50.
                        String de = preco
                                .add(valores.getIPI().getVALOR())
                                .add(valores.getICMS().getST_VALOR())
                                .add(valores.getICMS().getFCP_ST_VALOR())
                                .formatarMoeda();
                        // The "to" price is the discounted price plus the taxes stored in the
                        // first PRECOS entry after the recalculation above.
                        String por = preco_desconto
                                .add(viewHolder.product.getPRECOS().get(0).getVALOR_IPI())
                                .add(viewHolder.product.getPRECOS().get(0).getVALOR_ICMS_ST())
                                .add(viewHolder.product.getPRECOS().get(0).getVALOR_FCP_ST())
                                .formatarMoeda();
                        de = context.getString(R.string.preco_de, de);
                        por = context.getString(R.string.preco_por, por);

                        viewHolder.preco.setText(de);
                        viewHolder.preco_desconto.setText(por);
                        viewHolder.preco_desconto.setVisibility(View.VISIBLE);
                    } else {
                        // Without a pricing value, one line shows the price plus the stored taxes,
                        // and the second line is cleared and hidden.
                        viewHolder.preco.setText(
                                preco
                                        .add(viewHolder.product.getPRECOS().get(0).getVALOR_IPI())
                                        .add(viewHolder.product.getPRECOS().get(0).getVALOR_ICMS_ST())
                                        .add(viewHolder.product.getPRECOS().get(0).getVALOR_FCP_ST())
                                        .formatarMoeda()
                        );
                        viewHolder.preco_desconto.setText("");
                        viewHolder.preco_desconto.setVisibility(View.GONE);
                    }

                    viewHolder.setQuantidade(quantidade);
                    viewHolder.remove.setVisibility(View.VISIBLE);
                    viewHolder.quantidade.setVisibility(View.VISIBLE);
                } else {
                    // A zero quantity clears the displayed count and hides the minus button.
                    viewHolder.setQuantidade("");
                    viewHolder.remove.setVisibility(View.GONE);
                }
                // The dialog reports taxes as "S" or otherwise; only "S" counts as taxed.
                boolean temTributacao = map.get("tem_tributacao").equals("S");
                atualizarProdutosFragments(temTributacao);
            }
        };
        dialog.createDialog();
    }

    /**
     * The product and holder must be stored before zooming, because every zoom-panel listener
     * reads these fields when it fires.
     */
    protected void imageExpand(ViewHolder viewHolder, BNProduto produto) {
        this.produto = produto;
        this.viewHolder = viewHolder;
        zoomImageFromThumb(viewHolder);
    }

    /**
     * Sets up the panel controls for the product, fills in its summed quantity and then runs the
     * standard zoom-from-thumbnail animation into the container.
     */
    private void zoomImageFromThumb(final ViewHolder viewHolder) {
        esconderBarrasMenu();
        quantityWrapper.setVisibility(View.GONE);
        acertoConsignacao.setVisibility(View.GONE);
        detalhesProduto.setVisibility(View.VISIBLE);
        // In consignment-settlement atendimentos the panel offers settlement instead of details
        // and quantity. Kits get neither quantity controls nor the settlement button.
        if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.ACERTO_CONSIGNACAO.getTipo())) {
            detalhesProduto.setVisibility(View.GONE);
            acertoConsignacao.setVisibility(View.VISIBLE);
        } else if (!produto.isKIT()) {
            quantityWrapper.setVisibility(View.VISIBLE);
        }

        // The numeric keyboard accepts decimals only for products whose sales unit is flagged "S"
        // for fractional quantities.
        if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
            quantityTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            quantityTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // The panel shows the total over every matching item, so grade variants of one product are
        // added together.
        BigDecimalEx quantity = new BigDecimalEx(0);
        for (BNAtendimentoItem mItem : atendimento.getITENS()) {
            if (mItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                quantity = quantity.add(mItem.getQUANTIDADE());
            }
        }
        if (produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
            quantityTextView.setText(new BigDecimalEx(quantity).formatar());
        } else {
            quantityTextView.setText(new BigDecimalEx(quantity).formatar(0));
        }

        // Cancelling runs the old animation's cancel listener synchronously. For a zoom-out, that
        // hides the panel before it is made visible again below.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The enlarged image is a square: the smaller screen side minus 100dp, capped at 420dp.
        // For example, with 100dp as 300px and 420dp as 1260px, a 1080x1920 screen gives 1080 -
        // 300 = 780, which is under the cap.
        int width = Math.min(size.x, size.y);
        // reduce the smaller screen dimension by 100dp
        width = width - Utils.dp2px(context, 100);
        // verifica o limite de 420dp
        if (width > Utils.dp2px(context, 420)) {
            width = Utils.dp2px(context, 420);
        }
        final int finalWidth = width;

        // Rows without a loaded image carry no tag, so imageDetails becomes null and the
        // placeholder path below is taken.
        imageDetails = (String[]) viewHolder.imagem.getTag();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        ImageView ivTemp;
        // The real image is used only if the thumbnail is visible, the tag is present and the file
        // still exists; otherwise the broken-image view becomes the animation's starting point.
        if (viewHolder.imagem.getVisibility() != View.GONE && imageDetails != null && Utils.fileExists(imageDetails[0])) {
            ivTemp = viewHolder.imagem;

            expandedImageView.setBackgroundColor(Color.WHITE);
            expandedImageView.setMinimumWidth(finalWidth);
            expandedImageView.setMinimumHeight(finalWidth);

            // Picasso loads the local file scaled and center-cropped into the square, so the zoom
            // panel keeps a fixed size.
            Picasso.with(context)
                    .load("file://" + Uri.parse(imageDetails[0]))
                    .resize(finalWidth, finalWidth)
                    .centerCrop()
                    .into(expandedImageView);
        } else {
            ivTemp = viewHolder.imagemBroken;

            expandedImageView.setBackgroundColor(Color.GRAY);
            expandedImageView.setImageResource(R.drawable.ic_action_picture_white);
            expandedImageView.setMinimumWidth(finalWidth);
            expandedImageView.setMinimumHeight(finalWidth);
        }

        final float startScale;
        // Both rectangles are taken in global coordinates and shifted by the container's offset,
        // so they share the container's origin.
        ivTemp.getGlobalVisibleRect(startBounds);
        rootView.findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        // The start rectangle is widened or heightened to the final rectangle's aspect ratio so a
        // single uniform scale maps one onto the other. For example, thumb 100x100 and final
        // 600x800: 0.75 is not above 1, so the scale is 100/600 ≈ 0.167, start height ≈ 133.3, and
        // top and bottom each move out by about 16.7.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The overlay is shown together with the panel so taps outside the panel close it.
        glass.setVisibility(View.VISIBLE);
        zoomContainer.setVisibility(View.VISIBLE);
        // The scale is saved for the glass tap, which animates back to it.
        startScaleFinal = startScale;
        // A top-left pivot makes X, Y and scale combine so that the panel's corner follows
        // startBounds.
        zoomContainer.setPivotX(0f);
        zoomContainer.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(zoomContainer, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(zoomContainer, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(zoomContainer, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(zoomContainer, View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    private void esconderBarrasMenu() {
        ActionBar actionBar = ((ProdutosBaseActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (context.getClass().getName().equals(ProdutosActivity.class.getName())) {
            ((ProdutosActivity) context).esconderAbasViewPagerEOperacao();
        }
    }

    /**
     * Every row inflates the same layout, so there is a single view type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.produtos_lista_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Whether the list starts with kits is decided each time row 0 is bound, and the kits
        // label appears on row 0 only in that case.
        if (holder.getAdapterPosition() == 0) {
            exibirDadosKit = mDataset.get(holder.getAdapterPosition()).isKIT();
        }
        holder.setLabelKitsVisible(exibirDadosKit && holder.getAdapterPosition() == 0);
        // The products label appears on the row just after the highest kit position seen so far.
        // This relies on the kit rows having been bound first. For example, with kits at 0 to 2,
        // binding row 3 gives 2 == 3 - 1, so the label shows.
        if (mDataset.get(holder.getAdapterPosition()).isKIT() && holder.getAdapterPosition() > posicaoUltimoKit) {
            posicaoUltimoKit = holder.getAdapterPosition();
        }
        holder.setLabelProdutosVisible(exibirDadosKit && holder.getAdapterPosition() > 0 && posicaoUltimoKit == holder.getAdapterPosition() - 1);

        // The subclass fills the row after the labels are set and before the spinner may hide the
        // row's content.
        setExibicao(holder, mDataset.get(holder.getAdapterPosition()));

        // While a page is loading, the last row's content is hidden and replaced by the single
        // progress bar. The bar is first removed from any earlier parent, because a view can
        // belong to only one parent.
        if (paginating && !isSearchEnd() && holder.getAdapterPosition() == getItemCount() - 1) {
            if (progressBar.getParent() !=null) ((LinearLayout) progressBar.getParent()).removeView(progressBar);
            holder.wrapper.addView(progressBar);
            holder.content.setVisibility(View.GONE);
            lastProgress = holder;
        }

        // A new page is requested only when the item count is a multiple of 35 and the bound row
        // is at 75% or more of the list, using integer percent. For example, with 35 items row 27
        // gives 2700/35 = 77, which triggers, while row 26 gives 74, which does not; with 36 items
        // it never triggers.
        if (getItemCount() % 35 == 0 && !paginating && (holder.getAdapterPosition() * 100) / getItemCount() >= 75) {
            paginating = true;
            onPaginate();
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Once true, the spinner is no longer placed in the last row.
     */
    public boolean isSearchEnd() {
        return searchEnd;
    }

    /**
     * Whatever value is passed, the spinner is detached and the last spinner row's content is
     * shown again. The observer calls this with false on every full data-set change.
     */
    public void setSearchEnd(boolean end) {
        if (progressBar.getParent() !=null) ((LinearLayout) progressBar.getParent()).removeView(progressBar);
        if (lastProgress != null) lastProgress.content.setVisibility(View.VISIBLE);
        searchEnd = end;
    }

    /**
     * Binds one product into a row: name, stock, sold mix, list price with taxes, the image (only
     * when dadosCadastrais is true), and the quantity and discount taken from the atendimento's
     * items. It also stores the product in the holder for its listeners.
     */
    public void listarProdutos(ViewHolder view, BNProduto produto, boolean dadosCadastrais) {
        view.product = produto;
        String quantity;

        view.nome.setText(produto.getNOME());

        // Kits never show the stock panel, even when a stock line is enabled.
        view.painelEstoque.setVisibility(
                (view.estoqueEmpresa.getVisibility() == View.VISIBLE || view.estoqueProntaEntrega.getVisibility() == View.VISIBLE)
                        && !produto.isKIT() ? View.VISIBLE : View.GONE
        );
        view.acertoConsignacao.setVisibility(View.GONE);
        // Ready-delivery stock is shown only when a current quantity exists and
        // Utils.hasControleProntaEntrega() is true; otherwise the zero-stock text is shown.
        if (!produto.getESTOQUE().getQUANTIDADE_ATUAL().equals("") && Utils.hasControleProntaEntrega()) {
            quantity = context.getString(R.string.pronta_entrega) + " " + Utils.getValorFracionado(produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA(), produto.getESTOQUE().getQUANTIDADE_ATUAL());
            view.estoqueProntaEntrega.setText(quantity);
        } else {
            view.estoqueProntaEntrega.setText(R.string.estoque_pronta_entrega_zero);
        }
        // The sold-quantity line gets the last purchase date, parsed as "yyyy-MM-dd HH:mm:ss",
        // when one exists. The line is hidden when the sold quantity is blank.
        quantity = context.getString(R.string.quantidade_abreviacao) + ": " + Utils.getValorFracionado(produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA(), produto.getQUANTIDADE_VENDIDA());
        if (!StringUtils.isBlank(produto.getDATA_ULTIMA_COMPRA())) {
            quantity += " - " + context.getString(
                    R.string.ultima_compra_em,
                    Utils.formatarData("yyyy-MM-dd HH:mm:ss", produto.getDATA_ULTIMA_COMPRA())
            );
        }
        view.mixQuantidadeVendida.setText(quantity);
        view.mixQuantidadeVendida.setVisibility(StringUtils.isBlank(produto.getQUANTIDADE_VENDIDA()) ? View.GONE : View.VISIBLE);
        if (produto.getESTOQUE().getQUANTIDADE_INTERNA().equals("")) {
            view.estoqueEmpresa.setText(R.string.estoque_empresa_zero);
        } else {
            quantity = context.getString(R.string.empresa) + " " + Utils.getValorFracionado(produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA(), produto.getESTOQUE().getQUANTIDADE_INTERNA());
            view.estoqueEmpresa.setText(quantity);
        }

        // Kits show a label instead of a price. Products without grade pricing show the first
        // price plus ICMS ST, FCP ST and IPI, for example 20.00 + 1.50 + 0.30 + 2.00 = 23.80.
        // Products with grade pricing, or with no price rows, show the by-grid text.
        if (produto.isKIT()) {
            view.preco.setText(R.string.kit_de_produtos);
        } else if (produto.getPRECOS_GRADE().equals("N") || !produto.possuiGrade()) {
            if (produto.getPRECOS().isEmpty()) {
                view.preco.setText(R.string.price_by_grid);
            } else {
                BigDecimalEx price = new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_VENDA())
                        .add(produto.getPRECOS().get(0).getVALOR_ICMS_ST())
                        .add(produto.getPRECOS().get(0).getVALOR_FCP_ST())
                        .add(produto.getPRECOS().get(0).getVALOR_IPI());
                view.preco.setText(price.formatarMoeda());
            }
        } else {
            view.preco.setText(R.string.price_by_grid);
        }

        if (dadosCadastrais) {
            String imagemNome = "";
            String imagemCodigo = "";
            // Takes the first file of TIPO "I" that is not EXCLUIDO and has an extension. Its
            // local name is product code, underscore, file code and the original extension:
            // product 123 with file 45 "foto.jpg" becomes "123_45.jpg".
            for (BNProdutoArquivo arquivo : produto.getARQUIVOS()) {
                if (     arquivo.getTIPO().equals("I")
                        && arquivo.getEXCLUIDO().equals("N")
                        && arquivo.getNOME().lastIndexOf('.') != -1
                ) {
                    imagemCodigo = arquivo.getCODIGO();
                    imagemNome = arquivo.getNOME();
                    imagemNome = produto.getCODIGO() + "_" + arquivo.getCODIGO() + imagemNome.substring(imagemNome.lastIndexOf('.'));
                    break;
                }
            }

            String path = Utils.getDeviceDir(context, "pictures", "SVE") + imagemNome;

            // The tag stores the file path and image code that the zoom and the full-screen view
            // need later. If no matching file exists on the device, the broken-image placeholder
            // is shown.
            if (!imagemNome.isEmpty() && Utils.fileExists(path)) {
                try {
                    Uri uri = Uri.parse("file://" + path);
                    // decodeUri is given 75 along with the file URI; a FileNotFoundException is
                    // only printed and leaves the image views as they were.
                    view.imagem.setImageBitmap(Utils.decodeUri(context, uri, 75));
                    view.imagem.setTag(new String[]{uri.getPath(), imagemCodigo});
                    view.imagem.setVisibility(View.VISIBLE);
                    view.imagemBroken.setVisibility(View.GONE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                view.imagem.setVisibility(View.GONE);
                view.imagemBroken.setVisibility(View.VISIBLE);
            }
        } else {
            view.imagem.setVisibility(View.GONE);
            view.imagemBroken.setVisibility(View.VISIBLE);
        }

        // The count is cleared first, so a row recycled from another product does not keep its
        // number if nothing matches below.
        view.setQuantidade("");
        BigDecimalEx quantidade = new BigDecimalEx(0);
        BigDecimalEx desconto = new BigDecimalEx(0);
        BigDecimalEx acrescimo = new BigDecimalEx(0);
        boolean achou = false;
        // Quantities are summed over every matching item. Discount and surcharge are overwritten
        // on each match, so the last matching item's per-unit values win.
        for (BNAtendimentoItem atendimentoItem : atendimento.getITENS()) {
            if (atendimentoItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                quantidade = quantidade.add(atendimentoItem.getQUANTIDADE());
                desconto = Utils.getDescontoUnitarioItem(atendimentoItem);
                acrescimo = Utils.getAcrescimoUnitarioItem(atendimentoItem);
                achou = true;
            }
        }

        // When the product is not in the atendimento, the discount and surcharge come from its
        // first price row instead.
        if (!achou && !produto.getPRECOS().isEmpty()) {
            desconto = new BigDecimalEx(produto.getPRECOS().get(0).getDESCONTO());
            acrescimo = new BigDecimalEx(produto.getPRECOS().get(0).getACRESCIMO());
        }

        // Quantity controls are shown only for products without grade pricing. In
        // consignment-settlement atendimentos the settlement button takes their place.
        if (produto.getPRECOS_GRADE().equals("N")) {
            view.quantidade.setVisibility(View.VISIBLE);
            if (atendimento.getTIPO_OPERACAO().equals(TipoOperacao.ACERTO_CONSIGNACAO.getTipo())) {
                view.quantity_wrapper.setVisibility(View.GONE);
                view.acertoConsignacao.setVisibility(View.VISIBLE);
            } else {
                view.quantity_wrapper.setVisibility(View.VISIBLE);
            }
            BigDecimalEx preco = produto.getPRECOS().isEmpty() ? new BigDecimalEx(0) : new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_VENDA());
            // A discount or surcharge above zero switches to the two-line display. The "from"
            // price is the price plus the calculated taxes, rounded. The "to" price is the price
            // plus surcharge minus discount plus the stored taxes, rounded: 10.00 + 0 - 1.00 +
            // 0.50 gives 9.50.
            if (!produto.getPRECOS().isEmpty() && (desconto.maiorQue(0) || acrescimo.maiorQue(0))) {
                TributacaoValores valores =
                        new MovimentacaoCalcularValores(context, atendimento).calcularImpostosProduto(
                                produto, operacaoFiscal, preco
                        );
                String de = preco
                        .add(valores.getIPI().getVALOR())
                        .add(valores.getICMS().getST_VALOR())
                        .add(valores.getICMS().getFCP_ST_VALOR())
                        .arredondar()
                        .formatarMoeda();
                String por = preco
                        .add(acrescimo)
                        .subtract(desconto)
                        .add(produto.getPRECOS().get(0).getVALOR_IPI())
                        .add(produto.getPRECOS().get(0).getVALOR_ICMS_ST())
                        .add(produto.getPRECOS().get(0).getVALOR_FCP_ST())
                        .arredondar()
                        .formatarMoeda();
                de = context.getString(R.string.preco_de, de);
                por = context.getString(R.string.preco_por, por);
                view.preco.setText(de);
                view.preco_desconto.setText(por);
                view.preco_desconto.setVisibility(View.VISIBLE);
            } else {
                view.preco_desconto.setVisibility(View.GONE);
            }
        } else {
            view.preco_desconto.setVisibility(View.GONE);
        }

        // The summed quantity is written after all the price handling; setQuantidade leaves the
        // text empty when it is zero.
        view.setQuantidade(quantidade);

        if (quantidade.maiorQue(0)) {
            view.remove.setVisibility(View.VISIBLE);
        } else {
            view.remove.setVisibility(View.GONE);
        }
        // Register-only mode hides the controls last, overriding the visibility chosen above.
        if (apenasCadastro) {
            view.acertoConsignacao.setVisibility(View.GONE);
            view.quantity_wrapper.setVisibility(View.GONE);
            view.quantidade.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the given quantity for the row's product by the same routes as the zoom panel's add,
     * but updates this row instead of the panel. It also sets the shared produto field that the
     * grade dialog and callbacks read.
     */
    public void adicionarProduto(final ViewHolder view, BigDecimalEx quantity) {
        this.produto = view.product;
        if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
            if (produto.isKIT()) {
                new AdicionarKitAoAtendimentoTask(
                        context,
                        atendimento,
                        operacaoFiscal,
                        produto,
                        quantity,
                        ProdutosListAdapter.this::notifyDataSetChanged
                ).execute();
            } else {
                GenericCallback<BNAtendimentoItem> onComplete = new GenericCallback<BNAtendimentoItem>() {
                    @Override
                    public void run(BNAtendimentoItem item) {
                        if (item == null) {
                            return;
                        }
                        // A non-empty pricing value for the added item switches the row to the
                        // from/to display. When it is empty, the list price is used for both.
                        final String precoPrecificacao = Utils.getValorExibicaoPrecificacao(item, false);
                        BigDecimalEx preco =
                                new BigDecimalEx(produto.getPRECOS().get(0).getPRECO_VENDA());
                        BigDecimalEx preco_desconto = !precoPrecificacao.isEmpty() ? new BigDecimalEx(
                                precoPrecificacao) : preco;

                        // The display prices and taxes are recalculated from the list price before
                        // being read back from the first PRECOS entry.
                        view.product = ProdutosBaseActivity.calcularPrecosEImpostosExibicao(
                                context, atendimento, view.product, preco
                        );
                        if (!precoPrecificacao.isEmpty()) {
                            TributacaoValores valores =
                                    new MovimentacaoCalcularValores(context, atendimento).calcularImpostosProduto(
                                            produto,
                                            operacaoFiscal,
                                            preco
                                    );
                            // The "from" price adds taxes freshly calculated for the list price;
                            // the "to" price adds the stored taxes to the pricing value.
                            String de = preco.add(valores.getIPI().getVALOR())
                                    .add(valores.getICMS().getST_VALOR())
                                    .add(valores.getICMS().getFCP_ST_VALOR())
                                    .formatarMoeda();
                            String por = preco_desconto.add(produto.getPRECOS().get(0).getVALOR_IPI())
                                    .add(produto.getPRECOS().get(0).getVALOR_ICMS_ST())
                                    .add(produto.getPRECOS().get(0).getVALOR_FCP_ST())
                                    .formatarMoeda();
                            de = "De " + de;
                            por = "Por " + por;
                            view.preco.setText(de);
                            view.preco_desconto.setText(por);
                            view.preco_desconto.setVisibility(View.VISIBLE);
                        } else {
                            view.preco.setText(
                                    new BigDecimalEx(preco)
                                            .add(produto.getPRECOS().get(0).getVALOR_ICMS_ST())
                                            .add(produto.getPRECOS().get(0).getVALOR_FCP_ST())
                                            .add(produto.getPRECOS().get(0).getVALOR_IPI())
                                            .formatarMoeda()
                            );
                            view.preco_desconto.setVisibility(View.GONE);
                        }

                        // The row shows the item's own quantity, not a sum over grade variants,
                        // since this branch handles only non-grade products.
                        view.setQuantidade(item.getQUANTIDADE());
                        if (new BigDecimalEx(item.getQUANTIDADE()).maiorQue(0)) {
                            view.quantidade.setVisibility(View.VISIBLE);
                            view.remove.setVisibility(View.VISIBLE);
                        } else {
                            view.remove.setVisibility(View.GONE);
                        }
                    }
                };
                new AdicionarProdutoAoAtendimentoTask(
                        context,
                        atendimento,
                        operacaoFiscal,
                        produto,
                        quantity,
                        onComplete
                ).execute();
            }
            return;
        }
        // Grade products open the shared variant dialog; on close the row shows the summed
        // quantity of all variants and toggles its minus button.
        ArrayList<BNProduto> produtos = DatabaseHelper
                .getInstance(context)
                .getProdutosInformacoesGrade(produto, atendimento);
        if (!produtos.isEmpty()) {
            produtosGradeDataset.clear();
            produtosGradeDataset.addAll(produtos);
            produtosGradeAdapter.notifyDataSetChanged();
            alertDialog.setTitle(produto.getNOME());
            alertDialog.show();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    BigDecimalEx quantity = new BigDecimalEx(0);
                    for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                        if (mItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                            quantity = quantity.add(mItem.getQUANTIDADE());
                        }
                    }

                    view.setQuantidade(quantity);

                    if (quantity.maiorQue(0)) {
                        view.remove.setVisibility(View.VISIBLE);
                    } else {
                        view.remove.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            AlertDialog.Builder alertBuilderInfo = new AlertDialog.Builder(context);
            alertBuilderInfo.setMessage(R.string.produto_configurado_grades);
            alertBuilderInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertInfo = alertBuilderInfo.create();
            alertInfo.show();
        }
    }

    /**
     * A quantity greater than -1 is subtracted from the first matching item, clamped at zero: 5
     * minus 2 leaves 3, while 5 minus 7 gives -2, clamped to 0, which removes the item. A quantity
     * of -1 or less asks to remove the whole item instead.
     */
    public void removerProduto(final ViewHolder view, BigDecimalEx quantity) {
        this.produto = view.product;
        if (produto.getGRADE().isEmpty() || "0".equals(produto.getGRADE())) {
            // Holders let the Runnable read and replace the item and quantity, which locals
            // captured by an inner class could not.
            final ValueHolder<BNAtendimentoItem> item = new ValueHolder<>(null);
            for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                if (mItem.isProdutoDesteItem(produto, operacaoFiscal)) {
                    item.setValue(mItem);
                    break;
                }
            }
            final ValueHolder<BigDecimalEx> quantidade = new ValueHolder<>(quantity);
            if (item.getValue() != null) {
                // The sale check receives the quantity to remove; everything below runs only if it
                // runs the Runnable.
                ProdutoUtils.verificarPossibilidadeVenda(
                        context,
                        atendimento,
                        produto,
                        operacaoFiscal,
                        quantidade.getValue(),
                        new Runnable() {
                            @Override
                            public void run() {
                                // From here on the holder keeps the remaining quantity, not the
                                // amount being removed.
                                if (quantidade.getValue().maiorQue(-1)) {
                                    quantidade.setValue(
                                            new BigDecimalEx(item.getValue().getQUANTIDADE()).subtract(
                                                    quantidade.getValue()
                                            )
                                    );

                                    if (quantidade.getValue().menorQue(0)) {
                                        quantidade.setValue(new BigDecimalEx());
                                    }

                                    // The status is overwritten with "2" unless it is already "1",
                                    // as in the zoom panel's remove.
                                    if (!item.getValue().getSTATUS().equals("1")) {
                                        item.getValue().setSTATUS("2");
                                    }
                                    view.setQuantidade(quantidade.getValue());
                                    // At zero the row hides its minus button and count, and the
                                    // item leaves the atendimento.
                                    if (quantidade.getValue().igualA(0)) {
                                        view.remove.setVisibility(View.GONE);
                                        view.quantidade.setVisibility(View.GONE);
                                        atendimento.getITENS().remove(item.getValue());
                                        // A manually discounted item leaves its discount and
                                        // surcharge on the product's first price. Those are
                                        // zeroed, the taxes are recalculated from the plain price
                                        // and copied back onto produto, and the undiscounted total
                                        // is shown.
                                        if (item.getValue().is_DESCONTO_MANUAL()) {
                                            produto.getPRECOS().get(0).setDESCONTO("0.00");
                                            produto.getPRECOS().get(0).setACRESCIMO("0.00");
                                            view.product =
                                                    ProdutosBaseActivity.calcularPrecosEImpostosExibicao(
                                                            context,
                                                            atendimento,
                                                            view.product,
                                                            new BigDecimalEx(produto.getPRECOS()
                                                                            .get(0)
                                                                            .getPRECO_VENDA())
                                                    );
                                            produto.getPRECOS()
                                                    .get(0)
                                                    .setVALOR_ICMS_ST(view.product.getPRECOS()
                                                            .get(0)
                                                            .getVALOR_ICMS_ST());
                                            produto.getPRECOS()
                                                    .get(0)
                                                    .setVALOR_FCP_ST(view.product.getPRECOS()
                                                            .get(0)
                                                            .getVALOR_FCP_ST());
                                            produto.getPRECOS()
                                                    .get(0)
                                                    .setVALOR_IPI(view.product.getPRECOS()
                                                            .get(0)
                                                            .getVALOR_IPI());
                                            view.preco.setText(
                                                    new BigDecimalEx(view.product.getPRECOS()
                                                            .get(0)
                                                            .getPRECO_VENDA())
                                                            .add(view.product.getPRECOS()
                                                                    .get(0)
                                                                    .getVALOR_ICMS_ST())
                                                            .add(view.product.getPRECOS()
                                                                    .get(0)
                                                                    .getVALOR_FCP_ST())
                                                            .add(view.product.getPRECOS()
                                                                    .get(0)
                                                                    .getVALOR_IPI())
                                                            .formatarMoeda()
                                            );
                                            view.preco_desconto.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // A quantity above zero is written back to the item and
                                        // its total recalculated, before the row's price is
                                        // rebuilt the same way as in adicionarProduto.
                                        ProdutosBaseActivity.selecionarProduto(
                                                context,
                                                atendimento,
                                                item.getValue(),
                                                quantidade.getValue(),
                                                produto
                                        );
                                        AtendimentoUtils.atualizarTotalItem(
                                                context,
                                                atendimento,
                                                item.getValue()
                                        );
                                        view.remove.setVisibility(View.VISIBLE);
                                        String precoPrecificacao = Utils.getValorExibicaoPrecificacao(
                                                item.getValue(),
                                                false
                                        );
                                        BigDecimalEx preco = new BigDecimalEx(produto.getPRECOS()
                                                .get(0)
                                                .getPRECO_VENDA());
                                        BigDecimalEx preco_desconto =
                                                !precoPrecificacao.isEmpty() ? new BigDecimalEx(
                                                        precoPrecificacao) : preco;

                                        view.product =
                                                ProdutosBaseActivity.calcularPrecosEImpostosExibicao(
                                                        context,
                                                        atendimento,
                                                        view.product,
                                                        preco
                                                );
                                        if (!precoPrecificacao.isEmpty()) {
                                            TributacaoValores valores =
                                                    new MovimentacaoCalcularValores(
                                                            context,
                                                            atendimento
                                                    ).calcularImpostosProduto(
                                                            produto,
                                                            operacaoFiscal,
                                                            preco
                                                    );
                                            String de =
                                                    preco.add(valores.getIPI().getVALOR())
                                                            .add(valores.getICMS().getST_VALOR())
                                                            .add(valores.getICMS()
                                                                    .getFCP_ST_VALOR())
                                                            .formatarMoeda();
                                            String por =
                                                    preco_desconto.add(produto.getPRECOS()
                                                            .get(0)
                                                            .getVALOR_IPI())
                                                            .add(produto.getPRECOS()
                                                                    .get(0)
                                                                    .getVALOR_ICMS_ST())
                                                            .add(produto.getPRECOS()
                                                                    .get(0)
                                                                    .getVALOR_FCP_ST())
                                                            .formatarMoeda();

                                            de = context.getString(R.string.preco_de, de);
                                            por = context.getString(R.string.preco_por, por);

                                            view.preco.setText(de);
                                            view.preco_desconto.setText(por);

                                            view.preco_desconto.setVisibility(View.VISIBLE);
                                        } else {
                                            view.preco.setText(preco.add(
                                                            produto.getPRECOS().get(0).getVALOR_ICMS_ST())
                                                    .add(produto.getPRECOS()
                                                            .get(0)
                                                            .getVALOR_FCP_ST())
                                                    .add(produto.getPRECOS()
                                                            .get(0)
                                                            .getVALOR_IPI())
                                                    .formatarMoeda());
                                            view.preco_desconto.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // The -1 case: only if the user confirms is the item dropped,
                                    // the count cleared and the minus button hidden. For a manual
                                    // discount, the row first goes back to the list price plus
                                    // stored taxes.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(R.string.remover_produto_atendimento)
                                            .setPositiveButton(
                                                    R.string.action_yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id
                                                        ) {
                                                            if (item.getValue()
                                                                    .is_DESCONTO_MANUAL()) {
                                                                view.preco.setText(new BigDecimalEx(
                                                                                produto.getPRECOS()
                                                                                        .get(0)
                                                                                        .getPRECO_VENDA())
                                                                        .add(produto.getPRECOS()
                                                                                .get(0)
                                                                                .getVALOR_ICMS_ST())
                                                                        .add(produto.getPRECOS()
                                                                                .get(0)
                                                                                .getVALOR_FCP_ST())
                                                                        .add(produto.getPRECOS()
                                                                                .get(0)
                                                                                .getVALOR_IPI())
                                                                        .formatarMoeda());
                                                                view.preco_desconto.setText("");
                                                                view.preco_desconto.setVisibility(
                                                                        View.GONE
                                                                );
                                                            }
                                                            atendimento.getITENS()
                                                                    .remove(item.getValue());
                                                            view.quantidade.setText("");
                                                            view.remove.setVisibility(View.GONE);
                                                        }
                                                    }
                                            )
                                            .setNegativeButton(
                                                    R.string.action_no,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id
                                                        ) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                            )
                                            .show();
                                }
                            }
                        }
                );
            }
            return;
        }
        // Grade products use the shared variant dialog; on close the row shows the total over all
        // variants.
        ArrayList<BNProduto> produtos = DatabaseHelper
                .getInstance(context)
                .getProdutosInformacoesGrade(produto, atendimento);
        if (!produtos.isEmpty()) {
            produtosGradeDataset.clear();
            produtosGradeDataset.addAll(produtos);
            produtosGradeAdapter.notifyDataSetChanged();
            alertDialog.setTitle(produto.getNOME());
            alertDialog.show();

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    BigDecimalEx quantity = new BigDecimalEx(0);
                    for (BNAtendimentoItem mItem : atendimento.getITENS()) {
                        if (mItem.isProdutoDesteItem(produto, operacaoFiscal, false)) {
                            quantity = quantity.add(mItem.getQUANTIDADE());
                        }
                    }
                    view.setQuantidade(quantity);
                    if (quantity.maiorQue(0)) {
                        view.remove.setVisibility(View.VISIBLE);
                    } else {
                        view.remove.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            AlertDialog.Builder alertBuilderInfo = new AlertDialog.Builder(context);
            alertBuilderInfo.setMessage(R.string.produto_configurado_grades);
            alertBuilderInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertInfo = alertBuilderInfo.create();
            alertInfo.show();
        }
    }

    /**
     * The listener receives a row's product when the row is tapped; null disables the selection.
     */
    public OnSelectListener<BNProduto> getOnSelecionarListener() {
        return onSelecionarListener;
    }

    public void setOnSelecionarListener(OnSelectListener<BNProduto> onSelecionarListener) {
        this.onSelecionarListener = onSelecionarListener;
    }
}
