/*
 * Checked exception with no members beyond Exception's default constructor.
 */
package com.belvofen.fulcrum.media;

public class ExternalStorageUnavailableException extends Exception {
}
