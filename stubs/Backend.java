// Stand-in for the shop's PHP backend, which is not in this repository: one JDK-only server that
// answers the app's PHP paths on port 80 and, with TLS, on 443. Every report is computed from the
// data set in stubs/data/<dbname>/ for the posted dates and filters; an unknown dbname is HTTP 404.
// The device validation is a licence check and always refuses. Started by stubs/run.sh:
//   java stubs/Backend.java <keystore.p12> <password>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final Path DATA = Path.of("stubs", "data");
    // Column numbers in sales.txt and purchases.txt
    static final int BILL = 0, SALE_DATE = 1, CUSTOMER = 2, SALESMAN = 3, SALE_ITEM = 4, SALE_QTY = 9, AMOUNT = 10;
    static final int PURCHASE_DATE = 0, PURCHASE_ITEM = 1, PURCHASE_QTY = 6;
    static final String[] FILTERS = {"name", "company", "design", "size", "supplier"};

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", Backend::handle);
            server.start();
        }
        System.out.println("backend stand-in up on ports 80 and 443");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        int status = 200;
        String body;
        try {
            body = answer(path.substring(path.lastIndexOf('/') + 1), form);
        } catch (NoSuchFileException e) {
            status = 404;
            body = "not found: " + e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String answer(String script, Map<String, String> form) throws IOException {
        if (script.equals("ValidateSalesdevices2.php")) {
            Map<String, String> refusal = new LinkedHashMap<>();
            refusal.put("success", "0");
            refusal.put("message", "Device is not registered");
            for (String field : new String[] {"cname", "cserialno", "cstatus", "cserver", "cdbname", "cusername"}) {
                refusal.put(field, "");
            }
            return object(refusal);
        }
        Path db = DATA.resolve(form.getOrDefault("dbname", ""));
        if (!Files.isDirectory(db)) {
            throw new NoSuchFileException("database " + db.getFileName());
        }
        if (script.equals("MainMenu.php")) {
            List<Map<String, String>> menu = new ArrayList<>();
            for (String[] entry : read(db.resolve("menu.txt"))) {
                menu.add(Map.of("cname", entry[0]));
            }
            return json(menu);
        }
        LocalDate from = LocalDate.parse(form.get("datefrom"));
        LocalDate to = LocalDate.parse(form.get("dateto"));
        if (script.equals("MonthlySales.php")) {
            // the bills of the whole months
            from = from.withDayOfMonth(1);
            to = to.withDayOfMonth(to.lengthOfMonth());
        }
        List<String[]> sales = read(db.resolve("sales.txt"));
        List<String[]> sold = dated(sales, SALE_DATE, from, to);
        switch (script) {
            case "Sales.php":
            case "MonthlySales.php":
                return json(group(sold, new int[] {BILL, CUSTOMER}, new String[] {"cbillno", "cname"},
                        new int[] {AMOUNT}, new String[] {"namount"}));
            case "ProductSales.php":
                return json(group(filtered(sold, SALE_ITEM, form),
                        new int[] {SALE_ITEM, SALE_ITEM + 1, SALE_ITEM + 2, SALE_ITEM + 3},
                        new String[] {"cproduct", "cbrand", "cmodel", "csize"},
                        new int[] {SALE_QTY, AMOUNT}, new String[] {"nqty", "namount"}));
            case "ProductSalesSummary.php":
                return json(group(containing(sold, SALE_ITEM, form.get("name")),
                        new int[] {SALE_ITEM}, new String[] {"cproduct"},
                        new int[] {SALE_QTY, AMOUNT}, new String[] {"nqty", "namount"}));
            case "SalesmanwiseSales.php":
                return json(group(containing(sold, SALESMAN, form.get("name")),
                        new int[] {SALESMAN}, new String[] {"cproduct"},
                        new int[] {SALE_QTY, AMOUNT}, new String[] {"nqty", "namount"}));
            case "StockView.php":
                return json(stock(read(db.resolve("purchases.txt")), sales, from, to, form));
            default:
                throw new NoSuchFileException(script);
        }
    }

    /** An item a row: npqty purchased from..to, nqty the stock on to (purchases less sales up to it). */
    static List<Map<String, String>> stock(List<String[]> purchases, List<String[]> sales,
                                          LocalDate from, LocalDate to, Map<String, String> form) {
        // Each line as item fields (product, brand, model, size, supplier), purchased qty, stock change
        List<String[]> moves = new ArrayList<>();
        for (String[] p : dated(purchases, PURCHASE_DATE, LocalDate.MIN, to)) {
            boolean inDates = !LocalDate.parse(p[PURCHASE_DATE]).isBefore(from);
            moves.add(item(p, PURCHASE_ITEM, inDates ? p[PURCHASE_QTY] : "0", p[PURCHASE_QTY]));
        }
        for (String[] s : dated(sales, SALE_DATE, LocalDate.MIN, to)) {
            moves.add(item(s, SALE_ITEM, "0", "-" + s[SALE_QTY]));
        }
        return group(filtered(moves, 0, form), new int[] {0, 1, 2, 3}, new String[] {"cproduct", "cbrand", "cmodel", "csize"},
                new int[] {5, 6}, new String[] {"npqty", "nqty"});
    }

    static String[] item(String[] line, int first, String purchased, String change) {
        String[] move = new String[7];
        System.arraycopy(line, first, move, 0, 5);
        move[5] = purchased;
        move[6] = change;
        return move;
    }

    static List<String[]> read(Path file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.split("\\|"));
            }
        }
        return lines;
    }

    static List<String[]> dated(List<String[]> lines, int column, LocalDate from, LocalDate to) {
        List<String[]> kept = new ArrayList<>();
        for (String[] line : lines) {
            LocalDate date = LocalDate.parse(line[column]);
            if (!date.isBefore(from) && !date.isAfter(to)) {
                kept.add(line);
            }
        }
        return kept;
    }

    /** The lines whose column holds the text, case ignored; an empty or missing text keeps all. */
    static List<String[]> containing(List<String[]> lines, int column, String text) {
        String wanted = text == null ? "" : text.toLowerCase();
        List<String[]> kept = new ArrayList<>();
        for (String[] line : lines) {
            if (line[column].toLowerCase().contains(wanted)) {
                kept.add(line);
            }
        }
        return kept;
    }

    /** The five item filters, one a column from the first: name, company, design, size, supplier. */
    static List<String[]> filtered(List<String[]> lines, int first, Map<String, String> form) {
        for (int i = 0; i < FILTERS.length; i++) {
            lines = containing(lines, first + i, form.get(FILTERS[i]));
        }
        return lines;
    }

    /** A row a distinct key, in key order, with the sum of each summed column as a whole number. */
    static List<Map<String, String>> group(List<String[]> lines, int[] keys, String[] keyNames, int[] sums, String[] sumNames) {
        Map<String, long[]> groups = new TreeMap<>();
        for (String[] line : lines) {
            String[] key = new String[keys.length];
            for (int i = 0; i < keys.length; i++) {
                key[i] = line[keys[i]];
            }
            long[] total = groups.computeIfAbsent(String.join("|", key), k -> new long[sums.length]);
            for (int i = 0; i < sums.length; i++) {
                total[i] += Long.parseLong(line[sums[i]]);
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        groups.forEach((key, total) -> {
            Map<String, String> row = new LinkedHashMap<>();
            String[] parts = key.split("\\|");
            for (int i = 0; i < keys.length; i++) {
                row.put(keyNames[i], parts[i]);
            }
            for (int i = 0; i < sums.length; i++) {
                row.put(sumNames[i], Long.toString(total[i]));
            }
            rows.add(row);
        });
        return rows;
    }

    static String json(List<Map<String, String>> rows) {
        List<String> objects = new ArrayList<>();
        for (Map<String, String> row : rows) {
            objects.add(object(row));
        }
        return "[" + String.join(",", objects) + "]";
    }

    static String object(Map<String, String> fields) {
        List<String> pairs = new ArrayList<>();
        fields.forEach((name, value) -> pairs.add(quote(name) + ":" + quote(value)));
        return "{" + String.join(",", pairs) + "}";
    }

    static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
