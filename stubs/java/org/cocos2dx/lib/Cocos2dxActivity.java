// Stand-in for the Cocos2d-x engine's activity: a plain Activity that keeps the package name.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity
{
	private static String mPackageName;

	public void setPackageName(String packageName)
	{
		mPackageName = packageName;
	}
}
