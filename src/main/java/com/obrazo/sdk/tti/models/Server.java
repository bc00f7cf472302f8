package com.obrazo.sdk.tti.models;

/**
 * A server that latency is measured against; LatencyResult pairs it with the measured figures.
 */
public class Server {
}
