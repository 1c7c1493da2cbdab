// Stand-in for the ad service's start-up result: the adapter statuses by adapter class name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {

    public final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
