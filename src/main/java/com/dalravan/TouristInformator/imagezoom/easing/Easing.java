/*
 * Contract for easing curves that take elapsed time, a start value, a change and a duration, and
 * return the value at that time.
 */
package com.dalravan.TouristInformator.imagezoom.easing;

public interface Easing
{
        double easeIn( double time, double start, double end, double duration );
        double easeOut( double time, double start, double end, double duration );
        double easeInOut( double time, double start, double end, double duration );
} // Easing
