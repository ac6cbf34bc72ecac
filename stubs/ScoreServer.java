// A stand-in for the game's score server, for local runs and tests only; it is not the real server.
// Start: java stubs/ScoreServer.java [port]   (default 8642; 0 picks a free port). The first line on
// stdout gives the address; point the game at it with -Dunnamed.server=http://localhost:PORT/
//
// POST /scores.py, form fields game and key (not checked) and, optionally, data: one entry as
// FileHeader.encode makes it (Base64, scrambled with FileHeader's all-zero key; name, label,
// location, score, rank, time, version). Entries are kept in memory until the server stops;
// times go back as they came (one machine, one clock).
// Reply: "OK\n" and a Base64 line: version 1, server time, 0, local rank and count, global rank
// and count, local table, global table (at most 10 entries each, best score first, ties in order
// of arrival). Global = all entries. Local = the entries whose location is that of the last entry
// sent (this stand-in serves one machine). A rank is the 1-based place of the entry sent with this
// request, 0 when none was sent. An unreadable entry is answered "ERROR ...".
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ScoreServer {
    static final class Entry {
        String name;
        String label;
        String location;
        int score;
        int rank;
        long time;
        int version;
    }

    static final List entries = new ArrayList();
    static String lastLocation = "";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores.py", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                ScoreServer.handle(exchange);
            }
        });
        server.start();
        System.out.println("ScoreServer stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map form = new HashMap();
            String[] pairs = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&");
            for(int i = 0; i < pairs.length; ++i) {
                String[] kv = pairs[i].split("=", 2);
                if(kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            Entry sent = null;
            if(form.containsKey("data")) {
                sent = readEntry((String) form.get("data"));
                // best score first, ties in order of arrival
                int at = 0;
                while(at < entries.size() && ((Entry) entries.get(at)).score >= sent.score) {
                    ++at;
                }
                entries.add(at, sent);
                lastLocation = sent.location;
            }
            reply = "OK\n" + Base64.getUrlEncoder().withoutPadding().encodeToString(payload(sent)) + "\n";
        } catch(IOException | RuntimeException e) {
            reply = "ERROR " + e + "\n";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    // The game's TextCodec is Base64 (either alphabet); its Scrambler XORs a key stream that restarts per call.
    static Entry readEntry(String text) throws IOException {
        byte[] bytes = Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_'));
        byte[] key = new byte[32];
        int state = Arrays.hashCode(key);
        for(int i = 0; i < bytes.length; ++i) {
            state = state * 1103515245 + 12345;
            bytes[i] ^= key[i % key.length] ^ state >>> 24;
        }
        ByteBuffer in = ByteBuffer.wrap(bytes);
        Entry entry = new Entry();
        entry.name = string(in);
        entry.label = string(in);
        entry.location = string(in);
        entry.score = in.getInt();
        entry.rank = in.getInt();
        entry.time = in.getLong();
        entry.version = in.getInt();
        return entry;
    }

    static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    static byte[] payload(Entry sent) throws IOException {
        List global = entries;
        List local = new ArrayList();
        for(int i = 0; i < global.size(); ++i) {
            if(((Entry) global.get(i)).location.equals(lastLocation)) {
                local.add(global.get(i));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeLong(System.currentTimeMillis());
        out.writeLong(0L);
        out.writeInt(local.indexOf(sent) + 1);
        out.writeInt(local.size());
        out.writeInt(global.indexOf(sent) + 1);
        out.writeInt(global.size());
        List[] tables = {local, global};
        for(int t = 0; t < tables.length; ++t) {
            int top = Math.min(10, tables[t].size());
            out.writeInt(top);
            for(int i = 0; i < top; ++i) {
                Entry e = (Entry) tables[t].get(i);
                String[] strings = {e.name, e.label, e.location};
                for(int j = 0; j < strings.length; ++j) {
                    byte[] b = strings[j].getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(b.length);
                    out.write(b);
                }
                out.writeInt(e.score);
                out.writeInt(e.rank);
                out.writeLong(e.time);
                out.writeInt(e.version);
            }
        }
        return bytes.toByteArray();
    }
}
