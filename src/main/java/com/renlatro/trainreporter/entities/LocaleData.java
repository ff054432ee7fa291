/*
 * A versioned list of resource keys for one locale.
 */
package com.renlatro.trainreporter.entities;

import java.util.List;

public class LocaleData {
    public int version;
    public List<ResourceKey> keys;
}
