package network;

/**
 * Told which host (and its group) a measurement connected to.
 */
public interface IpHostCallback {
    void onIpHostError();

    void onIpHostDetected(String groupName, String host, String ip);
}
