/*
 * Runnable task that schedules itself on a given scheduler with its own timing.
 */
package com.fenralia.webpf.task;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public interface ScheduledTask extends Runnable {
	
	public ScheduledFuture<?> scheduleDefault(ScheduledExecutorService scheduler);

}
