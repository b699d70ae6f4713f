/*
 * Stores fiscal notes in the local SQLite database held by DatabaseHelper and loads them back as
 * BNNotaFiscal objects for an atendimento. Loading finds the notes linked through
 * atendimentos_notas_fiscais_emitidas, turns each row into JSON keyed by column name and maps it
 * with Gson, then adds the items and their tax rows, payments and installments, transport volumes,
 * NFe data, texts and referenced keys. A new note is saved in one transaction that inserts the
 * header and every child table, links the atendimento and advances the seller's offline series
 * numbers in pessoas_vendedor; a note that already exists only has its date, status and NFe row
 * updated. Child rows get STATUS "1" when Utils.isCodigoOffline accepts the note code and "0"
 * otherwise, and several updates later move that column to "2".
 */
package com.soldanex.orders.notaFiscal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import br.com.soldanex.tributacao.TributacaoICMS;
import br.com.soldanex.tributacao.TributacaoIPI;
import br.com.soldanex.tributacao.TributacaoOutras;
import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.database.DatabaseHelper;
import com.soldanex.orders.componentes.printer.PrinterUtils;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.shared.BNAtendimentoHistorico;
import com.soldanex.orders.shared.BNGeralRelatorioDadoAdicionalItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public read takes an atendimento or note code and returns plain beans; each write takes a
 * filled BNNotaFiscal and spreads it over the header table and its child tables keyed by the note
 * CODIGO.
 */
public class NotaFiscalDatabase {
	/**
	 * Kept only so getItemInformacoesAdicionais can reach SoldanexDatabaseHelper, which needs a
	 * Context.
	 */
	private Context context;
	/**
	 * Shared helper from DatabaseHelper.getInstance; every query and write here goes through its
	 * getDatabase(), and its Gson and getStringColuna turn rows into beans.
	 */
	private DatabaseHelper db;

	public NotaFiscalDatabase(Context context) {
		this.context = context;
		this.db = DatabaseHelper.getInstance(context);
	}

	/**
	 * Loads the pending note (SITUACAO 'P') for the atendimento and fills its child lists. Each
	 * loader appends to the note's lists, so running them a second time on the same object would
	 * add the rows again. getNotaFiscalNFe also loads the texts, which is why there is no separate
	 * texts call here. Returns null when no pending note exists, and no child query runs in that
	 * case.
	 */
	public BNNotaFiscal getAtendimentoNotaFiscalPendenteCompleta(BNAtendimento atendimento) {
		BNNotaFiscal notaFiscal = getAtendimentoNotaFiscalPendente(atendimento);

		if (notaFiscal != null) {
			getNotaFiscalItens(notaFiscal);
			getNotaFiscalPagamentos(notaFiscal);
			getNotaFiscalTransporteVolumes(notaFiscal);
			getNotaFiscalNFe(notaFiscal);

			//se NFC-e não pegar referenciadas
			if (!notaFiscal.getTIPO().equals("2")) {
				getNotaFiscalReferencias(notaFiscal);
			}

		}

		return notaFiscal;
	}

	/**
	 * The situations argument is already a quoted SQL list, so "'P'" here restricts the search to
	 * pending notes of the atendimento's fiscal document type.
	 */
	public BNNotaFiscal getAtendimentoNotaFiscalPendente(BNAtendimento atendimento) {
		return getAtendimentoNotaFiscal(atendimento.getCODIGO(), atendimento.getTIPO_DOCUMENTO_FISCAL(), "'P'");
	}

	/**
	 * Picks one note from the matching rows: none gives null, one gives that row, and with several
	 * the first whose SITUACAO is "E" wins, else the first in query order. Example: rows in order
	 * [P, E] return the E note; rows [P, P] return the first P.
	 */
	public BNNotaFiscal getAtendimentoNotaFiscal(String codigoAtendimento, String tipo, String situacoes) {
		ArrayList<BNNotaFiscal> notas = getAtendimentoNotasFiscais(codigoAtendimento, tipo, situacoes);

		if (notas.isEmpty()) {
			return null;
		} else if (notas.size() == 1) {
			return notas.get(0);
		} else {
			for (BNNotaFiscal nota : notas) {
				if (nota.getSITUACAO().equals("E")) {
					return nota;
				}
			}

			return notas.get(0);
		}
	}

	/**
	 * Returns every note linked to the atendimento whose situation is in the given list. The
	 * situacoes text is pasted into the SQL as it is, so callers pass a comma-separated list of
	 * quoted literals such as "'P','E'". An empty tipo turns off the type filter. Each row becomes
	 * a bean with no child lists filled.
	 */
	public ArrayList<BNNotaFiscal> getAtendimentoNotasFiscais(String codigoAtendimento, String tipo, String situacoes) {
		ArrayList<BNNotaFiscal> notas = new ArrayList<>();

		ArrayList<String> parametros = new ArrayList<>();

		// The join through atendimentos_notas_fiscais_emitidas is what ties a note to an
		// atendimento; a note with no link row is never found here.
		String sql = "SELECT notas_fiscais_emitidas.* FROM notas_fiscais_emitidas, atendimentos_notas_fiscais_emitidas WHERE (notas_fiscais_emitidas.CODIGO = atendimentos_notas_fiscais_emitidas.NOTA_FISCAL) ";
		sql += "  AND (atendimentos_notas_fiscais_emitidas.ATENDIMENTO = ?) ";
		parametros.add(codigoAtendimento);
		// Concatenated rather than bound because a single placeholder cannot stand for a whole IN
		// list.
		sql += "  AND (notas_fiscais_emitidas.SITUACAO IN (" + situacoes + ")) ";

		// When cancelled notes are asked for, only those with a recorded cancelling responsible
		// match, which cancelarNotaOffline fills in; any other search leaves out notes that have
		// one.
		if (situacoes.contains("'C'")) {
			sql += "  AND (notas_fiscais_emitidas.CANCELAMENTO_RESPONSAVEL IS NOT NULL) ";
		} else {
			sql += "  AND (IFNULL(notas_fiscais_emitidas.CANCELAMENTO_RESPONSAVEL, '') = '') "; // o envio manda nulo como vazio e a sincronização o devolve assim
		}

		// The placeholder is added only with a non-empty type, so the parameter list stays in the
		// same order as the question marks: atendimento first, then type.
		if (!tipo.isEmpty()) {
			sql += " AND (notas_fiscais_emitidas.TIPO = ?) ";
			parametros.add(tipo);
		}

		Cursor cursor = db.getDatabase().rawQuery(sql, parametros.toArray(new String[0]));

		try {
			if (cursor.moveToFirst()) {
				do {
					JSONObject jsonRegistro = new JSONObject();

					// Every column goes into the JSON under its own name, so Gson fills the
					// BNNotaFiscal fields whose names match the column names and ignores the rest.
					for (String value : cursor.getColumnNames()) {
						jsonRegistro.put(value, db.getStringColuna(cursor, value));
					}

					BNNotaFiscal nota = db.getGson().fromJson(jsonRegistro.toString(), BNNotaFiscal.class);
					notas.add(nota);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
			// A JSON failure ends the loop early; the notes built before it are still returned.
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when a row fails to convert.
			cursor.close();
		}

		return notas;
	}

	/**
	 * Appends one BNNotaFiscalItem per row of notas_fiscais_emitidas_itens for the note. For each
	 * item it reads the first row of the IPI, ICMS and other-taxes tables that matches the note
	 * code and the item number. A tax with no row keeps whatever value Gson left in that field.
	 */
	private void getNotaFiscalItens(BNNotaFiscal nota) {
		// These suffixes are both the table-name endings and the switch labels below, so renaming
		// one means renaming the other.
		String[] impostos = new String[]{"ipi", "icms", "outros"};

		String sql = "SELECT * FROM notas_fiscais_emitidas_itens WHERE (NOTA_FISCAL = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		try {
			if (cursor.moveToFirst()) {
				do {
					JSONObject jsonRegistro = new JSONObject();

					for (String value : cursor.getColumnNames()) {
						jsonRegistro.put(value, db.getStringColuna(cursor, value));
					}

					BNNotaFiscalItem item = db.getGson().fromJson(jsonRegistro.toString(), BNNotaFiscalItem.class);

					for (String imposto : impostos) {
						Cursor cursor2;

						// The table name comes from the fixed array above, not from the note, so
						// only the note code and item number need binding.
						sql = "SELECT * FROM notas_fiscais_emitidas_itens_imposto_" + imposto + " ";
						sql += "WHERE (NOTA_FISCAL = ?)";
						sql += "  AND (ITEM = ?)";
						// ITEM is the item's number within the note, not its CODIGO, so the tax
						// rows are matched by position in the note.
						cursor2 = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO(), String.valueOf(item.getITEM())});

						// Only the first tax row for the item is read; salvarNotaItemImpostoIPI
						// and its siblings write at most one per item per save.
						if (cursor2.moveToFirst()) {
							// The item has already been built, so the JSON variable can be reused
							// for the tax row.
							jsonRegistro = new JSONObject();

							for (String value : cursor2.getColumnNames()) {
								jsonRegistro.put(value, db.getStringColuna(cursor2, value));
							}

							switch (imposto) {
								case "ipi":
									item.setIPI(db.getGson().fromJson(jsonRegistro.toString(), TributacaoIPI.class));
									break;
								case "icms":
									item.setICMS(db.getGson().fromJson(jsonRegistro.toString(), TributacaoICMS.class));
									break;
								case "outros":
									item.setOUTROS_IMPOSTOS(db.getGson().fromJson(jsonRegistro.toString(), TributacaoOutras.class));
									break;
							}
						}

						// Closed inside the loop because a new tax cursor is opened for each of
						// the three tables of every item.
						cursor2.close();
					}

					// The item is added only after its taxes are attached, so the note's list
					// never holds an item without its tax lookups done.
					nota.getITENS().add(item);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Appends each payment of the note together with its installments, which come from
	 * notas_fiscais_emitidas_pagamentos_parcelas matched on the payment CODIGO.
	 */
	private void getNotaFiscalPagamentos(BNNotaFiscal nota) {
		String sql = "SELECT * FROM notas_fiscais_emitidas_pagamentos WHERE (NOTA_FISCAL = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		try {
			if (cursor.moveToFirst()) {
                do {
                    JSONObject jsonRegistro = new JSONObject();

                    for (String value : cursor.getColumnNames()) {
                        // Values here are read with Cursor.getString directly, where most other
                        // loaders in this class call db.getStringColuna.
                        jsonRegistro.put(value, cursor.getString(cursor.getColumnIndex(value)));
                    }

                    BNNotaFiscalPagamento pagamento = db.getGson().fromJson(jsonRegistro.toString(), BNNotaFiscalPagamento.class);

                    sql = "SELECT * ";
                    sql += "FROM notas_fiscais_emitidas_pagamentos_parcelas ";
                    sql += "WHERE (PAGAMENTO = ?)";
                    // One installment query runs per payment, keyed by the payment's own code as
                    // read from the row just mapped.
                    Cursor cursor2 = db.getDatabase().rawQuery(sql, new String[]{pagamento.getCODIGO()});

                    if (cursor2.moveToFirst()) {
                        do {
                            JSONObject jsonRegistro2 = new JSONObject();

                            for (String value2 : cursor2.getColumnNames()) {
                                jsonRegistro2.put(value2, db.getStringColuna(cursor2, value2));
                            }

                            BNNotaFiscalPagamentoParcela parcela = db.getGson().fromJson(jsonRegistro2.toString(), BNNotaFiscalPagamentoParcela.class);
                            pagamento.getPARCELAS().add(parcela);
                        } while (cursor2.moveToNext());
                    }

                    cursor2.close();

                    nota.getPAGAMENTOS().add(pagamento);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Appends one transport volume bean per row of notas_fiscais_emitidas_transporte_volumes that
	 * belongs to the note.
	 */
	private void getNotaFiscalTransporteVolumes(BNNotaFiscal nota) {
		String sql = "SELECT * FROM notas_fiscais_emitidas_transporte_volumes WHERE (NOTA_FISCAL = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		try {
			if (cursor.moveToFirst()) {
				do {
					JSONObject jsonRegistro = new JSONObject();

					for (String value : cursor.getColumnNames()) {
						jsonRegistro.put(value, db.getStringColuna(cursor, value));
					}

					BNNotaFiscalTransporteVolume volume = db.getGson().fromJson(jsonRegistro.toString(), BNNotaFiscalTransporteVolume.class);
					nota.getTRANSPORTE_VOLUMES().add(volume);
				} while (cursor.moveToNext());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Appends the REFERENCIA value of every row for the note to its list of referenced NF-e keys,
	 * keeping the query order.
	 */
	private void getNotaFiscalReferencias(BNNotaFiscal nota) {
		String sql = "SELECT REFERENCIA FROM notas_fiscais_emitidas_referenciadas WHERE (NOTA_FISCAL = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		try {
			if (cursor.moveToFirst()) {
				do {
					nota.getNFES_REFERENCIADAS().add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Sets PESQUISA and OBSERVACAO from the first texts row of the note; with no row both fields
	 * keep their current values.
	 */
	private void getNotaFiscalTextos(BNNotaFiscal nota) {
		String sql = "SELECT PESQUISA, OBSERVACAO FROM notas_fiscais_emitidas_textos WHERE (NOTA_FISCAL = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		if (cursor.moveToFirst()) {
			nota.setPESQUISA(cursor.getString(0));
			nota.setOBSERVACAO(cursor.getString(1));
		}

		cursor.close();
	}

	/**
	 * Replaces the note's NFe bean with the first row of notas_fiscais_emitidas_nfe for the note
	 * and then loads its texts. The texts are read whether or not an NFe row was found. With no
	 * row the NFE field is left as it was.
	 */
	public void getNotaFiscalNFe(BNNotaFiscal nota) {
		String sql = "SELECT * FROM notas_fiscais_emitidas_nfe WHERE (NOTA_FISCAL = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		try {
			if (cursor.moveToFirst()) {
				JSONObject jsonRegistro = new JSONObject();

				for (String value : cursor.getColumnNames()) {
					// Reads values with Cursor.getString directly, as getNotaFiscalPagamentos
					// does.
					jsonRegistro.put(value, cursor.getString(cursor.getColumnIndex(value)));
				}

				nota.setNFE(db.getGson().fromJson(jsonRegistro.toString(), BNNotaFiscalNFe.class));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		// Kept after the cursor is closed so only one cursor is open at a time; callers of this
		// public method therefore also get PESQUISA and OBSERVACAO filled.
		getNotaFiscalTextos(nota);
	}

	/**
	 * Returns the code of a note in situation P or E linked to the atendimento, or an empty string
	 * when there is none. No ORDER BY is given, so with several such notes the one returned is
	 * whichever SQLite yields first.
	 */
	public String getCodigoNotaFiscalDoAtendimento(String codigoAtendimento) {
		String sql = "SELECT NOTA_FISCAL FROM atendimentos_notas_fiscais_emitidas JOIN notas_fiscais_emitidas ON notas_fiscais_emitidas.CODIGO = atendimentos_notas_fiscais_emitidas.NOTA_FISCAL WHERE (ATENDIMENTO = ?) ";
		sql += "  AND notas_fiscais_emitidas.SITUACAO IN ('P', 'E') ";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{codigoAtendimento});
		String codigo = "";

		if (cursor.moveToFirst()) {
			codigo = cursor.getString(0);
		}

		cursor.close();

		return codigo;
	}

	/**
	 * Looks up the web-service address row for a document type, service name and environment
	 * number. Returns null when no row matches; with several matches only the first is mapped.
	 */
	public BNNotaFiscalNFeURL getNFE_URL(String tipo, String servico, int ambiente) {
		String sql = "SELECT * FROM nfe_urls WHERE TIPO = ? ";
		sql += "AND SERVICO = ? ";
		sql += "AND AMBIENTE = ? ";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{tipo, servico, String.valueOf(ambiente)});
		BNNotaFiscalNFeURL url = null;

		try {
			if (cursor.moveToFirst()) {
				JSONObject jsonRegistro = new JSONObject();

				for (String value : cursor.getColumnNames()) {
					jsonRegistro.put(value, db.getStringColuna(cursor, value));
				}

				url = db.getGson().fromJson(jsonRegistro.toString(), BNNotaFiscalNFeURL.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}

		return url;
	}

	/**
	 * True when the atendimento has a note in situation P or E of its fiscal document type.
	 */
	public boolean hasAtendimentoNotaFiscalEmitida(BNAtendimento atendimento) {
		return (getAtendimentoNotaFiscal(atendimento) != null);
	}

	/**
	 * Default search used by hasAtendimentoNotaFiscalEmitida: pending or "E" notes, where "E" is
	 * preferred when both exist.
	 */
	public BNNotaFiscal getAtendimentoNotaFiscal(BNAtendimento atendimento) {
		return getAtendimentoNotaFiscal(atendimento.getCODIGO(), atendimento.getTIPO_DOCUMENTO_FISCAL(), "'P','E'");
	}

	/**
	 * Same selection as above, but the caller supplies the quoted situation list.
	 */
	public BNNotaFiscal getAtendimentoNotaFiscal(BNAtendimento atendimento, String situacoes) {
		return getAtendimentoNotaFiscal(atendimento.getCODIGO(), atendimento.getTIPO_DOCUMENTO_FISCAL(), situacoes);
	}

	/**
	 * Saves a note whose code may already be stored. An existing note only gets its DATA_EMISSAO,
	 * STATUS and NFe row updated, with no transaction. A new note has every table written inside
	 * one transaction, so an insertOrThrow failure or a non-numeric NUMERO skips
	 * setTransactionSuccessful and endTransaction rolls back all rows and counter changes.
	 */
	public void salvarNota(BNNotaFiscal nota) {
		String status = "";

		String sql = "SELECT CODIGO, STATUS FROM notas_fiscais_emitidas WHERE CODIGO = ? ";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});
		boolean existe = false;

		if (cursor.moveToFirst()) {
			existe = true;
			// STATUS of the stored header, used below to decide whether it may be moved to "2".
			status = cursor.getString(1);
		}

		cursor.close();

		if (existe) {
			ContentValues valores = new ContentValues();
			valores.put("DATA_EMISSAO", nota.getDATA_EMISSAO());

			// A header with STATUS "1" keeps it; any other value becomes "2". Example: stored "0"
			// is written back as "2", stored "1" stays "1".
			if (!status.equals("1")) {
				valores.put("STATUS", "2");
			}

			db.getDatabase().update("notas_fiscais_emitidas", valores, "CODIGO=?", new String[]{nota.getCODIGO()});

			// Runs even on this update path, so the NFe row is inserted if it did not exist yet.
			salvarDadosNFe(nota);
		} else {
			db.getDatabase().beginTransaction();

			try {
				int serie = 0;
				int numero = 0;

				// Counter logic, with TIPO "2" using the NFC-e columns and any other type the NF-e
				// ones. For a code Utils.isCodigoOffline rejects and SITUACAO "E", the stored
				// number advances only when a series is set, the note's series equals it and its
				// number is higher. Example: stored series 3 and number 120, note 3/125 gives 125;
				// note 3/118 or 4/125 leaves 120.
				if (!Utils.isCodigoOffline(nota.getCODIGO()) && nota.getSITUACAO().equals("E")) {
					if (nota.getTIPO().equals("2")) {
						serie = getNFCeOfflineSerie();
					} else {
						serie = getNFeOfflineSerie();
					}

					if (nota.getTIPO().equals("2")) {
						numero = getNFCeOfflineNumero();
					} else {
						numero = getNFeOfflineNumero();
					}

					if (serie > 0
							&& new BigDecimalEx(nota.getSERIE()).igualA(serie)
							&& new BigDecimalEx(nota.getNUMERO()).maiorQue(numero)) {
						// The series is read again here; TIPO values other than "1" and "2" never
						// write a counter, even though the NF-e series was read for them above.
						if (nota.getTIPO().equals("2") && getNFCeOfflineSerie() > 0) {
							setNFCeOfflineNumero(Integer.parseInt(nota.getNUMERO()));
						} else if (nota.getTIPO().equals("1") && getNFeOfflineSerie() > 0) {
							setNFeOfflineNumero(Integer.parseInt(nota.getNUMERO()));
						}
					}
				} else {
					// For offline codes, or notes not in situation "E", the number is passed on
					// whenever a series is set for that type, without the series match; the setter
					// still keeps only a higher value.
					if (nota.getTIPO().equals("2") && getNFCeOfflineSerie() > 0) {
						setNFCeOfflineNumero(Integer.parseInt(nota.getNUMERO()));
					} else if (nota.getTIPO().equals("1") && getNFeOfflineSerie() > 0) {
						setNFeOfflineNumero(Integer.parseInt(nota.getNUMERO()));
					}
				}

				// The header goes in first because every later row refers to this note CODIGO.
				salvarNotaCabecalho(nota);

				// Each item gets its own row plus up to three tax rows, written in that order.
				for (BNNotaFiscalItem item : nota.getITENS()) {
					salvarNotaItem(nota.getCODIGO(), item);
					salvarNotaItemImpostoIPI(nota.getCODIGO(), item);
					salvarNotaItemImpostoICMS(nota.getCODIGO(), item);
					salvarNotaItemImpostoOutros(nota.getCODIGO(), item);
				}

				// The atendimento is read from the first item only; a note without items is saved
				// with no atendimento link and no atendimento update.
				if (!nota.getITENS().isEmpty()) {
					associarAtendimento(nota.getITENS().get(0).getATENDIMENTO(), nota);
					atualizaAtendimentoAoBaixarNota(nota.getITENS().get(0).getATENDIMENTO(), nota);
				}

				salvarNotaPagamentos(nota);
				salvarNotaTransporteVolumes(nota);
				salvarNotaTextos(nota);

				// Referenced keys are saved only for TIPO "1", while
				// getAtendimentoNotaFiscalPendenteCompleta loads them for every type except "2".
				if (nota.getTIPO().equals("1")) {
					salvarNotasReferenciadas(nota);
				}

				// Written last; an existing NFe row is updated and a missing one inserted.
				salvarDadosNFe(nota);

				db.getDatabase().setTransactionSuccessful();
			} finally {
				db.getDatabase().endTransaction();
			}
		}
	}

	/**
	 * Last NF-e number in pessoas_vendedor for the seller in Configuracoes. No row, null, empty or
	 * non-numeric text all give 0, because Integer.parseInt throws NumberFormatException for each
	 * of them.
	 */
	public int getNFeOfflineNumero() {
		String sql = "SELECT NFE_OFFLINE_NUMERO FROM pessoas_vendedor WHERE (PESSOA = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO()});
		String numero = "";

		if (cursor.moveToFirst()) {
			numero = cursor.getString(0);
		}

		cursor.close();

		try {
			return Integer.parseInt(numero);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Raises the seller's stored NF-e number and never lowers it. With a row, it updates only when
	 * the stored value is blank or the new number is higher, also setting STATUS '2'. Example:
	 * stored "40" and new 41 updates; new 40 or 39 does nothing. With no row it inserts one with
	 * STATUS '1'.
	 */
	public void setNFeOfflineNumero(int novoNumero) {
		String sql;

		sql = "SELECT NFE_OFFLINE_NUMERO FROM pessoas_vendedor WHERE (PESSOA = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO()});

		if (cursor.moveToFirst()) {
			String numeroAtual = cursor.getString(0);

			if (StringUtils.isBlank(numeroAtual) || (new BigDecimalEx(novoNumero).maiorQue(numeroAtual))) {
				sql = "UPDATE pessoas_vendedor SET ";
				sql += " STATUS = '2', ";
				sql += " NFE_OFFLINE_NUMERO = ?";
				sql += "WHERE (PESSOA = ?)";
				db.getDatabase().execSQL(sql, new String[]{String.valueOf(novoNumero), Configuracoes.instance.getVendedor().getCODIGO()});
			}
		} else {
			sql = "INSERT INTO pessoas_vendedor (PESSOA, STATUS, NFE_OFFLINE_SERIE, NFE_OFFLINE_NUMERO)";
			sql += " VALUES(?, '1', ?, ?)";
			// getNFeOfflineSerie finds no row at this point, so the inserted series is "0".
			db.getDatabase().execSQL(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO(), String.valueOf(getNFeOfflineSerie()), String.valueOf(novoNumero)});
		}

		cursor.close();
	}

	/**
	 * NF-e series for the current seller; a missing row, null, empty or non-numeric value all
	 * return 0, which the callers treat as no series set.
	 */
	public int getNFeOfflineSerie() {
		String sql = "SELECT NFE_OFFLINE_SERIE FROM pessoas_vendedor WHERE (PESSOA = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO()});
		String serie = "";

		if (cursor.moveToFirst()) {
			serie = cursor.getString(0);
		}

		cursor.close();

		try {
			if ((serie != null) && (!serie.isEmpty())) {
				return Integer.parseInt(serie);
			}
		} catch (NumberFormatException ex) {
			return 0;
		}

		return 0;
	}

	/**
	 * NFC-e version of getNFeOfflineNumero, reading NFCE_OFFLINE_NUMERO with the same fallback to
	 * 0.
	 */
	public int getNFCeOfflineNumero() {
		String sql = "SELECT NFCE_OFFLINE_NUMERO FROM pessoas_vendedor WHERE (PESSOA = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO()});
		String numero = "";

		if (cursor.moveToFirst()) {
			numero = cursor.getString(0);
		}

		cursor.close();

		try {
			return Integer.parseInt(numero);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * NFC-e version of setNFeOfflineNumero: the stored number only moves up, an update sets STATUS
	 * '2', and a missing row is inserted with STATUS '1'.
	 */
	public void setNFCeOfflineNumero(int novoNumero) {
		String sql;

		sql = "SELECT NFCE_OFFLINE_NUMERO FROM pessoas_vendedor WHERE (PESSOA = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO()});

		if (cursor.moveToFirst()) {
			String numeroAtual = cursor.getString(0);

			if (StringUtils.isBlank(numeroAtual) || (new BigDecimalEx(novoNumero).maiorQue(numeroAtual))) {
				sql = "UPDATE pessoas_vendedor SET ";
				sql += " STATUS = '2', ";
				sql += " NFCE_OFFLINE_NUMERO = ?";
				sql += "WHERE (PESSOA = ?)";
				db.getDatabase().execSQL(sql, new String[]{String.valueOf(novoNumero), Configuracoes.instance.getVendedor().getCODIGO()});
			}
		} else {
			sql = "INSERT INTO pessoas_vendedor (PESSOA, STATUS, NFCE_OFFLINE_SERIE, NFCE_OFFLINE_NUMERO)";
			sql += " VALUES(?, '1', ?, ?)";
			// As in the NF-e case, no row exists at this point, so the series is stored as "0".
			db.getDatabase().execSQL(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO(), String.valueOf(getNFCeOfflineSerie()), String.valueOf(novoNumero)});
		}

		cursor.close();
	}

	/**
	 * NFC-e series for the current seller, 0 when missing, empty or not numeric.
	 */
	public int getNFCeOfflineSerie() {
		String sql = "SELECT NFCE_OFFLINE_SERIE FROM pessoas_vendedor WHERE (PESSOA = ?)";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{Configuracoes.instance.getVendedor().getCODIGO()});
		String serie = "";

		if (cursor.moveToFirst()) {
			serie = cursor.getString(0);
		}

		cursor.close();

		try {
			if ((serie != null) && (!serie.isEmpty())) {
				return Integer.parseInt(serie);
			}
		} catch (NumberFormatException ex) {
			return 0;
		}

		return 0;
	}

	/**
	 * Builds and inserts the header row. For a code Utils.isCodigoOffline accepts, SITUACAO is
	 * forced to "E" for TIPO "3" and to "P" otherwise, with STATUS "1". Any other code keeps the
	 * note's own situation with STATUS "0". insertOrThrow throws if the insert is rejected, for
	 * example on a duplicate CODIGO, which aborts the caller's transaction.
	 */
	private void salvarNotaCabecalho(BNNotaFiscal nota) {
		ContentValues valores = new ContentValues();

		if (Utils.isCodigoOffline(nota.getCODIGO())) {
			if (nota.getTIPO().equals("3")) {
				valores.put("SITUACAO", "E");
			} else {
				valores.put("SITUACAO", "P");
			}

			valores.put("STATUS", "1");
		} else {
			valores.put("SITUACAO", nota.getSITUACAO());
			valores.put("STATUS", "0");
		}

		valores.put("CODIGO", nota.getCODIGO());
		valores.put("SERIE", nota.getSERIE());
		valores.put("NUMERO", nota.getNUMERO());
		valores.put("TIPO", nota.getTIPO());
		valores.put("ORIGEM_NOTA", nota.getORIGEM_NOTA());
		valores.put("TIPO_MOVIMENTACAO", nota.getTIPO_MOVIMENTACAO());
		valores.put("TIPO_OPERACAO", nota.getTIPO_OPERACAO());
		valores.put("FINALIDADE_EMISSAO", nota.getFINALIDADE_EMISSAO());
		valores.put("DATA_DIGITACAO", nota.getDATA_DIGITACAO());
		valores.put("RESPONSAVEL", nota.getRESPONSAVEL());
		valores.put("VENDEDOR", nota.getVENDEDOR());
		valores.put("LOCALIZACAO", nota.getLOCALIZACAO());
		valores.put("CFOP", nota.getCFOP());
		valores.put("NATUREZA_OPERACAO", nota.getNATUREZA_OPERACAO());
		valores.put("DATA_EMISSAO", nota.getDATA_EMISSAO());
		valores.put("CANAL_VENDA", nota.getCANAL_VENDA());
		valores.put("CONSUMIDOR_FINAL", nota.getCONSUMIDOR_FINAL());

		valores.put("UNIDADE", nota.getUNIDADE());
		valores.put("UNIDADE_RAZAO_SOCIAL", nota.getUNIDADE_RAZAO_SOCIAL());
		valores.put("UNIDADE_NOME_FANTASIA", nota.getUNIDADE_NOME_FANTASIA());
		valores.put("UNIDADE_CNPJ", nota.getUNIDADE_CNPJ());
		valores.put("UNIDADE_INSCRICAO_ESTADUAL", nota.getUNIDADE_INSCRICAO_ESTADUAL());
		// Left out when blank, so the column keeps its table default instead of receiving an empty
		// value.
		if (StringUtils.isNotBlank(nota.getUNIDADE_INSCRICAO_ESTADUAL_ST())) {
			valores.put("UNIDADE_INSCRICAO_ESTADUAL_ST", nota.getUNIDADE_INSCRICAO_ESTADUAL_ST());
		}
		valores.put("UNIDADE_INSCRICAO_MUNICIPAL", nota.getUNIDADE_INSCRICAO_MUNICIPAL());
		valores.put("UNIDADE_CNAE", nota.getUNIDADE_CNAE());
		valores.put("UNIDADE_REGIME_TRIBUTARIO", nota.getUNIDADE_REGIME_TRIBUTARIO());
		valores.put("UNIDADE_ENDERECO", nota.getUNIDADE_ENDERECO());
		valores.put("UNIDADE_ENDERECO_PAIS", nota.getUNIDADE_ENDERECO_PAIS());
		valores.put("UNIDADE_ENDERECO_PAIS_CODIGO_BACEN", nota.getUNIDADE_ENDERECO_PAIS_CODIGO_BACEN());
		valores.put("UNIDADE_ENDERECO_PAIS_NOME", nota.getUNIDADE_ENDERECO_PAIS_NOME());
		valores.put("UNIDADE_ENDERECO_ESTADO", nota.getUNIDADE_ENDERECO_ESTADO());
		valores.put("UNIDADE_ENDERECO_ESTADO_IBGE", nota.getUNIDADE_ENDERECO_ESTADO_IBGE());
		valores.put("UNIDADE_ENDERECO_ESTADO_SIGLA", nota.getUNIDADE_ENDERECO_ESTADO_SIGLA());
		valores.put("UNIDADE_ENDERECO_CIDADE", nota.getUNIDADE_ENDERECO_CIDADE());
		valores.put("UNIDADE_ENDERECO_CIDADE_IBGE", nota.getUNIDADE_ENDERECO_CIDADE_IBGE());
		valores.put("UNIDADE_ENDERECO_CIDADE_NOME", nota.getUNIDADE_ENDERECO_CIDADE_NOME());
		valores.put("UNIDADE_ENDERECO_CEP", nota.getUNIDADE_ENDERECO_CEP());
		valores.put("UNIDADE_ENDERECO_LOGRADOURO", nota.getUNIDADE_ENDERECO_LOGRADOURO());
		valores.put("UNIDADE_ENDERECO_NUMERO", nota.getUNIDADE_ENDERECO_NUMERO());
		valores.put("UNIDADE_ENDERECO_COMPLEMENTO", nota.getUNIDADE_ENDERECO_COMPLEMENTO());
		valores.put("UNIDADE_ENDERECO_BAIRRO", nota.getUNIDADE_ENDERECO_BAIRRO());
		valores.put("UNIDADE_EMAIL", nota.getUNIDADE_EMAIL());
		valores.put("UNIDADE_TELEFONE", nota.getUNIDADE_TELEFONE());
		valores.put("UNIDADE_CSC_CODIGO", nota.getUNIDADE_CSC_CODIGO());
		valores.put("UNIDADE_CSC_NUMERO", nota.getUNIDADE_CSC_NUMERO());
		valores.put("UNIDADE_SAT_SIGN_AC", nota.getUNIDADE_SAT_SIGN_AC());

		// A blank recipient is stored as SQL NULL rather than as empty text.
		if (StringUtils.isBlank(nota.getDESTINATARIO())) {
			valores.putNull("DESTINATARIO");
		} else {
			valores.put("DESTINATARIO", nota.getDESTINATARIO());
		}

		valores.put("DESTINATARIO_TIPO_PESSOA", nota.getDESTINATARIO_TIPO_PESSOA());
		valores.put("DESTINATARIO_NOME", nota.getDESTINATARIO_NOME());
		valores.put("DESTINATARIO_DOCUMENTO", nota.getDESTINATARIO_DOCUMENTO());
		valores.put("DESTINATARIO_DOCUMENTO2", nota.getDESTINATARIO_DOCUMENTO2());
		valores.put("DESTINATARIO_ICMS_NAO_CONTRIBUINTE", nota.getDESTINATARIO_ICMS_NAO_CONTRIBUINTE());
		valores.put("DESTINATARIO_SUFRAMA", nota.getDESTINATARIO_SUFRAMA());
		valores.put("DESTINATARIO_ORGAO_PUBLICO", nota.getDESTINATARIO_ORGAO_PUBLICO());

		// Uses isEmpty, unlike the isBlank test above: a whitespace-only address is stored as it
		// is and only an empty or null one becomes NULL.
		if (StringUtils.isEmpty(nota.getDESTINATARIO_ENDERECO())) {
			valores.putNull("DESTINATARIO_ENDERECO");
		} else {
			valores.put("DESTINATARIO_ENDERECO", nota.getDESTINATARIO_ENDERECO());
		}

		valores.put("DESTINATARIO_ENDERECO_PAIS", nota.getDESTINATARIO_ENDERECO_PAIS());
		valores.put("DESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN", nota.getDESTINATARIO_ENDERECO_PAIS_CODIGO_BACEN());
		valores.put("DESTINATARIO_ENDERECO_PAIS_NOME", nota.getDESTINATARIO_ENDERECO_PAIS_NOME());
		valores.put("DESTINATARIO_ENDERECO_ESTADO", nota.getDESTINATARIO_ENDERECO_ESTADO());
		valores.put("DESTINATARIO_ENDERECO_ESTADO_IBGE", nota.getDESTINATARIO_ENDERECO_ESTADO_IBGE());
		valores.put("DESTINATARIO_ENDERECO_ESTADO_SIGLA", nota.getDESTINATARIO_ENDERECO_ESTADO_SIGLA());
		valores.put("DESTINATARIO_ENDERECO_CIDADE", nota.getDESTINATARIO_ENDERECO_CIDADE());
		valores.put("DESTINATARIO_ENDERECO_CIDADE_IBGE", nota.getDESTINATARIO_ENDERECO_CIDADE_IBGE());
		valores.put("DESTINATARIO_ENDERECO_CIDADE_NOME", nota.getDESTINATARIO_ENDERECO_CIDADE_NOME());
		valores.put("DESTINATARIO_ENDERECO_CEP", nota.getDESTINATARIO_ENDERECO_CEP());
		valores.put("DESTINATARIO_ENDERECO_LOGRADOURO", nota.getDESTINATARIO_ENDERECO_LOGRADOURO());
		valores.put("DESTINATARIO_ENDERECO_NUMERO", nota.getDESTINATARIO_ENDERECO_NUMERO());
		valores.put("DESTINATARIO_ENDERECO_COMPLEMENTO", nota.getDESTINATARIO_ENDERECO_COMPLEMENTO());
		valores.put("DESTINATARIO_ENDERECO_BAIRRO", nota.getDESTINATARIO_ENDERECO_BAIRRO());
		valores.put("DESTINATARIO_EMAIL", nota.getDESTINATARIO_EMAIL());
		valores.put("DESTINATARIO_TELEFONE", nota.getDESTINATARIO_TELEFONE());

		valores.put("TRANSPORTE_FRETE_MODALIDADE", nota.getTRANSPORTE_FRETE_MODALIDADE());
		valores.put("TRANSPORTE_DATA_SAIDA", nota.getTRANSPORTE_DATA_SAIDA());
		// The decimal getters read with toString must not return null; a null one throws and
		// aborts the insert.
		valores.put("TRANSPORTE_FRETE_VALOR", nota.getTRANSPORTE_FRETE_VALOR().toString());
		valores.put("TRANSPORTE_TRANSPORTADORA", nota.getTRANSPORTE_TRANSPORTADORA());
		valores.put("TRANSPORTE_TRANSPORTADORA_DOCUMENTO", nota.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO());
		valores.put("TRANSPORTE_TRANSPORTADORA_DOCUMENTO2", nota.getTRANSPORTE_TRANSPORTADORA_DOCUMENTO2());
		valores.put("TRANSPORTE_TRANSPORTADORA_NOME", nota.getTRANSPORTE_TRANSPORTADORA_NOME());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_PAIS_NOME());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_ESTADO_SIGLA());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_CIDADE_NOME());
		valores.put("TRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO", nota.getTRANSPORTE_TRANSPORTADORA_ENDERECO_LOGRADOURO());
		valores.put("TRANSPORTE_VEICULO_PLACA", nota.getTRANSPORTE_VEICULO_PLACA());
		valores.put("TRANSPORTE_VEICULO_ESTADO", nota.getTRANSPORTE_VEICULO_ESTADO());
		valores.put("TRANSPORTE_VEICULO_ESTADO_SIGLA", nota.getTRANSPORTE_VEICULO_ESTADO_SIGLA());
		valores.put("TRANSPORTE_VEICULO_ESTADO_IBGE", nota.getTRANSPORTE_VEICULO_ESTADO_IBGE());

		valores.put("IMPOSTO_ICMS_GERAR_CREDITO", nota.getIMPOSTO_ICMS_GERAR_CREDITO());
		valores.put("IMPOSTO_ICMS_BASE", nota.getIMPOSTO_ICMS_BASE().toString());
		valores.put("IMPOSTO_ICMS_VALOR", nota.getIMPOSTO_ICMS_VALOR().toString());
		valores.put("IMPOSTO_ICMS_ST_BASE", nota.getIMPOSTO_ICMS_ST_BASE().toString());
		valores.put("IMPOSTO_ICMS_ST_VALOR", nota.getIMPOSTO_ICMS_ST_VALOR().toString());
		valores.put("IMPOSTO_FCP_BASE", nota.getIMPOSTO_FCP_BASE().toString());
		valores.put("IMPOSTO_FCP_VALOR", nota.getIMPOSTO_FCP_VALOR().toString());
		valores.put("IMPOSTO_FCP_ST_VALOR", nota.getIMPOSTO_FCP_ST_VALOR().toString());
		valores.put("IMPOSTO_FCP_ST_RETIDO_VALOR", nota.getIMPOSTO_FCP_ST_RETIDO_VALOR().toString());
		valores.put("IMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP", nota.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_FCP().toString());
		valores.put("IMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO", nota.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_DESTINO().toString());
		valores.put("IMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM", nota.getIMPOSTO_ICMS_INTERESTADUAL_VALOR_ORIGEM().toString());
		valores.put("IMPOSTO_IPI_BASE", nota.getIMPOSTO_IPI_BASE().toString());
		valores.put("IMPOSTO_IPI_VALOR", nota.getIMPOSTO_IPI_VALOR().toString());
		valores.put("IMPOSTO_PIS_BASE", nota.getIMPOSTO_PIS_BASE().toString());
		valores.put("IMPOSTO_PIS_VALOR", nota.getIMPOSTO_PIS_VALOR().toString());
		valores.put("IMPOSTO_COFINS_BASE", nota.getIMPOSTO_COFINS_BASE().toString());
		valores.put("IMPOSTO_COFINS_VALOR", nota.getIMPOSTO_COFINS_VALOR().toString());
		// These two values and ICMS_DESONERADO below go through a new BigDecimalEx first and are
		// then written in its text form, unlike the neighbouring totals.
		valores.put("IMPOSTO_PIS_RETIDO", new BigDecimalEx(nota.getIMPOSTO_PIS_RETIDO()).toString());
		valores.put("IMPOSTO_COFINS_RETIDO", new BigDecimalEx(nota.getIMPOSTO_COFINS_RETIDO()).toString());

		valores.put("IMPOSTO_TOTAL_TRIBUTOS_EXIBIR", nota.getIMPOSTO_TOTAL_TRIBUTOS_EXIBIR());
		valores.put("IMPOSTO_TOTAL_TRIBUTOS_VALOR", nota.getIMPOSTO_TOTAL_TRIBUTOS_VALOR().toString());
		valores.put("IMPOSTO_TOTAL_TRIBUTOS_FEDERAIS", nota.getIMPOSTO_TOTAL_TRIBUTOS_FEDERAIS().toString());
		valores.put("IMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS", nota.getIMPOSTO_TOTAL_TRIBUTOS_ESTADUAIS().toString());
		valores.put("IMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS", nota.getIMPOSTO_TOTAL_TRIBUTOS_MUNICIPAIS().toString());

		// The item count is converted with converterDecimal, so it is written in BigDecimalEx's
		// text form.
		valores.put("QUANTIDADE_ITENS", converterDecimal(nota.getQUANTIDADE_ITENS()));
		valores.put("TOTAL_PRODUTOS_BRUTO", nota.getTOTAL_PRODUTOS_BRUTO().toString());
		valores.put("TOTAL_PRODUTOS", nota.getTOTAL_PRODUTOS().toString());
		valores.put("TOTAL_DESCONTO", nota.getTOTAL_DESCONTO().toString());
		valores.put("TOTAL_ACRESCIMO", nota.getTOTAL_ACRESCIMO().toString());
		valores.put("TOTAL", nota.getTOTAL().toString());
		valores.put("TOTAL_PAGO", nota.getTOTAL_PAGO().toString());
		valores.put("TROCO", nota.getTROCO().toString());

		valores.put("IMPOSTO_ICMS_DESONERADO_VALOR", new BigDecimalEx(nota.getIMPOSTO_ICMS_DESONERADO_VALOR()).toString());
		// An empty emitter is stored as NULL; only null or "" count as empty here.
		if (StringUtils.isEmpty(nota.getEMISSOR())) {
			valores.putNull("EMISSOR");
		} else {
			valores.put("EMISSOR", nota.getEMISSOR());
		}
		
		// Left out when blank, so the column keeps its default.
		if (!StringUtils.isBlank(nota.getFATURA_NUMERO()))
			valores.put("FATURA_NUMERO", nota.getFATURA_NUMERO());

		db.getDatabase().insertOrThrow("notas_fiscais_emitidas", null, valores);
	}

	/**
	 * Parses a decimal given as text with BigDecimalEx and returns its text form, so the column
	 * gets that form and not the raw input.
	 */
	private String converterDecimal(String valor) {
		BigDecimalEx bigDecimalEx = new BigDecimalEx(valor);
		return bigDecimalEx.toString();
	}

	/**
	 * Inserts one item row. UNIDADE comes from the current seller's configuration rather than from
	 * the note, and STATUS follows the note code as in the header.
	 */
	private void salvarNotaItem(String codigoNota, BNNotaFiscalItem item) {
		ContentValues valores = new ContentValues();

		if (Utils.isCodigoOffline(codigoNota)) {
			valores.put("STATUS", "1");
		} else {
			valores.put("STATUS", "0");
		}

		valores.put("CODIGO", item.getCODIGO());
		valores.put("UNIDADE", Configuracoes.instance.getVendedor().getUNIDADE());
		valores.put("NOTA_FISCAL", codigoNota);
		valores.put("ITEM", item.getITEM());
		valores.put("CFOP", item.getCFOP());
		valores.put("PRODUTO", item.getPRODUTO());
		valores.put("GRADE", item.getGRADE());
		valores.put("PRODUTO_TIPO", item.getPRODUTO_TIPO());
		valores.put("PRODUTO_CODIGO", item.getPRODUTO_CODIGO());
		valores.put("PRODUTO_ORIGEM", item.getPRODUTO_ORIGEM());
		valores.put("PRODUTO_NOME", item.getPRODUTO_NOME());
		valores.put("PRODUTO_FABRICACAO_PROPRIA", item.getPRODUTO_FABRICACAO_PROPRIA());
		valores.put("PRODUTO_CODIGO_BARRAS", item.getPRODUTO_CODIGO_BARRAS());
		valores.put("PRODUTO_UNIDADE_MEDIDA", item.getPRODUTO_UNIDADE_MEDIDA());
		valores.put("PRODUTO_NCM", item.getPRODUTO_NCM());
		valores.put("PRODUTO_CEST", item.getPRODUTO_CEST());
		valores.put("PRODUTO_CODIGO_BENEFICIO_FISCAL", item.getPRODUTO_CODIGO_BENEFICIO_FISCAL());
		valores.put("FICHA_CONTEUDO_IMPORTACAO", item.getFICHA_CONTEUDO_IMPORTACAO());
		valores.put("PRODUTO_COMBUSTIVEL_CODIGO_ANP", item.getPRODUTO_COMBUSTIVEL_CODIGO_ANP());
		valores.put("PRODUTO_COMBUSTIVEL_DESCRICAO_ANP", item.getPRODUTO_COMBUSTIVEL_DESCRICAO_ANP());
		valores.put("PRODUTO_GLP_PERCENTUAL_DERIVADO", item.getPRODUTO_GLP_PERCENTUAL_DERIVADO());
		valores.put("PRODUTO_GLP_PERCENTUAL_NACIONAL", item.getPRODUTO_GLP_PERCENTUAL_NACIONAL());
		valores.put("PRODUTO_GLP_PERCENTUAL_IMPORTADO", item.getPRODUTO_GLP_PERCENTUAL_IMPORTADO());
		valores.put("PRODUTO_GLP_VALOR_PARTIDA", item.getPRODUTO_GLP_VALOR_PARTIDA());
		// Quantity, unit price and insurance arrive as text and are converted here; the other
		// amounts are decimal objects written with toString.
		valores.put("QUANTIDADE", converterDecimal(item.getQUANTIDADE()));
		valores.put("VALOR_UNITARIO", converterDecimal(item.getVALOR_UNITARIO()));
		valores.put("PERCENTUAL_RATEIO", item.getPERCENTUAL_RATEIO().toString());
		valores.put("DESCONTO_TOTAL", item.getDESCONTO_TOTAL().toString());
		valores.put("ACRESCIMO_TOTAL", item.getACRESCIMO_TOTAL().toString());
		valores.put("FRETE", item.getFRETE().toString());
		valores.put("SEGURO", converterDecimal(item.getSEGURO()));
		valores.put("TOTAL_BRUTO", item.getTOTAL_BRUTO().toString());
		valores.put("TOTAL_ITEM", item.getTOTAL_ITEM().toString());
		valores.put("TOTAL_NOTA", item.getTOTAL_NOTA().toString());
		valores.put("SOMAR_TOTAL_NOTA", item.getSOMAR_TOTAL_NOTA());
		valores.put("ATENDIMENTO", item.getATENDIMENTO());
		valores.put("ATENDIMENTO_ITEM", item.getATENDIMENTO_ITEM());
		valores.put("DADOS_COMPLEMENTARES", item.getDADOS_COMPLEMENTARES());
		valores.put("INFORMACAO_ADICIONAL", item.getINFORMACAO_ADICIONAL());
		valores.put("OPERACAO_FISCAL", item.getOPERACAO_FISCAL());
		valores.put("QUANTIDADE_TRIBUTAVEL", item.getQUANTIDADE_TRIBUTAVEL());
		valores.put("UNIDADE_MEDIDA_TRIBUTAVEL", item.getUNIDADE_MEDIDA_TRIBUTAVEL());

		db.getDatabase().insertOrThrow("notas_fiscais_emitidas_itens", null, valores);
	}

	/**
	 * Writes the item's IPI row only when its CST is non-empty; otherwise the item has no IPI row
	 * and getNotaFiscalItens finds none for it. The row CODIGO is a new random UUID each time, so
	 * it never matches the item's own code.
	 */
	private void salvarNotaItemImpostoIPI(String codigoNota, BNNotaFiscalItem item) {
		if (!item.getIPI().getCST().isEmpty()) {
			ContentValues valores = new ContentValues();

			if (Utils.isCodigoOffline(codigoNota)) {
				valores.put("STATUS", "1");
			} else {
				valores.put("STATUS", "0");
			}

			valores.put("CODIGO", UUID.randomUUID().toString());
			valores.put("NOTA_FISCAL", codigoNota);
			valores.put("ITEM", item.getITEM());
			valores.put("CST", item.getIPI().getCST());
			valores.put("BASE", item.getIPI().getBASE().toString());
			valores.put("ALIQUOTA", item.getIPI().getALIQUOTA().toString());
			valores.put("VALOR_UNIDADE", item.getIPI().getVALOR_UNIDADE().toString());
			valores.put("VALOR", item.getIPI().getVALOR().toString());
			valores.put("CODIGO_ENQUADRAMENTO", item.getIPI().getCODIGO_ENQUADRAMENTO());

			db.getDatabase().insertOrThrow("notas_fiscais_emitidas_itens_imposto_ipi", null, valores);
		}
	}

	/**
	 * Writes the item's ICMS row on every call, unlike IPI, so item.getICMS() and each decimal
	 * read with toString must be non-null. The row gets a fresh random UUID as CODIGO.
	 */
	private void salvarNotaItemImpostoICMS(String codigoNota, BNNotaFiscalItem item) {
		ContentValues valores = new ContentValues();

		if (Utils.isCodigoOffline(codigoNota)) {
			valores.put("STATUS", "1");
		} else {
			valores.put("STATUS", "0");
		}

		valores.put("CODIGO", UUID.randomUUID().toString());
		valores.put("NOTA_FISCAL", codigoNota);
		valores.put("ITEM", item.getITEM());
		valores.put("CST_CSOSN", item.getICMS().getCST_CSOSN());
		valores.put("DESTACAR", item.getICMS().getDESTACAR());
		valores.put("SIMPLES_NACIONAL", item.getICMS().getSIMPLES_NACIONAL());
		valores.put("MODALIDADE", item.getICMS().getMODALIDADE());
		valores.put("BASE", item.getICMS().getBASE().toString());
		valores.put("ALIQUOTA", item.getICMS().getALIQUOTA().toString());
		valores.put("ALIQUOTA_REDUCAO", item.getICMS().getALIQUOTA_REDUCAO().toString());
		valores.put("VALOR", item.getICMS().getVALOR().toString());
		valores.put("ST_ORIGEM_BASE", item.getICMS().getST_ORIGEM_BASE());
		valores.put("ST_MODALIDADE", item.getICMS().getST_MODALIDADE());
		valores.put("ST_BASE", item.getICMS().getST_BASE().toString());
		valores.put("ST_ALIQUOTA", item.getICMS().getST_ALIQUOTA().toString());
		valores.put("ST_ALIQUOTA_REDUCAO", item.getICMS().getST_ALIQUOTA_REDUCAO().toString());
		valores.put("ST_MVA", item.getICMS().getST_MVA().toString());
		valores.put("ST_MVA_AJUSTAR", item.getICMS().getST_MVA_AJUSTAR());
		valores.put("ST_MVA_AJUSTADA", item.getICMS().getST_MVA_AJUSTADA().toString());
		valores.put("ST_VALOR", item.getICMS().getST_VALOR().toString());
		valores.put("ST_RETIDO_BASE", item.getICMS().getST_RETIDO_BASE().toString());
		valores.put("ST_RETIDO_VALOR", item.getICMS().getST_RETIDO_VALOR().toString());
		valores.put("CREDITO_PERCENTUAL", item.getICMS().getCREDITO_PERCENTUAL().toString());
		valores.put("CREDITO_VALOR", item.getICMS().getCREDITO_VALOR().toString());
		valores.put("FCP_BASE", item.getICMS().getFCP_BASE().toString());
		valores.put("FCP_ALIQUOTA", item.getICMS().getFCP_ALIQUOTA());
		valores.put("FCP_VALOR", item.getICMS().getFCP_VALOR().toString());
		valores.put("FCP_ALIQUOTA_ST", item.getICMS().getFCP_ALIQUOTA_ST());
		valores.put("FCP_ST_VALOR", item.getICMS().getFCP_ST_VALOR().toString());
		valores.put("INTERESTADUAL_BASE", item.getICMS().getINTERESTADUAL_BASE().toString());
		valores.put("INTERESTADUAL_FCP_ALIQUOTA", item.getICMS().getINTERESTADUAL_FCP_ALIQUOTA());
		valores.put("INTERESTADUAL_FCP_VALOR", item.getICMS().getINTERESTADUAL_FCP_VALOR().toString());
		valores.put("INTERESTADUAL_ALIQUOTA", item.getICMS().getINTERESTADUAL_ALIQUOTA().toString());
		valores.put("INTERESTADUAL_ALIQUOTA_DESTINO", item.getICMS().getINTERESTADUAL_ALIQUOTA_DESTINO());
		valores.put("INTERESTADUAL_ALIQUOTA_PARTILHA", item.getICMS().getINTERESTADUAL_ALIQUOTA_PARTILHA().toString());
		valores.put("INTERESTADUAL_VALOR_DESTINO", item.getICMS().getINTERESTADUAL_VALOR_DESTINO().toString());
		valores.put("INTERESTADUAL_VALOR_ORIGEM", item.getICMS().getINTERESTADUAL_VALOR_ORIGEM().toString());
		valores.put("ST_RETIDO_ALIQUOTA", item.getICMS().getST_RETIDO_ALIQUOTA().toString());
		valores.put("FCP_ST_RETIDO_BASE", item.getICMS().getFCP_ST_RETIDO_BASE().toString());
		valores.put("FCP_ST_RETIDO_ALIQUOTA", item.getICMS().getFCP_ST_RETIDO_ALIQUOTA().toString());
		valores.put("FCP_ST_RETIDO_VALOR", item.getICMS().getFCP_ST_RETIDO_VALOR().toString());
		valores.put("DIFERIMENTO_ALIQUOTA", item.getICMS().getDIFERIMENTO_ALIQUOTA().toString());
		valores.put("DIFERIMENTO_VALOR", item.getICMS().getDIFERIMENTO_VALOR().toString());
		valores.put("VALOR_ICMS_OPERACAO", item.getICMS().getVALOR_ICMS_OPERACAO().toString());
		valores.put("MOTIVO_DESONERACAO", item.getICMS().getMOTIVO_DESONERACAO());
		valores.put("VALOR_DESONERADO", item.getICMS().getVALOR_DESONERADO().toString());
		valores.put("FCP_DIFERIMENTO_ALIQUOTA", item.getICMS().getFCP_DIFERIMENTO_ALIQUOTA().toString());
		valores.put("FCP_DIFERIMENTO_VALOR", item.getICMS().getFCP_DIFERIMENTO_VALOR().toString());
		valores.put("AD_REM_RETIDO_ALIQUOTA", item.getICMS().getAD_REM_RETIDO_ALIQUOTA().toString());

		db.getDatabase().insertOrThrow("notas_fiscais_emitidas_itens_imposto_icms", null, valores);
	}

	/**
	 * Writes the PIS, COFINS and tax-total row for the item on every call, keyed by a fresh random
	 * UUID; the bean and its decimal fields must be non-null.
	 */
	private void salvarNotaItemImpostoOutros(String codigoNota, BNNotaFiscalItem item) {
		ContentValues valores = new ContentValues();

		if (Utils.isCodigoOffline(codigoNota)) {
			valores.put("STATUS", "1");
		} else {
			valores.put("STATUS", "0");
		}

		valores.put("CODIGO", UUID.randomUUID().toString());
		valores.put("NOTA_FISCAL", codigoNota);
		valores.put("ITEM", item.getITEM());
		valores.put("PIS_CST", item.getOUTROS_IMPOSTOS().getPIS_CST());
		valores.put("PIS_TIPO_CALCULO", item.getOUTROS_IMPOSTOS().getPIS_TIPO_CALCULO());
		valores.put("PIS_BASE", item.getOUTROS_IMPOSTOS().getPIS_BASE().toString());
		valores.put("PIS_ALIQUOTA", item.getOUTROS_IMPOSTOS().getPIS_ALIQUOTA().toString());
		valores.put("PIS_QUANTIDADE", item.getOUTROS_IMPOSTOS().getPIS_QUANTIDADE().toString());
		valores.put("PIS_VALOR", item.getOUTROS_IMPOSTOS().getPIS_VALOR().toString());
		valores.put("COFINS_CST", item.getOUTROS_IMPOSTOS().getCOFINS_CST());
		valores.put("COFINS_TIPO_CALCULO", item.getOUTROS_IMPOSTOS().getCOFINS_TIPO_CALCULO());
		valores.put("COFINS_BASE", item.getOUTROS_IMPOSTOS().getCOFINS_BASE().toString());
		valores.put("COFINS_ALIQUOTA", item.getOUTROS_IMPOSTOS().getCOFINS_ALIQUOTA().toString());
		valores.put("COFINS_QUANTIDADE", item.getOUTROS_IMPOSTOS().getCOFINS_QUANTIDADE().toString());
		valores.put("COFINS_VALOR", item.getOUTROS_IMPOSTOS().getCOFINS_VALOR().toString());

		valores.put("TOTAL_TRIBUTOS_TIPO", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_TIPO());
		valores.put("TOTAL_TRIBUTOS_VALOR", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_VALOR().toString());
		valores.put("TOTAL_TRIBUTOS_PERCENTUAL", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_PERCENTUAL().toString());
		valores.put("TOTAL_TRIBUTOS", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS().toString());
		valores.put("TOTAL_TRIBUTOS_FEDERAIS", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_FEDERAIS().toString());
		valores.put("TOTAL_TRIBUTOS_ESTADUAIS", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_ESTADUAIS().toString());
		valores.put("TOTAL_TRIBUTOS_MUNICIPAIS", item.getOUTROS_IMPOSTOS().getTOTAL_TRIBUTOS_MUNICIPAIS().toString());

		db.getDatabase().insertOrThrow("notas_fiscais_emitidas_itens_imposto_outros", null, valores);
	}

	/**
	 * Inserts the atendimento-to-note link with the note's series and number. Any SQLException,
	 * such as a link that already exists, is swallowed, so the surrounding save carries on.
	 */
	private void associarAtendimento(String codigoAtendimento, BNNotaFiscal nota) {
		try {
			ContentValues valores = new ContentValues();

			valores.put("ATENDIMENTO", codigoAtendimento);
			valores.put("NOTA_FISCAL", nota.getCODIGO());
			valores.put("NOTA_FISCAL_SERIE", nota.getSERIE());
			valores.put("NOTA_FISCAL_NUMERO", nota.getNUMERO());

			db.getDatabase().insertOrThrow("atendimentos_notas_fiscais_emitidas", null, valores);
		} catch (SQLException ex) {
			//ignore
		}
	}

	/**
	 * Marks the atendimento as having a note: SITUACAO becomes '2' and STATUS becomes '2' unless
	 * it is '1'. A history entry is added only when ORIGEM_NOTA is "2".
	 */
	private void atualizaAtendimentoAoBaixarNota(String codigoAtendimento, BNNotaFiscal nota) {
		String sql = "UPDATE atendimentos SET ";
		// Example: an atendimento with STATUS '0' ends with '2', one with '1' keeps '1'.
		sql += "  STATUS = CASE WHEN STATUS = '1' THEN '1' ELSE '2' END, ";
		sql += "  SITUACAO = '2' ";
		sql += "WHERE (CODIGO = ?)";

		SQLiteStatement sqlInsert = db.getDatabase().compileStatement(sql);
		sqlInsert.bindString(1, codigoAtendimento);
		sqlInsert.execute();

		//adiciona histórico de nota emitida em contingência
		if (nota.getORIGEM_NOTA().equals("2")) {
			BNAtendimentoHistorico historico = new BNAtendimentoHistorico();
			historico.setSTATUS("1");
			historico.setATENDIMENTO(codigoAtendimento);
			historico.setTIPO("6");
			historico.setOBSERVACAO("Nota emitida em contingência: série " + nota.getSERIE() + " - número " + nota.getNUMERO());
			historico.setPERMISSAO("2");
			db.inserirAtendimentoHistorico(historico);
		}
	}

	/**
	 * Inserts each payment and then its installments. Payments or installments with a blank code
	 * are skipped. Card type and brand are stored only when MEIO_PAGAMENTO_TIPO is "C".
	 */
	private void salvarNotaPagamentos(BNNotaFiscal nota) {
		for (BNNotaFiscalPagamento pagamento : nota.getPAGAMENTOS()) {
			if (StringUtils.isBlank(pagamento.getCODIGO()))
				continue;
			
			ContentValues valores = new ContentValues();

			if (Utils.isCodigoOffline(nota.getCODIGO())) {
				valores.put("STATUS", "1");
			} else {
				valores.put("STATUS", "0");
			}

			valores.put("CODIGO", pagamento.getCODIGO());
			valores.put("NOTA_FISCAL", nota.getCODIGO());
			valores.put("UNIDADE", Configuracoes.instance.getVendedor().getUNIDADE());
			valores.put("MEIO_PAGAMENTO", pagamento.getMEIO_PAGAMENTO());
			valores.put("CONDICAO_PAGAMENTO", pagamento.getCONDICAO_PAGAMENTO());

			valores.put("MEIO_PAGAMENTO_TIPO", pagamento.getMEIO_PAGAMENTO_TIPO());

			if (pagamento.getMEIO_PAGAMENTO_TIPO().equals("C")) {
				valores.put("CARTAO_TIPO", pagamento.getCARTAO_TIPO());
				valores.put("CARTAO_BANDEIRA", pagamento.getCARTAO_BANDEIRA());
			}

			db.getDatabase().insertOrThrow("notas_fiscais_emitidas_pagamentos", null, valores);

			for (BNNotaFiscalPagamentoParcela parcela : pagamento.getPARCELAS()) {
				if (StringUtils.isBlank(parcela.getCODIGO()))
					continue;
				
				// The same ContentValues is reused, so it is cleared to keep payment-only columns
				// such as MEIO_PAGAMENTO out of the installment row.
				valores.clear();

				if (Utils.isCodigoOffline(nota.getCODIGO())) {
					valores.put("STATUS", "1");
				} else {
					valores.put("STATUS", "0");
				}

				valores.put("CODIGO", parcela.getCODIGO());
				valores.put("NOTA_FISCAL", nota.getCODIGO());
				valores.put("UNIDADE", Configuracoes.instance.getVendedor().getUNIDADE());
				valores.put("PAGAMENTO", pagamento.getCODIGO());
				valores.put("NUMERO", parcela.getNUMERO());
				valores.put("DATA_VENCIMENTO", parcela.getDATA_VENCIMENTO());
				valores.put("VALOR", converterDecimal(parcela.getVALOR()));

				// Each installment is tied both to the note and to its payment code, which is how
				// getNotaFiscalPagamentos finds it again.
				db.getDatabase().insertOrThrow("notas_fiscais_emitidas_pagamentos_parcelas", null, valores);
			}
		}
	}

	/**
	 * Inserts one row per transport volume; quantities and weights are converted with
	 * converterDecimal before storing.
	 */
	private void salvarNotaTransporteVolumes(BNNotaFiscal nota) {
		for (BNNotaFiscalTransporteVolume volume : nota.getTRANSPORTE_VOLUMES()) {
			ContentValues valores = new ContentValues();

			if (Utils.isCodigoOffline(nota.getCODIGO())) {
				valores.put("STATUS", "1");
			} else {
				valores.put("STATUS", "0");
			}

			valores.put("CODIGO", volume.getCODIGO());
			valores.put("NOTA_FISCAL", nota.getCODIGO());
			valores.put("QUANTIDADE", converterDecimal(volume.getQUANTIDADE()));
			valores.put("ESPECIE", volume.getESPECIE());
			valores.put("MARCA", volume.getMARCA());
			valores.put("NUMERACAO", volume.getNUMERACAO());
			valores.put("PESO_LIQUIDO", converterDecimal(volume.getPESO_LIQUIDO()));
			valores.put("PESO_BRUTO", converterDecimal(volume.getPESO_BRUTO()));

			db.getDatabase().insertOrThrow("notas_fiscais_emitidas_transporte_volumes", null, valores);
		}
	}

	/**
	 * Inserts exactly one texts row per note, even when both search text and observation are null;
	 * getNotaFiscalTextos reads only the first row.
	 */
	private void salvarNotaTextos(BNNotaFiscal nota) {
		ContentValues valores = new ContentValues();

		valores.put("NOTA_FISCAL", nota.getCODIGO());
		valores.put("PESQUISA", nota.getPESQUISA());
		valores.put("OBSERVACAO", nota.getOBSERVACAO());

		db.getDatabase().insertOrThrow("notas_fiscais_emitidas_textos", null, valores);
	}

	/**
	 * Inserts one row per referenced key; a failing insert, such as a duplicate, is ignored and
	 * the loop goes on with the next key.
	 */
	private void salvarNotasReferenciadas(BNNotaFiscal nota) {
		for (String referencia : nota.getNFES_REFERENCIADAS()) {
			ContentValues valores = new ContentValues();

			valores.put("NOTA_FISCAL", nota.getCODIGO());
			valores.put("REFERENCIA", referencia);

			try {
				db.getDatabase().insertOrThrow("notas_fiscais_emitidas_referenciadas", null, valores);
			} catch (SQLException ex) {
				//ignora
			}
		}
	}

	/**
	 * Updates the note's NFe row or inserts one. STATUS is written as "1" or "0" from the note
	 * code, replacing any earlier value on update, and CPROD_CODIGO_BARRAS is always "N". The
	 * existence check matches either the note code or the access key, but the update only matches
	 * the note code.
	 */
	public void salvarDadosNFe(BNNotaFiscal nota) {
		ContentValues valores = new ContentValues();

		if (Utils.isCodigoOffline(nota.getCODIGO())) {
			valores.put("STATUS", "1");
		} else {
			valores.put("STATUS", "0");
		}

		valores.put("NOTA_FISCAL", nota.getCODIGO());
		valores.put("RESPONSAVEL", nota.getNFE().getRESPONSAVEL());
		valores.put("MODELO_DANFE", nota.getNFE().getMODELO_DANFE());
		valores.put("CPROD_CODIGO_BARRAS", "N");
		valores.put("VERSAO_SISTEMA", nota.getNFE().getVERSAO_SISTEMA());
		valores.put("CHAVE_ACESSO", nota.getNFE().getCHAVE_ACESSO());
		valores.put("XML", nota.getNFE().getXML());
		valores.put("PROTOCOLO", nota.getNFE().getPROTOCOLO());
		valores.put("PROTOCOLO_DATA", nota.getNFE().getPROTOCOLO_DATA());
		valores.put("CONTINGENCIA_DATA", nota.getNFE().getCONTINGENCIA_DATA());
		valores.put("CONTINGENCIA_JUSTIFICATIVA", nota.getNFE().getCONTINGENCIA_JUSTIFICATIVA());

		String sql = "SELECT STATUS FROM notas_fiscais_emitidas_nfe WHERE (NOTA_FISCAL = ?) ";
		sql += "  OR (CHAVE_ACESSO = ?) ";
		// A null access key is bound as the text "null" by String.valueOf, so the OR branch then
		// compares against that text.
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO(), String.valueOf(nota.getNFE().getCHAVE_ACESSO())});

		int atualizados = 0;

		if (cursor.moveToFirst()) {
			// If the only match was by access key under a different note code, this update changes
			// 0 rows and the insert below runs.
			atualizados = db.getDatabase().update("notas_fiscais_emitidas_nfe", valores, "NOTA_FISCAL=?", new String[]{nota.getCODIGO()});
		}

		if (atualizados == 0) {
			db.getDatabase().insertOrThrow("notas_fiscais_emitidas_nfe", null, valores);
		}

		cursor.close();
	}

	/**
	 * Marks the note as cancelled, both in the passed object (SITUACAO "C", NFe STATUS "19") and
	 * in the database. The NFe row gets the cancellation XML and status only if it exists. The
	 * header gets the situation, date and reason, and its STATUS turns to "2" only where it was
	 * "0".
	 */
	public void salvarNotaCancelada(BNNotaFiscal nota) {
		nota.setSITUACAO("C");
		nota.getNFE().setSTATUS("19");

		ContentValues valores = new ContentValues();
		valores.put("CANCELAMENTO_XML", nota.getNFE().getCANCELAMENTO_XML());
		valores.put("STATUS", nota.getNFE().getSTATUS());

		String sql = "SELECT STATUS FROM notas_fiscais_emitidas_nfe WHERE (NOTA_FISCAL = ?) ";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{nota.getCODIGO()});

		if (cursor.moveToFirst()) {
			db.getDatabase().update("notas_fiscais_emitidas_nfe", valores, "NOTA_FISCAL=?", new String[]{nota.getCODIGO()});
		}

		cursor.close();

		valores.clear();

		valores.put("SITUACAO", nota.getSITUACAO());
		valores.put("CANCELAMENTO_DATA", nota.getCANCELAMENTO_DATA());
		valores.put("CANCELAMENTO_JUSTIFICATIVA", nota.getCANCELAMENTO_JUSTIFICATIVA());

		db.getDatabase().update("notas_fiscais_emitidas", valores, "CODIGO=?", new String[]{nota.getCODIGO()});

		valores.clear();
		valores.put("STATUS", "2");

		// The STATUS='0' condition leaves headers with STATUS "1" untouched; the situation and
		// cancellation fields above were updated regardless.
		db.getDatabase().update("notas_fiscais_emitidas", valores, "CODIGO=? AND STATUS='0'", new String[]{nota.getCODIGO()});
	}

	/**
	 * Refreshes a note that is already stored. It sets the situation, ensures the atendimento link
	 * holds the current series and number, and writes the XML, access key and, when the XML
	 * carries an infProt block, the protocol number and receipt time. Foreign keys are turned off
	 * for the duration and turned back on in finally, even if a step throws.
	 */
	public void atualizarDadosNotaFiscal(String codigoAtendimento, BNNotaFiscal nota) throws JSONException {
		atualizarSituacaoNotaFiscal(nota.getCODIGO(), nota.getSITUACAO());

        db.getDatabase().execSQL("PRAGMA foreign_keys=OFF;");

        try {
            Cursor cursorCodigoAtendimento = db.getDatabase().rawQuery("SELECT * FROM atendimentos_notas_fiscais_emitidas WHERE (ATENDIMENTO = ?) " +
                    " AND (NOTA_FISCAL = ?)", new String[]{codigoAtendimento, nota.getCODIGO()});

            // With no link row for this atendimento and note, one is inserted; otherwise only its
            // series and number are updated.
            if (!cursorCodigoAtendimento.moveToFirst()) {
                db.getDatabase().execSQL("INSERT INTO atendimentos_notas_fiscais_emitidas ( ATENDIMENTO, NOTA_FISCAL, " +
                        "NOTA_FISCAL_SERIE, NOTA_FISCAL_NUMERO) VALUES (?, ?, ?, ?) ", new String[]{codigoAtendimento, nota.getCODIGO(),
                        nota.getSERIE(), nota.getNUMERO()});
            } else {
                String sqlAtendimentos = "UPDATE atendimentos_notas_fiscais_emitidas SET " +
                        "NOTA_FISCAL_SERIE = ?, " +
                        " NOTA_FISCAL_NUMERO = ? " +
                        "WHERE (ATENDIMENTO = ?)" +
                        "  AND (NOTA_FISCAL = ?)";

                db.getDatabase().execSQL(sqlAtendimentos, new String[]{nota.getSERIE(), nota.getNUMERO(),
                        codigoAtendimento, nota.getCODIGO()});
            }

            cursorCodigoAtendimento.close();


            // PrinterUtils.getTagValue returns the content of the named tag; an empty result means
            // the XML carries no protocol block and the else branch stores only XML and key.
            String tagProtocolo = PrinterUtils.getTagValue(nota.getNFE().getXML(), "infProt");

            if (!tagProtocolo.isEmpty()) {
                nota.getNFE().setPROTOCOLO(PrinterUtils.getTagValue(tagProtocolo, "nProt"));
                // Keeps the first 19 characters of dhRecbto, the date and time down to seconds,
                // and replaces the 'T' separator with a space, dropping any offset after them. A
                // value shorter than 19 characters makes substring throw
                // StringIndexOutOfBoundsException.
                nota.getNFE().setPROTOCOLO_DATA(PrinterUtils.getTagValue(tagProtocolo, "dhRecbto").substring(0, 19).replace("T", " "));

                // These UPDATEs touch only an existing NFe row; when the note has none, nothing is
                // written for it here.
                String sqlNotasFiscais = "UPDATE notas_fiscais_emitidas_nfe SET " +
                        "XML = ?, " +
                        " PROTOCOLO = ?, " +
                        " PROTOCOLO_DATA = ?, " +
                        " CHAVE_ACESSO = ? ";
                sqlNotasFiscais += "WHERE (NOTA_FISCAL = ?)";
                db.getDatabase().execSQL(sqlNotasFiscais, new String[]{nota.getNFE().getXML(), nota.getNFE().getPROTOCOLO(), nota.getNFE().getPROTOCOLO_DATA(),
                        nota.getNFE().getCHAVE_ACESSO(), nota.getCODIGO()});
            } else {
                db.getDatabase().execSQL("UPDATE notas_fiscais_emitidas_nfe SET XML = ?, CHAVE_ACESSO = ? WHERE (NOTA_FISCAL = ?)", new String[]{nota.getNFE().getXML(), nota.getNFE().getCHAVE_ACESSO(), nota.getCODIGO()});
            }
        } finally {
            db.getDatabase().execSQL("PRAGMA foreign_keys=ON;");
        }
	}

	/**
	 * Changes only SITUACAO; every other column, STATUS included, keeps its value.
	 */
	public void atualizarSituacaoNotaFiscal(String codigo, String situacao) {
		db.getDatabase().execSQL("UPDATE notas_fiscais_emitidas SET SITUACAO = ? WHERE (CODIGO = ?)", new String[]{situacao, codigo});
	}

	/**
	 * Records a cancellation without contacting any service: STATUS, cancelling responsible,
	 * reason and current local time are written, while SITUACAO is not changed. Filling
	 * CANCELAMENTO_RESPONSAVEL is what makes the note match getAtendimentoNotasFiscais searches
	 * that include 'C'.
	 */
	public void cancelarNotaOffline(String notaCodigo, String justificativa) {
		String sql = "UPDATE notas_fiscais_emitidas SET ";
		sql += " STATUS = ?, ";
		sql += " CANCELAMENTO_RESPONSAVEL = ?, ";
		sql += " CANCELAMENTO_JUSTIFICATIVA = ?, ";
		sql += " CANCELAMENTO_DATA = ? ";
		sql += "WHERE (CODIGO = ?)";

		// Codes longer than 11 characters get STATUS "1", shorter ones "2". Example: a
		// 36-character UUID code gives "1"; a 6-character code gives "2".
		String status = (notaCodigo.length() > 11 ? "1" : "2");
		String dataCancelamento = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

		db.getDatabase().execSQL(sql, new String[]{status, Configuracoes.instance.getVendedor().getCODIGO(), justificativa, dataCancelamento, notaCodigo});
	}

	/**
	 * Builds the additional-information text for a printed item. It walks the unit's active report
	 * entries for TABELA 1, loads each definition and chooses the value by its LEGENDA_TELA label.
	 * Each value becomes "legend: value" and the pieces are joined with ";". Labels with no case
	 * below add nothing.
	 */
	public String getItemInformacoesAdicionais(String pedido, BNAtendimentoItem item) {
		ArrayList<String> listaInformacoesAdicionais = new ArrayList<>();
		Cursor cursor;

		String sql = "SELECT ITEM, LEGENDA_RELATORIO FROM relatorios_dados_adicionais_itens WHERE (UNIDADE = ?) ";
		sql += "AND (TABELA = 1) ";
		sql += "AND (EXCLUIDO = 'N') ";
		cursor = db.getDatabase().rawQuery(sql, new String[]{String.valueOf(Configuracoes.instance.getVendedor().getUNIDADE())});

		if (cursor.moveToFirst()) {
			SoldanexDatabaseHelper soldanexDatabaseHelper = SoldanexDatabaseHelper.getInstance(context);

			do {
				// The definition is fetched by the entry's ITEM code through
				// SoldanexDatabaseHelper, a separate helper from the one in the db field.
				BNGeralRelatorioDadoAdicionalItem informacaoAdicional = soldanexDatabaseHelper.getGeralRelatorioDadoAdicionalItem(cursor.getString(0));

				if (informacaoAdicional.getSQL_QUERY() != null) {
					// replaceAll swaps every ":PRODUTO" in the stored query for this item's
					// product code before the query runs.
					informacaoAdicional.setSQL_QUERY(informacaoAdicional.getSQL_QUERY().replaceAll(":PRODUTO", item.getPRODUTO()));
				}

				String legenda = cursor.getString(1);

				// The entry's own legend wins; the definition's legend is the fallback when it is
				// null or empty.
				if ((legenda == null) || legenda.isEmpty()) {
					legenda = informacaoAdicional.getLEGENDA_RELATORIO();
				}

				Cursor cursorConsulta;

				// Text labels read the item's product data directly, while Categoria, Fabricante
				// and Localização run the stored query and take the first column of its first row.
				switch (informacaoAdicional.getLEGENDA_TELA()) {
					case "Produto - Descrição":
						if (!item.getDADOS_PRODUTO().getDESCRICAO().isEmpty()) {
							listaInformacoesAdicionais.add(legenda + ": " + item.getDADOS_PRODUTO().getDESCRICAO());
						}
						break;
					case "Produto - Observação":
						if (!item.getDADOS_PRODUTO().getOBSERVACAO().isEmpty()) {
							listaInformacoesAdicionais.add(legenda + ": " + item.getDADOS_PRODUTO().getOBSERVACAO());
						}
						break;
					case "Produto - Acesso rápido":
						if (!item.getDADOS_PRODUTO().getINFORMACOES_ADICIONAIS().getACESSO_RAPIDO().isEmpty()) {
							listaInformacoesAdicionais.add(legenda + ": " + item.getDADOS_PRODUTO().getINFORMACOES_ADICIONAIS().getACESSO_RAPIDO());
						}
						break;
					case "Produto - Categoria":
						// The stored query is run with no bound arguments, so the product code
						// must already have been put in by the substitution above.
						cursorConsulta = db.getDatabase().rawQuery(informacaoAdicional.getSQL_QUERY(), null);

						if (cursorConsulta.moveToFirst()) {
							listaInformacoesAdicionais.add(legenda + ": " + cursorConsulta.getString(0));
						}

						cursorConsulta.close();
						break;
					case "Produto - Fabricante":
						cursorConsulta = db.getDatabase().rawQuery(informacaoAdicional.getSQL_QUERY(), null);

						if (cursorConsulta.moveToFirst()) {
							listaInformacoesAdicionais.add(legenda + ": " + cursorConsulta.getString(0));
						}

						cursorConsulta.close();
						break;
					case "Produto - Localização":
						cursorConsulta = db.getDatabase().rawQuery(informacaoAdicional.getSQL_QUERY(), null);

						if (cursorConsulta.moveToFirst()) {
							listaInformacoesAdicionais.add(legenda + ": " + cursorConsulta.getString(0));
						}

						cursorConsulta.close();
						break;
					case "Produto - Código de barras":
						if (item.getDADOS_PRODUTO().getCODIGO_BARRAS() != null && !item.getDADOS_PRODUTO().getCODIGO_BARRAS().isEmpty()) {
							listaInformacoesAdicionais.add(legenda + ": " + item.getDADOS_PRODUTO().getCODIGO_BARRAS());
						}
						break;
					case "Produto - Unidade de medida de venda":
						listaInformacoesAdicionais.add(legenda + ": " + item.getDADOS_PRODUTO().getUNIDADE_MEDIDA_VENDA_SIGLA());
						break;
					// Weight is always added, even when it is zero, unlike the money values below
					// that need to be above 0.
					case "Peso":
						listaInformacoesAdicionais.add(legenda + ": " + new BigDecimalEx(item.getPESO()).formatar());
						break;
					case "Valor do FCP-ST":
						if (new BigDecimalEx(item.getVALOR_FCP_ST()).maiorQue(0)) {
							listaInformacoesAdicionais.add(legenda + ": " + new BigDecimalEx(item.getVALOR_FCP_ST()).formatar());
						}
						break;
					case "Valor do ICMS-ST":
						if (new BigDecimalEx(item.getVALOR_ICMS_ST()).maiorQue(0)) {
							listaInformacoesAdicionais.add(legenda + ": " + new BigDecimalEx(item.getVALOR_ICMS_ST()).formatar());
						}
						break;
					case "Valor do IPI":
						if (new BigDecimalEx(item.getVALOR_IPI()).maiorQue(0)) {
							listaInformacoesAdicionais.add(legenda + ": " + new BigDecimalEx(item.getVALOR_IPI()).formatar());
						}
						break;
					case "Desconto percentual":
						if (new BigDecimalEx(item.getDESCONTO_PERCENTUAL()).maiorQue(0)) {
							listaInformacoesAdicionais.add(legenda + ": " + new BigDecimalEx(item.getDESCONTO_PERCENTUAL()).formatar());
						}
						break;
					case "Observação do item":
						if (!item.getOBSERVACAO().isEmpty()) {
							listaInformacoesAdicionais.add(legenda + ": " + item.getOBSERVACAO());
						}
						break;
					case "Observação do item no atendimento":
						if (!item.getOBSERVACAO().isEmpty()) {
							listaInformacoesAdicionais.add(legenda + ": " + item.getOBSERVACAO());
						}
						break;
					// This case ignores the legend and always writes "Pedido: " with the pedido
					// argument.
					case "Número do item no atendimento":
						listaInformacoesAdicionais.add("Pedido: " + pedido);
						break;
				}

			} while (cursor.moveToNext());
		}

		cursor.close();

		// Example: a description "Caixa" and weight 2 with legends "Desc" and "Peso" give "Desc:
		// Caixa;Peso: " followed by BigDecimalEx's formatted weight.
		return Utils.implode(";", listaInformacoesAdicionais);
	}

	/**
	 * True when a header row with this code exists in notas_fiscais_emitidas.
	 */
	public boolean isNotaExistente(String codigo) {
		String sql = "SELECT CODIGO FROM notas_fiscais_emitidas WHERE CODIGO = ? ";
		Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{codigo});
		boolean existe = cursor.moveToFirst();

		cursor.close();

		return existe;
	}

	/**
	 * Saves a note received for an order. A stored note is refreshed through
	 * atualizarDadosNotaFiscal; a new one gets only its header, NFe row and atendimento link, with
	 * no items, payments or texts and no transaction around the three writes.
	 */
	public void salvarNotaPedido(String codigoAtendimento, BNNotaFiscal nota) throws JSONException {
		if (isNotaExistente(nota.getCODIGO())) {
			atualizarDadosNotaFiscal(codigoAtendimento, nota);
		} else {
			salvarNotaCabecalho(nota);
			salvarDadosNFe(nota);
			associarAtendimento(codigoAtendimento, nota);
		}
	}
}
