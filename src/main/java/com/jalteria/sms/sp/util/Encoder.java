package com.jalteria.sms.sp.util;

/**
 * <strong>Title	:</strong> Encoder<br>
 * <strong>Description	:</strong> This file is used for encoding reply text for a submit-pdu
 * 
 *
 */
public class Encoder {
	
	 /**
	  * containChineseCharacter
	  * @param  String message
	  * @return boolean
	  * 
	  * @description	<p>true when the message holds a character above 0x7F, which can't go out one byte per character.</p>
	  */
	public static boolean containChineseCharacter(String message){
		for(int loop=0;loop<message.length();loop++){
			if(message.charAt(loop)>0x7F){
				return true;
			}
		}
		return false;
	}
	
	 /**
	  * toHexAscUni
	  * @param  String message
	  * @param  String dataCoding
	  * @return String
	  * 
	  * @description	<p>upper-case hex of the message: four digits a character (UCS2) for coding "8", else two, so "Hi" gives "4869".</p>
	  */
	public static String toHexAscUni(String message,String dataCoding){
		int digits="8".equals(dataCoding)? 4:2;
		StringBuffer hexStringBuffer=new StringBuffer();
		for(int loop=0;loop<message.length();loop++){
			String hex=Integer.toHexString(message.charAt(loop)|(1<<(digits*4)));
			hexStringBuffer.append(hex.substring(hex.length()-digits).toUpperCase());
		}
		return hexStringBuffer.toString();
	}
}
