/*
 * Plain mutable holder pairing a Server with its latency, jitter and untyped list of pings,
 * printed field by field by toString.
 */
package com.obrazo.sdk.tti;

import com.obrazo.sdk.tti.models.Server;

import java.util.List;

public class LatencyResult {
    public Server server;
    public Double latency;
    public Double jitter;
    public List pings;

    @Override
    public String toString() {
        return "LatencyResult{" +
                "server=" + server +
                ", latency=" + latency +
                ", jitter=" + jitter +
                ", pings=" + pings +
                '}';
    }
}
