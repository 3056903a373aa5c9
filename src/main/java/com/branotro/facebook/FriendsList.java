/*
 * An activity that lists the player's friends. onCreate wires the exit button and the list, then
 * fetches me/friends on a worker thread and gives the parsed entries to the UI thread as the
 * list's adapter. Tapping a row opens the feed dialog addressed to that friend, filled from the
 * params bundle the launching intent carries. The dialog's outcome is shown as a short toast.
 */
package com.branotro.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.branotro.Application;
import com.dalmevia.aquacity.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the player's Facebook friends; picking one posts the game's invitation to that friend's feed.
 */
public class FriendsList extends Activity
{
	private static final String TAG = "FriendsList";
	private Bundle mParams;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);
		// Read once here. invite takes name, caption and message from it, so the launching intent
		// must carry this bundle.
		mParams = getIntent().getBundleExtra("params");
		findViewById(R.id.exit_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		mList = (ListView) findViewById(R.id.friends_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter holds JSONObjects, so the item at any position casts to one.
				invite((JSONObject) parent.getItemAtPosition(position));
			}
		});
		new Thread(new Runnable()
		{
			public void run()
			{
				// Filled on the worker thread and only read on the UI thread after filling is
				// complete.
				final ArrayList<JSONObject> friends = new ArrayList<JSONObject>();
				try
				{
					// Expects a JSON object whose data array holds one object per friend.
					JSONArray data = new JSONObject(Application.facebook.request("me/friends")).getJSONArray("data");
					for (int i = 0; i < data.length(); i++)
						friends.add(data.getJSONObject(i));
				}
				catch (Exception e)
				{
					// On failure, friends parsed before the error are kept, and the list still
					// gets an adapter, which may be empty.
					Log.e(TAG, "friends: " + e.getMessage());
				}
				// Views may only be touched on the UI thread, so the adapter is set there.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						mList.setAdapter(new FriendsAdapter(friends));
					}
				});
			}
		}).start();
	}

	private void invite(JSONObject friend)
	{
		Bundle parameters = new Bundle();
		// optString gives an empty string when the friend has no id.
		parameters.putString("to", friend.optString("id"));
		parameters.putString("name", mParams.getString("name"));
		parameters.putString("caption", mParams.getString("caption"));
		// The params key message becomes the post's description.
		parameters.putString("description", mParams.getString("message"));
		Application.facebook.dialog(this, "feed", parameters, new Facebook.DialogListener()
		{
			public void onComplete(Bundle values)
			{
				Toast.makeText(FriendsList.this, "Invitation sent", Toast.LENGTH_SHORT).show();
			}

			public void onFacebookError(FacebookError error)
			{
				Toast.makeText(FriendsList.this, "Invitation not sent", Toast.LENGTH_SHORT).show();
			}

			public void onError(DialogError e)
			{
				Toast.makeText(FriendsList.this, "Invitation not sent", Toast.LENGTH_SHORT).show();
			}

			// A cancel shows no toast.
			public void onCancel()
			{
			}
		});
	}

	private class FriendsAdapter extends ArrayAdapter<JSONObject>
	{
		public FriendsAdapter(ArrayList<JSONObject> friends)
		{
			super(FriendsList.this, R.layout.friend_item, friends);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when the list offers one and inflates a new row otherwise.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.friend_item, parent, false);
			// Name and gender fill the row's two text fields; a missing key shows as empty text.
			JSONObject friend = getItem(position);
			((TextView) row.findViewById(R.id.name)).setText(friend.optString("name"));
			((TextView) row.findViewById(R.id.info)).setText(friend.optString("gender"));
			return row;
		}
	}
}
