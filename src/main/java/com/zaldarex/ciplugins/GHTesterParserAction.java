/*
 * Holds one build's parsed results URLs and exposes them to Hudson as an action, shown with a
 * clipboard icon under the publisher's display name.
 */
package com.zaldarex.ciplugins;

import hudson.model.AbstractBuild;
import hudson.model.Action;

/**
 * Build action that lists the Integration Tester results URLs found in the build log.
 */
public class GHTesterParserAction implements Action {

	private final AbstractBuild<?, ?> build;
	private final GHTesterParserResult result;

	public GHTesterParserAction(AbstractBuild<?, ?> build, GHTesterParserResult result) {
		this.build = build;
		this.result = result;
	}

	public AbstractBuild<?, ?> getBuild() {
		return build;
	}

	public GHTesterParserResult getResult() {
		return result;
	}

	public String getIconFileName() {
		return "clipboard.gif";
	}

	public String getDisplayName() {
		return GHTesterResultPublisher.DISPLAY_NAME;
	}

	/**
	 * The path segment under the build's page where Hudson serves this action's view.
	 */
	public String getUrlName() {
		return "ghtester";
	}
}
