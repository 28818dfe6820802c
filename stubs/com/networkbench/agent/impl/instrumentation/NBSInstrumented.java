/*
 * Stand-in for the APM agent's class marker (the agent is not served): it marks a class for the
 * agent and does nothing else.
 */
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
