package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Hears the progress messages of a DataSender and the end of its run.
 */
public interface DataSenderCallback {
    void taskComplete();

    void statusUpdate(String message);
}
