package net.alrovia.translate.tools;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/**
 * The XML form of a {@link TTranslateResult}:
 * &lt;TranslateResult&gt;&lt;query&gt;..&lt;/query&gt;&lt;trans_result&gt;..&lt;/trans_result&gt;&lt;/TranslateResult&gt;.
 */
public class XXMLSerializer extends AAbstractSerializer {

	private static final String ROOT = "TranslateResult";
	private static final String QUERY = "query";
	private static final String TRANS_RESULT = "trans_result";

	@Override
	public String serialize(TTranslateResult result) {
		try {
			StringWriter out = new StringWriter();
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(out);
			s.startDocument("UTF-8", true);
			s.startTag(null, ROOT);
			if (result.getQuery() != null) {
				s.startTag(null, QUERY).text(result.getQuery()).endTag(null, QUERY);
			}
			if (result.getTrans_result() != null) {
				s.startTag(null, TRANS_RESULT).text(result.getTrans_result()).endTag(null, TRANS_RESULT);
			}
			s.endTag(null, ROOT);
			s.endDocument();
			return out.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public TTranslateResult deserializeTranslateResult(String s) {
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(s));
			TTranslateResult result = new TTranslateResult();
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.START_TAG && QUERY.equals(p.getName())) {
					result.setQuery(p.nextText());
				} else if (e == XmlPullParser.START_TAG && TRANS_RESULT.equals(p.getName())) {
					result.setTrans_result(p.nextText());
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
