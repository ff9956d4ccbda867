// Stand-in for EasyBLE's ConnectionConfiguration (not served here): timeouts and reconnection of a connection.
package cn.wandersnail.ble;

public class ConnectionConfiguration {
    private int connectTimeoutMillis = 10000;
    private int requestTimeoutMillis = 3000;
    private int tryReconnectMaxTimes = 3;
    private boolean autoReconnect = true;

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    public int getRequestTimeoutMillis() {
        return requestTimeoutMillis;
    }

    public void setRequestTimeoutMillis(int requestTimeoutMillis) {
        this.requestTimeoutMillis = requestTimeoutMillis;
    }

    public int getTryReconnectMaxTimes() {
        return tryReconnectMaxTimes;
    }

    public void setTryReconnectMaxTimes(int tryReconnectMaxTimes) {
        this.tryReconnectMaxTimes = tryReconnectMaxTimes;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }
}
