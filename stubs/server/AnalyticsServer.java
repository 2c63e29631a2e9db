// Stand-in for the analytics server that the SDK posts its batches to, which can't be had here.
// It answers 403 where the app key or the body's HMAC-SHA256 signature is wrong, else answers 200
// and prints the batch, with its user id, on one line.
// Run: java stubs/server/AnalyticsServer.java PORT APP_KEY SECRET_KEY

package server;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AnalyticsServer {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2]);
    }

    public static HttpServer start(int port, String appKey, String secretKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String signature;
            synchronized (mac) {
                signature = HexFormat.of().formatHex(mac.doFinal(body));
            }
            boolean valid = appKey.equals(exchange.getRequestHeaders().getFirst("X-App-Key"))
                    && signature.equals(exchange.getRequestHeaders().getFirst("X-Signature"));
            System.out.println(valid ? "batch " + new String(body, StandardCharsets.UTF_8)
                    : "refused a batch with a wrong app key or signature");
            exchange.sendResponseHeaders(valid ? 200 : 403, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
