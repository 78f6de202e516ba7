package com.zoho.riq.util.toastutil

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

/**
 * Marks an int parameter that holds a toast duration constant.
 * <p>This annotation is used with methods or constructors that
 * accept toast duration constants as parameters.</p>
 *
 * @Retention(RetentionPolicy.RUNTIME) indicates that the annotation is
 *            retained by the Java virtual machine at runtime, allowing
 *            reflective access to the annotation.
 *
 * Example usage:
 * <pre>{@code
 * public void showToast(@ToastDuration int duration) {
 *     // Show the toast with the specified duration
 * }
 *
 * showToast(Toast.LENGTH_LONG);
 * showToast(Toast.LENGTH_SHORT);
 * }</pre>
 */
@Retention(RetentionPolicy.RUNTIME)
annotation class ToastDuration
