/*
 * Stand-in for the varlib model's Bot: a NetBotz appliance known to the server.
 */
package com.obmenix.varlib.model.devices;

public class Bot {
}
