/*
 * Declares an empty public class with no fields or methods.
 */
package com.soldanex.orders.componentes.database;

public class DatabaseUtils {
}
