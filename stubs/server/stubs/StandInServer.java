/*
 * Stand-in for the quote (qt.gtimg.cn), stock search (smartbox.gtimg.cn), daily-data
 * (data.gtimg.cn) and app update (app.brilazo.com) servers, written from the app's parsers
 * (PortfolioFragment, DetailStockActivity, SearchActivity, UpdateVersionService). It listens on
 * 127.0.0.1:80; stubs/hosts maps those host names there, so the app keeps its own URLs. Replies
 * come from the resource table /stubs/stocks.tsv.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Pattern DAILY_PATH = Pattern.compile("/flashdata/(\\w+)/latest/daily/([a-z]{2})(.+)\\.js");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyMMdd");

    private static HttpServer server;
    private static ExecutorService executor;
    private static List<String[]> table;
    private static byte[] updateJson;
    private static byte[] updateApk;

    /** Starts the server once per JVM; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            table = new ArrayList<>();
            for (String line : new String(resource("/stubs/stocks.tsv"), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    table.add(line.split("\t"));
                }
            }
            updateJson = resource("/stubs/update.json");
            updateApk = resource("/stubs/update.apk");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", StandInServer::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            return in.readAllBytes();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String reply = null;
        byte[] body = null;
        if (host.equals("qt.gtimg.cn") && path.startsWith("/q=")) {
            reply = quotes(decode(path.substring(3)));
        } else if (host.equals("smartbox.gtimg.cn") && path.equals("/s3/")) {
            reply = search(queryParam(exchange.getRequestURI().getRawQuery(), "q"));
        } else if (host.equals("data.gtimg.cn")) {
            reply = daily(path);
        } else if (host.equals("app.brilazo.com") && path.equals("/appinfo/update/stockalert.json")) {
            body = updateJson;
        } else if (host.equals("app.brilazo.com") && path.equals("/appinfo/update/stockalert.apk")) {
            body = updateApk;
        }
        if (reply != null) {
            // Text replies are sent as UTF-8, while qt.gtimg.cn sends its quotes in GBK.
            body = reply.getBytes(StandardCharsets.UTF_8);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            }
        }
    }

    /**
     * One entry per asked code, in the asked order, each ending in ";\n" so that the piece the
     * parsers skip after the last ';' is only the newline. An unknown code gives the no-match
     * entry, and the parsers then drop the whole reply.
     */
    private static String quotes(String codes) {
        StringBuilder sb = new StringBuilder();
        for (String asked : codes.split(",")) {
            if (asked.isEmpty()) {
                continue;
            }
            String code = asked.replaceFirst("^s_", "").replaceFirst("^r_", "");
            String[] row = code.length() > 2 ? find(code.substring(0, 2), code.substring(2)) : null;
            if (row == null) {
                sb.append("v_pv_none_match=\"1\";\n");
                continue;
            }
            double price = Double.parseDouble(row[4]);
            double change = price - price / (1 + Double.parseDouble(row[5]) / 100);
            // The two fields after the change percent always go out as zeros, for every asked
            // prefix, while the real quote carries the traded figures there.
            sb.append("v_").append(asked).append("=\"1~").append(row[2]).append('~').append(row[1]).append('~')
                    .append(row[4]).append('~').append(format(change, decimals(row[4]))).append('~').append(row[5])
                    .append("~0~0~\";\n");
        }
        return sb.toString();
    }

    /** Entries type~code~name~short name joined by '^', the name as \\uXXXX escapes; "N" when none match. */
    private static String search(String key) {
        StringBuilder sb = new StringBuilder();
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        for (String[] row : table) {
            if (!k.isEmpty() && (row[1].toLowerCase(Locale.ROOT).contains(k) || row[2].contains(k) || row[3].contains(k))) {
                if (sb.length() > 0) {
                    sb.append('^');
                }
                sb.append(row[0]).append('~').append(row[1]).append('~');
                for (char c : row[2].toCharArray()) {
                    sb.append(String.format("\\u%04x", (int) c));
                }
                sb.append('~').append(row[3]);
            }
        }
        return "v_hint=\"" + (sb.length() > 0 ? sb : "N") + "\";\n";
    }

    /**
     * A header line, one line "yyMMdd close open high low volume\n\" per weekday of the last year
     * up to today, and a closing line. The closes walk back from the table's price, seeded by the
     * code, so the last close is today's price.
     */
    private static String daily(String path) {
        Matcher m = DAILY_PATH.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String type = m.group(2);
        boolean hushen = type.equals("sh") || type.equals("sz");
        String[] row = m.group(1).equals(hushen ? "hushen" : type) ? find(type, m.group(3)) : null;
        if (row == null) {
            return null;
        }
        LocalDate end = LocalDate.now();
        while (end.getDayOfWeek() == DayOfWeek.SATURDAY || end.getDayOfWeek() == DayOfWeek.SUNDAY) {
            end = end.minusDays(1);
        }
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = end.minusYears(1); !d.isAfter(end); d = d.plusDays(1)) {
            // Only weekends are skipped, so market holidays still get a line of prices, unlike
            // real trading records.
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(d);
            }
        }
        // The history comes from a random walk seeded by type and code rather than from trading
        // records, so the same stock gets the same series on every run of the same day.
        Random random = new Random((type + row[1]).hashCode());
        double[] close = new double[days.size()];
        close[close.length - 1] = Double.parseDouble(row[4]);
        for (int i = close.length - 1; i > 0; i--) {
            close[i - 1] = close[i] / (1 + (random.nextDouble() - 0.5) * 0.06);
        }
        int scale = decimals(row[4]);
        StringBuilder sb = new StringBuilder("latest_daily_data=\"\\n\\\n");
        for (int i = 0; i < close.length; i++) {
            double open = (i == 0 ? close[0] : close[i - 1]) * (1 + (random.nextDouble() - 0.5) * 0.02);
            double high = Math.max(open, close[i]) * (1 + random.nextDouble() * 0.01);
            double low = Math.min(open, close[i]) * (1 - random.nextDouble() * 0.01);
            sb.append(days.get(i).format(DAY)).append(' ').append(format(close[i], scale)).append(' ')
                    .append(format(open, scale)).append(' ').append(format(high, scale)).append(' ')
                    .append(format(low, scale)).append(' ').append(100000 + random.nextInt(9900000)).append("\\n\\\n");
        }
        return sb.append("\";\n").toString();
    }

    /** The table row of this type whose code matches, case-insensitively, up to any '.'. */
    private static String[] find(String type, String code) {
        String base = code.split("\\.")[0];
        for (String[] row : table) {
            if (row[0].equals(type) && row[1].split("\\.")[0].equalsIgnoreCase(base)) {
                return row;
            }
        }
        return null;
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return decode(pair.substring(name.length() + 1));
                }
            }
        }
        return null;
    }

    /**
     * Percent-decodes as UTF-8. A request line with raw non-ASCII bytes never gets here: the JDK
     * server answers it with 400 itself.
     */
    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int decimals(String price) {
        int dot = price.indexOf('.');
        return dot < 0 ? 2 : Math.max(2, price.length() - dot - 1);
    }

    private static String format(double value, int scale) {
        return String.format(Locale.ROOT, "%." + scale + "f", value);
    }
}
