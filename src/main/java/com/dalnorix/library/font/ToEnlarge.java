package com.dalnorix.library.font;

import android.util.SparseArray;

/**
 * Turns Uyghur text in basic Arabic letters (U+0600 block) into the presentation forms
 * (U+FB50–U+FEFF) that fit each letter's place in its word, so a font without contextual
 * shaping still draws the letters joined. Text already in presentation forms is read back to
 * basic letters first, so converting twice gives the same result.
 * The caller ends the text with one extra character (BasicToEnlarge adds a space) that serves
 * only as the look-ahead for the last letter and is left out of the result.
 */
public class ToEnlarge {

	private static final char LAM = '\u0644';
	private static final char ALEF = '\u0627';
	/** Lam-alef ligature: standing alone, and joined to the letter before. */
	private static final char LAM_ALEF_ISOLATED = '\uFEFB';
	private static final char LAM_ALEF_FINAL = '\uFEFC';

	/**
	 * One row per letter: basic, isolated, final, initial, medial. Letters that join only to the
	 * letter before them have no initial or medial form (0).
	 */
	private static final char[][] FORMS = {
			{'\u0627', '\uFE8D', '\uFE8E', 0, 0},                // alef
			{'\u06D5', '\uFEE9', '\uFEEA', 0, 0},                // ae
			{'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},  // beh
			{'\u067E', '\uFB56', '\uFB57', '\uFB58', '\uFB59'},  // peh
			{'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},  // teh
			{'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},  // jeem
			{'\u0686', '\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D'},  // tcheh
			{'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},  // khah
			{'\u062F', '\uFEA9', '\uFEAA', 0, 0},                // dal
			{'\u0631', '\uFEAD', '\uFEAE', 0, 0},                // reh
			{'\u0632', '\uFEAF', '\uFEB0', 0, 0},                // zain
			{'\u0698', '\uFB8A', '\uFB8B', 0, 0},                // jeh
			{'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},  // seen
			{'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},  // sheen
			{'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},  // ghain
			{'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},  // feh
			{'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},  // qaf
			{'\u0643', '\uFED9', '\uFEDA', '\uFEDB', '\uFEDC'},  // kaf
			{'\u06AF', '\uFB92', '\uFB93', '\uFB94', '\uFB95'},  // gaf
			{'\u06AD', '\uFBD3', '\uFBD4', '\uFBD5', '\uFBD6'},  // ng
			{'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},  // lam
			{'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},  // meem
			{'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},  // noon
			{'\u06BE', '\uFBAA', '\uFBAB', '\uFBAC', '\uFBAD'},  // heh doachashmee
			{'\u0648', '\uFEED', '\uFEEE', 0, 0},                // waw
			{'\u06C7', '\uFBD7', '\uFBD8', 0, 0},                // u
			{'\u06C6', '\uFBD9', '\uFBDA', 0, 0},                // oe
			{'\u06C8', '\uFBDB', '\uFBDC', 0, 0},                // yu
			{'\u06CB', '\uFBDE', '\uFBDF', 0, 0},                // ve
			{'\u06D0', '\uFBE4', '\uFBE5', '\uFBE6', '\uFBE7'},  // e
			{'\u0649', '\uFEEF', '\uFEF0', '\uFBE8', '\uFBE9'},  // alef maksura
			{'\u064A', '\uFEF1', '\uFEF2', '\uFEF3', '\uFEF4'},  // yeh
			{'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},  // yeh with hamza above
	};

	private static final SparseArray<char[]> BY_LETTER = new SparseArray<>();
	private static final SparseArray<Character> TO_BASIC = new SparseArray<>();

	static {
		for (char[] row : FORMS) {
			BY_LETTER.put(row[0], row);
			for (int f = 1; f < row.length; f++) {
				if (row[f] != 0) {
					TO_BASIC.put(row[f], row[0]);
				}
			}
		}
	}

	public String Std2Ext(StringBuilder text) {
		StringBuilder basic = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == LAM_ALEF_ISOLATED || c == LAM_ALEF_FINAL) {
				basic.append(LAM).append(ALEF);
			} else {
				basic.append(TO_BASIC.get(c, c));
			}
		}

		int end = basic.length() - 1;
		StringBuilder out = new StringBuilder(basic.length());
		for (int i = 0; i < end; i++) {
			char[] row = BY_LETTER.get(basic.charAt(i));
			if (row == null) {
				out.append(basic.charAt(i));
				continue;
			}
			boolean joinsBefore = i > 0 && joinsAfter(basic.charAt(i - 1));
			if (row[0] == LAM && basic.charAt(i + 1) == ALEF) {
				out.append(joinsBefore ? LAM_ALEF_FINAL : LAM_ALEF_ISOLATED);
				i++;
				continue;
			}
			boolean joinsNext = row[3] != 0 && BY_LETTER.get(basic.charAt(i + 1)) != null;
			if (joinsBefore) {
				out.append(joinsNext ? row[4] : row[2]);
			} else {
				out.append(joinsNext ? row[3] : row[1]);
			}
		}
		return out.toString();
	}

	/** Whether the letter joins to the one after it. */
	private static boolean joinsAfter(char c) {
		char[] row = BY_LETTER.get(c);
		return row != null && row[3] != 0;
	}
}
