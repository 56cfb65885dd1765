/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Parameters read from a file of "dotted.key = value" lines. "parent.N = file" includes another
 * file, resolved against the including file's folder; the including file wins over its parents,
 * and -p overrides win over every file.
 */
public class ParameterDatabase
{
	final Map<String, String> values = new HashMap<String, String>();
	final String label;

	public ParameterDatabase(File file, String[] overrides) throws IOException
	{
		label = file.getPath();
		for (String o : overrides)
		{
			int eq = o.indexOf('=');
			if (eq < 0) Output.initialError("A -p override must read key=value, not: " + o);
			values.put(o.substring(0, eq).trim(), o.substring(eq + 1).trim());
		}
		load(file);
	}

	void load(File file) throws IOException
	{
		Properties p = new Properties();
		try (Reader r = new FileReader(file)) { p.load(r); }
		for (String key : p.stringPropertyNames())
			values.putIfAbsent(key, p.getProperty(key).trim());
		for (int i = 0; p.getProperty("parent." + i) != null; i++)
			load(new File(file.getAbsoluteFile().getParentFile(), p.getProperty("parent." + i).trim()));
	}

	/** The file the database was loaded from. */
	public String getLabel() { return label; }

	String get(Parameter p, Parameter d)
	{
		String v = p == null ? null : values.get(p.toString());
		return (v == null && d != null) ? values.get(d.toString()) : v;
	}

	public boolean exists(Parameter p, Parameter d) { return get(p, d) != null; }

	/** The value, or null when absent. */
	public String getString(Parameter p, Parameter d) { return get(p, d); }

	public String getStringWithDefault(Parameter p, Parameter d, String defaultValue)
	{
		String v = get(p, d);
		return v == null ? defaultValue : v;
	}

	/** true or false in any case; absent or anything else gives the default. */
	public boolean getBoolean(Parameter p, Parameter d, boolean defaultValue)
	{
		String v = get(p, d);
		if ("true".equalsIgnoreCase(v)) return true;
		if ("false".equalsIgnoreCase(v)) return false;
		return defaultValue;
	}

	/** An int; the third argument is the default when the key is absent. */
	public int getIntWithDefault(Parameter p, Parameter d, int defaultValue)
	{
		return (int) getDoubleWithDefault(p, d, defaultValue);
	}

	/** A number; the third argument is the default when the key is absent. */
	public double getDoubleWithDefault(Parameter p, Parameter d, double defaultValue)
	{
		String v = get(p, d);
		if (v == null) return defaultValue;
		try { return Double.parseDouble(v); }
		catch (NumberFormatException e) { Output.initialError("Parameter " + p + " is not a number: " + v); return defaultValue; }
	}

	/** A file named by the value (relative to the working folder), or null when absent. */
	public File getFile(Parameter p, Parameter d)
	{
		String v = get(p, d);
		// In this stub a relative name resolves against the working folder, unlike ECJ, which
		// resolves it against the folder of the parameter file that set it.
		return v == null ? null : new File(v);
	}

	/** A new instance of the class the value names, which must be a mustBe. */
	public Object getInstanceForParameter(Parameter p, Parameter d, Class<?> mustBe)
	{
		String v = get(p, d);
		if (v == null) Output.initialError("No class given for parameter " + p);
		try
		{
			Class<?> c = Class.forName(v);
			if (!mustBe.isAssignableFrom(c)) Output.initialError("Parameter " + p + ": " + v + " is not a " + mustBe.getName());
			return c.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			Output.initialError("Parameter " + p + ": cannot make an instance of " + v + ": " + e);
			return null;
		}
	}
}
