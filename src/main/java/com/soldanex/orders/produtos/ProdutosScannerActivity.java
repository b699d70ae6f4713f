/*
 * Scans barcodes with a camera view and adds the product to the current atendimento, either adding
 * quantity to a matching item or appending a new one. On API 23 and later the scanner starts only
 * once camera permission is granted, either right away or from onRequestPermissionsResult. Each
 * scan stops the scanner, looks up the code in ProdutosTask off the UI thread, shows the result
 * and restarts the scanner. Codes that begin with the scale configuration's identifier digit are
 * read as scale labels, with the product code and a quantity or value cut from fixed positions;
 * any other code is searched as a product code. cameraStopped is kept across recreation so that
 * onResume only restarts a scanner that onPause stopped.
 */
package com.soldanex.orders.produtos;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.scanner.ScannerView;
import com.soldanex.orders.shared.BNLeituraBalanca;
import com.soldanex.orders.shared.BNProduto;
import com.soldanex.orders.shared.BNUnidadeMedida;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProdutosScannerActivity extends ProdutosBaseActivity {

	private ScannerView  scanner;
	private TextView     nome;
	private TextView     preco;
	private TextView     quantidade;

	private LinearLayout dadosProduto;

	private ProgressDialog spinnerDialog;

	/**
	 * Lookup result: produto is set whenever one is returned; quantidade is set for a label in the
	 * product's unit, valor for any other label, and neither for a plain barcode.
	 */
	private class ProdutoEscaneado {
		private BNProduto produto;
		private Double    quantidade;
		private Double    valor;
	}

	/**
	 * True when onPause stopped the scanner; onResume restarts it only in that case.
	 */
	private boolean cameraStopped                = false;
	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private int     CAMERA_PERMISSION            = 1;
	/**
	 * False after onCreate only when the runtime request did not report the permission as granted;
	 * together with permissionCamera it gates starting and stopping the camera.
	 */
	private boolean allPermissionsGranted        = true;
	/**
	 * Starts true and is replaced by the outcome of the permission request.
	 */
	private boolean permissionCamera         = true;


	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setTitle( R.string.title_activity_produtos_scanner );

		scanner = (ScannerView) findViewById( R.id.scanner );
		// Kept hidden until the permission check lets produtosScannerActivity show it.
		if ( scanner != null ) {
			scanner.setVisibility( View.GONE );
		}

		nome = (TextView) findViewById( R.id.produtos_scanner_nome );
		preco = (TextView) findViewById( R.id.produtos_scanner_preco );
		quantidade = (TextView) findViewById( R.id.produtos_scanner_quantidade );
		dadosProduto = (LinearLayout) findViewById( R.id.scanner_dados_produto );

		if ( savedInstanceState != null ) {
			cameraStopped = savedInstanceState.getBoolean( "camera_stopped" );
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// If the permission is not reported as granted here, onCreate stops and the scanner is
			// started later from onRequestPermissionsResult.
			allPermissionsGranted = Utils.requestUserPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION, getString(R.string.request_scanner_camera_message));
			if (!allPermissionsGranted) {
				return;
			}
		}

		allPermissionsGranted = true;
		produtosScannerActivity();

	}

	private void produtosScannerActivity() {

		// Finishes only when both flags are false, meaning the first request was not granted and
		// the user then denied it.
		if (!allPermissionsGranted && !permissionCamera) {
			this.finish();
		} else {
			scanner.setVisibility(View.VISIBLE);
			scanner.setPlaySound(true);
			scanner.setScannerViewEventListener(new ScannerView.ScannerViewEventListener() {
				@Override
				public boolean onCodeScanned(final String data) {
					// Stopping here means one scan gives one lookup; onPostExecute starts the
					// scanner again.
					scanner.stopScanner();

					new ProdutosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{data});

					return true;
				}
			});

			// Volume keys adjust the music stream while this screen is shown.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			scanner.startScanner();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hidden again here; produtosScannerActivity makes it visible once permission allows.
		scanner.setVisibility(View.GONE);

		if (requestCode == CAMERA_PERMISSION) {
			permissionCamera = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

			produtosScannerActivity();
		}

		if (!permissionCamera) {
			Toast.makeText(this, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		// Stops the scanner only when it may have started, and records that in cameraStopped for
		// onResume.
		if(allPermissionsGranted || permissionCamera) {
			scanner.stopScanner();
			cameraStopped = true;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if((allPermissionsGranted || permissionCamera) && cameraStopped) {
			scanner.startScanner();
			cameraStopped = false;
		}

		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		//noinspection ConstantConditions
		getMenuInflater().inflate( R.menu.produtos_scanner, menu );

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		if ( item.getItemId() == R.id.action_produtos_selecionados ) {

			Intent intent = new Intent( this, ProdutosSelecionadosActivity.class );

			// Posted as sticky so ProdutosSelecionadosActivity can pick up the atendimento after
			// it starts.
			EventBus.getDefault().postSticky( atendimento );

			// When restocking goods, fiscal operation "2" is sent instead of this screen's own
			// operacaoFiscal.
			if ( ! atendimento.isREPONDO_MERCADORIAS() ) {
				intent.putExtra( "operacao_fiscal", operacaoFiscal );
			} else {
				intent.putExtra( "operacao_fiscal", "2" );
			}

			startActivity( intent );
			overridePendingTransition( R.anim.anim_slide_in_left, R.anim.anim_null );

			return true;
		}

		return super.onOptionsItemSelected( item );

	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		outState.putBoolean( "camera_stopped", cameraStopped );

		super.onSaveInstanceState( outState );
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		overridePendingTransition( R.anim.anim_null, R.anim.anim_slide_out_right );
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_produtos_scanner;
	}

	private class ProdutosTask extends AsyncTask<String, Void, ProdutoEscaneado> {

		protected void onPreExecute() {
			spinnerDialog = new ProgressDialog( ProdutosScannerActivity.this );
			spinnerDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			spinnerDialog.setCancelable( false );
			spinnerDialog.setMessage( getString( R.string.aguarde ) );
			spinnerDialog.show();
			super.onPreExecute();
		}

		protected ProdutoEscaneado doInBackground( String... data ) {

			ProdutoEscaneado result = new ProdutoEscaneado();

			DatabaseHelper db = DatabaseHelper.getInstance( ProdutosScannerActivity.this );

			BNLeituraBalanca leituraBalanca = db.getConfiguracaoLeituraBalanca();

			// Positions in the scale configuration are 1-based; for example, a product code
			// starting at 2 with 5 digits needs length at least 6 and uses substring(1, 6). The
			// quantity field is checked the same way.
			if ( leituraBalanca != null && data[0].startsWith( String.valueOf( leituraBalanca.getDIGITO_IDENTIFICADOR() ) )
					&& data[0].length() >= leituraBalanca.getDIGITO_INICIAL_PRODUTO() - 1 + leituraBalanca.getNUMERO_DIGITOS_PRODUTO()
					&& data[0].length() >= leituraBalanca.getDIGITO_INICIAL_QUANTIDADE() - 1 + leituraBalanca.getNUMERO_DIGITOS_QUANTIDADE() ) {

				String codigo_interno = data[0].substring( leituraBalanca.getDIGITO_INICIAL_PRODUTO() - 1, leituraBalanca.getDIGITO_INICIAL_PRODUTO() -1 + leituraBalanca.getNUMERO_DIGITOS_PRODUTO() );
				BNProduto produto = db.getProdutoUsandoCodigoBalanca( codigo_interno );

				if ( produto != null ) {

					result.produto = produto;

					String valorQuantidade = data[0].substring( leituraBalanca.getDIGITO_INICIAL_QUANTIDADE() - 1, leituraBalanca.getDIGITO_INICIAL_QUANTIDADE() - 1 + leituraBalanca.getNUMERO_DIGITOS_QUANTIDADE() );

					BNUnidadeMedida unidadeMedida = leituraBalanca.getUNIDADE_MEDIDA_VENDA();
					if ( unidadeMedida != null && unidadeMedida.getCODIGO().equals( produto.getUNIDADE_MEDIDA_VENDA() ) ) {
						// The last CASAS_DECIMAIS digits become the fraction; for example "01250"
						// with 3 decimals becomes "01.250", which parses to 1.25.
						String quant = valorQuantidade.substring( 0, valorQuantidade.length() - unidadeMedida.getCASAS_DECIMAIS() ) + "." + valorQuantidade.substring( valorQuantidade.length() - unidadeMedida.getCASAS_DECIMAIS() );
						result.quantidade = Double.parseDouble( quant );
					} else {
						// When the units differ, the digits are read as a value in hundredths; for
						// example "01250" gives 12.50.
						BigDecimalEx valorEx = new BigDecimalEx( valorQuantidade );
						valorEx = valorEx.divide( 100 );
						result.valor = valorEx.doubleValue();
					}

					return result;

				} else {

					// The code matched the label format but named no known product, so no plain
					// barcode search is tried.
					return null;

				}
			} else {

				// Plain code: the first product returned by getProdutos is used.
				List<BNProduto> produtos = db.getProdutos( data[0], null, 0, atendimento );
				if ( ! produtos.isEmpty() ) {
					result.produto = produtos.get( 0 );
					return result;
				}

				return null;

			}
		}

		protected void onPostExecute( ProdutoEscaneado result ) {

			if ( result != null ) {

				final BNProduto produto = result.produto;
				// The item is only added when verificarPossibilidadeVenda calls onComplete.
				ProdutoUtils.verificarPossibilidadeVenda( ProdutosScannerActivity.this, atendimento, produto, operacaoFiscal, new ProdutoUtils.VerificarPossibilidadeVendaCallback() {
					@Override
					public void onComplete() {
						nome.setText( produto.getNOME() );
						dadosProduto.setVisibility( View.VISIBLE );

						// Each scan adds one unit unless the label supplied a quantity or a value.
						BigDecimalEx quantidade = new BigDecimalEx( 1 );
						int casasDecimais;

						if (produto.getDADOS_UNIDADE_MEDIDA_VENDA() != null) {
							casasDecimais = produto.getDADOS_UNIDADE_MEDIDA_VENDA().getCASAS_DECIMAIS();
						} else {
							casasDecimais = 2;
						}

						// A value label is turned into a quantity using the first price, rounded
						// to the unit's decimals; for example 12.50 / 5.00 gives 2.5.
						if ( result.valor != null ) {
							BigDecimalEx precoProduto = new BigDecimalEx( produto.getPRECOS().get( 0 ).getPRECO_VENDA() );
							quantidade = new BigDecimalEx( result.valor );
							quantidade = quantidade.divide( precoProduto );
							quantidade = quantidade.arredondar( casasDecimais );
						} else if ( result.quantidade != null ) {
							quantidade = new BigDecimalEx( result.quantidade );
						}

						BNAtendimentoItem itemAtual = null;
						// A matching item for the same product and fiscal operation gets the
						// scanned quantity added to its own, and its totals are updated; status
						// "1" is kept, and any other status becomes "2".
						for (BNAtendimentoItem item : atendimento.getITENS()) {
							if (item.isProdutoDesteItem(produto, operacaoFiscal)) {
								itemAtual = item;

								selecionarProduto(ProdutosScannerActivity.this, atendimento, itemAtual, quantidade.add(item.getQUANTIDADE()), produto);
								AtendimentoUtils.atualizarTotalItem(ProdutosScannerActivity.this, atendimento, item);

								if (!item.getSTATUS().equals("1")) {
									item.setSTATUS("2");
								}
								break;
							}
						}

						// With no match, a new item with status "1" is created and appended.
						if (itemAtual == null) {
							itemAtual = new BNAtendimentoItem();
							itemAtual.setSTATUS("1");
							itemAtual.setOPERACAO_FISCAL(operacaoFiscal);

							selecionarProduto(ProdutosScannerActivity.this, atendimento, itemAtual, quantidade, produto);
							AtendimentoUtils.atualizarTotalItem(ProdutosScannerActivity.this, atendimento, itemAtual);

							atendimento.getITENS().add(itemAtual);
						}

						// Fractional units show the unit's decimals; all others show only the
						// integer part.
						ProdutosScannerActivity.this.quantidade.setText( ( produto.getDADOS_UNIDADE_MEDIDA_VENDA() != null && produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals( "S" ) ) ? new BigDecimalEx( itemAtual.getQUANTIDADE() ).formatar( casasDecimais ) : String.valueOf( new BigDecimalEx( itemAtual.getQUANTIDADE() ).intValue() ) );
						preco.setText( new BigDecimalEx( produto.getPRECOS().get( 0 ).getPRECO_VENDA() ).formatarMoeda() );
					}
				} );

			} else {
				Toast.makeText( ProdutosScannerActivity.this, getString( R.string.product_not_found ), Toast.LENGTH_LONG ).show();
			}

			// Runs whether or not the product was found, so the dialog always closes and scanning
			// always resumes.
			if ( spinnerDialog.isShowing() ) {
				spinnerDialog.dismiss();
			}

			scanner.startScanner();

			super.onPostExecute( result );
		}
	}

}
