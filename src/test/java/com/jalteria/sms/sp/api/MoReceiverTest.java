/*
 * Checks how MoReceiver reads the form field xml of an uploaded message. Each test builds a mocked
 * request that holds only that parameter, passes a null response, and compares the getters or the
 * codes parseXMLData returns.
 */
package com.jalteria.sms.sp.api;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class MoReceiverTest {

	/**
	 * Only getParameter("xml") is stubbed, so any other call on the mock returns Mockito's default
	 * value.
	 */
	static HttpServletRequest request(String xml) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("xml")).thenReturn(xml);
		return request;
	}

	static String mo(String msgType, String msgText) {
		return "<sms-mo><MsgData><MsgID>7</MsgID><SourceAddr>13800000000</SourceAddr>"
			+ "<DestinationAddr>5080</DestinationAddr><MsgType>" + msgType + "</MsgType>"
			+ "<MsgText>" + msgText + "</MsgText><service_code>SVC</service_code>"
			+ "<link-id>L1</link-id></MsgData></sms-mo>";
	}

	@Test
	public void plainMoFillsTheGetters() throws Exception {
		MoReceiver mo = new MoReceiver(request(mo("0", "CM.NEWS today")), null);
		assertEquals("7", mo.getMsgID());
		assertEquals("13800000000", mo.getSourceAddr());
		assertEquals("5080", mo.getDestinationAddr());
		assertEquals("CM.NEWS today", mo.getMsgText());
		assertEquals("SVC", mo.getServiceCode());
		assertEquals("L1", mo.getLinkId());
	}

	@Test
	public void hexTextOfMsgType64IsDecoded() throws Exception {
		// MsgType 64 marks MsgText as hex with two digits a character, so 48656C6C6F reads back as
		// Hello.
		MoReceiver mo = new MoReceiver(request(mo("64", "48656C6C6F")), null);
		assertEquals("Hello", mo.getMsgText());
	}

	@Test
	public void badHexAndBadXmlGiveTheirCodes() throws Exception {
		MoReceiver mo = new MoReceiver(request("not xml"), null);
		assertEquals(null, mo.getMsgText());
		// The test expects code 1 for text that isn't XML and code 4 for hex that can't be read,
		// with MsgText then left as the raw hex.
		assertEquals(1, mo.parseXMLData("not xml"));
		assertEquals(4, mo.parseXMLData(mo("64", "48ZZ")));
		assertEquals("48ZZ", mo.getMsgText());
	}

	@Test
	public void moWithoutMsgTypeOrMsgTextIsStillRead() throws Exception {
		// Without MsgType the text is taken as sent; with 64 but no MsgText, the ID is still read
		// and the text stays null.
		MoReceiver mo = new MoReceiver(request("<sms-mo><MsgData><MsgID>3</MsgID><MsgText>hi</MsgText></MsgData></sms-mo>"), null);
		assertEquals("hi", mo.getMsgText());
		mo = new MoReceiver(request("<sms-mo><MsgData><MsgID>4</MsgID><MsgType>64</MsgType></MsgData></sms-mo>"), null);
		assertEquals("4", mo.getMsgID());
		assertEquals(null, mo.getMsgText());
	}
}
