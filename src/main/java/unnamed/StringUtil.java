/*
 * Text helpers: trimming trailing whitespace and control characters, a small printf-style
 * formatter, repeated replacement, and word wrapping measured with a Font.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class StringUtil
{
	public int limit;
	public Actor callback;

	public StringUtil(int limit)
	{
		this.limit = limit;
	}

	private StringUtil()
	{
	}

	public static String trimTrailing(String text)
	{
		int end;
		// Characters with code 32 or below count as trailing whitespace. The original string is
		// returned when none are found.
		for(end = text.length() - 1; end >= 0 && text.charAt(end) <= 32; --end)
			;

		if(end < text.length() - 1)
			return text.substring(0, end + 1);
		else
			return text;
	}

	public static String format(String pattern, Object arg)
	{
		return format(pattern, new Object[] {arg});
	}

	// Supports %s, %d and %f with an optional ',' for grouping and '.n' for the digits after the point; %% gives '%'.
	public static String format(String pattern, Object[] args)
	{
		// With a null pattern the result is null. With no arguments the pattern is returned
		// unchanged, so "%%" stays doubled.
		if(pattern == null)
			return null;
		else if(args != null && args.length != 0)
		{
			StringBuffer buffer = new StringBuffer();
			int start = 0;
			int argIndex = 0;
			int percent;
			int next;

			for(; (percent = pattern.indexOf('%', start)) != -1; start = next)
			{
				buffer.append(pattern.substring(start, percent));
				boolean grouping = false;
				int inPrecision = 0;
				int done = 0;
				int precision = -1;
				next = percent + 1;

				while(done == 0)
				{
					// A '%' at the end of the pattern, or an unfinished spec, is copied literally.
					if(pattern.length() <= next)
					{
						buffer.append(pattern.substring(percent, next));
						break;
					}

					char ch;
					if((ch = pattern.charAt(next++)) == '%')
					{
						buffer.append('%');
						break;
					}

					if(ch == ',')
					{
						grouping = true;
						continue;
					}

					if(ch == '.')
					{
						precision = 0;
						inPrecision = 1;
						continue;
					}

					if(ch == 's')
					{
						done = 1;
						// A missing argument prints "?". The argument is cast to String.
						buffer.append((String) (argIndex < args.length ? args[argIndex] : "?"));
						continue;
					}

					if(ch == 'd')
					{
						done = 1;
						Object arg;
						if((arg = argIndex < args.length ? args[argIndex] : "?") instanceof Integer)
						{
							// For %d, formatInt receives 0 and 0 as its digit limits, so only the
							// grouping flag varies.
							buffer.append(FixedMath.formatInt(((Integer) arg).intValue(), 0, 0, grouping));
							continue;
						}
						if(arg instanceof Counter)
						{
							buffer.append(FixedMath.formatInt(((Counter) arg).get(), 0, 0, grouping));
							continue;
						}
						if(arg instanceof Mover)
						{
							buffer.append(FixedMath.formatInt(((Mover) arg).toInt(), 0, 0, grouping));
							continue;
						}
						buffer.append(arg.toString());
						continue;
					}

					if(ch == 'f')
					{
						done = 1;
						// Without precision, %f gets 1 to 7 digits after the point; ".2" fixes
						// both limits at 2.
						int minDigits = precision == -1 ? 1 : precision;
						int maxDigits = precision == -1 ? 7 : precision;
						Object arg;
						if((arg = argIndex < args.length ? args[argIndex] : "?") instanceof Integer)
						{
							buffer.append(FixedMath.formatInt(((Integer) arg).intValue(), minDigits, maxDigits, grouping));
							continue;
						}
						if(arg instanceof Counter)
						{
							buffer.append(FixedMath.formatInt(((Counter) arg).get(), minDigits, maxDigits, grouping));
							continue;
						}
						if(arg instanceof Mover)
						{
							buffer.append(FixedMath.formatFixed(((Mover) arg).toFixed(), minDigits, maxDigits, grouping));
							continue;
						}
						buffer.append(arg.toString());
						continue;
					}

					// An unknown character, or a digit outside the precision, copies the spec
					// literally: "%x" stays "%x" and consumes no argument.
					if(inPrecision == 0 || ch < '0' || ch > '9')
					{
						buffer.append(pattern.substring(percent, next));
						break;
					}

					// Precision digits accumulate left to right, so ".12" gives 12.
					precision = precision * 10 + (ch - '0');
				}

				// Only the s, d and f conversions advance to the next argument.
				if(done != 0)
					argIndex++;
			}

			// Appends any text after the last spec.
			if(start < pattern.length())
				buffer.append(pattern.substring(start, pattern.length()));

			return buffer.toString();
		}
		else
			return pattern;
	}

	public static String replaceAll(String text, String target, String replacement)
	{
		int index;
		while((index = text.indexOf(target)) != -1)
			text = new StringBuffer(text.substring(0, index)).append(replacement).append(text.substring(index + target.length())).toString();

		return text;
	}

	// Breaks text into lines no wider than width, preferring to break after a space or tab.
	public static String[] wrap(String text, Font font, int width)
	{
		if(text == null)
			return null;

		if(font == null)
			font = Font.getDefault();

		// Only non-blank characters trigger a width check; spaces and tabs just record a possible
		// break point.
		List list = new ArrayList<>();
		int lineStart = 0;
		int lastSpace = -1;

		for(int i = 0; i < text.length(); i++)
		{
			char ch;
			if((ch = text.charAt(i)) != ' ' && ch != '\t')
			{
				if(ch == '\n')
				{
					// A newline always ends the line and clears the remembered break point.
					list.add(trimTrailing(text.substring(lineStart, i)));
					lineStart = i + 1;
					lastSpace = -1;
				}
				else if(font.substringWidth(text, lineStart, i + 1) > width)
				{
					// The line breaks at the last space. Without one, the current character moves
					// to the next line, unless it is the first character of the line, in which
					// case it stays there even when too wide.
					if(lastSpace != -1)
						i = lastSpace;
					else if(lineStart < i)
						i--;

					list.add(trimTrailing(text.substring(lineStart, i + 1)));
					lineStart = i + 1;
					lastSpace = -1;
				}
			}
			else
				lastSpace = i;
		}

		// Text ending in '\n' adds no trailing empty line.
		if(lineStart < text.length())
			list.add(trimTrailing(text.substring(lineStart)));

		String[] lines = new String[list.size()];
		list.toArray(lines);
		return lines;
	}
}
