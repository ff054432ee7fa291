/*
 * Declares an empty class, so only its type carries meaning.
 */
package com.renlatro.trainreporter.events;

public class AdsChangeEvent {
}
