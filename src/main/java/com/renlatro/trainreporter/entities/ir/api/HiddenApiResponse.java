/*
 * Holds a string value and a flag for an expression error.
 */
package com.renlatro.trainreporter.entities.ir.api;

public class HiddenApiResponse {
    public String value;
    public boolean expressionError;
}
