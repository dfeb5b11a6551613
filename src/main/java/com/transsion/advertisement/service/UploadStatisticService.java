/*
 * Runs a one-shot JobScheduler job that asks AdStatsManager to flush its statistics.
 * scheduleStatisticJob queues the job under a fixed id with a minimum delay, network and charging
 * requirements, and persistence across reboots. When the system fires the job, onStartJob flushes
 * and reports the job finished right away.
 */
package com.transsion.advertisement.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.transsion.advertisement.util.AdLog;
import com.transsion.advertisement.presenter.AdStatsManager;

/**
 * JobScheduler job that flushes statistics through AdStatsManager; queued by
 * scheduleStatisticJob.
 */
public class UploadStatisticService extends JobService {

  private Context mContext;

  @Override
  public void onCreate() {
    super.onCreate();
    mContext = getApplicationContext();
  }

  private JobParameters jobParams;
  private JobService jobService;

  /**
   * Keeps this service and the params so that onDestroy can report completion. It calls flush,
   * then jobFinished. Returning false tells the system that no work goes on after this method
   * returns.
   */
  @Override
  public boolean onStartJob(JobParameters params) {
    AdLog.logMessage(" end time : " + System.currentTimeMillis());
    jobService = this;
    jobParams = params;
    AdStatsManager.getInstance().flush();
    jobFinished(jobParams, false);
    return false;
  }

  /**
   * Returning false asks the system not to reschedule the job if it is stopped early.
   */
  @Override
  public boolean onStopJob(JobParameters params) {
    return false;
  }

  /**
   * Schedule statistic job.
   *
   * @param context the context
   * @param period the period
   */
  public static void scheduleStatisticJob(Context context, long period) {
    AdLog.logMessage("schedule submit");
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null) {
      AdLog.logWarning("job schedule is null");
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // The same id is used for this pending-job check and for scheduling. On Android N and later,
      // a job that is already pending turns this call into a no-op, so repeated calls do not push
      // the delay back. Below N the check is skipped, and schedule replaces any job that has this
      // id.
      if (null != jobScheduler.getPendingJob(99888984)) {
        AdLog.logMessage(" STATISTIC_JOB_ID NOT NULL");
        return;
      }
    }
    ComponentName componentName = new ComponentName(context, UploadStatisticService.class);
    jobScheduler.schedule(new JobInfo.Builder(99888984, componentName) //Specifies that this job should be delayed by the provided amount of time
        .setMinimumLatency(period)
        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)//Set some required features, such as network/charging, etc.
        .setRequiresCharging(true)
        .setPersisted(true)
        .build()
    );
    AdLog.logMessage(" schedule time : " + System.currentTimeMillis());
  }

  @Override
  public void onDestroy() {
    if (null != jobService) {
      jobService.jobFinished(jobParams, false);
    }
    super.onDestroy();
  }
}
