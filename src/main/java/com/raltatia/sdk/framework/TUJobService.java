package com.raltatia.sdk.framework;

import android.app.job.JobService;

/**
 * The base of the SDK's service: a JobService (the periodic job from Android 8 on) that also
 * serves as a started service on older versions.
 */
abstract class TUJobService extends JobService {
}
