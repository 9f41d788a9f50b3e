// Stand-in for the shop server that can't be had here: a small working replacement, started by the
// tests and the start command on 127.0.0.1, http on port 80 and https on port 443, where stubs/hosts
// points the app's server names. It answers the app's calls whatever host it is asked as, and takes
// registration and login over https alone. Its certificate, made by keytool into target/, is the
// tests' JVM's only trusted one. SMS is not rebuilt: a code that would be
// texted is written to this server's log (standard output) as "tel: code".
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	/** The code last sent to each phone number. */
	public static final Map<String, String> codes = new HashMap<String, String>();
	/** Every order taken: order_id, name, tel, address and goods (its lines). */
	public static final List<JSONObject> orders = new ArrayList<JSONObject>();
	private static final Set<String> confirmed = new HashSet<String>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final String PAGE = "<html><head><meta charset=\"utf-8\"></head><body><h1>优惠活动</h1>"
			+ "<p><a href=\"/bashiba.html\">88元一袋洗</a></p><p><a href=\"/wushiba.html\">58元一袋洗</a></p>"
			+ "<p><a href=\"/index.html\">返回首页</a></p></body></html>";
	private static JSONObject shop;
	private static final String STORE = "target/stub-tls.p12";
	private static final char[] STORE_PASSWORD = "stubstub".toCharArray();
	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		shop = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shop.json")), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", ShopServer::handle);
		server.start();
		if (!Files.exists(Paths.get(STORE))) {
			new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", STORE, "-storepass", new String(STORE_PASSWORD), "-alias", "stub", "-keyalg", "RSA",
					"-validity", "3650", "-dname", "CN=shop.example",
					"-ext", "SAN=dns:shop.example,dns:signup.example,dns:dd.shop.example").inheritIO().start().waitFor();
		}
		System.setProperty("javax.net.ssl.trustStore", STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(STORE)) {
			store.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", ShopServer::handle);
		https.start();
	}

	/** The one colour of the PNG served for an image name. */
	public static int colour(String name) {
		return 0xFF000000 | name.hashCode();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (path.endsWith(".png")) {
				type = "image/png";
				body = png(path.substring(1));
			} else if (path.equals("/")) {
				type = "text/html; charset=utf-8";
				body = PAGE.getBytes(StandardCharsets.UTF_8);
			} else if (!(exchange instanceof HttpsExchange) && (path.endsWith("/register.php") || path.endsWith("/login.php"))) {
				body = error("请使用https").toString().getBytes(StandardCharsets.UTF_8);
			} else {
				body = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String tel = p.get("tel");
		switch (path) {
		case "/api/classify_goods.php":
			if ("cate".equals(p.get("app"))) {
				return new JSONObject().put("result", new JSONObject().put("cate", shop.getJSONArray("cate")));
			}
			JSONArray goods = shop.getJSONObject("goods").optJSONArray(p.get("cate_id"));
			return new JSONObject().put("result", new JSONObject().put("goods", goods == null ? new JSONArray() : goods));
		case "/api/register.php":
			if (p.containsKey("password")) {
				if (!confirmed.remove(tel)) {
					return error("请先验证手机号");
				}
				passwords.put(tel, p.get("password"));
			} else if (p.containsKey("captcha")) {
				if (!p.get("captcha").equals(codes.get(tel))) {
					return error("验证码错误");
				}
				confirmed.add(tel);
			} else if (passwords.containsKey(tel)) {
				return error("该手机号已注册");
			} else {
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(tel, code);
				System.out.println(tel + ": " + code);
			}
			return ok();
		case "/api/login.php":
			if (!passwords.containsKey(tel) || !passwords.get(tel).equals(p.get("password"))) {
				return error("手机号或密码错误");
			}
			return ok();
		case "/api/order.php":
			JSONObject order = new JSONObject();
			for (String key : new String[] { "name", "tel", "address", "goods" }) {
				if (p.get(key) == null || p.get(key).isEmpty()) {
					return error("订单信息不完整");
				}
				order.put(key, p.get(key));
			}
			order.put("goods", new JSONArray(p.get("goods")));
			order.put("order_id", orders.size() + 1);
			orders.add(order);
			return ok().put("order_id", order.get("order_id"));
		default:
			return error("没有这个接口");
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("resultcode", 200);
	}

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("resultcode", 400).put("error", text);
	}

	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, colour(name));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}
}
