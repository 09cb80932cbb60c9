/*
 * Stand-in: this small server stands in for the Czech sales registration service (EET) that
 * devices.FiskalEtrzby registers sales with. It takes the form fields the module posts, on the
 * loopback address only, and answers in form fields:
 *
 *   dic_popl, id_provoz, id_pokl, porad_cis, dat_trzby, celk_trzba, pkp, bkp
 *       -> fik=<FIK>, computed from the received fields (their SHA-256 written like a FIK,
 *          8-4-4-4-12-2 hex digits), so the same registration gets the same FIK
 *       -> kod=<n>&chyba=<text> when a field is missing or wrong, or the BKP is not the one of the PKP
 *   overeni=true (the module's connection test)
 *       -> kod=0&chyba=<text>, the verification mode: nothing is registered
 *
 * Each registration is written to standard output. Run from the project root:
 *   java stubs/eet/EetService.java [--port 8191]
 * The address to set in the EET module is then http://127.0.0.1:8191/eet
 */

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EetService {

    private static final String[] FIELDS = { "dic_popl", "id_provoz", "id_pokl", "porad_cis", "dat_trzby", "celk_trzba", "pkp", "bkp" };

    public static void main(String[] args) throws Exception {
        int port = 8191;
        for (int i = 0; i + 1 < args.length; i += 2) if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", EetService::handle);
        server.start();
        System.out.println("EET service stand-in on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/eet");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            Map<String, String> f = new HashMap<>();
            for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int i = p.indexOf('=');
                if (i > 0) f.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
            answer = register(f);
        } catch (Exception e) {
            answer = "kod=3&chyba=" + URLEncoder.encode(String.valueOf(e), StandardCharsets.UTF_8);
        }
        System.out.println(OffsetDateTime.now() + " " + answer);
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String register(Map<String, String> f) throws Exception {
        if ("true".equals(f.get("overeni"))) return error(0, "Overovací mód: správa prijatá, tržba nebola evidovaná");
        for (String name : FIELDS) if (f.get(name) == null || f.get(name).isEmpty()) return error(4, "Chýba " + name);
        OffsetDateTime.parse(f.get("dat_trzby"));
        new BigDecimal(f.get("celk_trzba"));
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Base64.getDecoder().decode(f.get("pkp")));
        if (!hex(sha1, 4, "-").equals(f.get("bkp"))) return error(5, "BKP nie je kód PKP");
        StringBuilder all = new StringBuilder();
        for (String name : FIELDS) all.append(name).append('=').append(f.get(name)).append('\n');
        String h = hex(MessageDigest.getInstance("SHA-256").digest(all.toString().getBytes(StandardCharsets.UTF_8)), 0, "").toLowerCase();
        String fik = h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-"
                + h.substring(20, 32) + "-" + h.substring(32, 34);
        System.out.println("Registered " + f.get("dic_popl") + " " + f.get("id_provoz") + "/" + f.get("id_pokl") + " no. "
                + f.get("porad_cis") + " " + f.get("dat_trzby") + " " + f.get("celk_trzba") + " BKP " + f.get("bkp"));
        return "fik=" + fik;
    }

    private static String error(int kod, String text) {
        return "kod=" + kod + "&chyba=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Upper-case hex digits, a separator after every group of bytes (0: none). */
    private static String hex(byte[] b, int group, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (group > 0 && i > 0 && i % group == 0) sb.append(sep);
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }
}
