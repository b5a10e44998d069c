package com.zaldarex.ciplugins;

import hudson.Launcher;
import hudson.model.AbstractBuild;
import hudson.model.AbstractProject;
import hudson.model.BuildListener;
import hudson.model.Descriptor;
import hudson.tasks.BuildStepDescriptor;
import hudson.tasks.BuildStepMonitor;
import hudson.tasks.Publisher;
import hudson.tasks.Recorder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

import net.sf.json.JSONObject;

import org.kohsuke.stapler.DataBoundConstructor;
import org.kohsuke.stapler.StaplerRequest;

/**
 * Post-build action to parse output of Integration Tester and make results available in the Hudson project.
 */
public class GHTesterResultPublisher extends Recorder {
	
	// Marker that identifies a results URL in the log output
	private final static String URL_MARKER = "/#Results";

	public static String DISPLAY_NAME = "Rational Integration Tester Results View"; 
	
    @DataBoundConstructor
    public GHTesterResultPublisher (String report) {
    }

	@Override
    public BuildStepDescriptor<Publisher> getDescriptor() {
        return GHTesterResultPublisherImpl.DESCRIPTOR;
    }
    
    /* (non-Javadoc)
     * @see hudson.tasks.Publisher#perform(hudson.model.AbstractBuild, hudson.Launcher, hudson.model.BuildListener)
     */
    @Override
    public boolean perform(AbstractBuild<?, ?> build, Launcher launcher, BuildListener listener) throws InterruptedException, IOException {
    	
		GHTesterParserResult parseResult = new GHTesterParserResult();
		
		// Find results URLs in the build log and pass them to the result object
		File logFile = build.getLogFile();

		BufferedReader br = new BufferedReader(new FileReader(logFile));
		LinkedList<String> lineCache = new LinkedList<String>();

		try {
			String line;
			while ((line = br.readLine ()) != null) {
				int tagIndex = line.indexOf("[IntegrationTester]");
				if (tagIndex<0) tagIndex = line.indexOf("[GHTester]");
				if (tagIndex >= 0) {
					// Keeps the text after the first closing bracket on the line, trimmed, so the
					// tag prefix is dropped before buffering.
					lineCache.addLast(line.substring( line.indexOf("]") + 1 ).trim());

					// Keep a sliding buffer of three tester lines, then search for the url string
					// in the concatenation of those lines.
					if (lineCache.size()==3) {				 
						// A URL is accepted only if it starts in the head line, so each line is
						// searched while it heads the buffer and each URL is reported once.
						String url = findURL(lineCache);
						if (url != null) {
							parseResult.addHtmlLogPath(url);
						}
						lineCache.removeFirst();
					}
				}
			}
			// The last tester lines never filled the buffer, so search what is left of it.
			while (!lineCache.isEmpty()) {
				// Each leftover line still takes one turn as head. If the log had no tester lines,
				// nothing is searched.
				String url = findURL(lineCache);
				if (url != null) {
					parseResult.addHtmlLogPath(url);
				}
				lineCache.removeFirst();
			}
		} finally {
			br.close();
		}
		// Index 0 puts this action before those already on the build. It is added even when no URL
		// was found.
		build.getActions().add(0, new GHTesterParserAction(build, parseResult));
    
		// Parsing never fails the build. Only I/O errors while reading the log escape.
		return true;
    }
    
	// Pull a results URL out of the buffered log output.
	private static String findURL(LinkedList<String> lineCache) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<lineCache.size(); i++) {
			String line = lineCache.get(i);
			// Stop at the first indication that we've hit the beginning of text related to the next log line.
			if (i>0 && (line.startsWith("[") || line.contains(" "))) break; // opening bracket or space 
			sb.append(line);
		}
		String lines = sb.toString();
		if (lines.contains(URL_MARKER)) {
			int urlStart = lines.indexOf("http");
			// Both callers pass a non-empty buffer, so peek() has a head line to measure.
			if (urlStart<lineCache.peek().length()) {  
				// The URL part always starts with the http, so use split on whitespace
				// to tease the url out.  
				String[] words = lines.split("\\s");
				for (String word : words) {
					// Only the first word that starts with "http" and contains the marker is
					// returned.
					if (word.contains(URL_MARKER)&&word.startsWith("http"))
						return word;
				}
			}
		}
		return null;
	}


	/**
     * Descriptor class for our report publisher.
     *
     */
    public static final class GHTesterResultPublisherImpl extends BuildStepDescriptor<Publisher> {

        public static final GHTesterResultPublisherImpl DESCRIPTOR = new GHTesterResultPublisherImpl();

        public GHTesterResultPublisherImpl() {
        	super(GHTesterResultPublisher.class);
        	load();
        }

        /**
         * Human readable name of this kind of configurable object.
         */
		@Override
        public String getDisplayName() {
            return DISPLAY_NAME;
        }

        /**
         * Relative URL to the help document, or null if not available.
         */
        @Override
		public String getHelpFile() {
            return null;
        }

        /**
         * Checks if the publisher is applicable to a job of the given type.
         *
         * @param jobType the type to be checked.
         * @return true to indicate the publisher can be added to the jobtype, false otherwise.
         */
        @SuppressWarnings("unchecked")
		public boolean isApplicable(Class<? extends AbstractProject> jobType) {
        	return true;
        }

        @Override
        public boolean configure(StaplerRequest req, JSONObject json) throws Descriptor.FormException {
        	save();
            return true;
        }
    }

    /**
     * This method is called by Hudson to check which monitor service should be used.
     */
    @Override
    public BuildStepMonitor getRequiredMonitorService() {
    	// STEP makes this step wait until the same step of the previous build has finished.
    	return BuildStepMonitor.STEP;
    }
}
