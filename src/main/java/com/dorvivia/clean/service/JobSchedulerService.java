/*
 * Job service for the periodic job that DroidCleanService schedules. Its start, stop and
 * task-removal callbacks each just start DroidCleanService again.
 */
package com.dorvivia.clean.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startDroidCleanService();
        // The work is a synchronous startService call, so the job is finished at once. Returning
        // false here means no work is left running; in onStopJob, false asks that the job not be
        // rescheduled.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        startDroidCleanService();
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        startDroidCleanService();
    }

    private void startDroidCleanService() {
        startService(new Intent(this, DroidCleanService.class));
    }
}
