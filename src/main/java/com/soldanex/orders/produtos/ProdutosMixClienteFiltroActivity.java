/*
 * Lets the user pick an optional start date, end date and sort order for a product mix listing,
 * then returns them to the caller in a result Intent. Starting values come from the launching
 * Intent extras, or from the saved bundle on recreation. Each date panel opens DatePickerFragment,
 * whose "view" argument (1 or 2) picks which TextView it takes bounds from and writes the chosen
 * date into. Dates stay as dd/MM/yyyy display text until apply converts them. Once apply is
 * chosen, the menu and back navigation stop responding, so only one result is set.
 */
package com.soldanex.orders.produtos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.BaseActivity;
import com.soldanex.orders.componentes.SpinnerSingleLineAdapter;
import com.soldanex.orders.componentes.Utils;
import com.amazonaws.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProdutosMixClienteFiltroActivity extends BaseActivity {

	/**
	 * Start date as display text, or empty for no lower bound; the picker fragment reads and
	 * writes it directly.
	 */
	private TextView                                            mDataInicial;
	private TextView                                            mDataFinal;
	private Spinner                                             mOrdenacao;
	/**
	 * Set when apply is chosen; from then on onPrepareOptionsMenu disables every item, and home
	 * and back no longer finish.
	 */
	private boolean disableMenu = false;
	/**
	 * Set by the remove-filter action and never cleared here; on apply it lets the sort extra be
	 * left out.
	 */
	private boolean filtroRemovido = false;

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setTitle( R.string.filtros_mix );

		String data_inicial = null;
		String data_final = null;
		String ordenacao = null;

		// On first launch the caller's extras are used; on recreation the saved bundle is read
		// under the same keys.
		if ( savedInstanceState == null ) {

			data_inicial = getIntent().getStringExtra( "data_inicial" );
			data_final = getIntent().getStringExtra( "data_final" );
			ordenacao = getIntent().getStringExtra( "ordenacao" );

		} else {
			data_inicial = savedInstanceState.getString( "data_inicial" );
			data_final = savedInstanceState.getString( "data_final" );
			ordenacao = savedInstanceState.getString( "ordenacao" );
		}

		// A missing sort order defaults to DESC, which selects position 0 below.
		if ( ordenacao == null ) {
			ordenacao = "DESC";
		}

		mDataInicial = (TextView) findViewById( R.id.mix_data_inicial );
		// Blank input shows empty text, which the picker and the apply step treat as unset;
		// anything else goes through Utils.formatarData.
		mDataInicial.setText( StringUtils.isBlank( data_inicial ) ? "" : Utils.formatarData( data_inicial ) );

		LinearLayout panelDataInicial = (LinearLayout) findViewById( R.id.mix_painel_data_inicial );
		panelDataInicial.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {

				FragmentManager fragmentManager = getSupportFragmentManager();

				DialogFragment newFragment = new DatePickerFragment();
				Bundle bundle = new Bundle();
				// 1 makes the fragment edit the start date; the end-date panel below passes 2.
				bundle.putInt( "view", 1 );
				newFragment.setArguments( bundle );

				newFragment.show( fragmentManager, "datePicker" );
			}
		} );

		mDataFinal = (TextView) findViewById( R.id.mix_data_final );
		mDataFinal.setText( StringUtils.isBlank( data_final ) ? "" : Utils.formatarData( data_final ) );

		LinearLayout panelDataFinal = (LinearLayout) findViewById( R.id.mix_painel_data_final );
		panelDataFinal.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {

				FragmentManager fragmentManager = getSupportFragmentManager();

				DialogFragment newFragment = new DatePickerFragment();
				Bundle bundle = new Bundle();
				bundle.putInt( "view", 2 );
				newFragment.setArguments( bundle );

				newFragment.show( fragmentManager, "datePicker" );
			}
		} );

		// Item order matters: position 0 (most sold) maps to DESC and position 1 (least sold) maps
		// to ASC, both here and on apply.
		SpinnerSingleLineAdapter ordenacaoAdapter = new SpinnerSingleLineAdapter( this, new ArrayList<String>() );
		ordenacaoAdapter.add( getString( R.string.mais_vendidos ) );
		ordenacaoAdapter.add( getString( R.string.menos_vendidos ) );

		mOrdenacao = (Spinner) findViewById( R.id.mix_ordenacao );
		mOrdenacao.setAdapter( ordenacaoAdapter );
		// Any value other than "ASC", such as "DESC" or an unknown string, selects position 0.
		mOrdenacao.setSelection( ( ordenacao.equals( "ASC" ) ) ? 1 : 0 );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		//noinspection ConstantConditions
		getMenuInflater().inflate( R.menu.mix_filtro, menu );
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// After apply has begun, every item is greyed out, so a second tap cannot send another
		// result.
		if ( disableMenu ) {
			for ( int i = 0; i < menu.size(); i++ ) {
				menu.getItem( i ).setEnabled( false );
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		// Home is consumed even while disabled, so the base class never handles it.
		if ( item.getItemId() == android.R.id.home ) {
			if ( ! disableMenu ) {
				finish();
			}
			return true;

		} else if ( item.getItemId() == R.id.mix_aplicar_filtro_action ) {

			// invalidateOptionsMenu makes onPrepareOptionsMenu run again, and that disables the
			// items.
			disableMenu = true;
			invalidateOptionsMenu();

			Intent returnIntent = new Intent();

			// Only non-blank dates are returned, converted with Utils.dateToRest; a blank field
			// leaves its extra absent.
			if ( ! StringUtils.isBlank( mDataInicial.getText().toString() ) ) {
				returnIntent.putExtra( "data_inicial", Utils.dateToRest( mDataInicial.getText().toString() ) );
			}

			if ( ! StringUtils.isBlank( mDataFinal.getText().toString() ) ) {
				returnIntent.putExtra( "data_final", Utils.dateToRest( mDataFinal.getText().toString() ) );
			}

			// Sem ordenação o catálogo volta inteiro (filtro removido e nada escolhido de novo)
			if ( ! filtroRemovido || returnIntent.hasExtra( "data_inicial" ) || returnIntent.hasExtra( "data_final" ) || mOrdenacao.getSelectedItemPosition() != 0 ) {
				returnIntent.putExtra( "ordenacao", ( mOrdenacao.getSelectedItemPosition() == 0 ) ? "DESC" : "ASC" );
			}
			setResult( RESULT_OK, returnIntent );

			finish();

		} else if ( item.getItemId() == R.id.mix_remover_filtro_action ) {

			// Resets everything to defaults without finishing, so the user still has to apply.
			mOrdenacao.setSelection( 0 );
			mDataInicial.setText( "" );
			mDataFinal.setText( "" );
			filtroRemovido = true;

		}

		// Apply and remove also fall through to the base class after being handled.
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onBackPressed() {
		// After apply, back does nothing.
		if ( ! disableMenu ) {
			finish();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_mix_filtro;
	}

	/**
	 * Static so the framework can recreate it; it reaches the activity through getActivity, and
	 * its "view" argument chooses both the field and the date bounds.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog( Bundle savedInstanceState ) {

			final ProdutosMixClienteFiltroActivity activity = (ProdutosMixClienteFiltroActivity) getActivity();
			int view = getArguments().getInt( "view" );

			Date dataSelecionada, dataMaxima;
			Date dataMinima = null;

			// For the start date, the upper bound is the end date if one is set, otherwise now,
			// and there is no lower bound.
			if ( view == 1 ) {

				dataSelecionada = Utils.converterStringParaDate( "dd/MM/yyyy", activity.mDataInicial.getText().toString() );
				if ( StringUtils.isBlank( activity.mDataFinal.getText().toString() ) ) {
					dataMaxima = new Date();
				} else {
					dataMaxima = Utils.converterStringParaDate( "dd/MM/yyyy", activity.mDataFinal.getText().toString() );
				}

			} else {

				// For the end date, the lower bound is the start date if one is set, and the upper
				// bound is always now.
				dataSelecionada = Utils.converterStringParaDate( "dd/MM/yyyy", activity.mDataFinal.getText().toString() );
				if ( ! StringUtils.isBlank( activity.mDataInicial.getText().toString() ) ) {
					dataMinima = Utils.converterStringParaDate( "dd/MM/yyyy", activity.mDataInicial.getText().toString() );
				}

				dataMaxima = new Date();

			}

			// Splits the current field's date into year, 0-based month and day to seed the dialog.
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis( dataSelecionada.getTime() );
			int year = c.get( Calendar.YEAR );
			int month = c.get( Calendar.MONTH );
			int day = c.get( Calendar.DAY_OF_MONTH );

			DatePickerDialog dialog = new DatePickerDialog( getActivity(), this, year, month, day );
			dialog.getDatePicker().setMaxDate( dataMaxima.getTime() );
			if ( dataMinima != null ) {
				dialog.getDatePicker().setMinDate( dataMinima.getTime() );
			}

			return dialog;
		}

		@Override
		public void onDateSet( DatePicker view, int year, int month, int day ) {
			final Calendar c = Calendar.getInstance();
			// Only the date fields are set; the time of day left in c does not matter because the
			// text is formatted as dd/MM/yyyy.
			c.set( year, month, day );

			final ProdutosMixClienteFiltroActivity activity = (ProdutosMixClienteFiltroActivity) getActivity();

			int view_id = getArguments().getInt( "view" );
			// Any value other than 1 writes the end date.
			if ( view_id == 1 ) {
				activity.mDataInicial.setText( Utils.converterDateParaString( "dd/MM/yyyy", c.getTime() ) );
			} else {
				activity.mDataFinal.setText( Utils.converterDateParaString( "dd/MM/yyyy", c.getTime() ) );
			}
		}
	}

}
