package games.moisoni.google_iab.listeners;

public interface AcknowledgeEventListener {
    void onSuccess();
    void onFailure();
}
