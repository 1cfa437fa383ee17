/*
 * Inherits all FileProvider behaviour unchanged and adds no members.
 */
package com.lanleza.androidmobility.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
