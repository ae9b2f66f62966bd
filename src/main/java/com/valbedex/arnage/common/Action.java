package com.valbedex.arnage.common;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runnable that runs execute() on the calling thread and reports at most one outcome, onComplete
 * or onError, on the thread that built the action. Whichever posted outcome runs first wins.
 */
public abstract class Action implements Runnable
{
	private static final String TAG = "Arnage.Action";

	private boolean mFinished = false;
	private boolean mAborted = false;
	private Timer mLoadingTimeout = null;
	private Handler mHandler;
	private int mTimeoutDelay;

	public Action(int timeoutDelay)
	{
		// A timeoutDelay of zero or less creates no timer, so the action never times out.
		if(timeoutDelay > 0)
		{
			mLoadingTimeout = new Timer();
		}

		// The Handler binds to the constructing thread's Looper, so that thread must have one. All
		// callbacks are delivered there.
		mHandler = new Handler();
		mTimeoutDelay = timeoutDelay;
	}

	/**
	 * Execute action (to be implemented)
	 * 
	 * @throws Exception
	 */
	abstract public void execute() throws Exception;

	/**
	 * Called on action loading completion (to be implemented)
	 */
	abstract protected void onComplete();

	/**
	 * Called on action loading error (to be implemented)
	 */
	abstract protected void onError(Throwable error);

	/**
	 * Abort execution
	 */
	synchronized public void abort()
	{
		try
		{
			mAborted = true;

			throw new Exception("Action aborted by user.");
		}
		catch(Throwable e)
		{
			postError(e);

			return;
		}
	}

	/**
	 * Perform on completion actions and notify
	 */
	synchronized protected void postComplete()
	{
		// Once aborted, completion is dropped but errors still pass, which is how abort() reports
		// itself.
		if(mFinished || mAborted)
		{
			return;
		}

		if(mLoadingTimeout != null)
		{
			mLoadingTimeout.cancel();
		}

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked again because an abort or error may arrive between posting and running.
				if(mFinished || mAborted)
				{
					return;
				}

				mFinished = true;

				// Notify complete
				onComplete();
			}
		});
	}

	/**
	 * Perform on error actions and notify
	 */
	synchronized protected void postError(final Throwable error)
	{
		if(mFinished)
		{
			return;
		}

		if(mLoadingTimeout != null)
		{
			mLoadingTimeout.cancel();
		}

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(mFinished)
				{
					return;
				}

				mFinished = true;

				// Notify error
				onError(error);
			}
		});
	}

	/**
	 * Start loading asynchronously
	 */
	@Override
	public void run()
	{
		try
		{
			if(mLoadingTimeout != null)
			{
				// The timer starts before execute() so the delay counts execute()'s own run time.
				mLoadingTimeout.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							mLoadingTimeout = null;

							throw new Exception("Action timeout.");
						}
						catch(Throwable e)
						{
							postError(e);

							return;
						}
					}
				}, mTimeoutDelay);
			}

			// Execute action
			execute();

			// Notify external listeners
			postComplete();
		}
		catch(Throwable e)
		{
			Log.w(TAG, "Action execution failed.", e);

			// Notify external listeners
			postError(e);
		}
	}
}
