package com.renlatro.common.entities;

/**
 * Base of every object sent to or read from a backend as JSON through Json (Gson).
 */
public class BaseObject {
}
