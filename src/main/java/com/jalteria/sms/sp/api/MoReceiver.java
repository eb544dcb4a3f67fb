/*
 * Reads the request parameter named xml and parses it with nanoxml. The text of each recognised
 * grandchild element of the root is copied into a string field that a getter exposes. The
 * constructor runs the whole parse, so the getters mean something only after it returns, and
 * fields whose tag never appears stay null. Tag names match ignoring case, and a tag seen more
 * than once keeps its last value. When MsgType is 64 the message text is turned from hex pairs
 * into bytes and then into a String, and each captured value is printed to standard output.
 */
package com.jalteria.sms.sp.api;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nanoxml.XMLElement;

public class MoReceiver {

	/**
	 * All fields start null and are written only by parseXMLData; PayAddr can also be written
	 * through its setter.
	 */
	private String  m_sMsgID;	
	private String 	m_sAppID;		
	private String 	m_sSourceAddr;	
	private String 	m_sPayAddr;	
	private String 	m_sSourceAddrTon;	
	private String 	m_sDestinationAddr;	
	private String 	m_sDestinationAddrTon;	
	private String 	m_sMsgType;		
	private String 	m_sDataCoding;	
	private String 	m_sMsgText;	
	private String 	m_sFeeCode;	
	private String 	m_sGateway;	
	private String  m_sCommand;			
	private String  m_sServiceCode;
	private String  m_sLinkId;
	private String	m_sItem;

	public MoReceiver(HttpServletRequest request
				 , HttpServletResponse response)
		throws ServletException, IOException 
	{
		// The response is never used; a missing xml parameter yields null, which is handed to the
		// parser as it is.
		String sXMLDataRecv = request.getParameter("xml");

		// Parse XML Data
		parseXMLData(sXMLDataRecv);
	}


	public String getMsgID()			{	return m_sMsgID;	}
	public String getAppID()			{	return m_sAppID;	}
	public String getSourceAddr()		{	return m_sSourceAddr;	}
	public String getSourceAddrTon()	{	return m_sSourceAddrTon;}
	public String getDestinationAddr(){	return m_sDestinationAddr;}
	public String getDestinationAddrTon()	{	return m_sDestinationAddrTon;}
	public String getMsgType()			{	return m_sMsgType;	}
	public String getDataCoding()		{		return m_sDataCoding;	}
	public String getMsgText()			{		return m_sMsgText;	}
	public String getFeeCode()			{		return m_sFeeCode;	}
	public String getGateway()			{		return m_sGateway;	}	
	public String getCommand()			{		return m_sCommand;      }
	public String getServiceCode()		{		return m_sServiceCode;  }
	public String getLinkId()			{		return m_sLinkId;	}
	public String getItem()				{		return m_sItem;	}

	
	/**
	 * Returns 0 when parsing ends normally, 1 when the text cannot be parsed as XML, and 4 when a
	 * MsgType 64 payload holds a pair that is not hex. Only elements two levels below the root are
	 * read: root, then each child, then that child's children.
	 */
	public int parseXMLData(String a_sXMLData)
	{
		XMLElement root = new XMLElement();

		// check format 
		try
		{
			root.parseString(a_sXMLData , 0);
		}
		catch(Exception e)
		{
		    System.out.println("MOXMLInfo Format Error.");
		    // Every field keeps its previous value, null on first use, when this early exit is
		    // taken.
		    return 1;   
		}

		Enumeration vEnumerationLevel1 = root.enumerateChildren();  
		while(vEnumerationLevel1.hasMoreElements())
		{
			// Each first-level child is treated as one record whose children are the fields. With
			// several first-level children the fields are shared, so a later record overwrites
			// values from an earlier one.
			XMLElement vXMLElementLevel1 = (XMLElement)vEnumerationLevel1.nextElement();
			Enumeration vEnumerationLevel2 = vXMLElementLevel1.enumerateChildren();
			System.out.println("MOXMLInfo parse begin========================");
			while(vEnumerationLevel2.hasMoreElements()) 
			{
				XMLElement vXMLElementLevel2 = (XMLElement)vEnumerationLevel2.nextElement();  

				// The checks are independent ifs, but each compares against a different name, so
				// at most one matches per element; unknown names are ignored.
				if (vXMLElementLevel2.getName().equalsIgnoreCase("MsgID"))
				{
					// Content is stored as given, without trimming, unlike MtReportReceiver, which
					// trims each value.
					m_sMsgID = vXMLElementLevel2.getContent();
					System.out.println("m_sMsgID= " + m_sMsgID );
				}
				
				if (vXMLElementLevel2.getName().equalsIgnoreCase("AppID"))
				{
					m_sAppID = vXMLElementLevel2.getContent();
					System.out.println("m_sAppID= " + m_sAppID );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("SourceAddr"))
				{
					m_sSourceAddr = vXMLElementLevel2.getContent();
					System.out.println("m_sSourceAddr= " + m_sSourceAddr );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("PayAddr"))
					{
						m_sPayAddr = vXMLElementLevel2.getContent();
						System.out.println("m_sPayAddr= " + m_sPayAddr );
					}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("SourceAddrTon"))
				{
					m_sSourceAddrTon = vXMLElementLevel2.getContent();
					System.out.println("m_sSourceAddrTon= " + m_sSourceAddrTon );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("DestinationAddr"))
				{
					m_sDestinationAddr = vXMLElementLevel2.getContent();
					System.out.println("m_sDestinationAddr= " + m_sDestinationAddr );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("DestinationAddrTon"))
				{
					m_sDestinationAddrTon = vXMLElementLevel2.getContent();
					System.out.println("m_sDestinationAddrTon= " + m_sDestinationAddrTon );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("MsgType"))
				{
					m_sMsgType = vXMLElementLevel2.getContent();
					System.out.println("m_sMsgType= " + m_sMsgType );
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("DataCoding"))
				{
					m_sDataCoding = vXMLElementLevel2.getContent();
					System.out.println("m_sDataCoding= " + m_sDataCoding );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("MsgText"))
				{
					m_sMsgText = vXMLElementLevel2.getContent();
					System.out.println("m_sMsgText= " + m_sMsgText );
				}
				// These tag names contain a hyphen or underscore (fee-code, service_code, link-id)
				// and must match exactly apart from case.
				if (vXMLElementLevel2.getName().equalsIgnoreCase("fee-code"))
				{
					m_sFeeCode = vXMLElementLevel2.getContent();
					System.out.println("m_sFeeCode= " + m_sFeeCode );
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("gateway"))
				{
					m_sGateway = vXMLElementLevel2.getContent();
					System.out.println("m_sGateway= " + m_sGateway );
				}

				if (vXMLElementLevel2.getName().equalsIgnoreCase("command"))
				{
					m_sCommand = vXMLElementLevel2.getContent();
					System.out.println("m_sCommand= " + m_sCommand );
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("service_code"))
				{
					m_sServiceCode = vXMLElementLevel2.getContent();
					System.out.println("m_sServiceCode= " + m_sServiceCode );
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("link-id"))
				{
					m_sLinkId = vXMLElementLevel2.getContent();
					System.out.println("m_sLinkId= " + m_sLinkId );
				}
				if (vXMLElementLevel2.getName().equalsIgnoreCase("item"))
				{
					m_sItem = vXMLElementLevel2.getContent();
					System.out.println("m_sItem= " + m_sItem );
				}
			}

			// message type 64: text arrives hex-encoded, decode it to bytes. Without MsgType, or
			// MsgText, there is nothing to decode.
			if (m_sMsgType != null && m_sMsgType.trim().equalsIgnoreCase("64") && m_sMsgText != null)
			{
				// Surrounding whitespace is trimmed first so that it cannot shift the pairs.
				String sMsgText = m_sMsgText.trim();
				String sTemp = "";
				// Length is halved with integer division, so an odd trailing character is ignored:
				// "41424" decodes only "4142".
				byte[] baMsgText = new byte[sMsgText.length()/2];
				int i = 0;
				int nLen = sMsgText.length()/2;
				for(i=0; i<nLen; i++)
				{
					// Pair i sits at characters 2i and 2i+1; for i = 1 in "4869" that is "69".
					sTemp = sMsgText.substring(2*i, 2*i+2);
					try
					{
						// Values 128 to 255 wrap to negative bytes through the cast, so "FF" gives
						// -1, which still holds the raw byte pattern.
						baMsgText[i] = (byte)Integer.parseInt(sTemp, 16);
					}
					catch(Exception e)
					{
						System.out.println("Fail to parse m_sMsgText from byte: " + i);
						// Returning here leaves m_sMsgText holding the original hex text and skips
						// the end-of-parse log line.
						return 4;
					}
				}
				
				// Bytes are decoded with the platform default charset, so "4869" becomes "Hi"
				// under any ASCII-compatible default.
				m_sMsgText = new String(baMsgText);
				System.out.println("converted m_sMsgText= " + m_sMsgText);
			}


			System.out.println("MOXMLInfo parse end==========================");
		}
		// Also reached when the root has no children, in which case no field is touched.
		return 0;
	}

	/**
	 * PayAddr is the only field with both a getter and a setter, so a caller can replace the
	 * parsed value.
	 */
	public String getM_sPayAddr() {
		return m_sPayAddr;
	}

	public void setM_sPayAddr(String m_sPayAddr) {
		this.m_sPayAddr = m_sPayAddr;
	}
	 
}
