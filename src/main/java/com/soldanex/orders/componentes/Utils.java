/*
 * Collects static helpers for the ordering app. They cover text padding, joining and validation
 * (including CPF and CNPJ check digits), conversion of date strings between the REST layout and
 * the on-screen layout, and per-unit discount, surcharge and flex pricing of order items. Others
 * handle storage paths, image copies that are resized and rotated upright, runtime permission
 * requests and their results, locale and country resolution, and customer restriction dialogs.
 * Many business rules read shared state from Configuracoes.instance, and when no license is loaded
 * those checks fall back to permissive answers. The chosen language is cached in the private
 * preferences file and falls back to the local database and then to the license or system locale.
 * The address picker chains two background lookups and three list dialogs that fill a
 * BNPessoaEndereco in order.
 */
package com.soldanex.orders.componentes;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.R;
import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoItem;
import com.soldanex.orders.atendimentos.RestricaoInadimplencia;
import com.soldanex.orders.componentes.adapter.ExibicaoHandler;
import com.soldanex.orders.componentes.database.SoldanexDatabaseHelper;
import com.soldanex.orders.componentes.login.LoginTasks;
import com.soldanex.orders.componentes.receivers.BootEventReceiver;
import com.soldanex.orders.componentes.receivers.SincronizarAlarmReceiver;
import com.soldanex.orders.configuracoes.Configuracoes;
import com.soldanex.orders.interfaces.GenericCallback;
import com.soldanex.orders.pessoas.Perfil;
import com.soldanex.orders.shared.BNBase;
import com.soldanex.orders.shared.BNCidade;
import com.soldanex.orders.shared.BNEstado;
import com.soldanex.orders.shared.BNPais;
import com.soldanex.orders.shared.BNPessoa;
import com.soldanex.orders.shared.BNPessoaEndereco;
import com.soldanex.orders.shared.BNProduto;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Request code passed to ActivityCompat.requestPermissions by the storage, location and
     * notification helpers below, so the activity's result callback can recognise their answers.
     */
    public static final int MULTIPLE_PERMISSIONS = 1;
    /**
     * Separate request code for Bluetooth permission requests, distinct from MULTIPLE_PERMISSIONS
     * so the two kinds of results can be told apart.
     */
    public static final int BLUETOOTH_PERMISSIONS = 10;

    /**
     * Notification ids; posting again with the same id replaces the earlier notification, so each
     * kind of notice keeps its own number.
     */
    public static final int NOTIFICACAO_SINCRONIZACAO = 1;
    public static final int NOTIFICACAO_NOVA_VERSAO = 2;
    public static final int NOTIFICACAO_PRODUTOS = 3;
    public static final int NOTIFICACAO_LOCALIZACAO = 4;

    /**
     * Notification channel ids; from Android 8 a notification must name a channel, and these
     * strings are the keys channels are registered and looked up under.
     */
    public static final String NOTIFICACAO_CHANNEL_SINCRONIZACAO = "com.soldanex.orders.sincronizacao";
    public static final String NOTIFICACAO_CHANNEL_NOVA_VERSAO = "com.soldanex.orders.versao";
    public static final String NOTIFICACAO_CHANNEL_PRODUTOS = "com.soldanex.orders.produtos";
    public static final String NOTIFICACAO_CHANNEL_LOCALIZACAO = "com.soldanex.orders.localizacao";
    public static final String NOTIFICACAO_CHANNEL_NOTIFICACOES = "com.soldanex.orders.notificacoes";
    public static final String NOTIFICACAO_CHANNEL_ENDERECOS = "com.soldanex.orders.enderecos";
    public static final String NOTIFICACAO_CHANNEL_WIDGET = "com.soldanex.orders.widget";

    /**
     * Builds, but does not start, an animator that moves the view's height from start to end
     * pixels; each frame writes the animated int into the layout params and reassigns them so the
     * view lays out again. The caller must call start() and set duration or listeners itself.
     */
    public static ValueAnimator slideAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Método tem como finalidade, adicionar caracteres no início ou no fim de uma determinada String, até
     * que se atinja o tamanho necessário.
     * exemplo: chamada método - strPad("333", 12, '0', true)
     * resultado: 000000000333
     *
     * @param entrada         String que será formatada.
     * @param numero_colunas, tamanho final da String;
     * @param caracter_Add,   Caracter que será adicionado na String original até que se atinja o
     *                        tamanho necessário.
     * @param colocarNoInicio Indica se o caracter é adicionado no início (true) ou no fim (false).
     * @return : String formatada.
     */
    public static String strPad(String entrada, int numero_colunas,
                                char caracter_Add, boolean colocarNoInicio) {
        String retorno = entrada;

        // Adds one character per pass until the length is reached; input already at or beyond
        // numero_colunas comes back unchanged, never truncated, and a null entrada throws.
        while (retorno.length() < numero_colunas) {
            if (colocarNoInicio) {
                retorno = caracter_Add + retorno;
            } else {
                retorno = retorno + caracter_Add;
            }
        }

        return retorno;
    }

    /**
     * Delegates to commons-lang3, which returns null for a null iterable and writes null elements
     * as empty text, so [a, null, b] joined with "," gives "a,,b".
     */
    public static String join(Iterable<?> iterable, String separator) {
        return StringUtils.join(iterable, separator);
    }

    /**
     * Iterator join with the same results as the commons call: a null iterator gives null, no
     * elements give "", a single element is returned without any separator, and a null separator
     * concatenates the elements directly.
     */
    private static String joinOldVersionsList(Iterator<?> iterator, String separator) {
        if (iterator == null) {
            return null;
        } else if (!iterator.hasNext()) {
            return "";
        } else {
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                // A single element skips the buffer entirely, and a null one becomes "".
                return first == null ? "" : String.valueOf(first);
            } else {
                StringBuilder buf = new StringBuilder(256);
                if (first != null) {
                    buf.append(first);
                }

                while (iterator.hasNext()) {
                    if (separator != null) {
                        buf.append(separator);
                    }

                    Object obj = iterator.next();
                    if (obj != null) {
                        buf.append(obj);
                    }
                }

                return buf.toString();
            }
        }
    }

    /**
     * Array form of join, again delegating to commons-lang3 with the same null handling as the
     * iterable form.
     */
    public static String join(Object[] array, String separator) {
        return StringUtils.join(array, separator);
    }

    /**
     * Joins array[startIndex..endIndex) with the separator placed only between elements; a null
     * separator counts as empty and an empty or inverted range yields "".
     */
    private static String joinOldVersionsArray(Object[] array, String separator, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        } else {
            if (separator == null) {
                separator = "";
            }

            int bufSize = endIndex - startIndex;
            if (bufSize <= 0) {
                return "";
            } else {
                // The buffer is pre-sized at 16 characters per element to limit regrowth.
                StringBuilder buf = new StringBuilder(bufSize * 16);
                for (int i = startIndex; i < endIndex; ++i) {
                    if (i > startIndex) {
                        buf.append(separator);
                    }

                    if (array[i] != null) {
                        buf.append(array[i]);
                    }
                }

                return buf.toString();
            }
        }
    }


    public static boolean isNumber(String s) {
        // Lone decimal separators are rejected up front; other text is normalised through
        // BigDecimalEx and that string is then tested with NumberUtils.isCreatable, so the answer
        // depends on how BigDecimalEx renders the input.
        if (s == null || s.equals(".") || s.equals(",") || s.equals(".,") || s.equals(",.")) {
            return false;
        } else {
            String valor = new BigDecimalEx(s).toString();
            return NumberUtils.isCreatable(valor);
        }
    }

    /**
     * Builds an id from the current time in the pattern below followed by a random number from 0
     * to 98 (nextInt excludes 99); the suffix has one or two digits, so ids vary in length.
     */
    public static String getUniqueId() {
        int permittedMax = 99;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSSS");
        String strDate = simpleDateFormat.format(new Date());
        Random rand = new Random();
        int rand_int = rand.nextInt(permittedMax);

        return strDate + rand_int;
    }

    /**
     * Shortcut for the full check with both the offline-mode test and the seller sync
     * configuration enabled.
     */
    public static boolean isOnline(Context context) {
        return isOnline(context, true);
    }

    /**
     * Decides whether the app should act as online. With verificarModoOffline off, or with the
     * sync configuration requested but no license loaded, a connected active network is enough.
     * Otherwise the seller's offline switch must also be off, and when a license exists and the
     * seller's data sync option is off, the network must in addition be Wi-Fi.
     */
    public static boolean isOnline(Context context, boolean verificarModoOffline, boolean utilizarConfiguracaoVendedorSincronizarDados) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo can return null when no network is active, and every branch treats
        // that as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean trabalhandoOnline = true;
        if (verificarModoOffline) {
            if (utilizarConfiguracaoVendedorSincronizarDados && Configuracoes.instance.getLicenca() != null) {
                if (Configuracoes.instance.getVendedor().isSincronizarDadosAtivo()) {
                    trabalhandoOnline = netInfo != null && netInfo.isConnected() && !Configuracoes.instance.getVendedor().isTrabalhandoOffline();
                } else {
                    trabalhandoOnline = netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI && !Configuracoes.instance.getVendedor().isTrabalhandoOffline();
                }
            } else if (!utilizarConfiguracaoVendedorSincronizarDados) {
                trabalhandoOnline = netInfo != null && netInfo.isConnected() && !Configuracoes.instance.getVendedor().isTrabalhandoOffline();
            } else {
                trabalhandoOnline = netInfo != null && netInfo.isConnected();
            }
        } else {
            trabalhandoOnline = netInfo != null && netInfo.isConnected();
        }
        return trabalhandoOnline;
    }

    /**
     * True for a non-blank code holding any non-digit character, e.g. "123" is false and "A12" is
     * true; null or blank codes are false.
     */
    public static boolean isCodigoOffline(String codigo) {
        return !StringUtils.isBlank(codigo) && !codigo.equals(somenteNumeros(codigo));
    }

    /**
     * Keeps the characters for which Character.isDigit is true, in order, e.g. "12.345-6" gives
     * "123456"; null gives null and a string without digits gives "".
     */
    public static String somenteNumeros(String string) {
        if (string == null) return null;
        String str = "";
        char[] chars = string.toCharArray();
        for (Character c : chars) {
            if (Character.isDigit(c)) {
                str += c;
            }
        }
        return str;
    }

    /**
     * True only for a connected active network of Wi-Fi type, regardless of the seller's offline
     * setting.
     */
    public static boolean isOnlineWifi(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets the caller skip the offline-mode test while still using the seller sync configuration.
     */
    public static boolean isOnline(Context context, boolean verificarModoOffline) {
        return isOnline(context, verificarModoOffline, true);
    }

    /**
     * Asks the package manager for the named package; NameNotFoundException means it is absent and
     * is reported as false.
     */
    public static boolean isAplicativoInstalado(Context com, String uri) {
        PackageManager pm = com.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /* Função que verifica se o serviço Google Maps está instalado no dispositivo. */
    public static boolean isGoogleMapsInstalled(Context context) {
        // The maps package name is assembled from pieces; if it is not installed,
        // NameNotFoundException is reported as false.
        try {
            context.getPackageManager().getApplicationInfo("com.google"  +
                    ".android" +
                    ".apps" +
                    ".maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on; an exception
     * from either query leaves that provider counted as off.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;

    }

    /**
     * Hashes the input's bytes in the platform default charset with MD5 and renders each byte as
     * two lowercase hex digits, padding single digits with a zero (0x0A becomes "0a"), for 32
     * characters in all. A null input throws; an unavailable algorithm yields "".
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String s = Integer.toHexString(a[i] & 0xFF);
                while (s.length() < 2)
                    s = "0" + s;

                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes an image at reduced size in two passes: the first reads only the bounds and the
     * second decodes with a power-of-two inSampleSize. The stream is reopened because the first
     * pass consumes it.
     */
    public static Bitmap decodeUri(Context context, Uri selectedImageUri, int requiredSize) throws FileNotFoundException {

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(selectedImageUri);
        BitmapFactory.decodeStream(inputStream, null, o);
        IOUtils.closeQuietly(inputStream);

        //Find the correct scale value. It should be the power of 2.
        final int REQUIRED_SIZE = requiredSize;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Halves while both halves stay at or above the required size. For example, 4000x3000 with
        // requiredSize 500 becomes 2000x1500 (scale 2) and then 1000x750 (scale 4), and stops
        // because 375 is below 500, so the image decodes at about 1000x750.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        inputStream = context.getContentResolver().openInputStream(selectedImageUri);
        Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
        IOUtils.closeQuietly(inputStream);

        return selectedBitmap;
    }

    public static Boolean fileExists(String fullPath) {
        return new File(fullPath).exists();
    }

    /**
     * Free space on the app data partition, through the path overload with an empty path.
     */
    public static float megabytesAvailable() {
        return megabytesAvailable("");
    }

    public static float megabytesAvailable(String path) {
        StatFs stat;
        if (path.isEmpty()) {
            stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        } else {
            stat = new StatFs(path);
        }
        // Block size times available blocks gives bytes in long arithmetic before the float
        // division by 1048576, e.g. 262144 free blocks of 4096 bytes give 1024.0.
        float tamanho = stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / 1048576f;
        return tamanho;
    }

    /**
     * Converts a database-style timestamp to display order. "T" is treated like a space, the date
     * part yyyy-MM-dd is reordered to dd/MM/yyyy and, unless somenteData is set, at most the first
     * eight characters of the time part (HH:mm:ss) are appended, dropping any fraction. Empty
     * input gives "", while null or a date without two dashes throws.
     */
    public static String mySQLParaDataHora(String dataHora, boolean somenteData) {
        if (!dataHora.isEmpty()) {
            String[] aDatas = dataHora.replace("T", " ").split(" ");
            String[] data = aDatas[0].split("-");
            String dataRetorno = data[2] + "/" + data[1] + "/" + data[0];
            if (!somenteData && aDatas.length > 1) {
                dataRetorno += " " + aDatas[1].substring(0, Math.min(8, aDatas[1].length()));
            }
            return dataRetorno;
        }
        return "";

    }

    /**
     * Schedules the sync alarm from the last synchronisation time, parsed with a non-padded
     * pattern so single-digit months, days, hours and minutes are accepted. Text that does not
     * parse is only logged.
     */
    public static void ativarNotificacaoSincronizacao(Context context, String dataUltimaSincronizacao) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m", Locale.getDefault());
            Date dataSincronizacao = sdf.parse(dataUltimaSincronizacao);

            // Elapsed time in whole seconds (milliseconds divided by 1000); dividing by 3600 gives
            // hours, so 7200 seconds become 2 before intValue truncates.
            long milisegundos = (new Date().getTime() - dataSincronizacao.getTime()) / 1000;
            BigDecimalEx horas = new BigDecimalEx(milisegundos).divide(3600);

            final Intent notificacaoSincronizacao = new Intent(context, SincronizarAlarmReceiver.class);
            notificacaoSincronizacao.putExtra("sincronizar", true);
            PendingIntent pending = null;
            // Android 6 and later also get FLAG_IMMUTABLE; the fixed request code and intent make
            // FLAG_UPDATE_CURRENT return the same PendingIntent each time, which lets am.cancel
            // match an alarm set earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pending =
                        PendingIntent.getBroadcast(context, BootEventReceiver.INTENT_ALARM_ID,
                                notificacaoSincronizacao,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending = PendingIntent.getBroadcast(context,
                        BootEventReceiver.INTENT_ALARM_ID, notificacaoSincronizacao,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Only a sync younger than BootEventReceiver.HOURS_TO_SYNCHRONIZE hours schedules
            // anything; an older one leaves existing alarms as they are.
            if (horas.intValue() < BootEventReceiver.HOURS_TO_SYNCHRONIZE) {
                // Repete diariamente a partir de um dia após a última sincronização
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(dataSincronizacao);
                calendar.add(Calendar.DAY_OF_YEAR, 1);

                // Cancelling on the same PendingIntent before setting keeps a single repeating
                // wake-up alarm, first firing one day after the last sync.
                am.cancel(pending);
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pending);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every newline character and then trims surrounding whitespace; null input returns
     * null.
     */
    public static String formatarTexto(String texto) {
        String retorno = null;
        if (texto != null) {
            retorno = texto.replaceAll("\\n", "").trim();
        }
        return retorno;
    }

    /**
     * Texts longer than maxLength are cut to maxLength - 3 characters followed by one ellipsis
     * character; shorter ones are returned as they are. A null text throws, and so does a
     * maxLength below 3 when the text is longer.
     */
    public static String abreviarTexto(String texto, int maxLength) {
        if (texto.length() > maxLength) {
            return texto.substring(0, maxLength - 3) + "\u2026";
        }
        return texto;
    }

    /**
     * Validates a CNPJ by its two check digits after stripping every non-digit; anything other
     * than 14 digits is false.
     */
    public static boolean cnpjValido(String valor) {
        String cnpj = valor.replaceAll("\\D+", "");

        int tamanho = cnpj.length();

        if (tamanho == 14) {
            String cnpj_calc = cnpj.substring(0, 12);
            String cnpj_result = cnpj.substring(12, 14);

            int d1 = 0;
            // Weights run from the rightmost base digit leftward as 2 up to 9 and then restart at
            // 2 for the last four digits. A zero sum means all twelve base digits are zero, and it
            // is rejected.
            for (int i = 0; i < 12; i++) {
                d1 += Integer.parseInt(String.valueOf(cnpj_calc.charAt(11 - i))) * ((i % 8) + 2);
            }
            if (d1 == 0) {
                return false;
            }

            // The check digit is 11 minus the sum mod 11, with results 10 and 11 mapped to 0; e.g.
            // a sum of 246 leaves 246 % 11 = 4, so the digit must be 7.
            d1 = 11 - (d1 % 11);
            if (d1 > 9) {
                d1 = 0;
            }
            if (Integer.parseInt(String.valueOf(cnpj_result.charAt(0))) != d1) {
                return false;
            }

            // The second digit starts from the first check digit times 2, its weight as the new
            // rightmost digit, and every base-digit weight moves up one step (3 to 9, then 2 to
            // 6).
            d1 = d1 * 2;
            for (int i = 0; i < 12; i++) {
                d1 += Integer.parseInt(String.valueOf(cnpj_calc.charAt(11 - i))) * (((i + 1) % 8) + 2);
            }

            d1 = 11 - (d1 % 11);
            if (d1 > 9) {
                d1 = 0;
            }
            if (Integer.parseInt(String.valueOf(cnpj_result.charAt(1))) != d1) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Validates a CPF by its two check digits after stripping non-digits; only 11-digit values can
     * pass.
     */
    public static boolean cpfValido(String valor) {
        String cpf = valor.replaceAll("\\D+", "");
        int tamanho = cpf.length();

        if (tamanho == 11) {
            String cpf_calc = cpf.substring(0, tamanho - 2);
            String cpf_result = cpf.substring(tamanho - 2, tamanho);

            int d1 = 0;
            // First digit: the nine base digits weighted 10 down to 2, and a zero sum (all zeros)
            // is rejected. A sum of 300 leaves 300 % 11 = 3, giving check digit 8.
            for (int i = 0; i < tamanho - 2; i++) {
                d1 += Integer.parseInt(String.valueOf(cpf_calc.charAt(i))) * ((tamanho - 1) - i);
            }
            if (d1 == 0) {
                return false;
            }

            d1 = 11 - (d1 % 11);
            if (d1 > 9) {
                d1 = 0;
            }
            if (Integer.parseInt(String.valueOf(cpf_result.charAt(0))) != d1) {
                return false;
            }

            // Second digit: the first check digit weighted 2 plus the base digits weighted 11 down
            // to 3, then reduced the same way.
            d1 = d1 * 2;
            for (int i = 0; i < tamanho - 2; i++) {
                d1 += Integer.parseInt(String.valueOf(cpf_calc.charAt(i))) * (tamanho - i);
            }

            d1 = 11 - (d1 % 11);
            if (d1 > 9) {
                d1 = 0;
            }
            if (Integer.parseInt(String.valueOf(cpf_result.charAt(1))) != d1) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * The local part allows letters, digits, underscore, hyphen and plus in dot-separated
     * segments. The domain needs at least one dot and a final label of two or more letters, and a
     * null address throws.
     */
    public static boolean isEmailValid(String email) {
        return email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    }

    /**
     * Returns the effective unit price only when the item has a discount or surcharge value above
     * zero: price minus unit discount plus unit surcharge, rounded to two decimals. Otherwise it
     * returns "", so the caller shows nothing extra. formatarNumero picks currency formatting over
     * the plain decimal string.
     */
    public static String getValorExibicaoPrecificacao(BNAtendimentoItem item, boolean formatarNumero) {
        BigDecimalEx vltDesconto = new BigDecimalEx(item.getDESCONTO_VALOR());
        BigDecimalEx vltAcrescimo = new BigDecimalEx(item.getACRESCIMO_VALOR());
        String retorno = "";
        if (vltDesconto.maiorQue(0) || vltAcrescimo.maiorQue(0)) {
            if (formatarNumero) {
                retorno = getValorComDesconto(item)
                        .add(getAcrescimoUnitarioItem(item))
                        .arredondar(2)
                        .formatarMoeda();
            } else {
                retorno = getValorComDesconto(item)
                        .add(getAcrescimoUnitarioItem(item))
                        .arredondar(2)
                        .toString();
            }
        }
        return retorno;
    }

    /**
     * Unit price minus the per-unit discount from getDescontoUnitarioItem, rounded to two
     * decimals.
     */
    public static BigDecimalEx getValorComDesconto(BNAtendimentoItem item) {
        return new BigDecimalEx(item.getVALOR_UNITARIO())
                .subtract(getDescontoUnitarioItem(item))
                .arredondar(2);
    }

    /**
     * Zero when both the discount percentage and value are zero. A manual discount with no
     * positive percentage spreads the total discount value over the quantity, e.g. 3.00 over 4
     * units gives 0.75. Every other case takes the percentage of the unit price at five decimals
     * through valorPercentual.
     */
    public static BigDecimalEx getDescontoUnitarioItem(BNAtendimentoItem item) {
        BigDecimalEx descPerc = new BigDecimalEx(item.getDESCONTO_PERCENTUAL());
        if (descPerc.igualA(0) && new BigDecimalEx(item.getDESCONTO_VALOR()).igualA(0)) {
            return new BigDecimalEx(0);
        }
        if (item.is_DESCONTO_MANUAL() && descPerc.menorOuIgualA(0)) {
            return new BigDecimalEx(item.getDESCONTO_VALOR()).divide(item.getQUANTIDADE())
                    .arredondar(5);
        } else {
            return new BigDecimalEx(item.getVALOR_UNITARIO()).valorPercentual(descPerc,5);
        }
    }

    /**
     * Spreads a total discount over a quantity for totalisation, treating a zero quantity as 1 so
     * the division cannot fail; "10" over "0" gives 10.
     */
    public static BigDecimalEx getDescontoUnitarioTotalizacao(String descontoValor, String quantidade) {
        BigDecimalEx qtd = new BigDecimalEx(quantidade);
        if (qtd.igualA(0)) {
            qtd = new BigDecimalEx(1);
        }
        return new BigDecimalEx(descontoValor).divide(qtd).arredondar(5);
    }

    /**
     * Zero when the surcharge percentage and value are both zero. Without a positive percentage
     * the surcharge value is divided by the quantity. With one, the percentage applies to the
     * already discounted unit price, so the discount is taken before the surcharge.
     */
    public static BigDecimalEx getAcrescimoUnitarioItem(BNAtendimentoItem item) {
        BigDecimalEx acrescimoPerc = new BigDecimalEx(item.getACRESCIMO_PERCENTUAL());
        if (acrescimoPerc.igualA(0) && new BigDecimalEx(item.getACRESCIMO_VALOR()).igualA(0)) {
            return new BigDecimalEx(0);
        }
        if (acrescimoPerc.menorOuIgualA(0)) {
            return new BigDecimalEx(item.getACRESCIMO_VALOR()).divide(item.getQUANTIDADE())
                    .arredondar(5);
        } else {
            return (new BigDecimalEx(item.getVALOR_UNITARIO()))
                    .subtract(getDescontoUnitarioItem(item))
                    .valorPercentual(acrescimoPerc,5);
        }
    }


    /**
     * Same spreading rule as the discount totalisation: a zero quantity counts as 1, and the
     * result is rounded to five decimals.
     */
    public static BigDecimalEx getAcrescimoUnitarioTotalizacao(String acrescimoValor, String quantidade) {
        BigDecimalEx qtd = new BigDecimalEx(quantidade);
        if (qtd.igualA(0)) {
            qtd = new BigDecimalEx(1);
        }
        return new BigDecimalEx(acrescimoValor).divide(qtd).arredondar(5);
    }

    /**
     * Without a loaded license the discount is always allowed; with one, the attendance
     * configuration must say "S" and authorization 173 must be enabled.
     */
    public static boolean podeDarDescontoFinalizacao() {
        return Configuracoes.instance.getLicenca() == null || (Configuracoes.instance.getConfiguracoesAtendimento().getPERMITIR_DESCONTO_FINALIZACAO().equals("S") && PermissionChecker.autorizacaoHabilitada(173));
    }

    /**
     * Same rule as the discount check, using the surcharge setting and the same authorization
     * number.
     */
    public static boolean podeDarAcrescimoFinalizacao() {
        return Configuracoes.instance.getLicenca() == null || (Configuracoes.instance.getConfiguracoesAtendimento().getPERMITIR_ACRESCIMO_FINALIZACAO().equals("S") && PermissionChecker.autorizacaoHabilitada(173));
    }

    /**
     * Per-unit flex amount: a positive current-account value divided by the quantity and rounded
     * to two decimals, e.g. 10 over 4 units gives 2.50; zero or negative values give 0.
     */
    public static BigDecimalEx getFlexUnitarioItem(BNAtendimentoItem item) {
        BigDecimalEx contaCorrente = new BigDecimalEx(item.getCONTA_CORRENTE());
        BigDecimalEx valorFlex;
        if (contaCorrente.maiorQue(0)) {
            valorFlex = contaCorrente
                    .divide(item.getQUANTIDADE())
                    .arredondar(2);
        } else {
            valorFlex = new BigDecimalEx(0);
        }
        return valorFlex;
    }

    /**
     * True when any of these holds: no license, attendance type "7", boleto generation without a
     * note enabled in configuration, no fiscal-note emission, or operation type "E". A null
     * tipoOperacao only fails the last test.
     */
    public static boolean verificarNotaParaEmissaoBoleto(BNAtendimento atd, String tipoOperacao) {
        return Configuracoes.instance.getLicenca() == null || atd.getTIPO_ATENDIMENTO_TIPO().equals("7") || Configuracoes.instance.getConfiguracoesAtendimento().getGERAR_BOLETOS_SEM_NOTA().equals("S") || !PermissionChecker.possuiEmissaoNotaFiscal(false) || (tipoOperacao != null && tipoOperacao.equals("E"));
    }

    /**
     * Products sold in fractional quantities keep BigDecimalEx's default decimals; anything else,
     * including a null product or unit, is formatted with zero decimals.
     */
    public static String getValorFracionadoProduto(BNProduto produto, String quantidade) {
        if (produto != null && produto.getDADOS_UNIDADE_MEDIDA_VENDA() != null && produto.getDADOS_UNIDADE_MEDIDA_VENDA().getQUANTIDADE_FRACIONADA().equals("S")) {
            return new BigDecimalEx(quantidade).formatar();
        } else {
            return new BigDecimalEx(quantidade).formatar(0);
        }
    }

    /**
     * Same decision from a raw flag: "S" keeps decimals and any other value shows none; a null
     * flag throws.
     */
    public static String getValorFracionado(String quantidadeFracionada, String quantidade) {
        if (quantidadeFracionada.equals("S")) {
            return new BigDecimalEx(quantidade).formatar();
        } else {
            return new BigDecimalEx(quantidade).formatar(0);
        }
    }

    /**
     * True without a license; otherwise the seller needs external-stock products or fiscal-note
     * emission, and a LOCALIZACAO other than "0".
     */
    public static Boolean hasControleProntaEntrega() {
        return Configuracoes.instance.getLicenca() == null || ((PermissionChecker.produtosEstoqueExterno() || PermissionChecker.possuiEmissaoNotaFiscal()) && !Configuracoes.instance.getVendedor().getLOCALIZACAO().equals("0"));
    }

    // camera, pictures, cache, internal ou downloads
    public static String getDeviceDir(Context context, String directory) {
        return getDeviceDir(context, directory, "");
    }

    /***
     * Metodo para obter a rota base de armazenamento no dispositivo
     *
     * @param context - O ApplicationContext
     * @param directory - indica o tipo diretório a ser utilizado. Para devices novos, serão utilizados os seguintes diretórios privados: camera, pictures ou downloads.
     *                     para devices com API < 29 terão como parametro: camera, pictures, cache, internal ou downloads.
     * @param pasta - O nome da pasta onde os arquivos serão armazenados
     * @return O diretorio criado
     */
    private static String getDeviceDirAndroid10(Context context, String directory, String pasta) {
        String fullPath = "";
            String caminhoBase="";
            // Only downloads, pictures and camera map to app-specific external directories. Any
            // other name, or storage that is not mounted, leaves the base empty, so the internal
            // files directory is used below.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                switch ( directory ) {
                    case "downloads":
                        caminhoBase = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        break;
                    case "pictures":
                        caminhoBase = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        break;
                    case "camera":
                        caminhoBase = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        break;
                }
            }

            // Will save to the internal files dir if no external storage present.
            if (caminhoBase.isEmpty()) {
                caminhoBase = context.getFilesDir().getAbsolutePath();
            }



            // The returned path always ends with a separator, so callers append a file name
            // directly.
            if (!pasta.isEmpty()) {
                fullPath = caminhoBase + File.separator + pasta + File.separator;
            } else {
                fullPath = caminhoBase + File.separator;
            }

        // Creates the directory tree if missing; a failure is only logged and the path is still
        // returned, so a later write into it can fail.
        File deviceDir = new File (fullPath);
            if (!deviceDir.exists()) {
                if (!deviceDir.mkdirs()) {
                    Log.e("Directory", "Não foi possível criar o diretório " + fullPath);
                }
            }

        return fullPath;
    }

    /***
     * Metodo para obter a rota base de armazenamento no dispositivo
     *
     * @param context - O ApplicationContext
     * @param directory - indica o tipo diretório a ser utilizado. Para devices novos, serão utilizados os seguintes diretórios privados: camera, pictures ou downloads.
     *                     para devices com API < 29 terão como parametro: camera, pictures, cache, internal ou downloads.
     * @param pasta - O nome da pasta onde os arquivos serão armazenados
     * @return O diretorio criado
     */
    public static String getDeviceDir(Context context, String directory, String pasta) {
        // From Android 10 (API 29) only app-specific directories are used; older versions take the
        // branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getDeviceDirAndroid10(context, directory, pasta);
        } else {
            String caminhoBase="";
            if ("mounted".equals(Environment.getExternalStorageState())) {
                // Below Android 10 with storage mounted, "internal" is the app files directory,
                // "cache" the external storage root, and downloads, pictures and camera the shared
                // public directories. Unmounted storage falls back to the app files directory.
                switch ( directory ) {
                    case "internal":
                        caminhoBase = context.getFilesDir().getAbsolutePath();
                        break;
                    case "cache":
                        caminhoBase = Environment.getExternalStorageDirectory().getAbsolutePath();
                        break;
                    case "downloads":
                        caminhoBase = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                        break;
                    case "pictures":
                        caminhoBase = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        break;
                    case "camera":
                        caminhoBase = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getAbsolutePath();
                        break;
                }
            } else {
                caminhoBase = context.getFilesDir().getAbsolutePath();
            }



            // Appends the optional folder and a trailing separator, then creates the tree, logging
            // but not failing if mkdirs is refused.
            if (!pasta.isEmpty()) {
                caminhoBase += File.separator + pasta + File.separator;
            } else {
                caminhoBase += File.separator;
            }

            File deviceDir = new File (caminhoBase);
            if (!deviceDir.exists()) {
                if (!deviceDir.mkdirs()) {
                    Log.e("Directory", "Não foi possível criar o diretório " + caminhoBase);
                }
            }

            return caminhoBase;
        }

    }

    /**
     * Stores a picture under the pictures/SVE device directory with the given file name. Files of
     * at most 500 KB are copied byte for byte. Larger ones are decoded, scaled to fit 800 pixels,
     * turned upright from their EXIF orientation and re-encoded at quality 90. The context must be
     * an Activity, since error toasts go through runOnUiThread.
     */
    public static void copyFile(Context context, String imagePath, String file, String formato) {
        if (StringUtils.isBlank(imagePath)) {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context,
                    context.getString(R.string.erro_criar_arquivo_imagem), Toast.LENGTH_LONG).show());
            return;
        }
        File to;
        File origem = new File (imagePath);
        FileOutputStream fo = null;
        // Size in KB is bytes divided by 1024; a 600000-byte file is about 586 KB and takes the
        // resize path.
        BigDecimalEx tamanho = new BigDecimalEx(origem.length()).divide(1024);
        int maxKB = 500;

        if (tamanho.menorOuIgualA(maxKB)) {
            try {
                FileInputStream fis = new FileInputStream(origem);
                to = new File(getDeviceDir(context, "pictures", "SVE") + file);
                fo = new FileOutputStream(to);
                FileChannel src = fis.getChannel();
                FileChannel dst = fo.getChannel();
                long count = src.size();
                // transferTo may move fewer bytes than asked, so the loop advances by the count
                // actually transferred until the whole source size has been copied.
                for (long position = 0; position < count; position += src.transferTo(position, count - position, dst)) {
                }
                src.close();
                dst.close();
            } catch (IOException e) {
                e.getStackTrace();
            }
        } else {

            BitmapFactory.Options bfoParams = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, halving memory for the full-size
            // decode.
            bfoParams.inJustDecodeBounds = false;
            bfoParams.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap original = BitmapFactory.decodeFile(imagePath, bfoParams);
            // decodeFile returns null for missing or undecodable files, which ends the copy with
            // the same toast.
            if (original == null) {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context,
                        context.getString(R.string.erro_criar_arquivo_imagem), Toast.LENGTH_LONG).show());
                return;
            }

            ArrayList<Integer> dimensions = getNewImageDimensions(original.getWidth(), original.getHeight(), 800, 800);
            Bitmap resized = Bitmap.createScaledBitmap(original, dimensions.get(0), dimensions.get(1), true);
            // The original is recycled right after scaling to release its pixel memory before the
            // rotated copy is made.
            original.recycle();

            int rotation = 0;
            try {
                // The FileProvider URI is only used for the change notification in
                // getCameraPhotoOrientation; the orientation itself is read from the file path.
                Uri file_uri = FileProvider.getUriForFile(context, "com.soldanex.orders.provider",
                        origem);
                rotation = getCameraPhotoOrientation(context, file_uri, imagePath);

                Matrix matrix = new Matrix();
                // Rotates about the bitmap centre, and createBitmap with the matrix produces the
                // rotated copy, so a 90-degree turn swaps width and height.
                matrix.postRotate(rotation, (float) resized.getWidth() / 2, (float) resized.getHeight() / 2);
                Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(),
                        resized.getHeight(), matrix, true);

                FileOutputStream out = new FileOutputStream(getDeviceDir(context, "pictures", "SVE") + file);
                // "png" in any letter case selects PNG; every other format name produces JPEG.
                if ("PNG".equals(formato.toUpperCase())) {
                    rotated.compress(Bitmap.CompressFormat.PNG, 90, out);
                } else {
                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                out.flush();
                out.close();
                resized.recycle();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Scales the longer side to the target and keeps the aspect ratio; 4000x3000 with 800x800
     * gives width 800 and height 800 / 4000 * 3000 = 600. Square images larger than the target
     * height become target-sized squares, and square images at or below it become 72x72. The list
     * holds width, then height.
     */
    public static ArrayList<Integer> getNewImageDimensions(int width, int height, int originalWidthAjust, int originalHeightAjust) {
        int newWidthAjusted=0;
        int newHeightAjusted=0;

        if (width > height) {
            newWidthAjusted = originalWidthAjust;
            newHeightAjusted = (new BigDecimalEx(newWidthAjusted).divide(width).multiply(height)).arredondar().intValue();
        } else if(height > width) {
            newHeightAjusted = originalHeightAjust;
            newWidthAjusted = (new BigDecimalEx(newHeightAjusted).divide(height).multiply(width)).arredondar().intValue();
        } else {
            if (height > originalHeightAjust) {
                newWidthAjusted = originalHeightAjust;
                newHeightAjusted = originalHeightAjust;
            } else {
                newWidthAjusted = 72;
                newHeightAjusted = 72;
            }
        }

        ArrayList<Integer> retorno = new ArrayList<Integer>();
        retorno.add(newWidthAjusted);
        retorno.add(newHeightAjusted);

        return retorno;
    }

    /**
     * Get the correct camera photo orientation.
     */
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        // Returns the clockwise degrees that turn the photo upright: EXIF rotate-90, 180 and 270
        // map to those values. Normal, undefined, flipped or transposed orientations and any read
        // error give 0.
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it requests it, showing
     * an explanation dialog first when the system suggests a rationale, and returns false. The
     * answer arrives later in the activity's onRequestPermissionsResult under PERMISSION_CODE.
     */
    public static boolean requestUserPermission(Activity activity, String PERMISSION, int PERMISSION_CODE, String explanation){
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSION)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(explanation);
                // The request fires from the dismiss listener, so OK, back or a tap outside all
                // lead to the system prompt; the OK handler itself does nothing.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ActivityCompat.requestPermissions(activity, new String[] {PERMISSION}, PERMISSION_CODE);
                    }
                }).setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity, new String[] {PERMISSION}, PERMISSION_CODE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Walks the superclass chain comparing class names; the class itself is not compared.
     * isExtendedFrom(BNBase.class, BNBase.class) is therefore false, while a class two levels
     * below BNBase is true, and reaching Object, whose superclass is null, ends with false.
     */
    public static boolean isExtendedFrom(Class<?> clazz, Class<?> superClass) {
        boolean retorno = false;
        if ((clazz.getSuperclass() != null)) {
            if (clazz.getSuperclass().getName().equals(superClass.getName())) {
                retorno = true;
            } else {
                retorno = isExtendedFrom(clazz.getSuperclass(), superClass);
            }
        }
        return retorno;
    }



    /**
     * Procura no JSONArray passado como parâmetro um objeto JSONObject compatível, vindo do servidor,
     * e substitui o id_local do objeto que foi passado para o método pelo id oficial.
     */
    public static void updateIds(Object object, JSONArray idsLocaisServidor) throws JSONException {
        // Nothing happens for a null object or a null or empty id array. Each array entry is a
        // JSON object whose keys are table names and whose values map local ids to server ids.
        if (object != null && idsLocaisServidor != null && idsLocaisServidor.length() > 0) {
            Class<?> aClass = object.getClass();

            // For a list, BNBase elements are processed recursively and String elements are
            // replaced in place when they equal a local id. The first element of any other type
            // stops the walk over the rest of the list.
            if (object instanceof List<?>) {
                try {
                    for (int i = 0; i < ((List<?>) object).size(); i++) {
                        if (((List<?>) object).get(i) instanceof BNBase) {
                            updateIds(((List<?>) object).get(i), idsLocaisServidor);
                        } else if (((List<?>) object).get(i) instanceof String) {
                            for (int j = 0; j < idsLocaisServidor.length(); j++) {
                                JSONObject idLocalServidor = idsLocaisServidor.getJSONObject(j);
                                Iterator<?> tabelas = idLocalServidor.keys();
                                while (tabelas.hasNext()) {
                                    String tabela =  (String) tabelas.next();

                                    Iterator<?> ids = idLocalServidor.getJSONObject(tabela).keys();
                                    while (ids.hasNext()) {
                                        String id =  (String) ids.next();

                                        if (id.equals(((List<?>) object).get(i))) {
                                            String idRetornado = idLocalServidor.getJSONObject(tabela).getString(id);
                                            ((List<Object>)object).set(i, idRetornado);
                                            // This break leaves only the ids of the current table;
                                            // other tables and array entries are still scanned,
                                            // now against the replaced value.
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // For other objects, each declared field of the class and of every superclass is
                // paired with a public getter named "get" plus a name of the field's length that
                // ends with the field name, compared without case. Only the first such getter is
                // used per field.
                do {
                    Field[] fieldList = aClass.getDeclaredFields();
                    for (Field field : fieldList) {
                        Method[] metodos = object.getClass().getMethods();
                        for (Method metodo : metodos) {
                            if (metodo.getName().startsWith("get") && (metodo.getName().length() == (field.getName().length() + 3))) {
                                if (metodo.getName().toLowerCase().endsWith(field.getName().toLowerCase())) {

                                    // For a String field, when the getter's value equals a local
                                    // id, the setter named "set" plus the exact field name is
                                    // called with the server id.
                                    if (field.getType().equals(String.class)) {
                                        try {
                                            for (int i = 0; i < idsLocaisServidor.length(); i++) {
                                                JSONObject idLocalServidor = idsLocaisServidor.getJSONObject(i);
                                                Iterator<?> tabelas = idLocalServidor.keys();
                                                while (tabelas.hasNext()) {
                                                    String tabela =  (String) tabelas.next();

                                                    Iterator<?> ids = idLocalServidor.getJSONObject(tabela).keys();
                                                    while (ids.hasNext()) {
                                                        String id =  (String) ids.next();

                                                        if (id.equals(metodo.invoke(object))) {
                                                            String idRetornado = idLocalServidor.getJSONObject(tabela).getString(id);
                                                            // The setter is looked up with a single String
                                                            // parameter, so a field without such a public setter
                                                            // throws, and the failure is only printed.
                                                            object.getClass().getMethod("set" + field.getName(),String.class).invoke(object, idRetornado);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else if (isExtendedFrom(field.getType(), BNBase.class)){
                                        try {
                                            if (metodo.getParameterTypes().length == 0) {
                                                Object objeto = metodo.invoke(object);
                                                updateIds(objeto, idsLocaisServidor);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } else if ((field.getGenericType() != null) && (field.getGenericType() instanceof ParameterizedType)){
                                        try {
                                            List<?> lista = (List<?>) metodo.invoke(object);

                                            for (int i = 0; i < lista.size(); i++) {
                                                if (lista.get(i) instanceof BNBase) {
                                                    updateIds(lista.get(i), idsLocaisServidor);
                                                } else if (lista.get(i) instanceof String) {
                                                    for (int j = 0; j < idsLocaisServidor.length(); j++) {
                                                        JSONObject idLocalServidor = idsLocaisServidor.getJSONObject(j);
                                                        Iterator<?> tabelas = idLocalServidor.keys();
                                                        while (tabelas.hasNext()) {
                                                            String tabela =  (String) tabelas.next();

                                                            Iterator<?> ids = idLocalServidor.getJSONObject(tabela).keys();
                                                            while (ids.hasNext()) {
                                                                String id =  (String) ids.next();

                                                                if (id.equals(lista.get(i))) {
                                                                    String idRetornado = idLocalServidor.getJSONObject(tabela).getString(id);
                                                                    ((List<Object>)lista).set(i, idRetornado);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // Once a getter matched the field, the remaining methods are
                                    // skipped and the next field is taken.
                                    break;
                                }
                            }
                        }
                    }
                    // Moving to the superclass updates inherited fields too, and the loop ends
                    // after Object.
                    aClass = aClass.getSuperclass();
                } while (aClass != null);
            }
        }
    }

    public static String getJsonString(JSONObject jsonObject, String campo) {
        // Treats a missing key, JSON null and the literal text "null" in any letter case as null;
        // other values come back as their string form.
        if (jsonObject.isNull(campo) || jsonObject.optString(campo) == null || jsonObject.optString(campo).toUpperCase().equals("NULL")) {
            return null;
        } else {
            return jsonObject.optString(campo, null);
        }
    }

    /**
     * Gson variant: a null object, a missing key or JsonNull give null, and anything else is read
     * through getAsString.
     */
    public static String getJsonString(JsonObject jsonObject, String campo) {
        if (jsonObject != null && jsonObject.has(campo) && !jsonObject.get(campo).isJsonNull()) {
            return jsonObject.get(campo).getAsString();
        } else {
            return null;
        }
    }

    /**
     * Maps null and the text "null" in any letter case to null; every other value, including "",
     * is returned unchanged.
     */
    public static String preventNullString(String variavel) {

        if (variavel == null || variavel.toUpperCase().equals("NULL")) {
            return null;
        } else {
            return variavel;
        }
    }

    /**
     * Keeps the current time of day and moves the date to the first day of the current month in
     * the default time zone.
     */
    public static Date getDatePrimeiroDiaMes() {
        Date data = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Keeps the current time of day and moves the date to the month's actual last day, such as 29
     * for February in a leap year.
     */
    public static Date getDateUltimoDiaMes() {
        Date data = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Defaults to keeping the seconds in the output.
     */
    public static String dateTimeFromRest(String data) {
        return dateTimeFromRest(data, true);
    }

    /**
     * Metodo usado para conversão dos dados provindos do REST.
     *
     * @param data       : Data em formato <b>yyyy-MM-dd HH:mm:ss</b>.
     * @param comSegundo : Indica se a data deve retornar os segundos na hora.
     * @return : String com a data em formato <b>dd/MM/yyyy HH:mm:ss</b> ou <b>dd/MM/yyyy HH:mm</b>.
     */
    public static String dateTimeFromRest(String data, boolean comSegundo) {

        // Empty input, or text that does not match the REST layout, yields null; the parse failure
        // is logged.
        if (data == null || data.isEmpty()) {
            return null;
        }

        String formatoImpressaoData = "dd/MM/yyyy HH:mm";
        if (comSegundo) {
            formatoImpressaoData = "dd/MM/yyyy HH:mm:ss";
        }

        String ano = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatoDataAnoFinal = new SimpleDateFormat(ano, Locale.getDefault());
        SimpleDateFormat formatoDataImpressao = new SimpleDateFormat(formatoImpressaoData, Locale.getDefault());

        try {
            return formatoDataImpressao.format(formatoDataAnoFinal.parse(data));
        } catch (ParseException e1) {
            e1.printStackTrace();
            return null;
        }

    }

    /**
     * Metodo usado para conversão dos dados provindos do REST.
     *
     * @param data : Data em formato <b>yyyy-MM-dd</b>.
     * @return : String com a data em formato <b>dd/MM/yyyy</b>.
     */
    public static String dateFromRest(String data) {

        // Unlike the date-time variant, unparseable text is returned as given instead of null; a
        // null date throws from parse.
        String ano = "yyyy-MM-dd";
        SimpleDateFormat formatoDataAnoFinal = new SimpleDateFormat(ano, Locale.getDefault());

        String dia = "dd/MM/yyyy";
        SimpleDateFormat formatoDataImpressao = new SimpleDateFormat(dia, Locale.getDefault());
        try {
            data = formatoDataImpressao.format(formatoDataAnoFinal.parse(data));
        } catch (ParseException e) {
        }

        return data;
    }

    /**
     * Metodo usado para conversão dos dados que serão enviados para o REST.
     *
     * @param data : Data em formato <b>dd/MM/yyyy HH:mm:ss</b>.
     * @return : String com a data em formato <b>yyyy-MM-dd HH:mm:ss</b>.
     */
    public static String dateTimeToRest(String data) {
        return dateTimeToRest(data, true);
    }


    /**
     * Metodo usado para conversão dos dados que serão enviados para o REST.
     *
     * @param data       : Data em formato <b>dd/MM/yyyy HH:mm:ss</b> ou <b>dd/MM/yyyy HH:mm</b>.
     * @param comSegundo : Indica se a data possui os segundos na hora.
     * @return : String com a data em formato <b>yyyy-MM-dd HH:mm:ss</b> ou <b>yyyy-MM-dd HH:mm</b>.
     */
    public static String dateTimeToRest(String data, boolean comSegundo) {
        // Both the input and output layouts gain ":ss" when comSegundo is set, so seconds are
        // parsed and kept only then. Failures and empty input return null.
        if (data == null || data.isEmpty()) {
            return null;
        }

        String formatoDeDataAno = "yyyy-MM-dd HH:mm";
        String formatoDeDataImpressao = "dd/MM/yyyy HH:mm";
        if (comSegundo) {
            formatoDeDataAno += ":ss";
            formatoDeDataImpressao += ":ss";
        }

        SimpleDateFormat dateFormatterAnoNumerico = new SimpleDateFormat(formatoDeDataAno, Locale.getDefault());
        SimpleDateFormat dateFormatterDataImpressao = new SimpleDateFormat(formatoDeDataImpressao, Locale.getDefault());
        try {
            return dateFormatterAnoNumerico.format(dateFormatterDataImpressao.parse(data));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Metodo usado para converter a data em formato: dd/MM/yyyy para soldanex api
     *
     * @param data : Data em formato <b>dd/MM/yyyy</b>.
     * @return : String com a data em formato <b>yyyy-MM-dd</b>.
     */
    public static String dateToRest(String data) {
        // Unparseable text is returned unchanged rather than null.
        String formatoDeDataAno = "yyyy-MM-dd";
        String formatoDeDataImpressao = "dd/MM/yyyy";

        SimpleDateFormat dateFormatterAnoNumerico = new SimpleDateFormat(formatoDeDataAno, Locale.getDefault());
        SimpleDateFormat dateFormatterDataImpressao = new SimpleDateFormat(formatoDeDataImpressao, Locale.getDefault());
        try {
            return dateFormatterAnoNumerico.format(dateFormatterDataImpressao.parse(data));
        } catch (ParseException e) {

        }

        return data;

    }

    /**
     * Método usado para converter Date em String.
     *
     * @param formatoData :Formato com o qual a data deve ser exibida.
     * @param data:       Data a ser convertida.
     * @return Data em String no formato especificado.
     */
    public static String converterDateParaString(String formatoData, Date data) {
        // The pattern and date are used as given; a null date or an invalid pattern throws.
        SimpleDateFormat sdfData = new SimpleDateFormat(formatoData, Locale.getDefault());
        return sdfData.format(data);
    }

    /**
     * Método usado para formatar uma data em String.
     *
     * @param data:Data a ser convertida: Formato yyyy-MM-dd HH:mm:ss
     * @return Data em String no formato dd/MM/yyyy HH:mm:ss.
     */
    public static String formatarDataHora(String data) {
        // Because converterStringParaDate substitutes the current time on a parse failure,
        // malformed input is shown as the present moment.
        SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        return sdfData.format(converterStringParaDate(data));
    }

    /**
     * Método usado para formatar uma data em String.
     *
     * @param data:Data a ser convertida: Formato yyyy-MM-dd
     * @return Data em String no formato dd/MM/yyyy.
     */
    public static String formatarData(String data) {
        return formatarData("yyyy-MM-dd", data);
    }

    /**
     * Método usado para formatar uma data em String.
     *
     * @param formatoData:Formato com o qual a data está.
     * @param data:Data a ser convertida.
     * @return Data em String no formato dd/MM/yyyy.
     */
    public static String formatarData(String formatoData, String data) {
        // Same fallback: a date that does not fit the given pattern is shown as today.
        SimpleDateFormat sdfData = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdfData.format(converterStringParaDate(formatoData, data));
    }

    /**
     * Método usado para converter String em Date.
     *
     * @param data:Data a ser convertida: Formato yyyy-MM-dd HH:mm:ss
     * @return Date da data em String.
     */
    public static Date converterStringParaDate(String data) {
        // A parse failure is swallowed and the current date and time are returned, so callers
        // cannot tell bad input from a real timestamp.
        SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return sdfData.parse(data);
        } catch (ParseException e) {

        }
        return new Date();
    }

    /**
     * Método usado para converter String em Date.
     *
     * @param formatoData:Formato com o qual a data está.
     * @param data:               Data a ser convertida.
     * @return Date da data em String.
     */
    public static Date converterStringParaDate(String formatoData, String data) {
        // Same fallback to the current moment for text that does not fit formatoData.
        SimpleDateFormat sdfData = new SimpleDateFormat(formatoData, Locale.getDefault());
        try {
            return sdfData.parse(data);
        } catch (ParseException e) {

        }
        return new Date();
    }

    /**
     * Runs each element, in order, through the handler's getExibicao into a new list; a null
     * source list throws.
     */
    public static <T, U> ArrayList<U> converterExibicao(List<T> listaFonte, ExibicaoHandler<T, U> converter) {
        ArrayList<U> listaRetorno = new ArrayList<>();

        for (T objFonte : listaFonte) {
            listaRetorno.add(converter.getExibicao(objFonte));
        }

        return listaRetorno;
    }

    /**
     * Calendar-day difference between two yyyy-MM-dd HH:mm:ss timestamps, ignoring the time of
     * day; an empty start or a parse failure gives 0.
     */
    public static int getDiferencaEmDias(String dataInicio, String dataFim) {

        int diferenca;

        if (dataInicio == null || dataInicio.isEmpty()) {
            diferenca = 0;
        } else {
            try {
                Date sinc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dataInicio);
                Date agora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dataFim);

                Calendar dateOne = Calendar.getInstance(),
                        dateTwo = Calendar.getInstance();
                dateOne.setTime(sinc);
                dateTwo.setTime(agora);

                // Across years, a start on day 360 of a 365-day year and an end on day 5 of the
                // next give 365 - 360 + 5 = 10.
                if (dateTwo.get(Calendar.YEAR) == dateOne.get(Calendar.YEAR)) {
                    // Within one year it is the plain day-of-year difference, negative when the
                    // end is earlier.
                    diferenca = (dateTwo.get(Calendar.DAY_OF_YEAR)) - (dateOne.get(Calendar.DAY_OF_YEAR));
                } else {
                    // Dias restantes do ano inicial somados aos dias já passados no ano final
                    diferenca = dateOne.getActualMaximum(Calendar.DAY_OF_YEAR) - dateOne.get(Calendar.DAY_OF_YEAR)
                            + dateTwo.get(Calendar.DAY_OF_YEAR);
                }

            } catch (ParseException e) {
                e.printStackTrace();
                diferenca = 0;
            }
        }
        return diferenca;
    }

    /**
     * Whole hours between two yyyy-MM-dd HH:mm:ss timestamps, truncated toward zero: 90 minutes
     * gives 1 and minus 90 minutes gives -1. An empty start or a parse failure gives 0.
     */
    public static long getDiferencaEmHoras(String dataInicio, String dataFim) {

        long diferenca;

        if (dataInicio == null || dataInicio.isEmpty()) {
            diferenca = 0;
        } else {
            try {

                Date inicio = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dataInicio);
                Date fim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dataFim);

                Calendar dateOne = Calendar.getInstance(),
                        dateTwo = Calendar.getInstance();
                dateOne.setTime(inicio);
                dateTwo.setTime(fim);

                long ms = dateTwo.getTimeInMillis() - dateOne.getTimeInMillis();
                return ms / (1000 * 60 * 60);
            } catch (ParseException e) {
                e.printStackTrace();
                diferenca = 0;
            }
        }
        return diferenca;
    }

    public static boolean solicitarPermissoesEscrita(Activity activity) {
        return  solicitarPermissoesEscrita(activity, false);
    }

    /**
     * Returns true at once below Android 6, and from Android 13 when the camera is not requested.
     * Map keys are the user-facing labels shown in the explanation dialog, and the values are the
     * manifest permissions.
     */
    public static boolean solicitarPermissoesEscrita(Activity activity, boolean solicitarPermissaoCamera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinkedHashMap<String, String> permissionsList = new LinkedHashMap<>();

            if (solicitarPermissaoCamera) {
                permissionsList.put(activity.getString(R.string.camera_lower), Manifest.permission.CAMERA);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //api level que depreciou as permissões de leitura e escrita
                return true;
            }

            // Storage read and write are requested only up to API 32, so from API 33 a camera
            // request asks for the camera alone.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) { //api level que depreciou as permissões de leitura e escrita
                permissionsList.put(activity.getString(R.string.ler_lower), Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionsList.put(activity.getString(R.string.salvar_arquivos_lower), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return requestUserPermissions(activity, permissionsList, Utils.MULTIPLE_PERMISSIONS);
        } else {
            return true;
        }
    }


    /**
     * Collects every permission not yet granted and returns true when none is missing. Otherwise
     * it requests them and returns false, so the caller waits for the result callback. An
     * explanation dialog comes first when some missing permission has no suggested rationale,
     * listing those permissions' labels.
     */
    public static boolean requestUserPermissions(Activity activity, LinkedHashMap<String, String> permissions, int requestCode) {

        ArrayList<String> permissionsNeeded = new ArrayList<String>();
        ArrayList<String> permissionsDenied = new ArrayList<>();

        for (Map.Entry<String, String> permission : permissions.entrySet()) {
            if (!addPermission(activity, permission.getValue(), permissionsNeeded)) {
                permissionsDenied.add(permission.getKey());
            }
        }

        if (!(permissionsNeeded.size() > 0)) {
            return true;
        } else {
            if (permissionsDenied.size() > 0) {
                String message = "";
                if (permissionsDenied.size() > 1) {
                    message = activity.getString(R.string.liberar_permissao_para) + " " + permissionsDenied.get(0);
                } else {
                    message = activity.getString(R.string.liberar_permissao_para) + " " + permissionsDenied.get(0);
                }

                // Joins the labels as "A, B and C": commas between middle items and the localized
                // "and" before the last; a single label is used as it is.
                for (int i = 1; i < permissionsDenied.size(); i++) {
                    if (i < permissionsDenied.size() - 1) {
                        message += ", " + permissionsDenied.get(i);
                    } else {
                        message += " " + activity.getString(R.string.and) + " " + permissionsDenied.get(i);
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage(message);
                // The system request runs when the dialog is dismissed by any means, and it asks
                // for every missing permission, not only those named in the message.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                                requestCode);
                    }
                }).setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            } else {
                ActivityCompat.requestPermissions(activity, permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        requestCode);
                return false;
            }

        }
    }

    /**
     * Adds the permission to the list when it is not granted, and returns false in that case
     * unless the system suggests showing a rationale. A granted permission returns true and is not
     * added.
     */
    public static boolean addPermission(Activity activity, String permission, ArrayList<String> permissionsList) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return false;
        }
        return true;
    }

    /**
     * Coarse and fine location are requested together under the shared request code; below Android
     * 6 this returns true.
     */
    public static boolean solicitarPermissoesLocalizacao(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LinkedHashMap<String, String> permissionsList = new LinkedHashMap<>();
            permissionsList.put("GPS", Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionsList.put(activity.getString(R.string.localizacao_lower),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            return requestUserPermissions(activity, permissionsList, Utils.MULTIPLE_PERMISSIONS);
        } else {
            return true;
        }
    }

    /**
     * The notification permission exists only from Android 13, so older versions report it as
     * available without asking.
     */
    public static boolean solicitarPermissoesNotificacao(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LinkedHashMap<String, String> permissionsList = new LinkedHashMap<>();
            permissionsList.put("Notificações", Manifest.permission.POST_NOTIFICATIONS);

            return requestUserPermissions(activity, permissionsList, Utils.MULTIPLE_PERMISSIONS);
        } else {
            return true;
        }
    }


     public static boolean verificarPermissoesEscrita(Activity activity, String[] permissionsList, int[] grantResults) {
        return  verificarPermissoesEscrita(activity, permissionsList, grantResults, false);
     }

    /**
     * Evaluates a storage permission result: any PERMISSION_DENIED entry shows a short toast and
     * returns false. Without the camera flag from Android 13, the results are not inspected and
     * true is returned. grantResults must be at least as long as permissionsList.
     */
    public static boolean verificarPermissoesEscrita(Activity activity, String[] permissionsList, int[] grantResults, boolean verificarPermissaoCamera) {
        LinkedHashMap<String, Integer> perms = new LinkedHashMap<>();
        // Initialize the map with the expected permissions
        if (verificarPermissaoCamera) {
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { //api level que depreciou as permissões de leitura e escrita
            return true;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) { //api level que depreciou as permissões de leitura e escrita
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        }

        boolean reject = false;
        // Fill with actual results from user
        for (int i = 0; i < permissionsList.length; i++) {
            perms.put(permissionsList[i], grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) reject = true;
        }

        if (reject) {
            Toast.makeText(activity, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        return !reject;
    }

    /**
     * Same evaluation for Bluetooth results: one denied entry is enough to toast and return false,
     * and empty arrays return true.
     */
    public static boolean verificarPermissoesBluetooth(Activity activity, String[] permissionsList, int[] grantResults) {
        LinkedHashMap<String, Integer> perms = new LinkedHashMap<>();
        // Initialize the map with both permissions
        perms.put(Manifest.permission.BLUETOOTH_CONNECT, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.BLUETOOTH_SCAN, PackageManager.PERMISSION_GRANTED);

        boolean reject = false;
        // Fill with actual results from user
        for (int i = 0; i < permissionsList.length; i++) {
            perms.put(permissionsList[i], grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) reject = true;
        }

        if (reject) {
            Toast.makeText(activity, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        return !reject;
    }

    /**
     * Same evaluation for location results; granting coarse but denying fine still returns false.
     */
    public static boolean verificarPermissoesLocalizacao(Activity activity, String[] permissionsList, int[] grantResults) {
        LinkedHashMap<String, Integer> perms = new LinkedHashMap<>();
        // Initialize the map with both permissions
        perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

        boolean reject = false;
        // Fill with actual results from user
        for (int i = 0; i < permissionsList.length; i++) {
            perms.put(permissionsList[i], grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) reject = true;
        }

        if (reject) {
            Toast.makeText(activity, R.string.permissions_denied, Toast.LENGTH_SHORT).show();
        }

        return !reject;
    }

    /**
     * Metodo tem a finalidade de excluir um diretório e seus arquivos de forma recursiva.
     *
     * @param caminho:String com o path completo do diretório a ser excluído.
     */
    public static boolean excluirDiretorios(Context context, String caminho) {

        // Deletes the tree depth first, so each directory is empty by the time its own delete
        // runs. The return value reports only whether the top directory was removed, and a missing
        // path gives false.
        File diretorio = new File(caminho);

        if (diretorio.exists()) {
            File[] arquivos = diretorio.listFiles();
            if (arquivos != null) {
                for (File arquivo : arquivos) {
                    if (arquivo.isDirectory()) {
                        excluirDiretorios(context, arquivo.getAbsolutePath());
                    } else {
                        // Each removed file is announced to the media scanner through a
                        // FileProvider URI; a file outside the provider's configured paths makes
                        // getUriForFile throw.
                        if (arquivo.delete()) {
                            context.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, FileProvider.getUriForFile(context,
                                    "com.soldanex.orders.provider", arquivo)));
                        }

                    }
                }
            }
            return diretorio.delete();
        } else {
            return false;
        }
    }

    /**
     * Uses the country stored in the configuration.
     */
    public static String getDDITelefoneLocale() {
        return getDDITelefoneLocale(Configuracoes.instance.getPais());
    }

    /**
     * Telephone country code: "55" by default, with Portugal, Paraguay and Bolivia mapped to their
     * own codes; a null country throws.
     */
    public static String getDDITelefoneLocale(String pais) {
        String dddPais = "55";
        if (pais.equals(Pais.PORTUGAL.getValue())) {
            dddPais = "351";
        } else if (pais.equals(Pais.PARAGUAI.getValue())) {
            dddPais = "595";
        } else if (pais.equals(Pais.BOLIVIA.getValue())) {
            dddPais = "591";
        }

        return dddPais;
    }
    public static String getCodigoPaisDoLocale(Context context) {
        return getCodigoPaisDoLocale(context, false);
    }

    /**
     * When forced and the license names a country, that country wins. Otherwise the system locale
     * decides, matching either the whole locale string (such as "pt_br") or just its country code.
     * Anything unmatched becomes OUTRO.
     */
    public static String getCodigoPaisDoLocale(Context context, boolean forcarEnvioListaCompleta) {
        String pais;
        if (forcarEnvioListaCompleta && Configuracoes.instance.getLicenca() != null && !Configuracoes.instance.getLicenca().getPAIS().isEmpty()) {
            pais = Configuracoes.instance.getLicenca().getPAIS();
        } else {
            String idioma = Utils.getLocaleStringDoSistema(context);
            Locale locale = Utils.getLocaleDoSistema(context);
            String localePais="";
            if (locale != null && locale.getCountry() != null) {
                localePais = locale.getCountry();
            }

            if (idioma.equals("pt_br") || localePais.toUpperCase().equals("BR")) {
                pais = Pais.BRASIL.getValue();
            } else if (idioma.equals("pt_pt") || localePais.toUpperCase().equals("PT")){
                pais = Pais.PORTUGAL.getValue();
            } else if (idioma.equals("es_py") || localePais.toUpperCase().equals("PY")) {
                pais = Pais.PARAGUAI.getValue();
            } else if (idioma.equals("es_bo") || localePais.toUpperCase().equals("BO")) {
                pais = Pais.BOLIVIA.getValue();
            } else {
                pais = Pais.OUTRO.getValue();
            }
        }

        return pais;
    }

    public static Locale getLocaleDoSistema(Context context) {
        Resources resources = context.getResources();
        Locale locale;
        // From Android 7 the first user locale that the app's assets support is chosen; earlier
        // versions read the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = resources.getConfiguration().getLocales();
            String[] localeList = resources.getAssets().getLocales();
            locale = list.getFirstMatch(localeList);
        } else {
            locale = resources.getConfiguration().locale;
        }
        return locale;
    }

    /**
     * Same locale choice as getLocaleDoSistema, returned as lowercase text such as "pt_br", or ""
     * when no locale is found.
     */
    public static String getLocaleStringDoSistema(Context context) {
        Resources resources = context.getResources();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList list = resources.getConfiguration().getLocales();
            String[] localeList = resources.getAssets().getLocales();
            locale = list.getFirstMatch(localeList);
        } else {
            locale = resources.getConfiguration().locale;
        }

        if (locale != null) {
            return locale.toString().toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Currency symbol per country; unknown or null countries fall back to "$".
     */
    public static String getMoedaDoPais(String pais) {
        String moeda = "$";
        if (Pais.BRASIL.getValue().equals(pais)) {
            moeda = "R$";
        } else if (Pais.PARAGUAI.getValue().equals(pais)) {
            moeda = "₲";
        } else if (Pais.PORTUGAL.getValue().equals(pais)) {
            moeda = "€";
        } else if (Pais.BOLIVIA.getValue().equals(pais)) {
            moeda = "$b";
        }
        return moeda;
    }

    public static boolean isPaisTraduzido() {
        return isPaisTraduzido(Configuracoes.instance.getPais());
    }

    /**
     * True for any country Pais recognises other than OUTRO.
     */
    public static boolean isPaisTraduzido(String pais) {
        return !Pais.OUTRO.getValue().equals(pais) && Pais.contains(pais);
    }

    /**
     * Brazil always counts; any other country counts only when it is the configured one.
     */
    public static boolean isPaisCidadesEstadosBaixado(String pais) {
        return Pais.BRASIL.getValue().equals(pais) || Configuracoes.instance.getPais().equals(pais);
    }

    /**
     * Locale per country, with Brazilian Portuguese as the default for unknown or null values.
     */
    public static Locale getLocaleDoPais(String pais) {
        Locale locale = new Locale("pt", "BR");
        if (Pais.PORTUGAL.getValue().equals(pais)) {
            locale = new Locale("pt", "PT");
        } else if (Pais.PARAGUAI.getValue().equals(pais)) {
            locale = new Locale("es", "PY");
        } else if (Pais.BOLIVIA.getValue().equals(pais)) {
            locale = new Locale("es", "BO");
        }
        return locale;
    }

    /**
     * Day/month/two-digit-year formatter in the locale of the user's chosen language.
     */
    public static DateFormat getFormatadorData(Context context) {
        return new SimpleDateFormat ("dd/MM/yy", getLocaleDoIdiomaUsuario(context));
    }

    /***
     * Verifica qual o idioma que o usuário definiu como padrão.
     * Caso usuário não tenha definido algum idioma, utiliza o local do usuário.
     */
    public static Locale getLocaleDoIdiomaUsuario(Context context) {
        // Lookup order: the "idioma" preference, then the local database value, then the license
        // or system locale.
        String idiomaEscolhido = getValorDasPreferencias(context, "idioma", "");
        Locale locale;

        if (idiomaEscolhido.isEmpty()) { //verifica no banco interno
            idiomaEscolhido = SoldanexDatabaseHelper.getInstance(context).getIdioma();
            if (!idiomaEscolhido.isEmpty()) {
                // Copying the database value into preferences lets later calls skip the database.
                setValorDasPreferencias(context, "idioma", idiomaEscolhido);
            }
        }

        if (!idiomaEscolhido.isEmpty()) {
            // Stored values have the form language_country, so "es_py" becomes Locale("es", "PY");
            // a value without an underscore throws.
            String[] par = idiomaEscolhido.split("_");
            locale = new Locale(par[0],par[1].toUpperCase());
        } else {
            locale = getLocaleDoUsuario(context);
        }

        return locale;
    }

    /***
     *  Verifica o local/pais vendedor, preferencia a definida na licença, se ainda não possuir, pega do local do sistema.
     */
    public static Locale getLocaleDoUsuario(Context context) {
        Locale locale;
        // A license that names a country decides, with pt-BR for countries not listed; without one
        // the system locale is used.
        if (Configuracoes.instance.getLicenca() != null && !Configuracoes.instance.getLicenca().getPAIS().isEmpty()) {
            if (Pais.PARAGUAI.getValue().equals(Configuracoes.instance.getLicenca().getPAIS())) {
                locale = new Locale("es", "PY");
            } else if (Pais.PORTUGAL.getValue().equals(Configuracoes.instance.getLicenca().getPAIS())) {
                locale = new Locale("pt", "PT");
            } else if (Pais.BOLIVIA.getValue().equals(Configuracoes.instance.getLicenca().getPAIS())) {
                locale = new Locale("es", "BO");
            } else {
                locale = new Locale("pt", "BR");
            }
        } else {
            locale = getLocaleDoSistema(context);
        }
        return locale;
    }

    /**
     * Writes into the private "soldanex_preferences" file; apply() saves in the background, and
     * failures are only logged.
     */
    public static void setValorDasPreferencias(Context context, String campo, String valor) {
        try {
            SharedPreferences preferencias = context.getSharedPreferences("soldanex_preferences", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferencias.edit();
            editor.putString(campo, valor);
            editor.apply();
        } catch (Exception e) {
            Log.e("ERRO", "Preferencia não registrada" );
        }
    }

    /**
     * Returns valorDefault when the key is absent or reading fails.
     */
    public static String getValorDasPreferencias(Context context, String campo, String valorDefault) {
        String retorno = valorDefault;
        SharedPreferences preferencias = null;
        try {
            preferencias = context.getSharedPreferences("soldanex_preferences", Context.MODE_PRIVATE);
            retorno = preferencias.getString(campo, valorDefault);
        } catch (Exception e) {
        }


        return retorno;
    }

    public static void removerValorDasPreferencias(Context context, String chavePreferencia) {
        try {
            SharedPreferences preferencias = context.getSharedPreferences("soldanex_preferences", Context.MODE_PRIVATE);
            // commit() writes synchronously, unlike the asynchronous apply() used when setting a
            // value.
            preferencias.edit().remove(chavePreferencia).commit();
        } catch (Exception ignored) {
            Log.e("ERRO", "Preferencia não removida" );
        }
    }

    /**
     * Updates the database first and then the preference cache, so getLocaleDoIdiomaUsuario, which
     * checks the preference first, sees the new language at once.
     */
    public static void atualizarIdiomaUsuario(Context context, String novoIdioma) {
        SoldanexDatabaseHelper.getInstance(context).updateIdioma(novoIdioma);

        setValorDasPreferencias(context, "idioma", novoIdioma);
    }

    /**
     * Builds a scrollable 16sp text view for a string resource, with web addresses turned into
     * links; LinkMovementMethod is what makes taps on them work. Padding is 24dp on the sides and
     * bottom and 20dp on top.
     */
    public static View criarHiperlinkTextView(Context context, int resId) {
        ScrollView scrollView = new ScrollView(context);
        final TextView textView = new TextView(context);
        textView.setTextSize(16);
        SpannableString spannableString = new SpannableString(context.getString(resId));
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = 24;
        int paddingTop = 20;
        scrollView.setPadding(dp2px(context, padding),
                dp2px(context, paddingTop),
                dp2px(context, padding),
                dp2px(context, padding));
        scrollView.addView(textView);

        return scrollView;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An integer value to represent Pixels equivalent to dp according to device
     */
    public static int dp2px(Context context, float dp) {
        // Converts with the display density and rounds to the nearest pixel, e.g. 24dp on a
        // 2.0-density screen gives 48px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A dialog may be shown only when it exists, is not already showing and the context is a
     * still-running Activity.
     */
    public static boolean podeMostrarDialog(Context context, Dialog dialog) {
        return dialog != null && isActivityRunning(context)
                && !dialog.isShowing();
    }

    /**
     * Counterpart for dismissing: the dialog must exist, be showing, and belong to a running
     * Activity.
     */
    public static boolean podeEsconderDialog(Context context, Dialog dialog) {
        return dialog != null && isActivityRunning(context) && dialog.isShowing();
    }

    /**
     * Non-Activity contexts, such as an application context, are never considered running.
     */
    public static boolean isActivityRunning(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    /**
     * Posts the callback to the main thread after the delay, whichever thread calls this.
     */
    public static void adicionarTimer(Context context, int milissegundos, Runnable cb) {
        Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(cb, milissegundos);
    }

    /**
     * Asks LoginTasks for the version status. When it reports a new version, the update dialog is
     * shown and false is returned so the caller can hold back synchronisation.
     */
    public static boolean isVersaoCompativelSincronizacao(Context context) {
        Versao versao = new LoginTasks(context).verificarVersoes(context);
        if (versao.hasNOVA_VERSAO()) {
            criarDialogNovaVersao(context, versao.getMENSAGEM());
        }

        return !versao.hasNOVA_VERSAO();
    }

    /**
     * Non-cancelable dialog. Only the standard new-version text gets a Yes action, which opens the
     * store listing for this package and falls back to the web store page when no market app
     * handles the link. Other messages get just OK.
     */
    public static void criarDialogNovaVersao(Context context, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.new_version));
        builder.setCancelable(false);
        builder.setMessage(mensagem);

        if (mensagem.equals(context.getString(R.string.new_version_text))) {
            builder.setPositiveButton(R.string.action_yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                            final String packageName = context.getPackageName();
                            Intent intent;
                            try {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                context.startActivity(intent);
                            }
                        }
                    });

            builder.setNegativeButton("Mais tarde", null);
        } else {
            builder.setNegativeButton(R.string.action_ok, null);
        }
        builder.create().show();
    }

    /**
     * True when any running service has the given class name; on newer Android versions
     * getRunningServices lists only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps stored keys for payment types, units of measure and attendance kinds to localized
     * labels; unknown keys, a null word or null labels return the word unchanged.
     */
    public static String converterPalavraTraduzidaParaLinguagem(Labels labels, String palavra) {
        if (palavra != null && labels != null) {
            switch (palavra) {
                case "dinheiro":
                    return labels.getString(R.string.dinheiro);
                case "cheque":
                    return labels.getString(R.string.cheque);
                case "cartao_de_credito":
                    return labels.getString(R.string.cartao_de_credito);
                case "cartao_de_debito":
                    return labels.getString(R.string.cartao_de_debito);
                case "boleto":
                    return labels.getString(R.string.boleto);
                case "a_vista":
                    return labels.getString(R.string.a_vista);

                case "unidade":
                    return labels.getString(R.string.unidade);
                case "milimetro":
                    return labels.getString(R.string.milimetro);
                case "centimetro":
                    return labels.getString(R.string.centimetro);
                case "metro":
                    return labels.getString(R.string.metro);
                case "kilograma":
                    return labels.getString(R.string.kilograma);
                case "grama":
                    return labels.getString(R.string.grama);
                case "litro":
                    return labels.getString(R.string.litro);
                case "mililitro":
                    return labels.getString(R.string.mililitro);

                case "cliente":
                    return labels.getString(R.string.cliente);
                case "fabricante":
                    return labels.getString(R.string.fabricante);
                case "encomenda":
                    return labels.getString(R.string.encomenda);
                case "orcamento":
                    return labels.getString(R.string.orcamento);
                case "pedido_prevenda":
                    return labels.getString(R.string.pedido_prevenda);
                case "pronta_entrega":
                    return labels.getString(R.string.pronta_entrega);
                case "visita":
                    return labels.getString(R.string.visita);
                    default:
                        return palavra;
            }
        } else {
            return palavra;
        }
    }

    /**
     * Método usado para traduzir o valor de uma traducao que foi armazenada no banco de dados.
     */
    public static String traduzir(Context context, String palavra) {
        // Looks up a string resource whose name equals the stored word. getIdentifier gives 0 for
        // unknown names, getString(0) then throws, and the original word is kept.
        String retorno = palavra;
        if (retorno != null && !retorno.isEmpty()) {
            try {
                retorno = context.getString(context.getResources().getIdentifier(retorno, "string", context.getPackageName()));
            } catch (Exception e) {
                retorno = palavra;
            }
        }
        return retorno;
    }

    /**
     * A null type throws.
     */
    public static boolean isProntaEntrega(String tipoAtendimento){
        return tipoAtendimento.equals("5");
    }

    public static boolean isVisita(String tipoAtendimento) {
        // matches needs the whole string to fit, so only "4" or "8" count and "48" does not.
        return tipoAtendimento.matches("4|8");
    }

    /**
     * Loads countries on a background task and delivers them on the UI thread; the callback is
     * skipped if the list is empty or the activity has finished.
     */
    public static void buscarListaPaises(Context context, GenericCallback<ArrayList<BNPais>> callback) {
        new PesquisarPaisesTask(context, callback).execute();
    }

    /**
     * Same pattern for the states of paisId.
     */
    public static void buscarListaEstados(Context context, String paisId, GenericCallback<ArrayList<BNEstado>> callback) {
        new PesquisarEstadosTask(context, callback).execute(paisId);
    }

    // Cidade - UF do endereço (ou só o país), como o campo de escolha de escolherCidade exibe
    public static String getCidadeEstado(BNPessoaEndereco endereco) {
        // Shows only the country name when the city name is empty, otherwise "City - UF"; a null
        // city, state or country throws.
        return endereco.getCIDADE().getNOME().isEmpty() ? endereco.getPAIS().getNOME() : endereco.getCIDADE().getNOME() + " - " + endereco.getESTADO().getSIGLA();
    }

    // País, estado e cidade do endereço escolhidos nas tabelas geral_* (sem estados no país, só o país); o campo exibe a escolha
    public static void escolherCidade(final Context context, final BNPessoaEndereco endereco, final TextView campo) {
        // Chain: country dialog, then the state lookup and dialog, then a synchronous city query
        // and dialog. Each list index picked in a dialog indexes the list its names were built
        // from.
        buscarListaPaises(context, new GenericCallback<ArrayList<BNPais>>() {
            @Override
            public void run(ArrayList<BNPais> paises) {
                ArrayList<String> nomes = new ArrayList<>();
                for (BNPais pais : paises) nomes.add(pais.getNOME());
                escolher(context, R.string.label_pais, nomes, (dialog, escolhido) -> {
                    endereco.setPAIS(paises.get(escolhido));
                    // Choosing a country clears the state and city at once and updates the field,
                    // so a country without states leaves only the country shown.
                    endereco.setESTADO(new BNEstado());
                    endereco.setCIDADE(new BNCidade());
                    campo.setText(getCidadeEstado(endereco));
                    buscarListaEstados(context, endereco.getPAIS().getCODIGO(), new GenericCallback<ArrayList<BNEstado>>() {
                        @Override
                        public void run(ArrayList<BNEstado> estados) {
                            ArrayList<String> nomes = new ArrayList<>();
                            for (BNEstado estado : estados) nomes.add(estado.getNOME());
                            escolher(context, R.string.selecione_estado, nomes, (dialogEstado, estado) -> {
                                endereco.setESTADO(estados.get(estado));
                                // Cities are read synchronously on the UI thread right after a
                                // state is chosen.
                                ArrayList<BNCidade> cidades = SoldanexDatabaseHelper.getInstance(context).getCidades(endereco.getESTADO().getCODIGO());
                                ArrayList<String> nomesCidades = new ArrayList<>();
                                for (BNCidade cidade : cidades) nomesCidades.add(cidade.getNOME());
                                escolher(context, R.string.label_cidade, nomesCidades, (dialogCidade, cidade) -> {
                                    endereco.setCIDADE(cidades.get(cidade));
                                    campo.setText(getCidadeEstado(endereco));
                                });
                            });
                        }
                    });
                });
            }
        });
    }

    /**
     * Plain list dialog whose listener receives the tapped index.
     */
    private static void escolher(Context context, int titulo, ArrayList<String> nomes, DialogInterface.OnClickListener escolhido) {
        new AlertDialog.Builder(context).setTitle(titulo).setItems(nomes.toArray(new String[0]), escolhido).show();
    }

    /**
     * Shows a non-cancelable spinner, loads every country from the local database off the main
     * thread, and hands a non-empty result to the callback on the UI thread.
     */
    private static class PesquisarPaisesTask extends AsyncTask<Void, Void, ArrayList<BNPais>> {

        private Context context;
        private GenericCallback<ArrayList<BNPais>> callback;

        private ProgressDialog spinnerDialog;

        public PesquisarPaisesTask(Context context, GenericCallback<ArrayList<BNPais>> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is created once per task instance and then reused.
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();

            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNPais> doInBackground(Void... strings) {
            return SoldanexDatabaseHelper.getInstance(context).getPaises();
        }

        @Override
        protected void onPostExecute(ArrayList<BNPais> paises) {
            // When the activity has finished, nothing more happens, including dismissing the
            // spinner.
            if (!Utils.isActivityRunning(context)) return;

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            // A null or empty country list dismisses the spinner without calling back.
            if (paises != null && !paises.isEmpty()) {
                if (callback != null) {
                    callback.run(paises);
                }

                super.onPostExecute(paises);
            }
        }
    }

    /**
     * Same as the country task, but loads the states of the country id passed as the first execute
     * argument.
     */
    private static class PesquisarEstadosTask extends AsyncTask<String, Void, ArrayList<BNEstado>> {

        private Context context;
        private final GenericCallback<ArrayList<BNEstado>> callback;

        private ProgressDialog spinnerDialog;

        public PesquisarEstadosTask(Context context,
                                    GenericCallback<ArrayList<BNEstado>> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (spinnerDialog == null) {
                spinnerDialog = new ProgressDialog(context);
                spinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                spinnerDialog.setCancelable(false);
            }

            spinnerDialog.setMessage(context.getString(R.string.aguarde));
            spinnerDialog.show();

            super.onPreExecute();
        }

        @Override
        protected ArrayList<BNEstado> doInBackground(String... strings) {
            return SoldanexDatabaseHelper.getInstance(context).getEstados(strings[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<BNEstado> estados) {
            if (!Utils.isActivityRunning(context)) return;

            if (spinnerDialog != null && spinnerDialog.isShowing()) {
                spinnerDialog.dismiss();
            }

            if (estados != null && !estados.isEmpty()) {
                if (callback != null) {
                    callback.run(estados);
                }

                super.onPostExecute(estados);
            }
        }
    }

    /**
     * StringBuilder.append writes null elements as "null", unlike the commons-based join; a null
     * or empty collection gives "".
     */
    public static <T> String implode(String separator, Collection<T> objects) {
        if (objects == null || objects.isEmpty()) return "";
        Iterator<T> iterator = objects.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append(iterator.next());
        while (iterator.hasNext()) {
            sb.append(separator);
            sb.append(iterator.next());
        }
        return sb.toString();
    }

    /**
     * Straight-line distance between two coordinate pairs given as decimal strings. Up to 1000 m
     * it shows whole metres, so 850.4 becomes "850 m". Above that it shows kilometres with two
     * decimals (1534 m becomes 1.53 km in the formatter's notation), and above 20 km with none.
     */
    public static String getLocationDistanceString(String latitudeInicio, String longitudeInicio, String latitudeFim, String longitudeFim) {
        float results[] = new float[3];
        Location.distanceBetween(
                new BigDecimalEx(latitudeInicio).doubleValue(),
                new BigDecimalEx(longitudeInicio).doubleValue(),
                new BigDecimalEx(latitudeFim).doubleValue(),
                new BigDecimalEx(longitudeFim).doubleValue(), results);

        if (results[0] > 1000) {
            BigDecimalEx valorEmKM = new BigDecimalEx(String.valueOf(results[0])).divide(1000);
            if (valorEmKM.maiorQue(20)) {
                return valorEmKM.arredondar(2).formatar(0) + " km";
            } else {
                return valorEmKM.arredondar(2).formatar(2) + " km";
            }
        } else {
            return new BigDecimalEx(String.valueOf(results[0])).arredondar().formatar(0) + " m";
        }
    }

    /**
     * Resolves the string resource and shows it with a single OK button.
     */
    public static void exibirAlerta(Context context, int mensagem) {
        exibirAlerta(context, context.getString(mensagem));
    }

    public static void exibirAlerta(Context context, String mensagem) {
        new AlertDialog.Builder(context)
                .setMessage(mensagem)
                .setNegativeButton(R.string.action_ok, null)
                .create().show();
    }

    /**
     * Fills each '#' in the mask with the next character of the text, e.g. "12345678" with
     * "#####-###" gives "12345-678". The mask must not hold more '#' than the text has characters,
     * or String.format throws, and a '%' in the mask is read as a format specifier.
     */
    public static String formatarTextoComMascara(String texto, String mascara) {
        String[] splitted = texto.split("(?!^)");
        return String.format(mascara.replaceAll("#", "%s"), (Object[])splitted);
    }

    /**
     * Builds a label of the form "Manufacturer Model (Android release) - build id". The
     * manufacturer is capitalised, or the whole model when it already starts with the
     * manufacturer, and the build id part is left out when blank.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            model = capitalize(model);
        } else {
            model = capitalize(manufacturer) + " " + model;
        }

        model = model + " (Android " + Build.VERSION.RELEASE + ")" ;

        if (!StringUtils.isBlank(Build.ID)) {
            model += " - " + Build.ID;
        }

        return model;
    }

    /**
     * Uppercases the first letter at the start and after each whitespace, leaving other characters
     * as they are, e.g. "abc def" becomes "Abc Def".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }


    /**
     * No license, no customer or no commercial data means no restriction. A positive profile
     * defers to Perfil.temRestricao; otherwise RestricaoInadimplencia decides.
     */
    public static boolean clientePossuiRestricao(Context context, BNPessoa pessoa) {
        if (Configuracoes.instance.getLicenca() == null) return false;
        if (pessoa == null || pessoa.getCOMERCIAL_VENDA() == null) return false;

        // Com perfil definido, usa a restrição do perfil; senão, a restrição por inadimplência
        if (new BigDecimalEx(pessoa.getCOMERCIAL_VENDA().getPERFIL()).maiorQue(0)) {
            return Perfil.temRestricao(pessoa.getCOMERCIAL_VENDA().getPERFIL());
        } else {
            return RestricaoInadimplencia.temRestricao(context, pessoa);
        }
    }

    /**
     * Returns the fixed alternation text "D|A|X", suitable for String.matches.
     */
    public static String getPagamentosPresenciais() {
        return "D|A|X";
    }

    /**
     * Scans the running services for one whose class name equals this instance's runtime class and
     * that runs in the foreground.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (this.getClass().getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Warns or blocks before running cb. Profile COM_RESTRICAO, a restricted sale with
     * authorization 28, or a delinquency setting of COM_RESTRICAO produce a warning whose OK runs
     * cb. A restricted sale without that authorization, or a delinquency setting of
     * VENDA_RESTRITA, shows an information dialog and never runs cb. With no message cb runs at
     * once, and a null customer does nothing.
     */
    static public void verificarRestricaoCliente(Context context, BNPessoa cliente, Runnable cb) {
        if (cliente == null) { return; }

        String mensagem = null;
        // The commercial data must be present and PERFIL must be integer text, or this throws.
        if (Integer.parseInt(cliente.getCOMERCIAL_VENDA().getPERFIL()) == Perfil.COM_RESTRICAO) {
            mensagem = context.getString(R.string.cliente_restrito_descricao);
            if (!cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO().isEmpty()) {
                mensagem += "\n\n" + context.getString(R.string.motivo_restricao, cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());
            }
        } else if (Integer.parseInt(cliente.getCOMERCIAL_VENDA().getPERFIL()) == Perfil.VENDA_RESTRITA) {
            if (!PermissionChecker.autorizacaoHabilitada(28)) {
                String msgCompleta = context.getString(R.string.cliente_venda_restrita_descricao) + "\n" + context.getString(R.string.motivo_restricao, cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());
                new AlertDialog.Builder(context)
                        .setTitle(R.string.cliente_com_restricao)
                        .setMessage(msgCompleta)
                        .setPositiveButton(R.string.entendi, (dialog, which) -> dialog.dismiss())
                        .create().show();
                return;
            } else {
                mensagem = context.getString(R.string.cliente_restrito) + "\n\n" + context.getString(R.string.motivo_restricao, cliente.getCOMERCIAL_VENDA().getPERFIL_RESTRICAO());
            }
        }

        // Reached only when the profile produced no message; the outcome follows the configured
        // delinquency restriction type.
        if (mensagem == null) { //verificar inadimplência
            String tipoRestricao = Configuracoes.instance.getConfiguracoesAtendimento().getRESTRICAO_VENDA_INADIMPLENTES();
            if (RestricaoInadimplencia.COM_RESTRICAO.getCodigo().equals(tipoRestricao)) {
                mensagem = context.getString(R.string.cliente_inadimplente_com_restricao);
            } else if (RestricaoInadimplencia.VENDA_RESTRITA.getCodigo().equals(tipoRestricao)) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.cliente_com_restricao)
                        .setMessage(R.string.cliente_inadimplente_venda_restrita)
                        .setPositiveButton(R.string.entendi, (dialog, which) -> dialog.dismiss())
                        .create().show();
                return;
            }
        }

        if (mensagem != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.cliente_com_restricao);
            builder.setMessage(mensagem);
            // With a callback, OK continues and Cancel stops; without one the dialog only informs.
            if (cb != null) {
                builder.setPositiveButton(R.string.action_ok, (dialog, which) -> {
                    dialog.dismiss();
                    cb.run();
                }).setNegativeButton(R.string.action_cancel, (dialog, which) -> {
                    dialog.dismiss();
                });
            } else {
                builder.setNegativeButton(R.string.entendi, (dialog, which) -> {
                    dialog.dismiss();
                });
            }
            builder.create().show();
        } else if (cb != null) {
            cb.run();
        }
    }

    /**
     * Encodes the content as a QR bit matrix and paints set modules black and the rest white into
     * an ARGB bitmap. It then centres that on a white canvas 576 pixels wide with the QR's own
     * height; a 400-pixel QR is drawn at x = 288 - 200 = 88. Encoding failures are rethrown
     * unchecked.
     */
    public static Bitmap criarQrCode(String content, int width, int height) {
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            int matrixWidth = bitMatrix.getWidth();
            int matrixHeight = bitMatrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                // Row-major layout: pixel (x, y) sits at y * width + x, the order setPixels
                // expects with stride matrixWidth.
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap qrCode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            qrCode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

            //Draw bitmap in the center of a new white bitmap to add margin on it.
            int newBmpWidth = 576;
            int newBmpHeight = qrCode.getHeight();
            Bitmap resizedBitmap = Bitmap.createBitmap(newBmpWidth, newBmpHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resizedBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(qrCode, newBmpWidth / 2f - qrCode.getWidth() / 2f, 0, null);
            return resizedBitmap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void atualizarWidget(Context context) {
    }
}
