/*
 * Keeps a stack of free MPE member channels chosen by the zone stored in the
 * "mpeSettingsPreference" preferences, along with the master channel of that zone. A note takes a
 * channel from the top of the stack and gives it back when it ends.
 */
package com.solnetra.midikontrol.midi;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.EmptyStackException;
import java.util.Stack;

public class ChannelPool
{
	int masterChannel;
	Stack<Integer> channels = new Stack<>();
	String zone;

	public ChannelPool(FragmentActivity activity)
	{
		zone = activity.getApplicationContext().getSharedPreferences("mpeSettingsPreference", Context.MODE_PRIVATE).getString("selected_mpe_zone", "Lower");
		// Upper zone: master 15, members 0–14. Any other value: master 0, members 1–15. Because of
		// the stack, the first channel taken is 14 or 15.
		if ("Upper".equals(zone))
		{
			masterChannel = 0x0f;
			for (int i = 0; i < 15; i++)
			{
				channels.push(i);
			}
		} else
		{
			masterChannel = 0x00;
			for (int i = 1; i < 16; i++)
			{
				channels.push(i);
			}
		}
	}

	public int getMasterChannel()
	{
		return this.masterChannel;
	}

	public void addChannel(int channel)
	{
		channels.push(channel);
	}

	public Integer[] getChannels()
	{
		Integer[] out = {};
		// Returns the channels from the bottom of the stack to the top.
		return channels.toArray(out);
	}

	public int takeChannel()
	{
		// Returns channel 1 when the stack is empty. addChannel does not check for duplicates.
		int channel = 1;
		try
		{
			channel = channels.pop();
		}
		catch (EmptyStackException ignored)
		{
			// no free channel left, fall back to channel 1
		}
		return channel;
	}
}
