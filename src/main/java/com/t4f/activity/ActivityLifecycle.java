/*
 * Lets callers register listeners under any key and passes activity background and foreground
 * changes to those that implement OnForegroundChange. put and remove keep the map in mListeners.
 * The map is created on the first insert and set back to null once it is empty. Each change calls
 * checkRegister, which registers the one callbacks object with the Application while listeners
 * exist and unregisters it otherwise.
 */
package com.t4f.activity;

import android.app.Activity;
import android.app.Application;

import com.t4f.unity.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ActivityLifecycle
{
	private final Application mApplication;

	/**
	 * Null whenever no listener is held, which checkRegister reads as the signal to stay
	 * unregistered.
	 */
	private Map<Object, Listener> mListeners = null;

	public ActivityLifecycle(final Activity activity)
	{
		// A null activity gives a null Application, so checkRegister returns false and no
		// callbacks are ever registered.
		this(null != activity ? activity.getApplication() : null );
	}

	public ActivityLifecycle(Application application)
	{
		mApplication = application;
	}
	
	public ActivityLifecycle()
	{
		this(UnityPlayer.getCurrentActivity());
	}

	public Activity getCurrentActivity()
	{
		return mActivityLifecycleCallbacks.getCurrentActivity();
	}

	public Object put(Listener listener)
	{
		return put(null, listener);
	}
	
	/**
	 * A null key makes the listener its own key, e.g. put(null, l) returns l and remove(l) later
	 * drops it; a null listener adds nothing and returns the key as given.
	 */
	public synchronized Object put(Object key, Listener listener)
	{
		if( null != listener )
		{
			Map<Object, Listener> listeners = mListeners;
			if( null == listeners )
			{
				listeners = new HashMap<Object, Listener>();
				mListeners = listeners;
			}
			synchronized(listeners)
			{
				if( null == key )
				{
					key = listener;
				}
				listeners.put(key, listener);
				
				checkRegister();
			}
		}
		
		return key;
	}

	public synchronized Listener remove(Object key)
	{
		Map<Object, Listener> listeners = null != key ? mListeners : null;
		if( null != listeners )
		{
			synchronized(listeners)
			{
				Listener listener = listeners.remove(key);
				// Only emptying the map triggers unregistering; removing an absent key returns
				// null and leaves registration as it was.
				if( listeners.size() <= 0 )
				{
					mListeners = null;
					
					checkRegister();
				}
				
				return listener;
			}
		}

		return null;
	}
	
	public boolean checkRegister()
	{
		final Application application = this.mApplication;
		if( null != application )
		{
			// Unregistering first keeps the callbacks from being registered twice, since put calls
			// this for every added listener.
			application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

			final Map<Object, Listener> listeners = mListeners;
			if( null != listeners && listeners.size() > 0 )
			{
				application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
			}
			
			return true;
		}
		
		return false;
	}

	private final ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacks()
			{
				@Override
				protected void onActivityBackgroundChange(boolean isBackground, Activity activity)
				{
					super.onActivityBackgroundChange(isBackground, activity);

					final Map<Object, Listener> listeners = mListeners;
					if( null != listeners )
					{
						// The lock put and remove take, so a listener that calls them here cannot deadlock
						// with another thread's put or remove.
						synchronized(ActivityLifecycle.this)
						{
							// A copy, as a listener may remove itself while the keys are walked.
							Set<Object> keys = new HashSet<Object>(listeners.keySet());
							if( null != keys )
							{
								Listener listener = null;
								for( Object key : keys )
								{
									if( null == key )
									{
										continue;
									}
									// A key that is itself an OnForegroundChange is notified in
									// place of the listener mapped to it.
									if( key instanceof OnForegroundChange )
									{
										((OnForegroundChange)key).OnForegroundChanged(isBackground, activity);
									}
									else
									{
										listener = listeners.get(key);
										if( null != listener && listener instanceof OnForegroundChange )
										{
											((OnForegroundChange) listener).OnForegroundChanged(isBackground, activity);
										}
									}
								}
							}
						}
					}
				}
			};

}
