package taobe.tec.jcc;

import android.icu.text.Transliterator;

/**
 * Stand-in for the JCC Chinese converter, which no registry serves: converts Simplified Chinese
 * text to Traditional with the platform's ICU transliterator (Hans-Hant).
 */
public class JChineseConvertor {

	private static JChineseConvertor instance;

	private final Transliterator s2t;

	private JChineseConvertor() {
		s2t = Transliterator.getInstance("Hans-Hant");
	}

	public static synchronized JChineseConvertor getInstance() {
		if (instance == null) {
			instance = new JChineseConvertor();
		}
		return instance;
	}

	public String s2t(String text) {
		return text == null ? null : s2t.transliterate(text);
	}
}
