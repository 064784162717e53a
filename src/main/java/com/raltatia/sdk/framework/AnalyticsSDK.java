package com.raltatia.sdk.framework; public interface AnalyticsSDK {}
