// Stand-in for Facebook's old Android SDK: a dialog error.
package com.facebook.android;

public class DialogError extends Throwable
{
	public DialogError(String message)
	{
		super(message);
	}
}
