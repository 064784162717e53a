/*
 * Converts an arbitrary object into nested JSONObjects by reflection, one ObjectDumper per object
 * and nesting level. dump chooses the shape: primitive and String arrays become one space-joined
 * string, lists and object arrays become listValues entries, and other objects become their
 * methods and fields, gathered by collectMembers through MemberInfo. valueToJson turns each member
 * value into text for simple types or recurses with depth plus one, so DumpConfig's recursion
 * limit bounds the nesting.
 */
package braridor;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectDumper {
    public final Object target;
    /**
     * Nesting level of this target, 0 at the top; list elements keep their list's depth.
     */
    public final int depth;
    public final DumpConfig config;
    public final PatternFilters filters;

    public ObjectDumper(Object target, int depth, DumpConfig config, PatternFilters filters) {
        this.target = target;
        this.depth = depth;
        this.config = config;
        this.filters = filters;
    }

    /**
     * null becomes the string "NULL", and numbers, characters, text, booleans and NIO buffers
     * become their toString text; anything else is marked or dumped as a nested object.
     */
    public final Object valueToJson(Object value) {
        if (value == null) {
            return "NULL";
        }

        if (value instanceof Integer
                || value instanceof Byte
                || value instanceof Long
                || value instanceof Float
                || value instanceof Double
                || value instanceof BigDecimal
                || value instanceof BigInteger
                || value instanceof Character
                || value instanceof CharSequence
                || value instanceof Boolean
                || value instanceof Short
                || value instanceof Buffer) {
            return value.toString();
        }

        // Any value whose class is the target's class or a subclass of it is reported as "SELF"
        // instead of being dumped, which also stops a getter that returns this from recursing.
        if (this.target.getClass().isInstance(value)) {
            return "SELF";
        }

        // Worked example with the default limit 6: a dumper at depth 4 computes 5 >= 6, false, and
        // nests a depth-5 dumper; that one computes 6 >= 6 and emits
        // {"ERROR_REACHED_MAX_RECURSION": 5} instead.
        if (depth + 1 >= config.maxRecursionLevel) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject()
                        .put("ERROR_REACHED_MAX_RECURSION", this.depth);
            } catch (JSONException e) {
                jsonObject = new JSONObject();
            }
            return jsonObject;
        } else {
            JSONObject jsonObject = new JSONObject();
            // The nested dump is wrapped under the value's simple class name, giving for example
            // {"Locale": {...}}.
            JSONObject nestedObject = new ObjectDumper(value, depth + 1, config, filters).dump();
            try {
                jsonObject.put(value.getClass().getSimpleName(), nestedObject);
            } catch (JSONException e) {
                // ignore
            }
            return jsonObject;
        }
    }

    /**
     * Builds {"static": {...}, "member": {...}} from reflected members; the target and config
     * parameters hide the fields of the same name. The static group is emitted only when
     * collectStatic is set, but static members are still read and converted either way.
     */
    public final JSONObject collectMembers(Object[] memberHolder, Object target, DumpConfig config) {
        JSONObject staticMembers = new JSONObject();
        JSONObject nonStaticMembers = new JSONObject();

        for (Object holder : memberHolder) {
            // Allows polymorfism while accessing fields and Methods as "Members"
            MemberInfo member = new MemberInfo(holder, target, filters);

            // MemberInfo has already skipped reading a disallowed member, so it is simply dropped
            // here; when collectOnlyZeroArgs is false, methods with parameters are kept with their
            // REQUIRES string as value.
            if (!member.isAllowed()) {
                // Apply the pattern based filters
                // ignore
            } else if (config.collectOnlyZeroArgs && (member.kind == MemberInfo.MemberKind.METHOD && (((Method) member.member).getParameterTypes().length != 0))) {
                // ignore
            } else {
                String memberName = member.name;
                Object value = member.value;

                // Members are grouped by their own static modifier, whichever getter returned
                // them.
                JSONObject parent = member.isStatic ? staticMembers : nonStaticMembers;
                value = valueToJson(value);

                try {
                    // Members with the same name, such as overloads, share a key, so the last one
                    // seen wins.
                    parent.put(memberName, value);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }

        JSONObject memberObject = new JSONObject();
        if (config.collectStatic) {
            try {
                memberObject.put("static", staticMembers);
            } catch (JSONException e) {
                // ignore
            }
        }

        try {
            memberObject.put("member", nonStaticMembers);
        } catch (JSONException e) {
            // ignore
        }

        return memberObject;
    }

    public JSONObject dump() {
        int maxRecursionLevel = config.maxRecursionLevel;

        // A strict greater-than, unlike valueToJson: with the default 6 this fires only for depth
        // 7 or more, so it guards dumpers started with a large depth.
        if (this.depth > maxRecursionLevel) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject()
                        .put("ERROR_REACHED_MAX_RECURSION", this.depth);
            } catch (JSONException e) {
                jsonObject = new JSONObject();
            }
            return jsonObject;
        }

        // A null target, such as a null list element, dumps to an empty object.
        if (this.target == null) {
            return new JSONObject();
        }

        Object target = this.target;
        // Arrays are tested by exact element type first; other primitive arrays are joined into one
        // string, and object arrays other than String[] are dumped element by element like a list.
        boolean isCollection = target instanceof List
                || target.getClass().isArray()
                || target instanceof int[]
                || target instanceof float[]
                || target instanceof double[]
                || target instanceof String[];

        // Every branch below except the object-list one returns a single-key object holding a
        // joined string.
        if (isCollection) {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonValues;

            if (target instanceof int[]) {
                StringBuilder intValues = new StringBuilder();
                int[] ints = (int[]) target;

                for (int i : ints) {
                    intValues.append(i).append(" ");
                }
                jsonValues = new JSONObject();
                // Example: int[]{3, 4} becomes {"intValues": "3 4"}, and an empty array gives an
                // empty string.
                String s = intValues.toString().trim();
                try {
                    jsonValues.put("intValues", s);
                } catch (JSONException e2) {
                    // ignore
                }
            } else if (target instanceof float[]) {
                StringBuilder floatValues = new StringBuilder();
                float[] floats = (float[]) target;

                for (float f : floats) {
                    floatValues.append(f).append(" ");
                }
                jsonValues = new JSONObject();
                String s = floatValues.toString().trim();
                try {
                    jsonValues.put("floatValues", s);
                } catch (JSONException e2) {
                    // ignore
                }
            } else if (target instanceof String[]) {
                StringBuilder stringValues = new StringBuilder();
                String[] strings = (String[]) target;

                // A null entry is appended as the text "null".
                for (String s : strings) {
                    stringValues.append(s).append(" ");
                }
                jsonValues = new JSONObject();
                String trim = stringValues.toString().trim();
                try {
                    jsonValues.put("stringValues", trim);
                } catch (JSONException e2) {
                    // ignore
                }
            } else if (target instanceof double[]) {
                StringBuilder doubleValues = new StringBuilder();
                double[] doubles = (double[]) target;

                for (double d : doubles) {
                    doubleValues.append(d).append(" ");
                }
                jsonValues = new JSONObject();
                String trim = doubleValues.toString().trim();
                try {
                    jsonValues.put("doubleValues", trim);
                } catch (JSONException e2) {
                    // ignore
                }
            } else if (target.getClass().getComponentType() != null
                    && target.getClass().getComponentType().isPrimitive()) {
                // Other primitive arrays are joined the same way, e.g. long[]{1, 2} gives "1 2"
                // under "longValues".
                StringBuilder primitiveValues = new StringBuilder();
                for (int i = 0; i < Array.getLength(target); i++) {
                    primitiveValues.append(Array.get(target, i)).append(" ");
                }
                jsonValues = new JSONObject();
                String trim = primitiveValues.toString().trim();
                try {
                    jsonValues.put(target.getClass().getComponentType().getName() + "Values", trim);
                } catch (JSONException e2) {
                    // ignore
                }
            } else {
                // A List target is used as it is; an object array is first copied into a new list.
                List<Object> values = (List<Object>) (target.getClass().isArray() ? arrayToList(target) : target);

                for (Object value : values) {
                    JSONObject alo = new JSONObject();
                    // Elements are dumped at the list's own depth, so nested lists use up no
                    // recursion levels.
                    JSONObject subDump = new ObjectDumper(value, this.depth, config, filters).dump();
                    try {
                        // A null list element is stored under the key "NULL".
                        alo.put(value == null ? "NULL" : value.getClass().getSimpleName(), subDump);
                    } catch (JSONException e2) {
                    }
                    // Each element becomes its own single-key object, which keeps the element
                    // order in the array.
                    jsonArray.put(alo);
                }

                JSONObject root = new JSONObject();
                try {
                    root.put("listValues", jsonArray);
                } catch (JSONException e2) {
                    // ignore
                }
                return root;
            }
            return jsonValues;
        } else {
            Class<?> clazz = target.getClass();

            // getMethods and getFields return public members including inherited ones; the
            // getDeclared forms return all members declared by the class itself and none
            // inherited.
            Method[] methods = config.collectOnlyPublic ? clazz.getMethods() : clazz.getDeclaredMethods();
            Field[] fields = config.collectOnlyPublic ? clazz.getFields() : clazz.getDeclaredFields();

            JSONObject root = new JSONObject();

            // Methods are collected before fields, so every allowed zero-argument method runs
            // before any field is read.
            JSONObject methodsMember = collectMembers(methods, this.target, config);
            try {
                root.put("methods", methodsMember);
            } catch (JSONException e) {
                // ignore
            }

            JSONObject fieldsMember = collectMembers(fields, this.target, config);
            try {
                root.put("fields", fieldsMember);
            } catch (JSONException e) {
                // ignore
            }

            return root;
        }
    }

    /**
     * Boxes elements through reflection; dump only passes object arrays here, since primitive
     * arrays are handled earlier.
     */
    private static List<Object> arrayToList(Object array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }
}
