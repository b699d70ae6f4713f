/*
 * Formats and parses dates with one SimpleDateFormat pattern and reports daylight saving for a
 * held Calendar. The Calendar starts in America/Bahia, but the formatter uses the JVM default zone
 * until setFusoHorario puts both in one zone.
 */
package br.com.soldanex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormatadorDataHora {

  private SimpleDateFormat formatoHorario;
  private Calendar calendario;

  public FormatadorDataHora(String formato) {
    calendario = Calendar.getInstance(TimeZone.getTimeZone("America/Bahia"));
    formatoHorario = new SimpleDateFormat(formato);
  }

  /**
   * An unknown zone id makes TimeZone fall back to GMT.
   */
  public void setFusoHorario(String fusoHorario) {
    calendario.setTimeZone(TimeZone.getTimeZone(fusoHorario));
    formatoHorario.setTimeZone(calendario.getTimeZone());
  }

  /**
   * Checks the instant stored when the calendar was created, not the current time.
   */
  public boolean isHorarioVerao() {
    boolean horarioVerao = calendario.get(Calendar.DST_OFFSET) != 0;
    return horarioVerao;
  }

  public String formatar() {
    return formatar(new Date());
  }

  public String formatar(Date data) {
    return formatoHorario.format(data);
  }

  public Date converterString(String data) throws ParseException {
    return formatoHorario.parse(data);
  }
}
