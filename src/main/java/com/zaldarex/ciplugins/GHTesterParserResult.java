package com.zaldarex.ciplugins;

import java.util.ArrayList;
import java.util.List;

/**
 * Results URLs found in the Integration Tester output of a build, in the order they were logged.
 */
public class GHTesterParserResult {

	private final List<String> htmlLogPaths = new ArrayList<String>();

	public void addHtmlLogPath(String path) {
		htmlLogPaths.add(path);
	}

	/**
	 * Returns the backing list itself, so changes by callers alter this result.
	 */
	public List<String> getHtmlLogPaths() {
		return htmlLogPaths;
	}
}
