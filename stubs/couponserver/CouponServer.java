/*
 * Stands in for the app's coupon server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, on loopback, answering the paths the app asks for from its own data
 * (data.txt beside this file) and serving its placeholder images (images/).
 */
package couponserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponServer {

	static final int SHOPS_PAGE = 10;
	static final int COUPONS_PAGE = 5;

	private final Map<String, String> parents = new HashMap<String, String>();
	private final List<String[]> shops = new ArrayList<String[]>();
	private final List<String[]> coupons = new ArrayList<String[]>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final HttpServer server;

	// columns of a shop line
	private static final int ID = 1, AREA = 2, SORT = 3, RECOMMENDED = 4, NAME = 5, ADDRESS = 6,
			TEL = 7, LAT = 8, LNG = 9, DESCRIPTION = 10;

	/** Starts on 127.0.0.1 at port, or at a free port for 0. */
	public CouponServer(int port) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				CouponServer.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\t");
			if (f[0].equals("region")) {
				parents.put(f[1], f[2]);
			} else if (f[0].equals("shop")) {
				shops.add(f);
			} else if (f[0].equals("coupon")) {
				coupons.add(f);
			}
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/", 3);
		int status = 200;
		byte[] body;
		try {
			String kind = path[1];
			String[] args = path.length > 2 ? path[2].split("_", -1) : new String[0];
			if (kind.equals("images")) {
				body = image(path[2]);
			} else if (kind.equals("login")) {
				body = utf8(register(args[0]));
			} else if (kind.equals("shops")) {
				String keyword = String.join("_", Arrays.copyOfRange(args, 4, args.length - 1));
				body = utf8(shops(args[1], args[2], Integer.parseInt(args[3]), keyword,
						Integer.parseInt(args[args.length - 1])));
			} else if (kind.equals("location")) {
				body = utf8(nearby(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
						Integer.parseInt(args[3]), Integer.parseInt(args[4])));
			} else if (kind.equals("recommend")) {
				body = utf8(recommend(args[1]));
			} else if (kind.equals("coupon")) {
				body = utf8(coupons(args[2], Integer.parseInt(args[3])));
			} else {
				status = 404;
				body = utf8("not found");
			}
		} catch (IOException e) {
			status = 404;
			body = utf8("not found");
		} catch (RuntimeException e) {
			status = 400;
			body = utf8("error");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The same device (imei) gets the same user number again. */
	synchronized String register(String imei) {
		String uid = users.get(imei);
		if (uid == null) {
			uid = String.valueOf(1001 + users.size());
			users.put(imei, uid);
		}
		return "{\"uid\":\"" + uid + "\"}";
	}

	/**
	 * The shops of city in region ("0": all; a district holds its areas) and category (0: all)
	 * whose name or description holds keyword, a page of them.
	 */
	String shops(String city, String region, int sort, String keyword, int page) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] shop : shops) {
			if (within(shop[AREA], city) && (region.equals("0") || within(shop[AREA], region))
					&& (sort == 0 || shop[SORT].equals(String.valueOf(sort)))
					&& (shop[NAME].contains(keyword) || shop[DESCRIPTION].contains(keyword))) {
				found.add(shop);
			}
		}
		return shopPage(found, page);
	}

	/** The shops of category sort (0: all), nearest to (lat, lng) first, a page of them. */
	String nearby(final double lat, final double lng, int sort, int page) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] shop : shops) {
			if (sort == 0 || shop[SORT].equals(String.valueOf(sort))) {
				found.add(shop);
			}
		}
		found.sort(Comparator.comparingDouble((String[] shop) -> Math.hypot(
				Double.parseDouble(shop[LAT]) - lat,
				(Double.parseDouble(shop[LNG]) - lng) * Math.cos(Math.toRadians(lat)))));
		return shopPage(found, page);
	}

	String recommend(String city) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] shop : shops) {
			if (within(shop[AREA], city) && shop[RECOMMENDED].equals("1")) {
				found.add(shop);
			}
		}
		return shopList(found);
	}

	/** A page of the shop's coupons, "null" past the last. */
	String coupons(String shop, int page) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] coupon : coupons) {
			if (coupon[2].equals(shop)) {
				found.add(coupon);
			}
		}
		List<String[]> onPage = page(found, page, COUPONS_PAGE);
		if (onPage.isEmpty()) {
			return "null";
		}
		StringBuilder json = new StringBuilder("[");
		for (String[] c : onPage) {
			json.append(json.length() > 1 ? "," : "").append('{')
					.append(pair("Id", c[1])).append(',')
					.append(pair("lb_title", c[3])).append(',')
					.append(pair("lb_content", c[4])).append(',')
					.append(pair("lb_starttime", c[5])).append(',')
					.append(pair("lb_endtime", c[6])).append(',')
					.append(pair("lb_pic", c[7])).append('}');
		}
		return json.append(']').toString();
	}

	private byte[] image(String name) throws IOException {
		InputStream in = name.matches("[\\w.-]+")
				? CouponServer.class.getResourceAsStream("images/" + name) : null;
		if (in == null) {
			throw new IOException("no image " + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	/** True when area is region or lies inside it. */
	private boolean within(String area, String region) {
		for (String a = area; a != null; a = parents.get(a)) {
			if (a.equals(region)) {
				return true;
			}
		}
		return false;
	}

	private String shopPage(List<String[]> found, int page) {
		List<String[]> onPage = page(found, page, SHOPS_PAGE);
		return onPage.isEmpty() ? "null" : shopList(onPage);
	}

	private String shopList(List<String[]> list) {
		StringBuilder json = new StringBuilder("{\"Content\":[");
		for (String[] s : list) {
			int amount = 0;
			for (String[] coupon : coupons) {
				amount += coupon[2].equals(s[ID]) ? 1 : 0;
			}
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append('{')
					.append(pair("Id", s[ID])).append(',')
					.append(pair("shopname", s[NAME])).append(',')
					.append(pair("address", s[ADDRESS])).append(',')
					.append(pair("amount", String.valueOf(amount))).append(',')
					.append(pair("content", s[DESCRIPTION])).append(',')
					.append(pair("tel", s[TEL])).append(',')
					.append(pair("lat", s[LAT])).append(',')
					.append(pair("lng", s[LNG])).append('}');
		}
		return json.append("]}").toString();
	}

	private static List<String[]> page(List<String[]> all, int page, int size) {
		int from = (page - 1) * size;
		if (page < 1 || from >= all.size()) {
			return new ArrayList<String[]>();
		}
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static String pair(String key, String value) {
		return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
