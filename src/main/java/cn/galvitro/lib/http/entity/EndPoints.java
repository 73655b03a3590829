/*
 * Holds four port values, plain and updates ports for HTTP and for HTTPS, all kept as strings
 * rather than numbers.
 */
package cn.galvitro.lib.http.entity;

public class EndPoints {

    /**
     * Each port stays null until set, and a caller that needs a number must parse the text itself
     * and handle null or non-numeric values.
     */
    private String httpPort;
    private String httpUpdatesPort;
    private String httpsPort;
    private String httpsUpdatesPort;

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getHttpUpdatesPort() {
        return httpUpdatesPort;
    }

    public void setHttpUpdatesPort(String httpUpdatesPort) {
        this.httpUpdatesPort = httpUpdatesPort;
    }

    public String getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getHttpsUpdatesPort() {
        return httpsUpdatesPort;
    }

    public void setHttpsUpdatesPort(String httpsUpdatesPort) {
        this.httpsUpdatesPort = httpsUpdatesPort;
    }

}
