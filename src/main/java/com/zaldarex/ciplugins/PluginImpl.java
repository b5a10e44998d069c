/*
 * Registers the result publisher's shared descriptor with Hudson as an extension, and returns that
 * same instance from a static getter.
 */
package com.zaldarex.ciplugins;

import hudson.Extension;
import hudson.Plugin;

/**
 * Extension point for Integration Tester server results.
 */
public class PluginImpl extends Plugin {
	
	/**
	 * Reuses the existing DESCRIPTOR instance instead of creating another, so Hudson's extension
	 * lookup and the publisher share one object.
	 */
	@Extension
	public static final GHTesterResultPublisher.GHTesterResultPublisherImpl GHTESTER_DESCRIPTOR = GHTesterResultPublisher.GHTesterResultPublisherImpl.DESCRIPTOR;	

	public static GHTesterResultPublisher.GHTesterResultPublisherImpl getDescriptor() {return GHTESTER_DESCRIPTOR;}
}
