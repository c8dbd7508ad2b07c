/*
 * Cubic easing curves in which each method returns start at time 0 and start + end when time
 * equals duration, so end is the total change.
 */
package com.dalravan.TouristInformator.imagezoom.easing;

public class Cubic
implements Easing
{
        public double easeOut( double time, double start, double end, double duration )
        {
               return( end * ( ( time = time / duration - 1 ) * time * time + 1 ) + start );
        }

        public double easeIn( double time, double start, double end, double duration )
        {
               return( end * ( time /= duration ) * time * time + start );
        }

        public double easeInOut( double time, double start, double end, double duration )
        {
               // Time is rescaled to half-durations, so the two halves meet at start + end / 2.
               if ( ( time /= duration / 2 ) < 1 ) return( end / 2 * time * time * time + start );

               return( end / 2 * ( ( time -= 2 ) * time * time + 2 ) + start );
        }
} // Cubic
