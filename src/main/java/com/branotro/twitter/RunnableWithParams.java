/*
 * An abstract Runnable that stores one string at construction, for a subclass's run to read from
 * m_Param1.
 */
package com.branotro.twitter;

/**
 * A Runnable that keeps one parameter for its run().
 */
public abstract class RunnableWithParams implements Runnable
{
	protected String m_Param1;

	public RunnableWithParams(String param1)
	{
		m_Param1 = param1;
	}
}
