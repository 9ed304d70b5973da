/*
 * Holds one ScheduledTask and a single-thread scheduler as a container singleton: start lets the
 * task choose its timing and keeps the returned future, stop cancels that future, execute runs the
 * task once on the same thread, and shutdown stops the scheduler.
 */
package com.fenralia.webpf.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.log.Logger;

@Component(instance=InstanceType.SINGLETON)
public class ScheduledTaskExecutor {

	private static final transient Logger logger = Logger.getLogger(ScheduledTaskExecutor.class);
	
	private ScheduledTask task;

	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	private ScheduledFuture<?> future;

	public void start() {
		if (task != null) {
			logger.debug("TaskExecutor is started.");
			// Only the latest future is kept, so after two start calls stop cancels just the
			// second schedule.
			this.future = task.scheduleDefault(scheduler);
		}
	}

	public void stop() {
		if (future != null) {
			logger.debug("TaskExecutor is stopped.");
			// Passing true interrupts a run already in progress.
			future.cancel(true);
		}
	}

	public void shutdown() {
		logger.debug("TaskExecutor is shutdown.");
		scheduler.shutdown();
	}

	public void execute() {
		if (task != null) {
			// Queued on the same single thread, so it never runs at the same time as a scheduled
			// run.
			scheduler.execute(task);
		}
	}

	public ScheduledTask getTask() {
		return task;
	}

	public void setTask(ScheduledTask task) {
		this.task = task;
	}

	public ScheduledExecutorService getScheduler() {
		return scheduler;
	}

	public void setScheduler(ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
	}

}
