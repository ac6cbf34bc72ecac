package unnamed;

import java.util.Base64;

/**
 * Base64 text for bytes sent in form fields and received in replies.
 */
public final class TextCodec
{
	private TextCodec()
	{
	}

	/**
	 * With urlSafe the text uses '-' and '_' in place of '+' and '/', and carries no padding.
	 */
	public static String encode(byte[] bytes, boolean urlSafe)
	{
		return urlSafe ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) : Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Reads either alphabet, with or without padding, ignoring surrounding white space; returns
	 * null for text that is not Base64.
	 */
	public static byte[] decode(String text)
	{
		try
		{
			return Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_'));
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}
}
