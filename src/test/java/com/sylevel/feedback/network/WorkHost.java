package com.sylevel.feedback.network;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * The host's part for WorkManager (on a device its startup provider does it; the library keeps one instance
 * per process, so each test gets its own): work is recorded at once, and no worker runs on its own.
 */
public final class WorkHost {
	public static WorkManager start(Context context) {
		Configuration configuration = new Configuration.Builder().setExecutor(command -> { }).build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(Runnable::run), true));
		return WorkManager.getInstance(context);
	}
}
