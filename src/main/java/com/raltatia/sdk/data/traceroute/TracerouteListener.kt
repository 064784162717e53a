package com.raltatia.sdk.data.traceroute

/**
 * Receives what a traceroute run finds.
 */
interface TracerouteListener
