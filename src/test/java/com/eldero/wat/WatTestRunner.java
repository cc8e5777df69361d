/*
 * Starts SiteServer when each test class's runner is built, and keeps the org.jdom. and sitestub.
 * packages out of Robolectric's instrumenting class loader, so code in the sandbox sees the same
 * SiteServer class, and its sFeedsFail flag, as the server that is running.
 */
package com.eldero.wat;

import org.junit.runners.model.FrameworkMethod;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import sitestub.SiteServer;

/**
 * The project's Robolectric runner: starts the video site's stand-in once per JVM, and keeps
 * org.jdom out of the sandbox so that ROME's elements and XmlFetcher's casts share one class.
 */
public class WatTestRunner extends RobolectricTestRunner {

	public WatTestRunner(Class<?> pTestClass) throws Exception {
		super(pTestClass);
		SiteServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod pMethod) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(pMethod))
				.doNotAcquirePackage("org.jdom.")
				.doNotAcquirePackage("sitestub.")
				.build();
	}
}
