// Stand-in for the CAS ad mediation SDK's InitializationListener (com.cleversolutions.ads, not served here).
package com.cleversolutions.ads;

public interface InitializationListener {
    void onCASInitialized(InitialConfiguration config);
}
