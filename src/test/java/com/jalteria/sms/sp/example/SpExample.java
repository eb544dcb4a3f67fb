package com.jalteria.sms.sp.example;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.jalteria.sms.sp.api.DeliverReport;
import com.jalteria.sms.sp.api.MoReceiver;
import com.jalteria.sms.sp.api.MtReportReceiver;
import com.jalteria.sms.sp.api.MtSenderNew;
import com.jalteria.sms.sp.util.Format;

/**
 * The provider's servlet, in embedded Jetty: POST /mo answers an uploaded message, POST /report
 * lists delivery reports, POST /mt (fields to, text) sends an MT batch to the router.
 * Arguments: the port and the router's URL.
 */
public class SpExample extends HttpServlet {

	/**
	 * Router URL from the second program argument, used for every /mt request.
	 */
	private final String m_sRouterURL;

	public SpExample(String a_sRouterURL) {
		m_sRouterURL = a_sRouterURL;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		String sPath = request.getPathInfo();
		StringBuffer out = new StringBuffer();
		if ("/mo".equals(sPath)) {
			MoReceiver mo = new MoReceiver(request, response);
			response.setContentType("text/xml");
			// No reply is written when MoReceiver gives no text, as the tests show for input that
			// isn't XML.
			if (mo.getMsgText() != null) {
				String sRequest = Format.replaceDotWithSpace(mo.getMsgText());
				// For cm.news today the tests show keyword CM and answer NEWS TODAY, so the reply
				// reads "You sent CM: NEWS TODAY" before it is split into submit-pdus.
				String sReply = "You sent " + Format.keyword(sRequest) + ": " + Format.answer(sRequest);
				out.append(Format.devideReponseMessage(sReply, mo.getServiceCode()));
			}
		} else if ("/report".equals(sPath)) {
			List list = new MtReportReceiver(request, response).getDeliverList();
			// A null list, from a missing parameter or error, leaves the body empty.
			for (int i = 0; list != null && i < list.size(); i++) {
				DeliverReport report = (DeliverReport) list.get(i);
				out.append(report.getMsgID() + " " + report.getDestinationAddr() + " " + report.getStatus() + "\n");
			}
		} else if ("/mt".equals(sPath)) {
			MtSenderNew sender = new MtSenderNew(m_sRouterURL);
			sender.setDestinationAddr(request.getParameter("to"));
			sender.setMsgText(request.getParameter("text"));
			// The to field may list several comma-separated addresses; each result line gives
			// status, msgid and address.
			List<String[]> results = sender.sendBatch();
			for (int i = 0; results != null && i < results.size(); i++) {
				String[] result = results.get(i);
				out.append(result[0] + " " + result[1] + " " + result[2] + "\n");
			}
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Must come before getWriter, since the servlet API ignores the encoding once the writer
		// has been obtained.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(out);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(Integer.parseInt(args[0]));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new SpExample(args[1])), "/*");
		server.setHandler(context);
		server.start();
		// join blocks main until the server stops.
		server.join();
	}
}
