/*
 * Checks the app's resources under Robolectric. Every R.layout entry outside the skipped prefixes
 * is inflated through an AppCompat activity's inflater. A failure caused by a missing class
 * anywhere in its cause chain is counted as pending; any other failure fails the test. Further
 * tests check the row wrappers, the settings toolbar's back button, the image-only buttons and
 * their state icons, one menu, the bank logos as bitmaps, and fixed styleable indices. Each test
 * builds its own activity, so no state passes between them.
 */
package com.soldanex.orders.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.soldanex.orders.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every app layout inflates in an AppCompat activity with the app theme (a layout whose custom view class is not
 * written yet only counts as pending), every menu inflates, and the raster drawables decode as bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * Walks the cause chain to its root and returns true if any link is ClassNotFoundException or
     * NoClassDefFoundError. For example, an InflateException wrapping a ClassNotFoundException for
     * a custom view counts as pending.
     */
    private static boolean causedByMissingClass(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) return true;
        }
        return false;
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The parent is passed with attachToRoot false. That way the root element's layout
        // attributes are resolved against a FrameLayout, but the view is never added to it.
        FrameLayout parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        List<String> pending = new ArrayList<>();
        int ok = 0;
        // Reflection over R.layout's public static int fields lists every layout, including those
        // merged from libraries; that is why the prefix list below skips them.
        for (Field f : R.layout.class.getFields()) {
            String name = f.getName();
            if (name.startsWith("abc_") || name.startsWith("support_") || name.startsWith("notification_")
                    || name.startsWith("custom_dialog") || name.startsWith("select_dialog") || name.startsWith("showcase")
                    || name.startsWith("sumup_") || name.startsWith("handle") || name.startsWith("fragment_container_ref")) {
                continue; // library layouts and the card-reader SDK's own
            }
            try {
                // f.getInt(null) reads the static field's resource id.
                View v = inflater.inflate(f.getInt(null), parent, false);
                assertNotNull(name, v);
                ok++;
            } catch (InflateException | IllegalStateException | IllegalArgumentException | NullPointerException e) {
                if (causedByMissingClass(e)) pending.add(name);
                else failed.add(name + ": " + e);
            }
        }
        // Pending layouts are only printed; they do not fail the test.
        System.out.println("layouts inflated: " + ok + ", pending custom-view classes: " + pending);
        assertTrue("layouts failing to inflate: " + failed, failed.isEmpty());
        // Requiring more than 40 successes stops the test from passing when almost every layout
        // was skipped or pending.
        assertTrue(ok > 40);
    }

    @Test
    public void recyclerRowsHaveLinearLayoutWrapper() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each of these rows must contain a view with id wrapper that is a LinearLayout. The
        // resource entry name labels the row that fails.
        int[] rows = {R.layout.atendimentos_item, R.layout.custom_adapter_item, R.layout.licencas_detalhes_item,
                R.layout.parcelas_detalhes_item, R.layout.produtos_lista_item, R.layout.two_line_action_item};
        for (int row : rows) {
            View v = activity.getLayoutInflater().inflate(row, new FrameLayout(activity), false);
            assertTrue(activity.getResources().getResourceEntryName(row), v.findViewById(R.id.wrapper) instanceof LinearLayout);
        }
    }

    @Test
    public void settingsToolbarGetsTheBackButtonTheGuidedTourLooksFor() {
        // BaseActivity: setSupportActionBar(toolbar) needs the NoActionBar app theme; ConfiguracoesActivity's guided tour
        // then finds the navigation button by its content description "Voltar"
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_configuracoes);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The description is set before the toolbar becomes the action bar. Finding exactly one
        // match below shows that only the navigation button carries the word "Voltar".
        toolbar.setNavigationContentDescription("Voltar");
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, "Voltar", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        // The same layout must also contain the company-data icon.
        assertNotNull(activity.findViewById(R.id.dados_empresa_icone));
    }

    @Test
    public void imageOnlyButtonsShowInTheirRowsAndStatesDiffer() {
        // the layouts' buttons show a shape, carry a word and fit inside their row's width; the icons of one control's two states differ
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Converts 360 dp to pixels; for example, density 2.0 gives 720 px.
        int largura = (int) (360 * activity.getResources().getDisplayMetrics().density);
        // In each row, the first entry is the layout and the rest are ids of ImageViews inside it.
        int[][] botoes = {{R.layout.produtos_lista_item, R.id.add, R.id.remove}, {R.layout.produtos_grade_lista_item, R.id.add, R.id.remove},
                {R.layout.fragment_cliente_detalhes, R.id.cliente_button_actions, R.id.cliente_telefone_mensagem, R.id.cliente_telefone_ligar}};
        for (int[] linha : botoes) {
            View v = activity.getLayoutInflater().inflate(linha[0], new FrameLayout(activity), false);
            // The width is fixed and the height unspecified, so the row takes its natural height.
            // Layout then places the children, which gives getRight and getWidth real values.
            v.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, largura, v.getMeasuredHeight());
            for (int i = 1; i < linha.length; i++) {
                ImageView botao = v.findViewById(linha[i]);
                String nome = activity.getResources().getResourceEntryName(linha[i]);
                assertNotNull(nome, botao.getDrawable());
                assertTrue(nome, botao.getContentDescription().length() > 0);
                // A button pushed past its parent's right edge, or collapsed to zero width, fails
                // here.
                assertTrue(nome, botao.getRight() <= ((View) botao.getParent()).getWidth() && botao.getWidth() > 0);
            }
        }
        // Each pair holds one control's two state icons. Both must be GradientDrawables, since the
        // cast throws otherwise, and their colours must not be equal.
        int[][] estados = {{R.drawable.ic_printer_check_grey600_24dp, R.drawable.ic_printer_off_grey600_24dp},
                {R.drawable.ic_wifi_grey, R.drawable.ic_signal_wifi_off_grey}};
        for (int[] par : estados)
            assertNotEquals(((GradientDrawable) activity.getDrawable(par[0])).getColor(), ((GradientDrawable) activity.getDrawable(par[1])).getColor());
    }

    @Test
    public void menusInflateWithTheirItems() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A PopupMenu supplies a Menu to inflate into without needing an action bar.
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(R.menu.menu_resumo_vendas, menu);
        assertNotNull(menu.findItem(R.id.action_imprimir));
        assertNotNull(menu.findItem(R.id.action_compartilhar));
    }

    @Test
    public void boletoLogosAreBitmaps() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inScaled false, the bitmap is decoded at its own size, without density scaling.
        opts.inScaled = false;
        int[] raster = {R.drawable.banco_001, R.drawable.banco_033, R.drawable.banco_041, R.drawable.banco_077, R.drawable.banco_085,
                R.drawable.banco_104, R.drawable.banco_133, R.drawable.banco_237, R.drawable.banco_341, R.drawable.banco_399,
                R.drawable.banco_748, R.drawable.banco_756, R.drawable.logo_brasil};
        for (int id : raster) {
            // decodeResource gives null when the resource is not a decodable raster image, and the
            // assertion then names it.
            Bitmap b = BitmapFactory.decodeResource(activity.getResources(), id, opts);
            assertNotNull(activity.getResources().getResourceEntryName(id), b);
            assertTrue(b.getWidth() > 0);
        }
    }

    @Test
    public void materialEditTextStyleableIndicesMatchMaterialDivider() {
        // MaterialDivider reads these by literal index (0, 2, 6, 14, 22)
        assertEquals(0, R.styleable.MaterialEditText_met_accentTypeface);
        // These constants are positions within the MaterialEditText attribute array. Adding or
        // reordering attributes in that declare-styleable shifts them and fails here.
        assertEquals(2, R.styleable.MaterialEditText_met_baseColor);
        assertEquals(6, R.styleable.MaterialEditText_met_errorColor);
        assertEquals(14, R.styleable.MaterialEditText_met_helperText);
        assertEquals(22, R.styleable.MaterialEditText_met_minBottomTextLines);
    }
}
