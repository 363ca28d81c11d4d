// Stand-in for the publisher's passport and pay server: HTTPS on this machine at the port of the
// app's pay_host setting, served by mockwebserver3 with a certificate made at start, which the
// app's side (HttpsURLConnection) is set to trust. It signs devices in, makes orders, confirms
// paid orders and records the logs, in memory.
package tw.soldevel.and.dn.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.HttpUrl;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.json.JSONException;
import org.json.JSONObject;

public class PayServer extends Dispatcher {
	public static final int PORT = 8443;
	public final MockWebServer server = new MockWebServer();
	/** Each log action with its order id, as "SUBMIT KCS1001". */
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Long> uids = new HashMap<>();
	/** Order id to {passport id, amount, mark, control code once paid}. */
	private final Map<String, String[]> orders = new HashMap<>();

	public static PayServer start() throws IOException {
		HeldCertificate cert = new HeldCertificate.Builder()
				.addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
		HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
				.addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
		PayServer pay = new PayServer();
		pay.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory());
		pay.server.setDispatcher(pay);
		pay.server.start(PORT);
		return pay;
	}

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request) {
		HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().utf8());
		try {
			switch (request.getUrl().encodedPath()) {
			case "/srv/login.ashx": return reply(login(form));
			case "/srv/getorder.ashx": return reply(order(form));
			case "/pay/cstore/callback.ashx": return reply(confirm(form));
			case "/srv/logs.ashx":
				logs.add(form.queryParameter("action") + " " + form.queryParameter("orderid"));
				return reply(new JSONObject().put("ret", 0));
			default: return new MockResponse.Builder().code(404).body("not found").build();
			}
		} catch (JSONException | RuntimeException e) {
			return new MockResponse.Builder().code(400).body(e.toString()).build();
		}
	}

	private JSONObject login(HttpUrl form) throws JSONException {
		String device = form.queryParameter("deviceid");
		if (device == null || device.isEmpty()) {
			return refuse(1, "no device id");
		}
		if (!uids.containsKey(device)) {
			uids.put(device, 10001L + uids.size());
		}
		long uid = uids.get(device);
		return new JSONObject().put("ret", 0).put("uid", uid).put("uname", "player" + uid)
				.put("token", UUID.randomUUID().toString());
	}

	private JSONObject order(HttpUrl form) throws JSONException {
		String passport = form.queryParameter("passportid");
		if (!uids.containsValue(Long.parseLong(passport))) {
			return refuse(2, "unknown passport " + passport);
		}
		if (Integer.parseInt(form.queryParameter("amount")) <= 0) {
			return refuse(3, "no amount");
		}
		String order = "KCS" + (1001 + orders.size());
		orders.put(order, new String[] { passport, form.queryParameter("amount"), form.queryParameter("mark"), null });
		return new JSONObject().put("ret", 0).put("Msg", order);
	}

	private JSONObject confirm(HttpUrl form) throws JSONException {
		String[] order = orders.get(form.queryParameter("orderid"));
		String control = form.queryParameter("controlcode");
		if (order == null || order[3] != null || control == null || control.isEmpty()) {
			return refuse(4, "unknown or confirmed order");
		}
		order[3] = control;
		return new JSONObject().put("ret", 0).put("orderid", form.queryParameter("orderid"))
				.put("price", order[1]).put("mark", order[2]);
	}

	private static JSONObject refuse(int ret, String msg) throws JSONException {
		return new JSONObject().put("ret", ret).put("msg", msg);
	}

	private static MockResponse reply(JSONObject json) {
		return new MockResponse.Builder().body(json.toString()).build();
	}

	public void stop() {
		server.close();
	}
}
