/*
 * Holds one delivery report as three strings: message ID, destination address and status. Each
 * starts as "" and MtReportReceiver fills them through the setters.
 */
package com.jalteria.sms.sp.api;

public final class DeliverReport {

	public String m_sMsgID = "";
	public String m_sDestinationAddr = "";
	public String m_sStatus = "";

	// setting property
	public void setMsgID(String value)
	{
		m_sMsgID = value;
	}
	public void setDestinationAddr(String value)
	{
		m_sDestinationAddr = value;
	}
	public void setStatus(String value)
	{
		m_sStatus = value;
	}
	
	
	// getting property
	public String getMsgID()
	{
		return m_sMsgID;
	}
	public String getDestinationAddr()
	{
		return m_sDestinationAddr;
	}
	public String getStatus()
	{
		return m_sStatus;
	}
}
