package com.renlatro.common.entities;

/**
 * How a caller should treat an error: a generic message, the specific message given, or not at all.
 */
public enum ErrorType {
    Generic,
    Specific,
    DoNotHandle
}
