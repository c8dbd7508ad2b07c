/*
 * Contract for objects offering a single no-argument dispose call.
 */
package com.dalravan.TouristInformator.imagezoom.utils;

public interface IDisposable
{
       void dispose();
} // IDisposable
