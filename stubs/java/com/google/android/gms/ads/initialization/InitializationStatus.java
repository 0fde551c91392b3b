// Stand-in for Google Mobile Ads: the status handed to the initialization listener (no members).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
