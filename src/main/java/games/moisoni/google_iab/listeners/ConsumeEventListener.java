package games.moisoni.google_iab.listeners;

/**
 * Interface listener for consuming purchase event
 */
public interface ConsumeEventListener {
    void onSuccess();
    void onFailure();
}
