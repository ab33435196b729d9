// Stands in for AdMob's InitializationStatus (ad service, not rebuilt): no ad adapters.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
