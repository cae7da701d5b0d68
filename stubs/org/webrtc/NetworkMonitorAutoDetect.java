/* Stand-in for the WebRTC library (not served): the types the call code passes around; no RTC engine runs here. */
package org.webrtc;

public class NetworkMonitorAutoDetect {
    public enum ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_4G, CONNECTION_3G, CONNECTION_2G,
        CONNECTION_BLUETOOTH, CONNECTION_NONE
    }

    public static class NetworkInformation {
        public final String name;
        public final ConnectionType type;
        public final int handle;

        public NetworkInformation(String name, ConnectionType type, int handle) {
            this.name = name;
            this.type = type;
            this.handle = handle;
        }
    }

    public interface Observer {
        void onConnectionTypeChanged(ConnectionType newConnectionType);

        void onNetworkConnect(NetworkInformation networkInfo);

        void onNetworkDisconnect(int networkHandle);
    }

    private static Observer sdkObserver;

    /** The observer told of network changes; nothing watches the network here. */
    public static void setSdkObserver(Observer observer) {
        sdkObserver = observer;
    }
}
