/*
 * Checks Format's request parsing, its splitting of replies into submit-pdu XML by coding and
 * length, the dictionary reply layouts, and the work code file reader. Most checks decode the
 * produced XML back to text with parts(), so expectations are written in plain characters, each
 * prefixed by its data coding.
 */
package com.jalteria.sms.sp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class FormatTest {

	/** Each submit-pdu as its coding, ":" and its text read back from the hex. */
	static List<String> parts(String xml) {
		List<String> parts = new ArrayList<String>();
		// The lazy (.*?) stops at the first closing tag, so each submit-pdu yields its own match;
		// the coding is one character.
		Matcher m = Pattern.compile("<short-message>(.*?)</short-message><data-coding>(.)</data-coding>").matcher(xml);
		while (m.find()) {
			// Coding 8 is UCS2 with four hex digits a character and any other coding uses two, as
			// in Encoder.toHexAscUni.
			int digits = m.group(2).equals("8") ? 4 : 2;
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < m.group(1).length(); i += digits) {
				text.append((char) Integer.parseInt(m.group(1).substring(i, i + digits), 16));
			}
			parts.add(m.group(2) + ":" + text);
		}
		return parts;
	}

	static String repeat(String text, int count) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < count; i++) buffer.append(text);
		return buffer.toString();
	}

	@Test
	public void requestTextIsReadAsTheCommentsSay() {
		String request = Format.replaceDotWithSpace("cm.news today");
		assertEquals("cm news today", request);
		assertEquals("CM", Format.keyword(request));
		assertEquals("NEWS TODAY", Format.answer(request));
		// A request with only a keyword has an empty answer, not null.
		assertEquals("", Format.answer("HELP"));
		// The percent signs are dropped and the value ends at &, so msg=%4F%60&x=1 gives 4F60.
		assertEquals("4F60", Format.getMessageString("msg=%4F%60&x=1"));
		assertEquals("ni3,hao3", Format.getPinYing("x ni3 hao3 y"));
		// Per the test, a single pinyin word gives an empty string, while two are joined with a
		// comma.
		assertEquals("", Format.getPinYing("x ni3"));
		assertEquals("apple:", Format.makeSearchWord("apple: fruit"));
	}

	@Test
	public void replyIsSplitByItsCoding() {
		String plain = repeat("a", 200);
		List<String> expected = new ArrayList<String>();
		// 200 one-byte characters split as 160 + 40 under coding 0.
		expected.add("0:" + repeat("a", 160));
		expected.add("0:" + repeat("a", 40));
		assertEquals(expected, parts(Format.devideReponseMessage(plain, "SVC")));

		String chinese = Format.devideReponseMessage(repeat("你", 100), "SVC");
		assertTrue(chinese.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><sms-mo><submit-pdu><short-message>4F604F60"));
		expected.clear();
		// 100 characters above 0x7F go out as coding 8 in parts of 70 + 30.
		expected.add("8:" + repeat("你", 70));
		expected.add("8:" + repeat("你", 30));
		assertEquals(expected, parts(chinese));
		assertTrue(chinese.contains("<esm-class>0</esm-class><service-type>SVC</service-type></submit-pdu>"));
	}

	@Test
	public void sourceAddressIsWrittenOnlyWhenNotBlank() {
		assertTrue(Format.devideReponseMessage("Hi", "SVC", " 5080 ").contains(
			"<service-type>SVC</service-type><source-addr>5080</source-addr></submit-pdu>"));
		// A blank source address, even one of only spaces, leaves the element out; otherwise the
		// address is trimmed.
		assertFalse(Format.devideReponseMessage("Hi", "SVC", " ").contains("source-addr"));
	}

	@Test
	public void dictionaryReplyIsCodedByItsText() {
		List<String> parts = parts(Format.devideReponseMessageForDictionary("no such word", "SVC", "full", "D"));
		// Here the expected coding is 8, so the text is read back at four hex digits a character.
		assertEquals("[8:no such word]", parts.toString());

		String chinese = "apple: 苹果(1) 一种水果(2) 苹果公司(3) 电脑品牌(4) 这是一段很长的解释文字用于测试分割(5) 再来一段很长的解释文字用于测试分割功能(6) 最后一段(7)";
		parts = parts(Format.devideReponseMessageForDictionary(chinese, "SVC", "full", "D"));
		assertEquals(2, parts.size());
		assertTrue(parts.get(0).startsWith("8:apple: 苹果(1)"));
		// Each later part repeats the headword prefix apple: before its entries.
		assertTrue(parts.get(1).startsWith("8:apple: "));

		StringBuffer english = new StringBuffer("apple:");
		for (int i = 1; i <= 20; i++) english.append(" a round fruit(" + i + ")");
		parts = parts(Format.devideReponseMessageForDictionary(english.toString(), "SVC", "full", "D"));
		assertEquals(3, parts.size());
		for (String part : parts) assertTrue(part, part.startsWith("0:apple: "));

		String mixed = "apple: 苹果(1) 一种水果(2) 苹果公司(3) 电脑品牌(4) 这是一段很长的解释文字用于测试分割(5) more plain words here(6) last(7)";
		parts = parts(Format.devideReponseMessageForDictionary(mixed, "SVC", "simple", "D"));
		assertEquals(1, parts.size());
		assertTrue(parts.get(0).startsWith("8:apple: 苹果(1)"));
		// The simple layout keeps one part and ends with a count of the entries left out and the
		// command for the full reply.
		assertTrue(parts.get(0).endsWith("... 1 more entries, send <DA apple> for all"));
	}

	/**
	 * The timeout makes a cutting loop that never ends fail the test instead of hanging it.
	 */
	@Test(timeout = 10000)
	public void dictionaryPartsFitOneMessageAndEveryCutEnds() {
		for (String part : parts(Format.devideReponseMessageForDictionary("apple:" + repeat(" word", 100), "SVC", "full", "D"))) {
			// The bound is 2 + 160 because parts() adds the coding digit and a colon, so the text
			// itself must fit 160 one-byte characters or, below, 70 UCS2 characters.
			assertTrue(part, part.length() <= 2 + 160);
		}
		for (String part : parts(Format.devideReponseMessageForDictionary("apple:" + repeat("苹果", 100), "SVC", "full", "D"))) {
			assertTrue(part, part.length() <= 2 + 70);
		}
		// the second part starts "2)", and the simple reply keeps the short first part whole
		List<String> parts = parts(Format.devideReponseMessageForDictionary(
			"apple: a(1) b(2) " + repeat("x", 150) + " more(3) tail", "SVC", "simple", "D"));
		assertEquals("[0:apple: a(1) b(... 2 more entries, send <DA apple> for all]", parts.toString());
		// the second part starts "12)" and holds no other number
		parts = parts(Format.devideReponseMessageForDictionary(
			"apple: a(1) " + repeat("x", 130) + " fruit(12) " + repeat("y", 300), "SVC", "full", "D"));
		assertEquals(3, parts.size());
		assertTrue(parts.get(1), parts.get(1).startsWith("0:apple: 12) yyy"));
	}

	@Test
	public void workCodeMapReadsItsFileOrGivesNull() throws Exception {
		// cmWorkCodeMap reads this fixed path; the file is deleted in finally so no later run sees
		// it.
		File file = new File("D:\\Resourse\\cmworkcode.txt");
		FileWriter writer = new FileWriter(file);
		writer.write("1001 news service\n\n1002 weather\n");
		writer.close();
		try {
			Hashtable table = Format.cmWorkCodeMap();
			// The blank line gives no entry; the key is the first word and the value is the rest
			// with its spaces removed, so news service becomes newsservice.
			assertEquals(2, table.size());
			assertEquals("newsservice", table.get("1001"));
			assertEquals("weather", table.get("1002"));
		} finally {
			file.delete();
		}
		assertNull(Format.cuWorkCodeMap());
	}
}
