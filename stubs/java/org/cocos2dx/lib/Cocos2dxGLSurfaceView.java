// Stand-in for the Cocos2d-x engine's GL view: a plain View that keeps and records the state it is told.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import standin.Record;

public class Cocos2dxGLSurfaceView extends View
{
	public EditText mTextField;
	public int mDpi;
	public boolean mPaused;
	public boolean mScreenLocked;
	public boolean mLockScreenOn;
	public boolean mAppInitialized;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setTextField(EditText textField)
	{
		mTextField = textField;
	}

	public void setDpi(int dpi)
	{
		mDpi = dpi;
	}

	public void onResume(boolean screenLocked)
	{
		mPaused = false;
		mScreenLocked = screenLocked;
		Record.add("GLView", "onResume(" + screenLocked + ")");
	}

	public void onPause()
	{
		mPaused = true;
		Record.add("GLView", "onPause");
	}

	public void onLockScreenOn()
	{
		mLockScreenOn = true;
		Record.add("GLView", "onLockScreenOn");
	}

	public void setAppInitialized()
	{
		mAppInitialized = true;
		Record.add("GLView", "setAppInitialized");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is recorded and consumed here, whereas the engine's view consumes only Back
		// and Menu and hands other keys to View.
		Record.add("GLView", "onKeyDown(" + keyCode + ")");
		return true;
	}
}
