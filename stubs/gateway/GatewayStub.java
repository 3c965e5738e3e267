/*
 * STAND-IN for the SMS gateway, a SOAP server (namespace http://tempuri.org/) that can't be had
 * here. A small working replacement on 127.0.0.1, the port of the app's address settings
 * (src/main/res/values/gateway.xml): the account service (Register, ChargUp) and the message
 * service (balance, mo, mt), with accounts, balances and waiting messages kept in memory and the
 * recharge cards read from stubs/cards.txt. JDK only.
 *
 * Alone: java stubs/gateway/GatewayStub.java [cards file]    (the tests start it in-process)
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GatewayStub {
    public static final int PORT = 18733;
    private static final String NS = "http://tempuri.org/";

    private static class Account {
        String password;
        String mobile;
        long balance;
        List<String> waiting = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    /** card number -> {card password, amount} */
    private final Map<String, String[]> cards = new HashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private long nextMessageId = 100;

    public static void main(String[] args) throws IOException {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/cards.txt"));
        System.out.println("gateway stand-in on http://127.0.0.1:" + PORT + "/");
    }

    public static GatewayStub start(Path cardsFile) throws IOException {
        return new GatewayStub(cardsFile);
    }

    private GatewayStub(Path cardsFile) throws IOException {
        for (String line : Files.readAllLines(cardsFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split(",");
            if (fields.length == 3) {
                cards.put(fields[0], new String[] { fields[1], fields[2] });
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/AccountService.asmx", e -> serve(e, "Register", "ChargUp"));
        server.createContext("/SmsService.asmx", e -> serve(e, "balance", "mo", "mt"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange, String... operations) throws IOException {
        try {
            Matcher m = Pattern.compile("charset=([\\w-]+)")
                    .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            String charset = m.find() ? m.group(1) : "utf-8";
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"))
                    .replace("\"", "");
            String op = action.substring(action.lastIndexOf('/') + 1);
            byte[] request = exchange.getRequestBody().readAllBytes();
            Map<String, String> fields = fields(request, charset, op);
            if (!action.equals(NS + op) || !Arrays.asList(operations).contains(op) || fields == null) {
                reply(exchange, 500, "unknown operation: " + action, "utf-8");
                return;
            }
            String value;
            synchronized (this) {
                value = answer(op, fields);
            }
            reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>\n"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soap:Body>"
                    + "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + escape(value)
                    + "</" + op + "Result></" + op + "Response></soap:Body>\n</soap:Envelope>\n", charset);
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e), "utf-8");
        }
    }

    /** The child elements of the operation's element in the SOAP body, by local name. */
    private static Map<String, String> fields(byte[] request, String charset, String op) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        InputSource source = new InputSource(
                new InputStreamReader(new ByteArrayInputStream(request), charset));
        Element call = (Element) factory.newDocumentBuilder().parse(source)
                .getElementsByTagNameNS(NS, op).item(0);
        if (call == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                fields.put(n.getLocalName(), n.getTextContent());
            }
        }
        return fields;
    }

    private String answer(String op, Map<String, String> f) throws Exception {
        String sn = f.getOrDefault("sn", "");
        Account account = accounts.get(sn);
        switch (op) {
            case "Register": {
                if (sn.isEmpty() || f.getOrDefault("pwd", "").isEmpty()) {
                    return "-1";
                }
                if (account != null) {
                    return "-3";
                }
                Account created = new Account();
                created.password = f.get("pwd");
                created.mobile = f.getOrDefault("mobile", "");
                accounts.put(sn, created);
                return "0";
            }
            case "ChargUp": {
                if (account == null || !account.password.equals(f.get("pwd"))) {
                    return "-2";
                }
                String cardNo = f.getOrDefault("cardno", "");
                String[] card = cards.get(cardNo);
                if (card == null || !card[0].equals(f.get("cardpwd")) || usedCards.contains(cardNo)) {
                    return "-5";
                }
                usedCards.add(cardNo);
                account.balance += Long.parseLong(card[1]);
                return String.valueOf(account.balance);
            }
            default:
                break;
        }
        // balance, mo and mt log in with the MD5 of sn + password
        if (account == null || !md5(sn + account.password).equalsIgnoreCase(f.get("pwd"))) {
            return "-2";
        }
        switch (op) {
            case "balance":
                return String.valueOf(account.balance);
            case "mo": {
                if (account.waiting.isEmpty()) {
                    return "1";
                }
                String messages = String.join("\n", account.waiting);
                account.waiting.clear();
                return messages;
            }
            default: {
                String mobile = f.getOrDefault("mobile", "");
                String content = f.getOrDefault("content", "");
                if (mobile.isEmpty() || content.isEmpty()) {
                    return "-1";
                }
                String[] numbers = mobile.split(",");
                if (account.balance < numbers.length) {
                    return "-4";
                }
                account.balance -= numbers.length;
                long id = nextMessageId++;
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                for (String number : numbers) {
                    for (Account to : accounts.values()) {
                        if (to.mobile.equals(number)) {
                            to.waiting.add(id + "," + to.mobile + "," + account.mobile + ","
                                    + URLEncoder.encode(content, "GB2312") + "," + time);
                        }
                    }
                }
                return String.valueOf(id);
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String text, String charset)
            throws IOException {
        byte[] data = text.getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
