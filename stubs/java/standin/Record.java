// Stand-in helper: the log that every stand-in (SDKs, store, native game) writes what it is sent to.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Record
{
	private static final List<String> sLines = new ArrayList<String>();

	public static synchronized void add(String who, String what)
	{
		String line = who + ": " + what;
		sLines.add(line);
		System.out.println("  [" + line + "]");
	}

	public static synchronized List<String> lines()
	{
		return new ArrayList<String>(sLines);
	}

	public static synchronized void clear()
	{
		sLines.clear();
	}
}
