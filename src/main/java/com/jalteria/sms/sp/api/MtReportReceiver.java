/*
 * Turns the xml request parameter into a list of DeliverReport objects. The root's grandchildren
 * MsgID, DestinationAddr and status are collected as comma-separated strings. parseXMLData then
 * splits them by position and appends one report per address to m_vArrayList, which it also
 * returns. On the literal input "error" or unparsable XML the constructor stores null, so
 * getDeliverList can return null.
 */
package com.jalteria.sms.sp.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nanoxml.XMLElement;

public final class MtReportReceiver {

	public ArrayList m_vArrayList = new ArrayList();

	public ArrayList getDeliverList() {return m_vArrayList;}

	public MtReportReceiver(HttpServletRequest request
				 , HttpServletResponse response)
		throws ServletException, IOException 
	{
		String sXMLDataRecv = request.getParameter("xml");

		//parse XML Data
		m_vArrayList = parseXMLData(sXMLDataRecv);

	}




	/**
	 * These hold the last non-blank value seen for each tag, start as "", and carry over across
	 * records and across calls.
	 */
	public	String  m_sMsgID = "";	
	public	String 	m_sDestinationAddr = "";
	public  String 	m_sStatus = "";


//------------------------------------------------------------------------------------------
	public	ArrayList parseXMLData(String a_sXMLData )	{

		XMLElement root = new XMLElement();

		// check format 
		try
		{
			// A null argument throws here inside the try and is caught, so it gives null just like
			// bad XML.
			if ( a_sXMLData.equalsIgnoreCase("error") )
			{
				return null;
			} 
			else
			{
				root.parseString(a_sXMLData , 0);
		    }
		}
		catch(Exception e)
		{		
			return null;
		}

		Enumeration  vEnumerationLevel1 = root.enumerateChildren();
		while( vEnumerationLevel1.hasMoreElements() )
		{
			XMLElement vXMLElementLevel1 = (XMLElement) vEnumerationLevel1.nextElement();

			Enumeration  vEnumerationLevel2 = vXMLElementLevel1.enumerateChildren();
			while( vEnumerationLevel2.hasMoreElements() )
			{
				XMLElement vXMLElementLevel2 = (XMLElement)vEnumerationLevel2.nextElement();  

				if ( vXMLElementLevel2.getName().equalsIgnoreCase("MsgID") )
				{
					// The current value is passed as the default, so an empty or whitespace-only
					// tag keeps whatever value was there before.
					m_sMsgID = getElementContent( vXMLElementLevel2 , m_sMsgID );
				}
				if ( vXMLElementLevel2.getName().equalsIgnoreCase("DestinationAddr") )
				{
					m_sDestinationAddr = getElementContent( vXMLElementLevel2 , m_sDestinationAddr );
				}
				if ( vXMLElementLevel2.getName().equalsIgnoreCase("status") )
				{
					m_sStatus = getElementContent( vXMLElementLevel2 , m_sStatus );
				}
								
			}

			// the three fields are comma-separated lists matched by position
			StringTokenizer st = new StringTokenizer(m_sDestinationAddr, ",");
			// An address without a matching MsgID or status gets "" for it. Empty entries are
			// skipped, so "a,,b" gives two tokens. Example: addresses "a,b", ids "1,2" and status
			// "0,1" give two reports.
			StringTokenizer stMtUniqueId = new StringTokenizer(m_sMsgID, ",");
			StringTokenizer stReplyStatus = new StringTokenizer(m_sStatus, ",");
			while(st.hasMoreTokens())
			{
				String sUserMobile = st.nextToken();
				String sMtUniqueId = stMtUniqueId.hasMoreTokens() ? stMtUniqueId.nextToken() : "";
				String sReplyStatus = stReplyStatus.hasMoreTokens() ? stReplyStatus.nextToken() : "";
				
				// build DeliverReport
				DeliverReport delRpt = new DeliverReport();
				delRpt.setMsgID(sMtUniqueId);
				delRpt.setDestinationAddr(sUserMobile);
				delRpt.setStatus(sReplyStatus);
				
				// Reports accumulate, so a second call adds its reports after those of the first.
				m_vArrayList.add(delRpt);
			}
		}

		return m_vArrayList;
	}



	/**
	 * Returns the element's trimmed text, or the given default when the text is null or blank: "
	 * 5 " gives "5", while "   " gives the default.
	 */
	private String getElementContent( XMLElement a_vXMLElement , String a_sDefaultValue ) {

		String sGetValue = a_vXMLElement.getContent();

		if ( sGetValue != null )
		{
			sGetValue = sGetValue.trim();
			if ( sGetValue.length() > 0 ) return sGetValue;
			else return  a_sDefaultValue;
		} 
		else 
		{ 
			return  a_sDefaultValue;
		}

	}


}
