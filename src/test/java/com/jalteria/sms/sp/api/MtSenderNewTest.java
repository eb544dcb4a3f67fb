/*
 * Runs MtSenderNew against an in-process HTTP server on the MtReceiverServlet path. The server
 * keeps the last posted body in a field and answers fixed XML, so each test can check both the
 * request that was sent and how the answer is parsed into status, msgid and address triples.
 */
package com.jalteria.sms.sp.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MtSenderNewTest {

	HttpServer router;
	/**
	 * Raw form body of the last request; it is overwritten on each post, so a check must follow
	 * the send it concerns.
	 */
	String posted;

	/** Starts a router on a free port that keeps the posted body and answers the given XML. */
	String router(final String answer) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		router.createContext("/sp_router/MtReceiverServlet", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
				posted = body.toString("UTF-8");
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		router.start();
		return "http://127.0.0.1:" + router.getAddress().getPort() + "/sp_router/MtReceiverServlet";
	}

	@After
	public void stopRouter() {
		// Stops with no delay; the null check covers tests that never start a server.
		if (router != null) router.stop(0);
	}

	@Test
	public void sendPostsTheMtAndReadsTheAnswer() throws Exception {
		MtSenderNew sender = new MtSenderNew(router("<r><mt><status>0</status><msgid>9</msgid>"
			+ "<destinationaddr>13800000000</destinationaddr></mt></r>"));
		// The & and < in the app ID must reach ClientID escaped as &amp; and &lt;.
		sender.setAppID("a&b<c");
		sender.setDestinationAddr("13800000000");
		sender.setMsgText("Hi");
		String[] result = sender.send();
		assertArrayEquals(new String[] {"0", "9", "13800000000"}, result);
		assertTrue(posted, posted.startsWith("xml=%3C%3Fxml"));
		String xml = postedXml(result);
		assertTrue(xml, xml.contains("<ClientID>a&amp;b&lt;c</ClientID>"));
		assertTrue(xml, xml.contains("<MsgType>64</MsgType>"));
		assertTrue(xml, xml.contains("<MsgText>4869</MsgText>"));
		// The test expects a second send still to post 4869, not the hex of the hex.
		assertTrue(postedXml(sender.send()).contains("<MsgText>4869</MsgText>"));
		// With MsgType 0 the text goes out as written, here two CJK characters, instead of as hex.
		sender.setMsgType("0");
		sender.setMsgText("你好");
		assertTrue(postedXml(sender.send()).contains("<MsgText>你好</MsgText>"));
	}

	/** The XML of the last post; run by the tests on a default charset that isn't UTF-8. */
	String postedXml(Object result) throws Exception {
		assertTrue(result != null);
		// substring(4) drops the leading xml= before the rest is URL-decoded as UTF-8.
		return URLDecoder.decode(posted.substring(4), "UTF-8");
	}

	@Test
	public void sendBatchGivesOneResultPerChildInOrder() throws Exception {
		// Two mt children in the answer give two triples, in document order.
		MtSenderNew sender = new MtSenderNew(router("<r>"
			+ "<mt><status>0</status><msgid>1</msgid><destinationaddr>a</destinationaddr></mt>"
			+ "<mt><status>2</status><msgid>2</msgid><destinationaddr>b</destinationaddr></mt></r>"));
		sender.setDestinationAddr("a,b");
		sender.setMsgText("Hi");
		List<String[]> results = sender.sendBatch();
		assertEquals(2, results.size());
		assertArrayEquals(new String[] {"0", "1", "a"}, results.get(0));
		assertArrayEquals(new String[] {"2", "2", "b"}, results.get(1));
		assertTrue(postedXml(sender.sendBatch()).contains("<MsgText>4869</MsgText>"));
		sender.setMsgType("0");
		sender.setMsgText("你好");
		assertTrue(postedXml(sender.sendBatch()).contains("<MsgText>你好</MsgText>"));
	}

	@Test
	public void routerNotListeningGivesNull() throws Exception {
		// Binding port 0 and closing at once yields a port nothing listens on, so both send and
		// sendBatch fail to connect and must return null.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		MtSenderNew sender = new MtSenderNew("http://127.0.0.1:" + port + "/sp_router/MtReceiverServlet");
		assertNull(sender.send());
		assertNull(sender.sendBatch());
	}

	@Test
	public void otaStringGivesTwoHexDigitsAByte() {
		// Bytes above 0x7F are negative in Java; the expected 80 and FF show they print without
		// sign extension, always as two upper-case digits.
		assertEquals("0A7F80FF", MtSenderNew.getOTAString(new byte[] {0x0A, 0x7F, (byte) 0x80, (byte) 0xFF}));
	}
}
