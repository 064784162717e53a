/*
 * Memoises resource-id lookups in a shared static map keyed by name plus class simple name, asking
 * getIdentifier for the type given by that simple name in lower case.
 */
package app.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResourceIdCache {

  // keyed by resource name followed by the simple name of the resource class
  public static Map<String, Integer> cache = new HashMap<>();

  public static int getResourceId(String name, Class<?> cls, Context context) {
    String simpleClassPath = cls.getSimpleName().toLowerCase();

    Integer value = cache.containsKey(name + cls.getSimpleName()) ? cache.get(name + cls
        .getSimpleName()) : null;
    if (value != null) {
      return value;
    }

    int id;
    try {
      // A throwing lookup is cached as -1 and a not-found 0 is cached too, so later calls return
      // it without retrying.
      id = context.getResources().getIdentifier(name, simpleClassPath, context.getPackageName());
    } catch (Exception e) {
      Logger.logException("ResourceFromString", e);
      id = -1;
    }
    cache.put(name + cls.getSimpleName(), id);
    return id;
  }
}
