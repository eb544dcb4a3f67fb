// Stand-in for the SMS router's MT receiver, which can't be had here: not the real router.
// JDK only; start it with `java stubs/RouterStub.java 5080` (the port as argument).
// It serves POST /sp_router/MtReceiverServlet, reads the form field xml, prints the MT and
// answers one child per comma-separated DestinationAddr with status 0, a msgid from a counter
// and the address: what MtSenderNew.parseXMLData and parseXMLDataBatch read.

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RouterStub {

	static final AtomicLong msgId = new AtomicLong();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/sp_router/MtReceiverServlet", RouterStub::receive);
		server.start();
		System.out.println("router stand-in on port " + port);
	}

	static void receive(HttpExchange exchange) throws java.io.IOException {
		String answer;
		int code = 200;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) throw new IllegalArgumentException("POST only");
			String xml = null;
			for (String field : read(exchange.getRequestBody()).split("&")) {
				if (field.startsWith("xml=")) xml = URLDecoder.decode(field.substring(4), "UTF-8");
			}
			if (xml == null) throw new IllegalArgumentException("no xml field");
			System.out.println("MT received: " + xml);
			Document mt = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
			String addresses = mt.getElementsByTagName("DestinationAddr").item(0).getTextContent();
			StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><sms-mt-response>");
			for (String address : addresses.split(",")) {
				if (address.trim().isEmpty()) continue;
				out.append("<result><status>0</status><msgid>").append(msgId.incrementAndGet())
					.append("</msgid><destinationaddr>").append(address.trim()).append("</destinationaddr></result>");
			}
			answer = out.append("</sms-mt-response>").toString();
		} catch (Exception e) {
			code = 400;
			answer = "bad MT: " + e;
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
		return body.toString("UTF-8");
	}
}
