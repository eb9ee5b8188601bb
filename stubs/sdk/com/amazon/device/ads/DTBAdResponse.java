/*
 * Stand-in for the Amazon Publisher Services bid response (DTBAdResponse). The stand-in request
 * never produces one.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
}
