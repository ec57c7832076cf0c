package com.opentable.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * AsyncTask enables proper and easy use of the UI thread. This class allows to perform background operations and
 * publish results on the UI thread without having to manipulate threads and/or handlers.
 * </p>
 * <p>
 * AsyncTask is designed to be a helper class around {@link Thread} and {@link android.os.Handler} and does not
 * constitute a generic threading framework. AsyncTasks should ideally be used for short operations (a few seconds at
 * the most.) If you need to keep threads running for long periods of time, it is highly recommended you use the various
 * APIs provided by the java.util.concurrent pacakge such as {@link java.util.concurrent.Executor},
 * {@link java.util.concurrent.ThreadPoolExecutor} and {@link java.util.concurrent.FutureTask}.
 * </p>
 * <p class="note">
 * An asynchronous task is defined by a computation that runs on a background thread and whose result is published on
 * the UI thread. An asynchronous task is defined by 3 generic types, called
 * <code>Params</code>, <code>Progress</code> and <code>Result</code>,
 * and the steps {@link #onPreExecute}, {@link #doInBackground}, {@link #onProgressUpdate},
 * {@link #onSuccess} or {@link #onException}, and {@link #onFinally}.
 * </p>
 * 
 * @see Thread
 * @see java.util.concurrent.Executor
 */
public abstract class AsyncTask<Params, Progress, Result> implements Callable<AsyncTask<Params, Progress, Result>>
{

	/**
	 * Indicates the current status of the task.
	 */
	public enum Status
	{
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link #onFinally} has finished.
		 */
		FINISHED
	}

	/**
	 * The "what" codes that tell InternalHandler which callback to run for a posted
	 * AsyncTaskResult.
	 */
	protected static final int MESSAGE_POST_RESULT = 0x1;
	protected static final int MESSAGE_POST_PROGRESS = 0x2;
	protected static final int MESSAGE_POST_CANCEL = 0x3;

	/**
	 * With a single core thread and a queue bounded at 100, ThreadPoolExecutor adds threads only
	 * once the queue is full. A second thread starts only after 100 tasks are waiting. When 10
	 * threads are busy and the queue is full, execute throws RejectedExecutionException.
	 */
	protected static final int CORE_POOL_SIZE = 1;
	protected static final int MAXIMUM_POOL_SIZE = 10;
	protected static final int KEEP_ALIVE = 10;
	protected static final int MAXIMUM_QUEUE_SIZE = 100;

	/**
	 * Volatile because execute writes it on the calling thread, finish writes it on the handler
	 * thread, and getStatus may read it from any thread.
	 */
	protected volatile Status mStatus = Status.PENDING;
	protected static BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_QUEUE_SIZE);

	protected static ThreadFactory sThreadFactory = new ThreadFactory()
	{
		protected AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
			// Daemon threads do not keep the process alive while tasks are still running.
			t.setDaemon(true);
			return t;
		}

	};

	protected static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class. Every
	 * callback below runs on that thread, so the class must first be touched on the UI thread.
	 */
	protected static InternalHandler sHandler = new InternalHandler();

	/**
	 * Carries either data or an exception from a pool thread to the handler. The field that is not
	 * set is null.
	 */
	protected static class AsyncTaskResult<Data>
	{
		final AsyncTask<?, ?, ?> mTask;
		final Data[] mData;
		final Exception mException;

		@SuppressWarnings("unchecked")
		AsyncTaskResult(AsyncTask<?, ?, ?> task, Data... data)
		{
			mTask = task;
			mException = null;
			mData = data;
		}

		AsyncTaskResult(AsyncTask<?, ?, ?> task, Exception e)
		{
			mTask = task;
			mException = e;
			mData = null;
		}
	}

	/**
	 * Handler for triggering callback functions after background execution has finished.
	 */
	public static class InternalHandler extends Handler
	{
		protected InternalHandler()
		{

		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what)
			{
			case MESSAGE_POST_RESULT:
				@SuppressWarnings("rawtypes")
				AsyncTask task = result.mTask;
				// Only the first element of the data array is used as the result. The params
				// passed to the callbacks are the ones given to execute.
				task.finish(result.mData != null ? result.mData[0] : null, result.mException, task.mWorker.mParams);
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			case MESSAGE_POST_CANCEL:
				result.mTask.onCancelled();
				break;
			default:
				break;
			}
		}
	}

	protected abstract static class WorkerRunnable<Params, Result> implements Callable<Result>
	{
		Params[] mParams;
	}

	protected WorkerRunnable<Params, Result> mWorker = new WorkerRunnable<Params, Result>()
	{

		@Override
		public Result call() throws Exception
		{
			// Pool threads are reused, so background priority is set again on every run.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return doInBackground(mParams);
		}
	};

	/**
	 * done() runs on the pool thread once call() returns or throws, or once the future is
	 * cancelled. It turns each outcome into exactly one handler message.
	 */
	protected FutureTask<Result> mFuture = new FutureTask<Result>(mWorker)
	{
		@Override
		protected void done()
		{
			Message message;
			Result result = null;

			try
			{
				result = get();
			}
			catch (InterruptedException e)
			{
				// An interrupt here falls through and posts a null result as a success.
				Log.d(e);
			}
			catch (ExecutionException e)
			{
				// Only Exceptions reach onException. Errors are rethrown on the pool thread, and
				// no callback runs for them.
				if (e.getCause() instanceof Exception)
				{
					message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(AsyncTask.this,
							(Exception) e.getCause()));
					message.sendToTarget();
					return;
				}
				else
				{
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				}
			}
			catch (CancellationException e)
			{
				// On cancellation only onCancelled runs. finish is skipped, so onFinally never
				// runs and the status stays RUNNING.
				message = sHandler.obtainMessage(MESSAGE_POST_CANCEL, new AsyncTaskResult<Result>(AsyncTask.this,
						(Result[]) null));
				message.sendToTarget();
				return;
			}
			catch (Exception e)
			{
				message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(AsyncTask.this, e));
				message.sendToTarget();
				return;
			}

			message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(AsyncTask.this, result));
			message.sendToTarget();
		}
	};

	/**
	 * Returns the current status of this task.
	 * 
	 * @return The current status.
	 */
	public Status getStatus()
	{
		return mStatus;
	}

	/**
	 * Override this method to perform a computation on a background thread. The specified parameters are the parameters
	 * passed to {@link #execute} by the caller of this task. This method can call {@link #publishProgress} to publish
	 * updates on the UI thread.
	 * 
	 * @param p
	 *            The parameters of the task.
	 * 
	 * @return A result, defined by the subclass of this task.
	 * 
	 * @see #onPreExecute(Object...)
	 * @see #onSuccess(Object, Object...)
	 * @see #onException(Exception, Object...)
	 * @see #onProgressUpdate
	 */
	protected abstract Result doInBackground(Params... p) throws Exception;

	/**
	 * <p>
	 * Runs on the calling thread before {@link #doInBackground}.
	 * </p>
	 * 
	 * @param p
	 *            The parameters of the task.
	 * 
	 * @see #onSuccess(Object, Object...)
	 * @see #onException(Exception, Object...)
	 * @see #doInBackground
	 */
	protected void onPreExecute(Object... p)
	{
	}

	/**
	 * <p>
	 * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by
	 * {@link #doInBackground}.
	 * </p>
	 * 
	 * 
	 * @param result
	 *            The result of the operation computed by {@link #doInBackground}.
	 * @param p
	 *            The parameters of the task.
	 * 
	 * @see #onPreExecute(Object...)
	 * @see #onException(Exception, Object...)
	 * @see #doInBackground
	 */
	protected void onSuccess(Result result, Params... p)
	{
	}

	/**
	 * Runs on the UI thread after {@link #publishProgress} is invoked. The specified values are the values passed to
	 * {@link #publishProgress}.
	 * 
	 * @param values
	 *            The values indicating progress.
	 * 
	 * @see #publishProgress
	 * @see #doInBackground
	 * @see #onSuccess(Object, Object...)
	 * @see #onException(Exception, Object...)
	 */
	protected void onProgressUpdate(Progress... values)
	{
	}

	/**
	 * Runs on the UI thread after the task has been cancelled.
	 * 
	 * @see #isCancelled()
	 * @see #cancel(boolean)
	 * @see #onPreExecute(Object...)
	 * @see #doInBackground
	 */
	protected void onCancelled()
	{
	}

	/**
	 * Runs on the UI thread after {@link #doInBackground} or {@link #onSuccess(Object, Object...)} throws.
	 * 
	 * @param e
	 *            The exception that was thrown.
	 * @param p
	 *            The parameters of the task.
	 * 
	 * @see #onPreExecute(Object...)
	 * @see #onSuccess(Object, Object...)
	 * @see #doInBackground
	 */
	protected void onException(Exception e, Params... p)
	{
	}

	/**
	 * Runs on the UI thread after either {@link #onSuccess(Object, Object...)} or
	 * {@link #onException(Exception, Object...)}.
	 * 
	 * @param p
	 *            The parameters of the task.
	 * 
	 * @see #onPreExecute(Object...)
	 * @see #onSuccess(Object, Object...)
	 * @see #onException(Exception, Object...)
	 * @see #doInBackground
	 */
	protected void onFinally(Params... p)
	{
	}

	/**
	 * Returns true if this task was cancelled
	 */
	public boolean isCancelled()
	{
		return mFuture.isCancelled();
	}

	/**
	 * Cancels the task.
	 * 
	 * @param mayInterruptIfRunning
	 *            whether the running background thread may be interrupted
	 * @return false if the task could not be cancelled
	 */
	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * Wait for a result from the task.
	 * 
	 * @return the result of {@link #doInBackground}
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public Result get() throws InterruptedException, ExecutionException, Exception
	{
		return mFuture.get();
	}

	/**
	 * Wait for a result from the task.
	 * 
	 * @param timeout
	 *            the maximum time to wait
	 * @param unit
	 *            the unit of the timeout
	 * @return the result of {@link #doInBackground}
	 * @throws InterruptedException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	public Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException,
			Exception
	{
		return mFuture.get(timeout, unit);
	}

	/**
	 * Runs the task.
	 * 
	 * @param p
	 *            The parameters of the task.
	 * @return this task
	 */
	public AsyncTask<Params, Progress, Result> execute(Params... p)
	{
		if (mStatus != Status.PENDING)
		{
			switch (mStatus)
			{
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		// The status is set before onPreExecute runs. If onPreExecute throws, the task stays
		// RUNNING, is never submitted and cannot be executed again.
		mStatus = Status.RUNNING;
		onPreExecute(p);

		// The params are stored before the future is submitted, so the worker sees them when
		// call() runs.
		mWorker.mParams = p;

		executorExecute(mFuture);
		return this;
	}

	/**
	 * Override point for running the future somewhere other than the shared pool.
	 */
	protected void executorExecute(FutureTask<Result> f)
	{
		sExecutor.execute(f);
	}

	/**
	 * Lets the task itself be submitted as a Callable. It then starts with an empty params array
	 * and returns this task.
	 */
	@Override
	public AsyncTask<Params, Progress, Result> call()
	{
		return execute();
	}

	/**
	 * This method can be invoked from {@link #doInBackground} to publish updates on the UI thread while the background
	 * computation is still running. Each call to this method will trigger the execution of
	 * {@link #onProgressUpdate} on the UI thread.
	 * 
	 * @param values
	 *            The current state of the computation can be displayed before computation completes.
	 * 
	 * @see #onProgressUpdate(Object...)
	 * @see #doInBackground
	 */
	@SuppressWarnings("unchecked")
	protected void publishProgress(Progress... values)
	{
		// Each call posts one message, so onProgressUpdate runs once per call, in order, on the
		// handler thread.
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncTaskResult<Progress>(this, values))
				.sendToTarget();
	}

	/**
	 * onException receives either the exception from doInBackground or one thrown by onSuccess. An
	 * exception thrown by onException still propagates, but only after onFinally has run. The
	 * status becomes FINISHED after onFinally, so getStatus still reports RUNNING inside
	 * onFinally.
	 */
	protected void finish(Result result, Exception e, Params... p)
	{
		try
		{
			if (e != null)
				onException(e, p);
			else
				try
				{
					onSuccess(result, p);
				}
				catch (Exception f)
				{
					onException(f, p);
				}
		}
		finally
		{
			onFinally(p);
			mStatus = Status.FINISHED;
		}
	}
}
