package net.alrovia.translate.tools;

import java.io.Serializable;

/**
 * A translation the translate service answers with: the text asked for and its translation.
 */
public class TTranslateResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String query;
	private String trans_result;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getTrans_result() {
		return trans_result;
	}

	public void setTrans_result(String trans_result) {
		this.trans_result = trans_result;
	}
}
