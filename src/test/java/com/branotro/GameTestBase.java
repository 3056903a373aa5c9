/*
 * Base for the Robolectric game tests: before each test it launches AquaCity through Start and
 * sends setNativeReady(true). Subclasses then send command lines through run and check the shared
 * Record log with the assert helpers.
 */
package com.branotro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmevia.aquacity.AquaCity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Record;
import standin.Start;

/** Launches AquaCity as the start does, with the native game ready. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	protected AquaCity mGame;

	@Before
	public void launch() throws Exception
	{
		mGame = Start.launch();
		Start.run("setNativeReady(true)");
	}

	protected static Object run(String line) throws Exception
	{
		Start.run(line);
		// Returns whatever Start left in sLast after the line ran; the tests read the view made by
		// createWebView() this way.
		return Start.sLast;
	}

	protected static void assertRecorded(String line)
	{
		assertTrue(line + " not in " + Record.lines(), Record.lines().contains(line));
	}

	protected static void assertNotRecorded(String line)
	{
		assertFalse(line + " in " + Record.lines(), Record.lines().contains(line));
	}

	protected static String recordedStartingWith(String prefix)
	{
		// Returns the first match in recorded order, or null when no line starts with prefix.
		for (String line : Record.lines())
			if (line.startsWith(prefix))
				return line;
		return null;
	}
}
