/*
 * Stand-in for the app's backend server: the JSON API (request types 1-34), the multipart upload, the
 * phone-binding poll and the file host, all kept in memory and empty at start. The test plays the SMS
 * carrier through POST /carrier/sms (from, text).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Backend {
	static final String API = "/service/index.php/Api/index";
	static final String BINDING = "/service/index.php/Bindingmobile/mobile";
	static final String[] FILE_PREFIXES = { "/data/attachment/", "/uc_server/data/avatar/" };

	private final Store store = new Store();
	private HttpServer api, files;

	/** One uploaded part: its file name (null for a text part) and its bytes. */
	record Part(String filename, byte[] bytes) {
	}

	/** Starts the API on 127.0.0.1:20002 and the file host on 127.0.0.1:18889. */
	public static Backend start() throws IOException {
		Backend b = new Backend();
		b.api = HttpServer.create(new InetSocketAddress("127.0.0.1", 20002), 0);
		b.api.createContext("/", b::onApi);
		b.files = HttpServer.create(new InetSocketAddress("127.0.0.1", 18889), 0);
		b.files.createContext("/", b::onFile);
		b.api.start();
		b.files.start();
		return b;
	}

	/** Frees both ports at once. */
	public void stop() {
		api.stop(0);
		files.stop(0);
	}

	/** The version record that type 29 answers with (one for every channel). */
	public void setVersion(double version, String url, String message) {
		store.setVersion(version, url, message);
	}

	private void onApi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		JSONObject reply;
		try {
			if (path.equals(API)) {
				Map<String, Part> parts;
				if (type != null && type.startsWith("multipart/")) {
					parts = multipart(type, body);
				} else {
					parts = new HashMap<>();
					parts.put("json", new Part(null, form(new String(body, StandardCharsets.UTF_8)).get("json").getBytes(StandardCharsets.UTF_8)));
				}
				JSONObject entry = new JSONObject(new String(parts.get("json").bytes(), StandardCharsets.UTF_8))
						.getJSONArray("data").getJSONObject(0);
				reply = store.api(entry, parts.get("file"));
			} else if (path.equals(BINDING)) {
				Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
				f.putAll(form(ex.getRequestURI().getRawQuery()));
				reply = store.binding(f.get("validatecode"), f.get("userid"));
			} else if (path.equals("/carrier/sms")) {
				Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
				reply = store.sms(f.get("from"), f.get("text"));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
		} catch (Exception e) {
			reply = new JSONObject();
			try {
				reply.put("c", 500);
				reply.put("msg", "服务器错误: " + e);
			} catch (Exception never) {
			}
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void onFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] data = null;
		for (String prefix : FILE_PREFIXES) {
			if (path.startsWith(prefix)) {
				data = store.file(path.substring(prefix.length()));
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/octet-stream", data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	/** Decodes a=b&c=d (UTF-8); null gives an empty map. */
	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) {
			return m;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	/** Splits a multipart/form-data body into its parts by the name in Content-Disposition. */
	static Map<String, Part> multipart(String contentType, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		b.find();
		byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		Pattern filename = Pattern.compile("filename=\"([^\"]*)\"");
		Map<String, Part> parts = new HashMap<>();
		// the body starts with the delimiter without its CRLF
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
		while (pos >= -2) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, blank, start);
			int next = indexOf(body, delim, headEnd + 4);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher n = name.matcher(head);
			Matcher f = filename.matcher(head);
			if (n.find()) {
				parts.put(n.group(1), new Part(f.find() ? f.group(1) : null, Arrays.copyOfRange(body, headEnd + 4, next)));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
