package com.zaldarex.ciplugins;

import hudson.model.FreeStyleBuild;
import hudson.model.FreeStyleProject;
import hudson.tasks.Shell;

import java.util.Arrays;
import java.util.List;

import org.jvnet.hudson.test.HudsonTestCase;

import com.gargoylesoftware.htmlunit.html.HtmlPage;

/**
 * Runs the publisher in Hudson, joined to a freestyle job as a user configures it.
 */
public class GHTesterResultPublisherTest extends HudsonTestCase {

	// The configuration page offers the action, and saving it keeps it on the job.
	public void testConfigRoundtrip() throws Exception {
		FreeStyleProject project = createFreeStyleProject();
		project.addPublisher(new GHTesterResultPublisher(null));
		configRoundtrip(project);
		assertNotNull(project.getPublishersList().get(GHTesterResultPublisher.class));
	}

	// Every results URL in the tester's lines is recorded in order, and the build's page links to the list.
	public void testResultsView() throws Exception {
		FreeStyleBuild build = build(
				"[IntegrationTester] Running tests\n" +
				"[IntegrationTester] Results: http://rit.local/#Results/1\n" +
				"[GHTester] Results: http://rit.local/#Results/2\n" +
				// wrapped over the next tagged line
				"[IntegrationTester] Results: http://rit.local/long/\n" +
				"[IntegrationTester] path/#Results/3\n" +
				// an http word without the marker, and an untagged results URL
				"[IntegrationTester] Console: http://rit.local/console\n" +
				"Results: http://rit.local/#Results/untagged\n" +
				// continuations that hold a space or start with a bracket are not joined
				"[IntegrationTester] Results: http://rit.local/a\n" +
				"[IntegrationTester] /#Results space\n" +
				"[IntegrationTester] Results: http://rit.local/b\n" +
				"[IntegrationTester] [/#Results]\n" +
				// wrapped over the last two tagged lines
				"[IntegrationTester] Results: http://rit.local/end/\n" +
				"[IntegrationTester] #Results/4\n");
		// The /a and /b URLs lack the #Results marker once their continuations are refused, so
		// only four URLs are recorded. long/ and end/ are joined to the next tagged line.
		List<String> urls = Arrays.asList("http://rit.local/#Results/1", "http://rit.local/#Results/2",
				"http://rit.local/long/path/#Results/3", "http://rit.local/end/#Results/4");
		assertEquals(urls, build.getAction(GHTesterParserAction.class).getResult().getHtmlLogPaths());

		HtmlPage view = createWebClient().getPage(build).getAnchorByText(GHTesterResultPublisher.DISPLAY_NAME).click();
		for (String url : urls) {
			// Each URL must appear as the link's text as well as its target.
			assertEquals(url, view.getAnchorByHref(url).asText());
		}
	}

	// Tester lines without a results URL leave the action empty, and the build still succeeds.
	public void testNoResultsURL() throws Exception {
		FreeStyleBuild build = build("[IntegrationTester] Running tests\n[GHTester] No results\n[IntegrationTester] Done\n");
		assertTrue(build.getAction(GHTesterParserAction.class).getResult().getHtmlLogPaths().isEmpty());
	}

	// A freestyle job with the publisher, whose shell step prints the given log.
	private FreeStyleBuild build(String log) throws Exception {
		FreeStyleProject project = createFreeStyleProject();
		// The quoted 'EOF' stops the shell from expanding $, backticks or backslashes in the log.
		// The log must end in a newline so that EOF stands on its own line.
		project.getBuildersList().add(new Shell("cat <<'EOF'\n" + log + "EOF\n"));
		project.addPublisher(new GHTesterResultPublisher(null));
		// Fails the test unless the build ends in success, so an unstable result counts as failure
		// too.
		return buildAndAssertSuccess(project);
	}
}
