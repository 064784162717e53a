package com.raltatia.sdk.framework; abstract class TUJobService extends android.app.job.JobService {}
