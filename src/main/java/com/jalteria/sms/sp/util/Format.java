package com.jalteria.sms.sp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <strong>Title	:</strong> Format<br>
 * <strong>Description	:</strong> This file is used for format
 * 
 *
 */
public class Format {
	
	
	 /**
	  * getMessageString
	  * @param  String unicodeMessage
	  * @return String
	  * 
	  * @description	<p>get unicode message string.</p>
	  */
	public static String getMessageString(String unicodeMessage){
		// Expects "%XY" groups that start at the first "%" and end before the next "&". Two
		// characters are kept from each group, so "%4F%60&" gives "4F60".
		int start=unicodeMessage.indexOf("%");
		int end=unicodeMessage.indexOf("&",start);
		String unicodeMessageWithPercent=unicodeMessage.substring(start,end);
		StringBuffer unicodeMessageStringBuffer = new StringBuffer();
		for(int loop=0;loop<unicodeMessageWithPercent.length()/3;loop++){ 
			unicodeMessageStringBuffer.append(unicodeMessageWithPercent.substring(loop*3+1,loop*3+3));
		}
		return unicodeMessageStringBuffer.toString();
	}
	
	 /**
	  * keyword
	  * @param  String smsRequestString
	  * @return String
	  * 
	  * @description	<p>get keyword. Keyword is the first word in a request message.</p>
	  */
	public static String keyword(String smsRequestString){
		// The keyword is everything before the first space, upper-cased. Without a space it is the
		// whole message, and a leading space gives an empty keyword.
		int keywordDelimiterIndex=smsRequestString.indexOf(" ");
		String command="";
		if(keywordDelimiterIndex!=-1){
			command = smsRequestString.substring(0,keywordDelimiterIndex).toUpperCase();
		} else{
			command = smsRequestString.toUpperCase();
		}
		return command;
	}
	
	 /**
	  * answer
	  * @param  String smsRequestString
	  * @return String
	  * 
	  * @description	<p>get answer. Answer is the rest part after keyword in a request message.</p>
	  */
	public static String answer(String smsRequestString){
		int keywordDelimiterIndex=smsRequestString.indexOf(" ");
		String answer="";
		if(keywordDelimiterIndex!=-1){
			// The answer is everything after the first space, upper-cased, and is empty when there
			// is no space.
			answer = smsRequestString.substring(keywordDelimiterIndex+1).toUpperCase();
		} else{
			answer = "";
		}
		return answer;
	}
	
	 /**
	  * replaceDotWithSpace
	  * @param  String dotMessage
	  * @return String
	  * 
	  * @description	<p>format a message String into another one.</p>
	  */
	public static String replaceDotWithSpace(String dotMessage){
		String spaceMessage=dotMessage;
		int dotLocation=dotMessage.indexOf(".");
		int spaceLocation=dotMessage.indexOf(" ");
		// Only the first dot is replaced, and only when it comes before the first space or there
		// is no space. So "CM.ABC DEF" becomes "CM ABC DEF".
		boolean dotBeforeSpace=spaceLocation==-1|spaceLocation>dotLocation;
		boolean hasDot=dotLocation!=-1;
		if(hasDot&dotBeforeSpace){
			 spaceMessage=dotMessage.substring(0,dotLocation)+" "+dotMessage.substring(dotLocation+1);
		}
		return spaceMessage;
	}
	
	
	 /**
	  * cmWorkCodeMap
	  * @return Hashtable
	  * 
	  * @description	<p>read in all the work codes from a file and store them in a Hashtable for future use.</p>
	  */
	public static Hashtable cmWorkCodeMap()
    {
        File INFO_FILE=new File("D:\\Resourse\\cmworkcode.txt");        	
        
        try(BufferedReader keywordInput=new BufferedReader(new FileReader(INFO_FILE)))
        {
            Hashtable keywordMapping=new Hashtable();
            String fileLine;

            while((fileLine=keywordInput.readLine())!=null)
            {
                // The first token is the id, and the other tokens are joined with no separator. A
                // blank line throws NoSuchElementException, and that line is skipped. A repeated
                // id replaces the earlier entry.
                StringTokenizer tokenize=new StringTokenizer(fileLine);

                try
                {
                    String id=tokenize.nextToken();
                    StringBuffer name=new StringBuffer();
                    while(tokenize.hasMoreTokens())
                    {
                        name.append(tokenize.nextToken());
                    }

                    keywordMapping.put(id,name.toString());
                }
                catch(NullPointerException excpt)
                {
                    System.err.println("error when filling data: "+excpt);
                }
                catch(NoSuchElementException excpt)
                {
                    System.err.println("invalid data in file: "+excpt);
                }
            }

            return keywordMapping;
        }
        catch(FileNotFoundException excpt)
        {
            System.err.println("File not found: "+excpt);
            // Callers get null, not an empty table, when the file cannot be opened or read.
            return null;
        }
        catch(IOException excpt)
        {
            System.err.println("I/O error: "+excpt);
            return null;
        }
        
    }
	
	public static Hashtable cuWorkCodeMap()
    {
        File INFO_FILE=new File("D:\\Resourse\\cuworkcode.txt");        	
        
        try(BufferedReader keywordInput=new BufferedReader(new FileReader(INFO_FILE)))
        {
            Hashtable keywordMapping=new Hashtable();
            String fileLine;

            while((fileLine=keywordInput.readLine())!=null)
            {
                StringTokenizer tokenize=new StringTokenizer(fileLine);

                try
                {
                    String id=tokenize.nextToken();
                    StringBuffer name=new StringBuffer();
                    while(tokenize.hasMoreTokens())
                    {
                        name.append(tokenize.nextToken());
                    }

                    keywordMapping.put(id,name.toString());
                }
                catch(NullPointerException excpt)
                {
                    System.err.println("error when filling data: "+excpt);
                }
                catch(NoSuchElementException excpt)
                {
                    System.err.println("invalid data in file: "+excpt);
                }
            }

            return keywordMapping;
        }
        catch(FileNotFoundException excpt)
        {
            System.err.println("File not found: "+excpt);
            return null;
        }
        catch(IOException excpt)
        {
            System.err.println("I/O error: "+excpt);
            return null;
        }
        
    }
	
	/**
	 * Splits the reply into parts of at most 160 characters, or 70 when the 160-character window
	 * holds a Chinese character; such parts get data coding "8", the others "0". For example, 200
	 * plain characters give parts of 160 and 40. An empty reply still yields one empty submit-pdu,
	 * because the loop body runs once before end equals the length.
	 */
	public static String devideReponseMessage(String response,String serviceType){
		int messageLength=response.length();
		String responseDataCoding="";
		String xmlResponse="";
		int start=0;
		int end=0;
		do{
			start=end;
			end+=160;
			end=end>messageLength? messageLength:end;
			// The test covers the whole 160-character window, so a Chinese character anywhere in
			// it shortens the part to 70.
			if(!Encoder.containChineseCharacter(response.substring(start,end))){
				responseDataCoding="0";
			}
			else{
				end=start+70;
				end=end>messageLength? messageLength:end;
				responseDataCoding="8";
			}
			String tempMessage=response.substring(start,end);
			String tempEncodedMessage=Encoder.toHexAscUni(tempMessage,responseDataCoding);
			xmlResponse+=makeXmlResponse(tempEncodedMessage,responseDataCoding,serviceType,"0");
		}while(end!=messageLength);
		// All parts go under one sms-mo root, in reply order.
		xmlResponse="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><sms-mo>"+xmlResponse+"</sms-mo>";
		return xmlResponse;
	}
	public static String devideReponseMessage(String response,String serviceType, String sourceAddress){
		int messageLength=response.length();
		String responseDataCoding="";
		String xmlResponse="";
		int start=0;
		int end=0;
		do{
			start=end;
			end+=160;
			end=end>messageLength? messageLength:end;
			if(!Encoder.containChineseCharacter(response.substring(start,end))){
				responseDataCoding="0";
			}
			else{
				end=start+70;
				end=end>messageLength? messageLength:end;
				responseDataCoding="8";
			}
			String tempMessage=response.substring(start,end);
			String tempEncodedMessage=Encoder.toHexAscUni(tempMessage,responseDataCoding);
			xmlResponse+=makeXmlResponse(tempEncodedMessage,responseDataCoding,serviceType,"0",sourceAddress);
		}while(end!=messageLength);
		xmlResponse="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><sms-mo>"+xmlResponse+"</sms-mo>";
		return xmlResponse;
	}
	
	public static String devideReponseMessageForDictionary(String response,String serviceType,String processLevel,String keyword){
		int messageLength=response.length();
		int messageQuantity=0;
		String xmlResponse="";
		
		String responseDataCoding="";
		String simpleTempMessage="";
		String simpleDataCoding="";
		int colonLocation=response.indexOf(":");
		// With no colon, the reply is sent whole as a single part with coding "8" and is never
		// split.
		if(colonLocation==-1){//check if it's an invalid inquiry . If so, return directly.
			String tempEncodedMessage=Encoder.toHexAscUni(response,"8");
			xmlResponse="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><sms-mo>"+makeXmlResponse(tempEncodedMessage,"8",serviceType,"0")+"</sms-mo>";
			return xmlResponse;
		}
		String searchWord=response.substring(0,colonLocation);
		int start=0;
		int end=0;
		do{
			start=end;
			if(start==0){
				end+=160;
			}
			else{
				// Every later part is sent as searchWord + ": " + text, so its window is reduced
				// by colonLocation+2.
				end=start+160-colonLocation-2;
			}			
			end=end>messageLength? messageLength:end;
			if(!Encoder.containChineseCharacter(searchWord+response.substring(start,end))){
				responseDataCoding="0";
			}
			else{
				if(start==0){
					end=start+70;
				}
				else{
					end=start+70-colonLocation-2;  
				}
				end=end>messageLength? messageLength:end;
				
				responseDataCoding="8";
			}
			String tempMessage=response.substring(start,end);
			// Every part except the last is cut again at bracketLocation, so a number in brackets
			// is not split across two messages.
			if(end!=messageLength){
				int devidePointLocation=bracketLocation(tempMessage);
				end=start+devidePointLocation;
				tempMessage=response.substring(start,end);
			}
			// In "simple" mode only the first part is kept, so its text and coding are saved here.
			if(start==0){
				simpleTempMessage=tempMessage;
				simpleDataCoding=responseDataCoding;
			}
			tempMessage=start==0?tempMessage:searchWord+": "+tempMessage;
			String tempEncodedMessage=Encoder.toHexAscUni(tempMessage,responseDataCoding);
			xmlResponse+=makeXmlResponse(tempEncodedMessage,responseDataCoding,serviceType,"0");
			messageQuantity++;
		}while(end!=messageLength);
		// When there is more than one part, the whole output is replaced by the first part. Its
		// end is cut, where it is too long, to make room for a tip naming the number of further
		// parts.
		if("simple".equals(processLevel)&messageQuantity>1){
			String tip="... "+(messageQuantity-1)+" more entries, send <"+keyword+"A "+searchWord+"> for all";
			if(simpleDataCoding=="0"){
				simpleTempMessage=simpleTempMessage.substring(0,Math.min(simpleTempMessage.length(),160-tip.length()))+tip;
			}
			else{
				simpleTempMessage=simpleTempMessage.substring(0,Math.min(simpleTempMessage.length(),70-tip.length()))+tip;
			}
			String tempEncodedMessage=Encoder.toHexAscUni(simpleTempMessage,simpleDataCoding);
			xmlResponse=makeXmlResponse(tempEncodedMessage,simpleDataCoding,serviceType,"0");
		}
		xmlResponse="<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><sms-mo>"+xmlResponse+"</sms-mo>";
		return xmlResponse;
	}
	
	public static String makeXmlResponse(String message,String responseDataCoding, String serviceType,String esmClass){
		String response="<submit-pdu><short-message>"+message+"</short-message>"
		+"<data-coding>"+responseDataCoding+"</data-coding>"
		+"<esm-class>"+esmClass+"</esm-class>"
		+"<service-type>"+serviceType+"</service-type>"+"</submit-pdu>";
		return response;
	}
	
	public static String makeXmlResponse(String message,String responseDataCoding, String serviceType,String esmClass, String sourceAddress){
		String response="<submit-pdu><short-message>"+message+"</short-message>"
		+"<data-coding>"+responseDataCoding+"</data-coding>"
		+"<esm-class>"+esmClass+"</esm-class>"
		+"<service-type>"+serviceType+"</service-type>";
		
		// sourceAddress must not be null. The source-addr element is written only when the trimmed
		// address is not empty.
		String sSourceAddr = sourceAddress.trim();
		if(sSourceAddr.length() > 0){
			response += "<source-addr>"+sSourceAddr+"</source-addr>";
		}
		
		response += "</submit-pdu>";
		
		return response;
	}
	
	public static String makeSearchWord(String message){
		int colonLocation=message.indexOf(":");
		// The result keeps the colon. With no colon it is the empty string.
		String searchWord=message.substring(0,colonLocation+1);
		return searchWord;
	}
	
	/**
	 * Discription: get the right position which can devide a string into two parts with a semantic complete sentence in the front part. Each phone number in brackets has no division
	 * @param tempMessage
	 * @return the position at which the message is divided
	 */
	public static int bracketLocation(String tempMessage){
		int lastBracketLocation=tempMessage.lastIndexOf(")");
		int firstBracketLocation=tempMessage.indexOf(")");
		int ch1=0,ch2=0;
		boolean foundItem=false;
		do{
			if(lastBracketLocation==-1){//no further ")", so the whole message is used
				lastBracketLocation=tempMessage.length();
				return lastBracketLocation;
			}
			ch1=tempMessage.charAt(lastBracketLocation-1);
			// 48 to 57 are the character codes of '0' to '9'. The position steps back over at most
			// two digits.
			if(ch1>=48&ch1<=57){//if the char before ")" is digit, keep on searching forwards.
				lastBracketLocation--;
				try{
					ch2=tempMessage.charAt(lastBracketLocation-1);
					if(ch2>=48&ch2<=57){
						lastBracketLocation--;
					}
				}catch(Exception e){
					//do nothing
				}
				foundItem=true;
			}
			else{
				// Otherwise the search moves on to the previous ")" before this one.
				lastBracketLocation=tempMessage.substring(0,lastBracketLocation-1).lastIndexOf(")");
			}
		}while(!foundItem);
		foundItem=false;
		do{
			// the digit check reuses ch1 and ch2 from the search above
			tempMessage.charAt(firstBracketLocation-1);
			if(ch1>=48&ch1<=57){
				firstBracketLocation--;
				try{
					tempMessage.charAt(firstBracketLocation-1);
					if(ch2>=48&ch2<=57){
						firstBracketLocation--;
					}
				}catch(Exception e){
					//do nothing
				}
				foundItem=true;
			}
			else{
				firstBracketLocation=tempMessage.substring(firstBracketLocation+1,tempMessage.length()).indexOf(")");
			}
		}while(!foundItem);
		// Equal positions mean only one bracketed item was found, so the whole message is kept.
		lastBracketLocation=lastBracketLocation==firstBracketLocation?tempMessage.length():lastBracketLocation;
		return lastBracketLocation;
	}
	
	/**
	 * For example, "x ni3 hao3 y" gives "ni3,hao3". The words before the first space and after the
	 * last space are never checked. With no match the result is empty.
	 */
	public static String getPinYing(String response){ //collect the space-separated words ending in a lowercase letter followed by a digit
		int start=response.indexOf(" ");
		int end=response.indexOf(" ",start+1);
		int ch1=0,ch2=0;
		String py="";
		while(end!=-1){
			ch1=response.charAt(end-1);
			ch2=response.charAt(end-2);
			if(ch1>=48&ch1<=57 && (ch2>=97 && ch2<=122) ){
				py += "," +response.substring(start+1,end);
			}
			start=end;
			end=response.indexOf(" ",start+1);
		}
		return py.length()>0? py.substring(1):py;
	}
}
