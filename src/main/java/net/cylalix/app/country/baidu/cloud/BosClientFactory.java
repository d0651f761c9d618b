/*
 * Builds one shared BosClient on first use, with fixed credentials and endpoint, and passes on the
 * JVM's HTTP proxy when a proxy host is set.
 */
package net.cylalix.app.country.baidu.cloud;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

/**
 * 百度云存储(BOS)客户端。BOS SDK 自带 HTTP 客户端，不读 JVM 的代理设置，
 * 所以这里把 http.proxyHost / http.proxyPort 交给它。
 */
public class BosClientFactory {

    private static final String ACCESS_KEY_ID = "YOUR_BOS_ACCESS_KEY_ID";
    private static final String SECRET_ACCESS_KEY = "YOUR_BOS_SECRET_ACCESS_KEY";
    private static final String ENDPOINT = "http://bj.bcebos.com";

    private static BosClient client;

    /**
     * synchronized so that concurrent first calls create only one client; every later call returns
     * the same instance.
     */
    public static synchronized BosClient getBosClient() {
        if (client == null) {
            BosClientConfiguration config = new BosClientConfiguration();
            config.setCredentials(new DefaultBceCredentials(ACCESS_KEY_ID, SECRET_ACCESS_KEY));
            config.setEndpoint(ENDPOINT);
            String proxyHost = System.getProperty("http.proxyHost");
            // The port defaults to 80 when only the host is set. A non-numeric http.proxyPort
            // throws NumberFormatException before any client is cached, so the next call tries
            // again.
            if (proxyHost != null && proxyHost.length() > 0) {
                config.setProxyHost(proxyHost);
                config.setProxyPort(Integer.parseInt(System.getProperty("http.proxyPort", "80")));
            }
            client = new BosClient(config);
        }
        return client;
    }
}
