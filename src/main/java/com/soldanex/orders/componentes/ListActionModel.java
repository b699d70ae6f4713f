/*
 * Describes one action icon for a list row, typed by the row item T. It holds the icon, the tap
 * callback and the per-item visibility callback, all fixed at construction.
 */
package com.soldanex.orders.componentes;

import android.graphics.drawable.Drawable;

import com.soldanex.orders.componentes.adapter.ExibicaoHandler;
import com.soldanex.orders.interfaces.GenericCallback;

/** Ícone de ação de uma linha: quando aparece (handler nulo = sempre) e o que faz ao toque. */
public class ListActionModel<T> {
    private final Drawable icon;
    /**
     * Called with the row's item when the icon is tapped.
     */
    private final GenericCallback<T> clickHandler;
    private final ExibicaoHandler<T, Boolean> visibleHandler;

    public ListActionModel(Drawable icon, GenericCallback<T> clickHandler, ExibicaoHandler<T, Boolean> visibleHandler) {
        this.icon = icon;
        this.clickHandler = clickHandler;
        this.visibleHandler = visibleHandler;
    }

    public Drawable getIcon() {
        return icon;
    }

    public GenericCallback<T> getClickHandler() {
        return clickHandler;
    }

    public ExibicaoHandler<T, Boolean> getVisibleHandler() {
        return visibleHandler;
    }
}
