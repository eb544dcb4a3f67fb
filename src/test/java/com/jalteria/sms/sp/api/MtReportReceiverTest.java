/*
 * Checks that MtReportReceiver turns one Report with comma-separated MsgID, DestinationAddr and
 * status lists into DeliverReport objects, reusing the mocked request from MoReceiverTest.
 */
package com.jalteria.sms.sp.api;

import static com.jalteria.sms.sp.api.MoReceiverTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class MtReportReceiverTest {

	@Test
	public void commaListsGiveOneReportPerAddressInOrder() throws Exception {
		// Entries pair up by position: MsgID 1, address a and status 0 form the first report.
		String xml = "<sms-report><Report><MsgID>1,2</MsgID><DestinationAddr>a,b</DestinationAddr>"
			+ "<status>0,1</status></Report></sms-report>";
		List list = new MtReportReceiver(request(xml), null).getDeliverList();
		assertEquals(2, list.size());
		DeliverReport first = (DeliverReport) list.get(0);
		DeliverReport second = (DeliverReport) list.get(1);
		assertEquals("1 a 0", first.getMsgID() + " " + first.getDestinationAddr() + " " + first.getStatus());
		assertEquals("2 b 1", second.getMsgID() + " " + second.getDestinationAddr() + " " + second.getStatus());
	}

	@Test
	public void shortMsgIdOrStatusListStillGivesEveryReport() throws Exception {
		String xml = "<sms-report><Report><MsgID>1</MsgID><DestinationAddr>a,b</DestinationAddr></Report></sms-report>";
		List list = new MtReportReceiver(request(xml), null).getDeliverList();
		assertEquals(2, list.size());
		DeliverReport second = (DeliverReport) list.get(1);
		// There is still one report per address when the other lists are shorter; the missing
		// MsgID and status come back as empty strings, since null would print as "null".
		assertEquals(" b ", second.getMsgID() + " " + second.getDestinationAddr() + " " + second.getStatus());
	}

	@Test
	public void missingParameterOrErrorGivesNull() throws Exception {
		// Both a missing xml parameter and the text error give a null list, not an empty one.
		assertNull(new MtReportReceiver(request(null), null).getDeliverList());
		assertNull(new MtReportReceiver(request("error"), null).getDeliverList());
	}
}
