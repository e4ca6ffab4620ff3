/* Stand-in for the Qiniu storage SDK (not served here): per-upload options; the app always passes
 * null, so it holds nothing. */
package com.qiniu.android.storage;

public final class UploadOptions {
}
