// Stand-in for the Easemob chat SDK's HanziToPinyin: splits a text into tokens, each Chinese character
// becoming one token whose target is its pinyin (through ICU's Han-Latin transliterator of the
// platform, API 29+; older systems keep the character), other runs of text staying as they are. Used
// for the contact list's index letters.
package com.easemob.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private Transliterator toLatin;

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	private synchronized String pinyin(String han) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			return han;
		}
		if (toLatin == null) {
			toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return toLatin.transliterate(han).trim().toUpperCase(Locale.ROOT);
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c >= 0x3400 && c <= 0x9FFF) { // CJK ideographs
				if (other.length() > 0) {
					tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
					other.setLength(0);
				}
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin(String.valueOf(c))));
			} else {
				other.append(c);
			}
		}
		if (other.length() > 0) {
			tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
		}
		return tokens;
	}
}
