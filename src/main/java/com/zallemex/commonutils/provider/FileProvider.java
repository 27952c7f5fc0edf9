package com.zallemex.commonutils.provider;

/**
 * The app's file provider, under its own name so that it does not clash with another app's.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
