/*
 * Holds a journey date as separate numeric day, month and year fields.
 */
package com.renlatro.trainreporter.entities.ir.api;

public class DateOfJourney {
    public int day;
    public int month;
    public int year;
}
