/*
 * Subclasses FileProvider without adding any behaviour of its own.
 */
package me.lam.securenotes;

import androidx.core.content.FileProvider;

public final class GenericFileProvider extends FileProvider {
}
