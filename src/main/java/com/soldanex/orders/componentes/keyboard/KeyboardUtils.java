/*
 * Guesses whether the soft keyboard is open by measuring how much of the root view's height lies
 * outside the window's visible display frame.
 */
package com.soldanex.orders.componentes.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class KeyboardUtils {
    // altura mínima (dp) da área coberta para considerar o teclado aberto
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    public static boolean isKeyboardVisible(Activity activity) {
        View root = getActivityRoot(activity);
        Rect visivel = new Rect();
        root.getWindowVisibleDisplayFrame(visivel);
        // Example: a root height of 1920 px and a visible frame of 1200 px leave 720 px covered.
        // That exceeds 100 dp, which is 300 px at density 3, so the keyboard counts as open.
        int coberta = root.getRootView().getHeight() - visivel.height();
        return coberta > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_MIN_HEIGHT_DP,
                activity.getResources().getDisplayMetrics());
    }

    public static View getActivityRoot(Activity activity) {
        // Returns the first child of the content frame, which is the activity's own layout root.
        // It is null if no content view has been set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
