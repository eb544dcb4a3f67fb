/*
 * Sends one outgoing SMS request by collecting its fields through setters, then posting them as a
 * single XML document to a router URL. Each setter fills an instance string, and every field
 * starts with a default. send and sendBatch both wrap every field in the same XML, URL-encode it
 * as the form parameter "xml", POST it and read back the reply. send keeps status, msgid and
 * destinationaddr in one three-slot array, while sendBatch keeps one such array per child of the
 * reply root. Both return null when the reply is empty or any exception occurs, so all setters
 * must run before the send call.
 */
package com.jalteria.sms.sp.api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import nanoxml.XMLElement;

import org.apache.log4j.Logger;

public class MtSenderNew {
	public MtSenderNew() {
		// Falls back to a fixed router servlet address; the other constructor takes any address,
		// which is checked only when send builds a URL from it.
		m_sURL = "http://router.sms.example:5080/sp_router/MtReceiverServlet";
	}
	/**
	 * A null or malformed address is not rejected here; it fails inside send or sendBatch, which
	 * then return null.
	 */
	public MtSenderNew(String a_sURL) {
		m_sURL = a_sURL;
	}
	public void setAppID(String a_sAppID){
		m_sAppID = a_sAppID;
	}
	public void setPassword(String a_sPassword){
		m_sPassword = a_sPassword;
	}
	public void setDestinationAddr(String a_sDestinationAddr){
		m_sDestinationAddr = a_sDestinationAddr;
	}
	public void setSourceAddr(String a_sSourceAddr){
		m_sSourceAddr = a_sSourceAddr;
	}
	public void setNotificationLevel(String a_sNotificationLevel){
		m_sNotificationLevel = a_sNotificationLevel;
	}
	/**
	 * The value "64" (also the default) makes send and sendBatch replace the message text with its
	 * hex form before building the XML.
	 */
	public void setMsgType(String a_sMsgType){
		m_sMsgType = a_sMsgType;
	}
	public void setDataCoding(String a_sDataCoding){
		m_sDataCoding = a_sDataCoding;
	}
	public void setChargeType(String a_sChargeType){
		m_sChargeType = a_sChargeType;
	}
	public void setPayer(String a_sPayer){
		m_sPayer = a_sPayer;
	}
	public void setFee(String a_sFee){
		m_sFee = a_sFee;
	}
	public void setServiceType(String a_sServiceType){
		m_sServiceType = a_sServiceType;
	}
	public void setSmc(String a_sSmc){
		m_sSmc = a_sSmc;
	}
	public void setUdhi(String a_sUdhi){
		m_sUdhi = a_sUdhi;
	}
	public void setPid(String a_sPid){
		m_sPid = a_sPid;
	}
	public void setMsgText(String a_sMsgText){
		m_sMsgText = a_sMsgText;
	}
	public void setMtType(String a_sMtType){
		m_sMtType = a_sMtType;
	}
	public void setBusinessType(String a_sBusinessType){
		m_sBusinessType = a_sBusinessType;
	}
	public void setLinkId(String a_sLinkId){
		m_sLinkId = a_sLinkId;
	}
	public void setGateway(String a_sGateway){
		m_sGateway = a_sGateway;
	}
	public void setVerifycode(String a_sVerifycode){
		m_sVerifycode = a_sVerifycode;
	}
	
	public void setUniqueId(String a_sUniqueId){
		m_sUniqueId = a_sUniqueId;
	}
	
	public void setRetryMax(String a_sRetryMax){
		m_sRetryMax = a_sRetryMax;
	}
	
	public void setRetryInterval(String a_sRetryInterval){
		m_sRetryInterval = a_sRetryInterval;
	}

	/**
	 * Builds the request from the current field values, posts it, and parses the reply with
	 * parseXMLData; the result is [status, msgid, destinationaddr], any of which may be null.
	 */
	public String[] send() {
		String[] resultStr ;
		try {
			String sMsgText = m_sMsgText ;
			// A null message type throws here; the catch below turns that into a null result.
			if(m_sMsgType.equals("64")){
				// getBytes uses the platform default charset, so non-ASCII text can give different
				// hex on different hosts; "A" becomes byte 0x41 and then "41".
				byte[] bMessage = m_sMsgText.getBytes() ;
				sMsgText = getOTAString(bMessage) ;
			}
            URL url = new URL(m_sURL);
            // For an http address this is an HttpURLConnection, and setDoOutput(true) makes the
            // request a POST.
            URLConnection urlConn = url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            DataOutputStream printout = new
                DataOutputStream(urlConn.getOutputStream ());
            // Every value passes through escapeXml, so markup characters in user text cannot break
            // the element structure.
            String content ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
							"<sms-mt-from-app><MsgData><ClientID>"	+ escapeXml(m_sAppID)	+ "</ClientID>" +
							"<password>"			+ escapeXml(m_sPassword)+ "</password>"+
							"<DestinationAddr>"		+ escapeXml(m_sDestinationAddr)+ "</DestinationAddr>"+
							"<SourceAddr>"			+ escapeXml(m_sSourceAddr)+ "</SourceAddr>"+
							"<NotificationLevel>"	+ escapeXml(m_sNotificationLevel)+ "</NotificationLevel>"+
							"<MsgType>"				+ escapeXml(m_sMsgType)+ "</MsgType>"+
							"<DataCoding>"			+ escapeXml(m_sDataCoding)+ "</DataCoding>"+
							"<ChargeType>"			+ escapeXml(m_sChargeType)+ "</ChargeType>"+
							"<payer>"				+ escapeXml(m_sPayer)+ "</payer>"+
							"<Fee>"					+ escapeXml(m_sFee)+ "</Fee>"+
							"<ServiceType>"			+ escapeXml(m_sServiceType)+ "</ServiceType >"+
							"<smc>"					+ escapeXml(m_sSmc)+ "</smc>"+
							"<udhi>"				+ escapeXml(m_sUdhi)+ "</udhi>"+
							"<Pid>"					+ escapeXml(m_sPid)+ "</Pid>"+
							"<MsgText>"				+ escapeXml(sMsgText)+ "</MsgText>"+
							"<MtType>"				+ escapeXml(m_sMtType)+ "</MtType>"+
							"<BusinessType>"		+ escapeXml(m_sBusinessType)+ "</BusinessType>"+
							"<link-id>"				+ escapeXml(m_sLinkId)+ "</link-id>"+
							"<gateway>"				+ escapeXml(m_sGateway)+ "</gateway>"+
							"<verifycode>"			+ escapeXml(m_sVerifycode)+ "</verifycode>"+
							"<unique-id>"			+ escapeXml(m_sUniqueId)+ "</unique-id>"+

							"<retry-max>"			+ escapeXml(m_sRetryMax)+ "</retry-max>"+
							"<retry-interval>"		+ escapeXml(m_sRetryInterval)+ "</retry-interval>"+
							"</MsgData></sms-mt-from-app>" ;
            // The whole XML is form-encoded into the single parameter "xml" to match the declared
            // content type.
            content	= "xml=" +URLEncoder.encode (content,"UTF-8");
            //write out the output string
            printout.writeBytes(content);
            printout.flush ();
            // The request body must be closed before getInputStream, which sends the request and
            // waits for the reply.
            printout.close ();
            //get the data which is returned
            BufferedReader reader = new BufferedReader(new
                InputStreamReader(urlConn.getInputStream ()));
            String str;
            String strend = "";
            // readLine strips line endings, so a multi-line reply is joined with no separators
            // before parsing.
            while ( (str = reader.readLine ()) != null) {
              strend = strend + str;
            }
            reader.close ();
			// An empty reply gives null, the same as a failure, so callers cannot tell the two
			// apart.
			if(strend.length() > 0){
				resultStr = parseXMLData(strend);
			}else{
				resultStr = null ;
			}
        }
        catch(Exception e) {
			// Only the exception text is logged, with no stack trace.
			logger.error("MtSender -- send Exception:"+e);
			resultStr = null ;
        }
		return resultStr ;
	}

	/**
	 * Looks exactly two levels below the root and matches names case-insensitively; with several
	 * first-level children, later matches overwrite earlier ones. For example, a MsgData child
	 * holding Status 0 and MsgID 123 gives ["0","123",null].
	 */
	public String[] parseXMLData	(String a_sXMLData)   {
		String[] saResult = new String[3];
		XMLElement root = new XMLElement();
		// Any exception from parseString is not handled here; in send and sendBatch it is caught
		// and yields null.
		root.parseString(a_sXMLData,0);
		Enumeration vEnumerationLevel1 = root.enumerateChildren();
		while(vEnumerationLevel1.hasMoreElements()) {
			XMLElement vXMLElementLevel1 = (XMLElement) vEnumerationLevel1.nextElement();
			Enumeration vEnumerationLevel2 = vXMLElementLevel1.enumerateChildren();
			while(vEnumerationLevel2.hasMoreElements())
			{
				XMLElement vXMLElementLevel2 = (XMLElement) vEnumerationLevel2.nextElement();
				if (vXMLElementLevel2.getName().equalsIgnoreCase("status"))
				{
					saResult[0] = vXMLElementLevel2.getContent();
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("msgid"))
				{
					saResult[1] = vXMLElementLevel2.getContent();
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("destinationaddr"))
				{
					saResult[2] = vXMLElementLevel2.getContent();
				}
			}
		}

		return saResult;
	}

	//将字节数组转换为大写十六进制字符串
	public static String getOTAString(byte[] pix){

		// Builds two hex digits per byte: 10 gives "0"+"a", 0x41 gives "41", and -1 sign-extends
		// to "ffffffff" of which the last two chars "ff" are kept.
		String hex = "";
		for (int i = 0; i < pix.length; i++) {
			// Only bytes 0 to 15 need padding, because toHexString gives them a single digit.
			if(pix[i] <= 0x0F && pix[i] >= 0x00){
				hex += "0" ;
			    hex += Integer.toHexString(pix[i]);
			}else{
				// Positive bytes of 16 or more give exactly two digits, and negative ones give
				// eight, so taking the last two chars covers both.
				String byteHex = Integer.toHexString(pix[i]) ;
				hex += byteHex.substring(byteHex.length()-2,byteHex.length()) ;
			}
		}
		return hex.toUpperCase() ;
	}

	//转义XML特殊字符
	private static String escapeXml(String value){
		// String.valueOf turns a null field into the literal text "null" instead of throwing.
		String text = String.valueOf(value);
		// The ampersand is replaced first, so the "&" in the entities added afterwards is not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 批量下行的方法
	 * @return 发送结果
	 */
	public List<String[]> sendBatch(){
		// Posts the same request as send, but also debug-logs it and parses the reply with
		// parseXMLDataBatch into one array per reply entry.
		List<String[]> resultList ;
		try {
			String sMsgText = m_sMsgText ;
			// As in send, the default message type "64" turns the text into uppercase hex.
			if(m_sMsgType.equals("64")){
				byte[] bMessage = m_sMsgText.getBytes() ;
				sMsgText = getOTAString(bMessage) ;
			}
            URL url = new URL(m_sURL);
            URLConnection urlConn = url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream ());
            String content ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
							"<sms-mt-from-app><MsgData><ClientID>"	+ escapeXml(m_sAppID)	+ "</ClientID>" +
							"<password>"			+ escapeXml(m_sPassword)+ "</password>"+
							"<DestinationAddr>"		+ escapeXml(m_sDestinationAddr)+ "</DestinationAddr>"+
							"<SourceAddr>"			+ escapeXml(m_sSourceAddr)+ "</SourceAddr>"+
							"<NotificationLevel>"	+ escapeXml(m_sNotificationLevel)+ "</NotificationLevel>"+
							"<MsgType>"				+ escapeXml(m_sMsgType)+ "</MsgType>"+
							"<DataCoding>"			+ escapeXml(m_sDataCoding)+ "</DataCoding>"+
							"<ChargeType>"			+ escapeXml(m_sChargeType)+ "</ChargeType>"+
							"<payer>"				+ escapeXml(m_sPayer)+ "</payer>"+
							"<Fee>"					+ escapeXml(m_sFee)+ "</Fee>"+
							"<ServiceType>"			+ escapeXml(m_sServiceType)+ "</ServiceType >"+
							"<smc>"					+ escapeXml(m_sSmc)+ "</smc>"+
							"<udhi>"				+ escapeXml(m_sUdhi)+ "</udhi>"+
							"<Pid>"					+ escapeXml(m_sPid)+ "</Pid>"+
							"<MsgText>"				+ escapeXml(sMsgText)+ "</MsgText>"+
							"<MtType>"				+ escapeXml(m_sMtType)+ "</MtType>"+
							"<BusinessType>"		+ escapeXml(m_sBusinessType)+ "</BusinessType>"+
							"<link-id>"				+ escapeXml(m_sLinkId)+ "</link-id>"+
							"<gateway>"				+ escapeXml(m_sGateway)+ "</gateway>"+
							"<verifycode>"			+ escapeXml(m_sVerifycode)+ "</verifycode>"+
							"<unique-id>"			+ escapeXml(m_sUniqueId)+ "</unique-id>"+

							"<retry-max>"			+ escapeXml(m_sRetryMax)+ "</retry-max>"+
							"<retry-interval>"		+ escapeXml(m_sRetryInterval)+ "</retry-interval>"+
							"</MsgData></sms-mt-from-app>" ;
            // The password element is matched in its escaped form, exactly as it was written into
            // content, so it is masked in the log.
            logger.debug("content is" + content.replace("<password>" + escapeXml(m_sPassword) + "</password>", "<password>******</password>"));
            content	= "xml=" +URLEncoder.encode (content,"UTF-8");
            //write out the output string
            printout.writeBytes(content);
            printout.flush ();
            printout.close ();
            //get the data which is returned
            BufferedReader reader = new BufferedReader(new
                InputStreamReader(urlConn.getInputStream ()));
            String str;
            String strend = "";
            while ( (str = reader.readLine ()) != null) {
              strend = strend + str;
            }
            reader.close ();
			// As in send, an empty reply and an exception both return null.
			if(strend.length() > 0){
				resultList = parseXMLDataBatch(strend);
			}else{
				resultList = null ;
			}
        }
        catch(Exception e) {
			logger.error("MtSender -- sendBatch Exception:"+e);
			resultList = null ;
        }
		return resultList ;
	}

	/**
	 * 解析结果数据的方法
	 * @param a_sXMLData 返回的xml数据
	 * @return 解析出的结果
	 */
	public List<String[]> parseXMLDataBatch	(String a_sXMLData)   {
		List<String[]> vArrayList = new ArrayList<String[]>() ;
		XMLElement root = new XMLElement();
		root.parseString(a_sXMLData,0);
		Enumeration vEnumerationLevel1 = root.enumerateChildren();
		while(vEnumerationLevel1.hasMoreElements()) {
			XMLElement vXMLElementLevel1 = (XMLElement) vEnumerationLevel1.nextElement();
			Enumeration vEnumerationLevel2 = vXMLElementLevel1.enumerateChildren();
			// A fresh array per child keeps entries from sharing values; a child without any of
			// the three names still adds an all-null array.
			String[] saResult = new String[3];
			while(vEnumerationLevel2.hasMoreElements())
			{
				XMLElement vXMLElementLevel2 = (XMLElement) vEnumerationLevel2.nextElement();
				if (vXMLElementLevel2.getName().equalsIgnoreCase("status"))
				{
					saResult[0] = vXMLElementLevel2.getContent();
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("msgid"))
				{
					saResult[1] = vXMLElementLevel2.getContent();
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("destinationaddr"))
				{
					saResult[2] = vXMLElementLevel2.getContent();
				}
			}
			vArrayList.add(saResult) ;
		}
		return vArrayList ;
	}


	/**
	 * Fields are plain mutable instance state read by both send methods, and none of the methods
	 * here is synchronized.
	 */
	private static final Logger logger = Logger.getLogger(MtSenderNew.class) ;
	private  String m_sURL = "";
	private  String m_sAppID = "";
	private  String m_sPassword = "";
	private  String m_sDestinationAddr = "";
	private  String m_sSourceAddr = "";
	/**
	 * These defaults are sent as-is for every setter that was not called; empty-string defaults
	 * produce empty elements.
	 */
	private  String m_sNotificationLevel = "0";
	private  String m_sMsgType = "64";
	private  String m_sDataCoding = "0";
	private  String m_sChargeType = "02";
	private  String m_sPayer = "";
	private  String m_sFee = "10";
	private  String m_sServiceType = "";
	private  String m_sSmc = "";
	private  String m_sUdhi = "0";
	private  String m_sPid = "0";
	private  String m_sMsgText = "";
	private  String m_sMtType = "0";
	private  String m_sBusinessType = "0";
	private  String m_sLinkId = "";
	private  String m_sGateway = "0";
	private  String m_sVerifycode = "";
	private  String m_sUniqueId = "";
	/**
	 * Retry values are passed to the router as text; nothing here performs retries.
	 */
	private  String m_sRetryMax = "3";
	private  String m_sRetryInterval = "10";

}
