/*
 * Serves a test backend over HTTP from two folders the caller fills: handle routes each GET path
 * to the icon catalogue, an encrypted icon, a one-colour preview, a paged photo search or a photo
 * file, and it answers any failure while reading, encrypting or parsing, or any unknown path, with
 * an empty 404. The addresses inside each response are built from getUrl, so they point back at
 * this same server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (not in the tree), on 127.0.0.1 at a free port. It serves what
 * it is given: a folder of SVG icons and a folder of photos.
 * <ul>
 * <li>GET /icons: the catalogue, {"icons": [{name, preview, svg, fill, stroke}]}, colours read
 * from each SVG;</li>
 * <li>GET /icons/NAME.png: a preview, a square in the icon's fill colour;</li>
 * <li>GET /icons/NAME.svg: the SVG encrypted with AES/ECB/PKCS5Padding under the app's key, then
 * Base64;</li>
 * <li>GET /photos?q=WORD&amp;page=N: the photos whose file name holds WORD, PAGE_SIZE a page,
 * {"total", "hits": [{id, preview, url}]};</li>
 * <li>GET /photos/NAME: the photo file; GET /logo.png: the photo site's credit logo.</li>
 * </ul>
 */
public class StandInServer implements AutoCloseable {
    public static final int PAGE_SIZE = 2;
    private static final Pattern FILL = Pattern.compile("fill[=:]\"?(#[0-9A-Fa-f]{6})");
    private static final Pattern STROKE = Pattern.compile("stroke[=:]\"?(#[0-9A-Fa-f]{6})");

    private final HttpServer server;
    private final File icons;
    private final File photos;
    private final String key;

    public StandInServer(File icons, File photos, String key) throws IOException {
        this.icons = icons;
        this.photos = photos;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** By hand: ICON_FOLDER PHOTO_FOLDER KEY; prints the address to give the app's "server_url" setting. */
    public static void main(String[] args) throws IOException {
        System.out.println(new StandInServer(new File(args[0]), new File(args[1]), args[2]).getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/icons")) {
                send(exchange, 200, "application/json", catalogue().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/icons/") && path.endsWith(".svg")) {
                String svg = read(new File(icons, path.substring(7)));
                send(exchange, 200, "text/plain", encrypt(svg).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/icons/") && path.endsWith(".png")) {
                String svg = read(new File(icons, path.substring(7, path.length() - 4) + ".svg"));
                send(exchange, 200, "image/png", square(color(FILL, svg, "#000000")));
            } else if (path.equals("/photos")) {
                send(exchange, 200, "application/json", search(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/photos/")) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(photos, path.substring(8)).toPath()));
            } else if (path.equals("/logo.png")) {
                send(exchange, 200, "image/png", square("#2EC66D"));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String catalogue() throws IOException {
        StringBuilder json = new StringBuilder("{\"icons\":[");
        for (File file : sorted(icons, "", ".svg")) {
            String name = file.getName().substring(0, file.getName().length() - 4);
            String svg = read(file);
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append(String.format("{\"name\":\"%s\",\"preview\":\"%sicons/%s.png\",\"svg\":\"%sicons/%s.svg\",\"fill\":\"%s\",\"stroke\":\"%s\"}",
                    name, getUrl(), name, getUrl(), name, color(FILL, svg, "#000000"), color(STROKE, svg, "#000000")));
        }
        return json.append("]}").toString();
    }

    private String search(String rawQuery) {
        String word = "";
        int page = 1;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            if (kv[0].equals("q")) word = value.toLowerCase(Locale.ROOT);
            if (kv[0].equals("page")) page = Integer.parseInt(value);
        }
        List<File> found = sorted(photos, word, "");
        StringBuilder json = new StringBuilder("{\"total\":" + found.size() + ",\"hits\":[");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            String url = getUrl() + "photos/" + found.get(i).getName();
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append(String.format("{\"id\":\"%s\",\"preview\":\"%s\",\"url\":\"%s\"}", found.get(i).getName(), url, url));
        }
        return json.append("]}").toString();
    }

    private static List<File> sorted(File folder, String word, String suffix) {
        File[] files = folder.listFiles();
        List<File> found = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isFile() && name.endsWith(suffix) && name.toLowerCase(Locale.ROOT).contains(word)) found.add(file);
        }
        found.sort(null);
        return found;
    }

    private String encrypt(String svg) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(svg.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String color(Pattern pattern, String svg, String otherwise) {
        Matcher m = pattern.matcher(svg);
        return m.find() ? m.group(1) : otherwise;
    }

    private static byte[] square(String color) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
