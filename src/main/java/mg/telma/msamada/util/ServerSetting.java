package mg.telma.msamada.util;

/**
 * The one setting that points the app at other servers: the Java system property
 * {@value #PROPERTY}, e.g. "http://127.0.0.1:8089". When it is set, {@link #apply(String)} replaces
 * the scheme, host and port of an endpoint URL with it and keeps the path and query; when it is
 * unset or blank, URLs are returned unchanged. It is read on every call, so it may be set at any
 * time before a request is made.
 */
public final class ServerSetting {

    public static final String PROPERTY = "msa.server";

    private ServerSetting() {
    }

    /**
     * For example, with msa.server=http://127.0.0.1:8089,
     * "https://services.operator.example/cxf/tsARTService?wsdl" becomes
     * "http://127.0.0.1:8089/cxf/tsARTService?wsdl". A URL without "scheme://" (such as the empty
     * mvolaUrl of PROD) is returned as it is.
     */
    public static String apply(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.trim().isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        server = server.trim();
        if (!server.contains("://")) {
            server = "http://" + server;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return pathStart < 0 ? server + "/" : server + url.substring(pathStart);
    }

    /**
     * The host to use for a mail server: the host of msa.server when it is set (e.g. "127.0.0.1"),
     * otherwise the given host.
     */
    public static String mailHost(String host) {
        return java.net.URI.create(apply("smtp://" + host + "/")).getHost();
    }
}
