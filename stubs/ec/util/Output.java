/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** Logs of a run: log 0 is stdout, log 1 is stderr, later ones are files added by addLog. */
public class Output
{
	/** One log; a silent log prints nothing. */
	public static class Log
	{
		public boolean silent = false;
		final PrintWriter writer;
		final boolean closeable;

		Log(PrintWriter writer, boolean closeable) { this.writer = writer; this.closeable = closeable; }
	}

	final List<Log> logs = new ArrayList<Log>();
	String filePrefix = "";

	public Output()
	{
		logs.add(new Log(new PrintWriter(System.out, true), false));
		logs.add(new Log(new PrintWriter(System.err, true), false));
	}

	public Log getLog(int i) { return logs.get(i); }

	/** Prefix put before the names of log files added from now on (e.g. job.1.). */
	public void setFilePrefix(String prefix) { filePrefix = prefix; }

	/** Opens a log file, named with the file prefix, in its folder made if missing; returns its number. */
	public int addLog(File file, boolean appendOnRestart, boolean gzip) throws IOException
	{
		File named = new File(file.getAbsoluteFile().getParentFile(), filePrefix + file.getName());
		named.getParentFile().mkdirs();
		// This stub ignores gzip and appendOnRestart and always writes plain text, unlike ECJ,
		// which compresses the log when gzip is true.
		logs.add(new Log(new PrintWriter(new FileWriter(named), true), true));
		return logs.size() - 1;
	}

	public void println(String s, int log)
	{
		Log l = logs.get(log);
		if (!l.silent) l.writer.println(s);
	}

	public void systemMessage(String s) { println(s, 0); }

	public void warning(String s) { println("WARNING:\n" + s, 1); }

	public void fatal(String s) { fatal(s, null, null); }

	public void fatal(String s, Parameter p) { fatal(s, p, null); }

	/** Prints the message with the parameters involved and stops the run. */
	public void fatal(String s, Parameter p1, Parameter p2)
	{
		String message = s + (p1 == null ? "" : "\nPARAMETER: " + p1) + (p2 == null ? "" : "\nALSO: " + p2);
		println("FATAL ERROR:\n" + message, 1);
		flush();
		throw new OutputException(message);
	}

	/** An error before any Output exists: printed to stderr, and the run stops. */
	public static void initialError(String s)
	{
		System.err.println("STARTUP ERROR:\n" + s);
		throw new OutputException(s);
	}

	public void flush()
	{
		for (Log l : logs) l.writer.flush();
	}

	/** Flushes every log and closes the files. */
	public void close()
	{
		flush();
		for (Log l : logs) if (l.closeable) l.writer.close();
	}
}
