/*
 * Subclasses FileProvider without changes, so it keeps FileProvider's default behaviour.
 */
package com.quasavel.quasavel.provider;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
