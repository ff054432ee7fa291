/*
 * One localized string given as a resource name and its text.
 */
package com.renlatro.trainreporter.entities;

public class ResourceKey {
    public String name;
    public String text;
}
