/*
 * Wraps a HiddenApiResponse under its data field.
 */
package com.renlatro.trainreporter.entities.ir.api;

public class HiddenResponse {
    public HiddenApiResponse data;
}
